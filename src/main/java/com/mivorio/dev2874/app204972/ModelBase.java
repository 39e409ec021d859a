/*
 * Abstract model base with no members; DefaultModel extends it.
 */
package com.mivorio.dev2874.app204972;

public abstract class ModelBase {

}
