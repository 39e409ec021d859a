/*
 * Final ModelBase subclass whose constructor only calls the superclass constructor.
 */
package com.mivorio.dev2874.app204972;

public final class PlayerActivityImpl
    extends ModelBase
{

    public PlayerActivityImpl()
    {
        super();
    }
}
