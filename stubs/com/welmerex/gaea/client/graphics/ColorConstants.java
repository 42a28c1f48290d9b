/* Stand-in for the ExMobi engine (not rebuilt): the engine's default colours: text, focus fill and border, frame. */
package com.welmerex.gaea.client.graphics;

public class ColorConstants {
	public static int defaultColor = 0xFF333333;
	public static int focusColor = 0xFF3D8BF2;
	public static int focusBorderColor = 0xFF1F5FB8;
	public static int frameColor = 0x333D8BF2;
}
