/* Stand-in for the ExMobi engine (not rebuilt): a script call waiting for the page's answer. */
package com.welmerex.gaea.client.html.view;

class BridgeCallLock {
	String retValue;
}
