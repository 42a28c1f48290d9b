/* Stand-in for the ExMobi engine (not rebuilt): the native view of the main screen, holding the pages' web views at absolute positions. */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class ScreenView extends AbsoluteLayout {
	public ScreenView(Context context) {
		super(context);
	}
}
