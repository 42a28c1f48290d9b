/* Stand-in for the maker's MDM agent SDK (not served): what the agent asks the app to do on a remote wipe. */
package com.welmerex.mobiark.mdm;

public interface OutCallbackListener {
	/** Wipe the app's data. */
	void doSomething();

	/** Wipe the app's data including its settings. */
	void doclearIncludeSetting();
}
