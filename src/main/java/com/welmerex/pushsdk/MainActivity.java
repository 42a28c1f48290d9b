/*
 * An Activity whose onCreate only runs the framework default, setting no content view.
 */
package com.welmerex.pushsdk;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
