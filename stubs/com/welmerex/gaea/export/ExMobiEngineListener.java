/* Stand-in for the ExMobi engine (not rebuilt): the answer of an app install, update or removal. */
package com.welmerex.gaea.export;

public interface ExMobiEngineListener {
	void onSuccess(int what);

	void onError(int what, int errorcode);
}
