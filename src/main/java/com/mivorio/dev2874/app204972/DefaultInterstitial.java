/*
 * Concrete ModelBase subclass that adds no members of its own.
 */
package com.mivorio.dev2874.app204972;

public final class DefaultInterstitial extends ModelBase {

}
