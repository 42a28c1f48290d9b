package com.welmerex.im.imbase;

/**
 * Hands out the ImCoreHelper of one IM back end.
 */
public interface ImCoreHelperProvider {

	public ImCoreHelper produce();
}
