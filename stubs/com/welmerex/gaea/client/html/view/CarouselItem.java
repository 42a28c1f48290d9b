/* Stand-in for the ExMobi engine (not rebuilt): an item of a carousel page: its icon, caption, link and the rects it is laid out in. */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.graphics.Rectangle;

public class CarouselItem {
	public String caption;
	public String link;
	public String imagePath;
	public Drawable iconDrawable;
	public int itemColor;
	public Byte target;
	public int row;
	public int column;
	public final Rectangle itemRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle captionRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle detailRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle labelRect = new Rectangle(0, 0, 0, 0);
}
