package com.welmerex.mobileark.pad;

import android.os.Bundle;

/**
 * Receives the result bundle of a fragment that was pushed on the right pane.
 */
public interface IFragmentCallbackEvent {
	void onFragmentResult(Bundle args);
}
