/* Stand-in for the ExMobi engine (not rebuilt): a page of the home carousel: its title, thumbnail, items and the rects they are laid out in. */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.graphics.Rectangle;

import java.util.ArrayList;

public class CarouselPage {
	public String title;
	public String thumbPath;
	public Drawable thumbDrawable;
	public int pageColor;
	public int selectedItem = -1;
	public final ArrayList items = new ArrayList();
	public final Rectangle pageRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle thumbRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle captionRect = new Rectangle(0, 0, 0, 0);
	public final Rectangle frameRect = new Rectangle(0, 0, 0, 0);
	public double scrollX;
	public CarouselPage prevPage;
	public CarouselPage nextPage;

	public CarouselItem getItem(int index) {
		return (CarouselItem) items.get(index);
	}
}
