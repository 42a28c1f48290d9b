package com.welmerex.im.imbase;

/**
 * Common base of the back-end ImCoreHelper implementations.
 */
public abstract class BaseImCoreHelper {

}
