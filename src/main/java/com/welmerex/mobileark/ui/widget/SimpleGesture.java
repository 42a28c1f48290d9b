package com.welmerex.mobileark.ui.widget;

import android.view.GestureDetector;

/**
 * A gesture listener that does nothing by default; callers override the gestures they need.
 */
public class SimpleGesture extends GestureDetector.SimpleOnGestureListener {
}
