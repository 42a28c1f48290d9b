/*
 * Reads a DOM element whose children are pages and whose grandchildren are link items, lays each
 * page out as a three-column icon grid above a caption bar, and animates switching and scrolling
 * between them. The caption bar shows the centered page's thumbnail and title between those of its
 * neighbours. All drawing goes into an off-screen bitmap that initLayout creates on the first
 * draw() call and that is then copied to the caller's Painter, so the drawing helpers depend on
 * that first draw. Key and touch handlers only change selectedIndex, each page's selectedItem and
 * moveState; draw() dispatches on moveState to stepAnimation for horizontal page slides or
 * autoScroll for vertical item scrolling, and those reset moveState to NoMove and call layoutAll
 * to snap pages into place. Pages are linked through prevPage and nextPage, which initLayout
 * closes into a ring when there are more than two pages.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.Global;
import com.welmerex.gaea.client.core.event.ActionType;
import com.welmerex.gaea.client.core.event.KeyInput;
import com.welmerex.gaea.client.core.event.RenderInfo;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.graphics.ColorConstants;
import com.welmerex.gaea.client.graphics.DisplayConfig;
import com.welmerex.gaea.client.graphics.Font;
import com.welmerex.gaea.client.graphics.Painter;
import com.welmerex.gaea.client.graphics.Point;
import com.welmerex.gaea.client.graphics.Rectangle;
import com.welmerex.gaea.client.graphics.ResourceHelper;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.model.LoadUrlInfo;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.UiHandlers;

import java.io.File;
import java.util.ArrayList;

/** Home view showing pages of icon grids above a bar of page captions*/
public class HomeCarouselView extends CanvasView {
	
	/** content rect*/
	public Rectangle   contentRect;
	/** caption rect*/
	public Rectangle   captionRect;
	/** grid rect*/
	public Rectangle   gridRect;
	
	/** move state*/
	public ActionType moveState;
	
	/** selected index*/
	public int     selectedIndex;
	/** column spacing*/
	public int     columnSpacing;
	/** center x*/
	public int     centerX;
	
	/** down point*/
	public Point downPoint;
	/** last point*/
	public Point lastPoint;
	
	/** delta x*/
	public int deltaX;
	/** delta y*/
	public int deltaY;
	/** touch down*/
	public boolean	    touchDown;
	/** dragging*/
	public boolean      dragging;
	/** drag offset*/
	public int      dragOffset;
	
	/** scroll step*/
	public int     scrollStep;
	/** step height*/
	public int     stepHeight;
	
	/** vertical gap*/
	public int    verticalGap;
	/** horizontal gap*/
	public int    horizontalGap;
	/** item width*/
	public int    itemWidth;
	/** item height*/
	public int    itemHeight;
	/** item icon width*/
	public int    itemIconWidth;
	/** item icon height*/
	public int    itemIconHeight;
	/** item box width*/
	public int    itemBoxWidth;
	/** item box height*/
	public int    itemBoxHeight;
	
	/** caption height*/
	public int    captionHeight;
	/** gesture axis*/
	public ActionType    gestureAxis;
	/** whether the caption bar is shown*/
	public boolean        showCaption = true;
	/** image path*/
	public String	imagePath;
	/** bg image path*/
	public String bgImagePath;
	/** home back image*/
	public String  homeBackImage;
	/** home next image*/
	public String  homeNextImage;
	/** thumb height*/
	public int     thumbHeight;
	/** thumb height copy*/
	public int      thumbHeightCopy;
	/** swipe threshold*/
	public int     swipeThreshold;
	/** scroll distance*/
	public int     scrollDistance;
	
	/** whether left/right keys switch pages instead of items*/
	public boolean   focusMode;

	/** context*/
	public Context context;
	/** pages*/
	public ArrayList pages;
	/** spare items*/
	private ArrayList spareItems;
	
	/** temp drawable*/
	private Drawable tempDrawable;
	/** prev drawable*/
	public Drawable prevDrawable;
	/** next drawable*/
	public Drawable nextDrawable;
	/** background drawable*/
	private Drawable backgroundDrawable;
	
	/** cache bitmap*/
	public Bitmap cacheBitmap;
	/** canvas*/
	private Canvas canvas;
	/** painter drawing into the cache bitmap*/
	private Painter cachePainter;
	/** page cache*/
	private ArrayList pageCache;
	/** view top*/
	public int viewTop;
	/** view bottom*/
	public int viewBottom;

	/**
	 * HomeCarouselView constructor
	 * @param node node
	 */
	public HomeCarouselView(Element node) {
		super(node);
		flags |= 1;
		// Base sizes are scaled to the screen through UiHandlers; loadItems may replace the icon
		// size with the first existing page thumbnail's intrinsic size, and initLayout recomputes
		// itemBoxWidth and itemBoxHeight from the real grid.
		itemIconWidth = UiHandlers.scaleX(50);
		itemIconHeight = UiHandlers.scaleY(50);
		captionHeight = UiHandlers.scaleY(55);
		// The thumbnail takes a fixed fraction of the caption bar and the text gets the rest; with
		// captionHeight 55 the cast gives 35, leaving 20 pixels for the title.
		thumbHeight = (int) (0.6363636363636364 * captionHeight);
	    // initLayout reads thumbHeightCopy for thumb heights and the caption offset, while
	    // thumbRect.width comes from thumbHeight, so both start out equal.
	    thumbHeightCopy = thumbHeight;
		itemBoxWidth = UiHandlers.scaleX(50);
		itemBoxHeight = UiHandlers.scaleY(50);
		// swipeThreshold is the movement since lastPoint that a touch move must reach before it
		// scrolls; scrollDistance is the grid travel per frame of a key-driven page slide.
		swipeThreshold = UiHandlers.scaleX(5);
		scrollDistance = UiHandlers.scaleX(30);
		stepHeight = UiHandlers.scaleY(30);
	    // Starting with focusMode set means left and right keys switch pages until up is pressed
	    // and an item gets selected.
	    focusMode = true;
	    
	    pages = new ArrayList();
	    pageCache = new ArrayList();
	    spareItems = new ArrayList();
	    
	    // These rectangles stay empty until initLayout sizes them on the first draw, so hit tests
	    // in onTouchUp match nothing before that.
	    contentRect = new Rectangle(0, 0, 0, 0);
	    captionRect = new Rectangle(0, 0, 0, 0);
	    gridRect = new Rectangle(0, 0, 0, 0);
	    // (-1, -1) marks that no touch has started; onTouchDown sets both points.
	    downPoint = new Point(-1, -1);
	    lastPoint = new Point(-1, -1);
	    // Pages and items are built here from the element given to super, so they exist before any
	    // layout runs; their rectangles get sizes only in initLayout.
	    loadItems();
	}
	
	/**
	 * scroll the items of the current page vertically for the current move state
	 */
	private void autoScroll() {
		// Handles the vertical scroll states; the finger-driven states move the current page's
		// items by the last incremental deltaY, with MouseMoveDown moving them down and
		// MouseMoveUp moving them up, and leave moveState unchanged.
		if (moveState == ActionType.MouseMoveDown) {
			int deltaY2 = Math.abs(deltaY);
			CarouselPage currentPage = getPage(selectedIndex);
			if (currentPage != null) {
				shiftPage(currentPage, deltaY2, true);
			}
		} else if (moveState == ActionType.MouseMoveUp) {
			int deltaY2 = Math.abs(deltaY);
			CarouselPage currentPage = getPage(selectedIndex);
			if (currentPage != null) {
				shiftPage(currentPage, deltaY2, false);
			}
		} else if (moveState == ActionType.MoveUP || moveState == ActionType.GoBackUp) {
			CarouselPage currentPage = getPage(selectedIndex);
			for (int i = 0; i < currentPage.items.size(); i++) {
				CarouselItem item = currentPage.getItem(i);
				// Example: viewTop 0, stepHeight 30 and an item at y 25 qualify, so items move up
				// 25 and that item lands on viewTop; otherwise the state stays and draw() calls
				// this again on the next frame.
				if (item.itemRect.y >= viewTop && item.itemRect.y - stepHeight <= viewTop) {
					int deltaY2 = item.itemRect.y - viewTop;
					if (deltaY2 >= 0) {
						shiftPage(currentPage, deltaY2, false);
					}
					// Only x positions are recomputed (layoutAllY false), so the vertical offset
					// just applied survives.
					layoutAll(false);
					moveState = ActionType.NoMove;
					return;
				}
			}
			shiftPage(currentPage, stepHeight, false);
		} else if (moveState == ActionType.MoveDown || moveState == ActionType.GoBackDown) {
			CarouselPage currentPage = getPage(selectedIndex);
			for (int i = 0; i < currentPage.items.size(); i++) {
				CarouselItem item = currentPage.getItem(i);
				if (item.itemRect.y <= viewTop && item.itemRect.y + stepHeight >= viewTop) {
					int deltaY2 = viewTop - item.itemRect.y;
					if (deltaY2 >= 0) {
						shiftPage(currentPage, deltaY2, true);
					}
					layoutAll(false);
					moveState = ActionType.NoMove;
					return;
				}
			}
			shiftPage(currentPage, stepHeight, true);
		}
	}
	
	/**
	 * draw the background
	 */
	private void drawBackground() {
		
		// The cache bitmap is reused across frames, so it is wiped to transparent first or the
		// previous frame's pixels would show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// The style background is stretched over the whole cache bitmap.
		if (backgroundDrawable != null && contentRect != null) {
			backgroundDrawable.setBounds(contentRect.x, contentRect.y, contentRect.getRight(), contentRect.getBottom());
			backgroundDrawable.draw(cachePainter.getCanvas());
		}
		// The bgImagePath image is drawn as a strip of captionHeight along the bottom, and only
		// when showCaption is set and the file exists on disk.
		if (showCaption) {
			File f = new File(bgImagePath);
			Rectangle r = null;
			int left = 0;
			int top = contentRect.height - captionHeight;
			int width = contentRect.width;
			int height = captionHeight;
			if (f.exists()) {
				r = new Rectangle(left, top, width, height);
				drawImage(cachePainter, bgImagePath, r);
			}
		}
	}
	
	/**
	 * draw image
	 * @param drawer drawer
	 * @param picPath picPath
	 * @param r r
	 */
	private void drawImage(Painter drawer, String picPath, Rectangle r) {
		
		// tempDrawable is a shared scratch field overwritten on every call; if the image cache
		// returns null nothing is drawn.
		tempDrawable = null;
		tempDrawable = Global.imageCache.getDrawable(resolvePath(picPath), HtmlPage.current());
		if (tempDrawable != null && r != null) {
			tempDrawable.setBounds(r.x, r.y, r.getRight(), r.getBottom());
			tempDrawable.draw(drawer.getCanvas());
		}
	}
	
	/**
	 * init layout 
	 * @param rect rect
	 * @param context context
	 */
	private void initLayout(Rectangle rect, Context context) {
		
		// contentRect starts at 0,0 because all layout coordinates are relative to the cache
		// bitmap, not to where the view sits on screen.
		contentRect.set(0, 0, rect.width, rect.height);
	    // The bitmap takes the size of the first draw's rect and is never recreated afterwards;
	    // Bitmap.createBitmap rejects a zero or negative width or height, so the first draw needs
	    // a non-empty rect.
	    cacheBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
	    canvas = new Canvas(cacheBitmap);
	    cachePainter = new Painter(context, rect.width, rect.height, canvas);
		
		// With the caption shown it is a captionHeight strip at the bottom; when hidden it
		// collapses to zero size at the bottom edge so the grid gets the full height.
		if (showCaption) {
			captionRect.height = captionHeight;
			captionRect.width = contentRect.width;
			captionRect.x = 0;
			captionRect.y = contentRect.height - captionRect.height;
		} else {
			captionRect.height = 0;
			captionRect.width = 0;
			captionRect.x = 0;
			captionRect.y = contentRect.height;
		}
		gridRect.x = 0;
		gridRect.y = 0;
		gridRect.width = contentRect.width;
		// The grid fills everything above the caption strip.
		gridRect.height = captionRect.y;
		// Cells are a third of the grid each way; for example a 720 by 1065 grid gives cells of
		// 240 by 355.
		itemWidth = contentRect.width / 3;
		itemHeight = gridRect.height / 3;
		int maxItemHeight = UiHandlers.scaleX(50);
		// The square icon box leaves room for one text line plus a scaled margin, drops the margin
		// if that goes negative, and is capped at scaleX(50).
		itemBoxHeight = itemHeight - Font.getHeight(0) - UiHandlers.scaleX(5);
		if (itemBoxHeight < 0) {
			itemBoxHeight = itemHeight - Font.getHeight(0);
		}
		itemBoxHeight = Math.min(maxItemHeight, itemBoxHeight);
		itemBoxWidth = itemBoxHeight;
		// horizontalGap is the remainder of the three-way split spread over four gaps; a 721-pixel
		// width gives itemWidth 240 and (721 - 720) / 4.0, which truncates to 0.
		horizontalGap = (int) ((gridRect.width - itemWidth * 3) / 4.0);
		verticalGap = (int) ((gridRect.height - itemHeight * 3) / 4.0);
		if (verticalGap < 0) {
			verticalGap = 0;
			itemHeight = gridRect.height / 3;
			itemBoxHeight = itemHeight - Font.getHeight(0);
			itemBoxWidth = itemBoxHeight;
		}
		// viewTop and viewBottom bound the band of three visible rows; drawPages draws only items
		// fully inside it and moveItemToRow scrolls to keep the selection inside it.
		viewTop = verticalGap;
		viewBottom = verticalGap + itemHeight + verticalGap + itemHeight + verticalGap + itemHeight + verticalGap;
		// Links pages into a ring when there are three or more: page 0's prevPage is the last page
		// and the last page's nextPage is page 0. With one or two pages the ends get null, and a
		// single page gets null for both because getPage(-1) returns null.
		for (int i = 0; i < pages.size(); i++) {
			CarouselPage page = getPage(i);
			if (i + 1 < pages.size()) {
				page.nextPage = getPage(i + 1);
				if (i - 1 >= 0) {
					page.prevPage = getPage(i - 1);
				} else {
					if (pages.size() <= 2) {
						page.prevPage = null;
					} else {
						page.prevPage = getPage(pages.size() - 1);
					}
				}
			} else {
				if (pages.size() <= 2) {
					page.nextPage = null;
					page.prevPage = getPage(i - 1);
				} else {
					page.nextPage = getPage(0);
					page.prevPage = getPage(i - 1);
				}
			}
		}
		// centerX is the x at which the selected page's caption cell sits, one cell plus two
		// spacings from the left, i.e. the middle column; with a 720 width it is 240.
		columnSpacing = (int)((gridRect.width - itemWidth * 3) / 4.0);
		centerX = columnSpacing * 2 + itemWidth;
		
		// The same scaled size-8 font is used for measuring here and for drawing in drawPages and
		// drawSelectedPage.
		Font itemFont = ResourceHelper.fonts.getFont(8, UiHandlers.scaleFont(1.0, getZoom()));
		CarouselPage page;
		for (int i = 0; i < pages.size(); i++) {
			page = (CarouselPage) pages.get(i);
			// Every page is parked far off to the left; layoutAll later brings only the selected
			// page and its neighbours into view. scrollX mirrors pageRect.x and carries the
			// fractional part of later scrolling.
			page.pageRect.x = -30000;
			page.scrollX = page.pageRect.x;
			// Each caption cell is one column wide and as tall as the caption bar, with the
			// thumbnail on top and the title in the rest.
			page.pageRect.y = captionRect.y;
			page.pageRect.width = itemWidth;
			page.pageRect.height = captionHeight;
			page.captionRect.x = -30000;
			page.captionRect.y = page.pageRect.y + thumbHeightCopy;
			page.captionRect.width = itemWidth;
			page.captionRect.height = page.pageRect.height - thumbHeightCopy;
			page.thumbRect.x = -30000;
			page.thumbRect.y = captionRect.y;
			page.thumbRect.width = thumbHeight;
			page.thumbRect.height = thumbHeightCopy;
			// frameRect is a captionHeight square that drawPages centres on the selected page's
			// thumbnail and title when the view is focused.
			page.frameRect.height = captionHeight;
			page.frameRect.width = captionHeight;
			
			page.selectedItem = -1;
			if (page.items.size() > 0) {
				CarouselItem item;
				for (int j = 0; j < page.items.size(); j++) {
					item = (CarouselItem) page.items.get(j);
					item.itemRect.width = itemWidth;
					item.itemRect.height = itemHeight;
					item.captionRect.width = itemBoxWidth;
					item.captionRect.height = itemBoxHeight;
					item.detailRect.width = item.itemRect.width;
					item.detailRect.height = Font.getHeight(0);
					
					String caption = item.caption;
					int captionWidth = Global.getTextMetrics().stringWidth(itemFont, caption);
	                if (captionWidth > itemWidth) {
	                	captionWidth = itemWidth;
	                }
	                item.labelRect.width = Math.max(captionWidth, itemBoxWidth);
	                item.labelRect.height = itemBoxHeight + Font.getHeight(0);
	                if (item.labelRect.width < item.labelRect.height) {
	                	item.labelRect.width = item.labelRect.height;
	                } else {
	                	item.labelRect.height = item.labelRect.width;
	                }
	                item.labelRect.width += UiHandlers.scaleX(5);
	                if (item.labelRect.width > itemWidth) {
	                	item.labelRect.width = itemWidth;
	                }
	                item.labelRect.height = item.labelRect.width;
				}
			}
		}
		// scrollStep is how far a caption moves per frame of a key-driven slide, scaled so that
		// while a caption travels one page step (columnSpacing + itemWidth) the grid, moving
		// scrollDistance per frame, travels one full content width; with step 240, distance 30 and
		// width 720 it is 10.
		double scrollDistance2 = (double) ((columnSpacing + itemWidth) * scrollDistance) / contentRect.width;
		scrollStep = (int) scrollDistance2;
		// A result of 0 would stall the slide, so at least one pixel per frame is used.
		if (scrollStep <= 0) {
			scrollStep = 1;
		}
		// Selection starts on the first page, or -1 when there are none, which getPage turns into
		// null.
		if (pages.size() > 0) {
			selectedIndex = 0;
		} else {
			selectedIndex = -1;
		}
		// The first layout also computes item y positions; later calls from the animation pass
		// false so vertical scroll offsets are kept.
		layoutAll(true);
		moveState = ActionType.NoMove;
	}
	
	/**
	 * layout page
	 * @param page page
	 * @param offsetX offsetX
	 * @param offsetR offsetR
	 * @param offsetY offsetY
	 * @param layoutAllY layoutAllY
	 */
	private void layoutPage(CarouselPage page, int offsetX, int offsetR, int offsetY, boolean layoutAllY) {
		// offsetX places the page's caption cell in the bar; offsetR is the left edge of its item
		// grid, 0 for the selected page and a content width to either side for neighbours.
		if (page != null) {
			page.pageRect.x = offsetX;
			page.scrollX = page.pageRect.x;
			page.captionRect.x = offsetX;
			// Thumbnail centred in the caption cell.
			page.thumbRect.x = page.pageRect.x + (page.pageRect.width - page.thumbRect.width) / 2;
			
			CarouselItem item;
			if (page.items.size() > 0) {
				for (int i = 0; i < page.items.size(); i++) {
					item = (CarouselItem) page.items.get(i);
					// Items keep their column from loadItems; x follows the grid origin.
					item.itemRect.x = item.column * itemWidth + offsetR;
					item.detailRect.x = item.itemRect.x;
					item.captionRect.x = item.itemRect.x + (item.itemRect.width - item.captionRect.width) / 2;
					// y is recomputed only on request, so a page scrolled vertically keeps its
					// offset when it is only moved sideways.
					if (layoutAllY) {
						// Example: with itemHeight 355 and a gap of 0, row 3 lands at y 1065,
						// below the three visible rows until the page is scrolled.
						item.itemRect.y = item.row * itemHeight + (verticalGap * (item.row + 1));
						item.captionRect.y = item.itemRect.y + (item.itemRect.height - item.captionRect.height - item.detailRect.height) / 2;
						int space;
						// The space between icon and text is smaller in compact display mode.
						if (DisplayConfig.getInstance().compactMode) {
							space = UiHandlers.scale(2);
						} else {
							space = UiHandlers.scale(10);
						}
						item.detailRect.y = item.captionRect.y + item.captionRect.height + space;
					}
				}
			}
		}
	}
	
	/**
	 * shift page
	 * @param page page
	 * @param deltaY deltaY
	 * @param moveBottom moveBottom
	 */
	private void shiftPage(CarouselPage page, int deltaY, boolean moveBottom) {
		
		// Moves every item's three rectangles by deltaY, downward when moveBottom is true and
		// upward otherwise; x is untouched and nothing is clamped.
		CarouselItem item;
		int i = 0;
		if (moveBottom) {
			for (; i < page.items.size(); i++) {
				item = (CarouselItem) page.getItem(i);
				item.itemRect.y += deltaY;
				item.captionRect.y += deltaY;
				item.detailRect.y += deltaY;
			}
		} else {
			for (; i < page.items.size(); i++) {
				item = (CarouselItem) page.getItem(i);
				item.itemRect.y -= deltaY;
				item.captionRect.y -= deltaY;
				item.detailRect.y -= deltaY;
			}
		}
	}
	
	/**
	 * get page
	 * @param i i
	 * @return  CarouselPage
	 */
	private CarouselPage getPage(int i) {
		// Out-of-range indexes, including the -1 used when no page is selected, yield null, which
		// callers test for.
		CarouselPage page = null;
		if (i >= 0 && i < pages.size() && pages.size() > 0) {
			page = (CarouselPage) pages.get(i);
		}
		return page;
	}
	
	/**
	 * on swipe event
	 * @param ev move event
	 */
	private void onSwipe(TouchMoveEvent ev) {
		// Vertical finger scrolling applies only to pages with more than nine items, since nine
		// items fill the three visible rows.
		CarouselPage currentPage = getPage(selectedIndex);
		if (currentPage == null || currentPage.items.size() <= 9) {
			return;
		}
		
		// Once the move passes the threshold, lastPoint is reset so the next deltaY is
		// incremental, and dragging stops onTouchUp from treating the gesture as a tap. Below the
		// threshold lastPoint stays put, so small moves add up: with a threshold of 5, moves of 2,
		// 2 and 2 give deltas 2, 4 and 6, and only the third scrolls.
		if (deltaY >= swipeThreshold || deltaY <= -swipeThreshold) {
			lastPoint.x = ev.x;
			lastPoint.y = ev.y;
			dragging = true;
		}
		// deltaY is lastPoint.y minus ev.y, so a positive value means the finger went up and the
		// items follow it upward immediately.
		if (deltaY >= swipeThreshold) {
			if (currentPage.items.size() <= 9) {
				moveState = ActionType.NoMove;
				return;
			} else {
				moveState = ActionType.MouseMoveUp;
				autoScroll();
				repaint();
			}
		} else if (deltaY <= -swipeThreshold) {
			if (currentPage.items.size() <= 9) {
				moveState = ActionType.NoMove;
				return;
			} else {
				moveState = ActionType.MouseMoveDown;
				autoScroll();
				repaint();
			}
		}
	}
	
	/**
	 * draw the selected page 
	 * @param drawer drawer
	 * @param rect rect
	 */
	private void drawSelectedPage(Painter drawer, Rectangle rect) {
		// Draws during vertical scrolling: items are clipped to the area above the caption bar so
		// rows sliding under it are cut off, then the clip is restored and the caption bar drawn
		// on top.
		int itemFontSize = 8;
		Font itemFont = ResourceHelper.fonts.getFont(itemFontSize, UiHandlers.scaleFont(1.0, getZoom()));
		CarouselPage currentPage = getPage(selectedIndex);
		if (currentPage != null) {
			Rectangle oldRect = cachePainter.getClip();
			Rectangle rect2 = new Rectangle(0, 0, contentRect.width, contentRect.height - captionRect.height);
			cachePainter.clipRect(rect2, getHtmlPage());
			for (int i = 0; i < currentPage.items.size(); i++) {
				CarouselItem item = (CarouselItem) currentPage.items.get(i);
				// An item is drawn when any part of it overlaps the range from the content top to
				// the caption bar top, so partly scrolled rows still appear.
				if (item.itemRect.y + item.itemRect.height > contentRect.y && item.itemRect.y < captionRect.y) {
					if (item.iconDrawable != null && item.captionRect != null) {
						cachePainter.drawImage(item.iconDrawable, drawer.getCanvas(), item.captionRect, this);
					}
					
					cachePainter.drawText(item.caption, item.itemColor, item.detailRect, 50, 50, itemFont, -1);
					
				}
			}
			// Restored before the caption bar so thumbnails and titles there are not clipped away.
			cachePainter.restoreClip(oldRect, getHtmlPage());
			if (currentPage.thumbDrawable != null && currentPage.thumbRect != null) {
				cachePainter.drawImage(currentPage.thumbDrawable, drawer.getCanvas(), currentPage.thumbRect, this);
			}
			
			cachePainter.drawText(currentPage.title, currentPage.pageColor, currentPage.captionRect, 50, 50, itemFont, -1);
			
			if (currentPage.prevPage != null) {
				if (currentPage.prevPage.thumbDrawable != null && currentPage.prevPage.thumbRect != null) {
					cachePainter.drawImage(currentPage.prevPage.thumbDrawable, drawer.getCanvas(), currentPage.prevPage.thumbRect, this);
				}
				
				cachePainter.drawText(currentPage.prevPage.title, currentPage.prevPage.pageColor, currentPage.prevPage.captionRect, 50, 50, itemFont, -1);
			}
			if (currentPage.nextPage != null) {
				if (currentPage.nextPage.thumbDrawable != null && currentPage.nextPage.thumbRect != null) {
					cachePainter.drawImage(currentPage.nextPage.thumbDrawable, drawer.getCanvas(), currentPage.nextPage.thumbRect, this);
				}
				
				cachePainter.drawText(currentPage.nextPage.title, currentPage.nextPage.pageColor, currentPage.nextPage.captionRect, 50, 50, itemFont, -1);
				
			}
		}
		// The finished cache bitmap is copied to the caller's painter at the given rect.
		Rectangle copyRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		drawer.drawBitmap(cacheBitmap, copyRect);
	}
	
	/**
	 * on vertical drag event
	 * @param ev move event
	 */
	private void onVerticalDrag(TouchMoveEvent ev) {
		// Handles moves where horizontal travel dominates; like onSwipe it updates lastPoint and
		// dragging only once deltaX passes the threshold, so small moves accumulate.
		if (deltaX >= swipeThreshold || deltaX <= -swipeThreshold) {
			lastPoint.x = ev.x;
			lastPoint.y = ev.y;
			dragging = true;
		}
		// Positive deltaX means the finger moved left, which slides pages left; with one or two
		// pages this only happens while the last page is still right of centerX, so the strip
		// cannot be dragged past its end.
		if (deltaX >= swipeThreshold) {
			CarouselPage page = getPage(pages.size() -1);
			if (pages.size() > 2 || page.pageRect.x > centerX) {
				moveState = ActionType.MouseMoveLeft;
				// The repaint is posted to the UI handler's queue; draw() then runs one
				// stepAnimation frame with the current deltaX.
				UiHandlers.handler.post(new Runnable() {
					@Override
					public void run() {
						repaint();
					}
				});
			} else {
				moveState = ActionType.NoMove;
			}
		} else if (deltaX <= -swipeThreshold) {
			// With one or two pages, a rightward drag stops once the first page has reached
			// centerX, and layoutAll snaps it back into place.
			CarouselPage page = getPage(0);
			if (pages.size() <= 2) {
				if (page.pageRect.x >= centerX) {
					moveState = ActionType.NoMove;
					if (page.pageRect.x != centerX || page.pageRect.x != centerX) {
						layoutAll(false);
						UiHandlers.handler.post(new Runnable() {
							@Override
							public void run() {
								repaint();
							}
						});
					}
					return;
				}
				if (page.pageRect.x >= centerX) {
					moveState = ActionType.NoMove;
					layoutAll(false);
					UiHandlers.handler.post(new Runnable() {
						@Override
						public void run() {
							repaint();
						}
					});
					return;
				}
			}
			// Otherwise the drag slides pages right; with three or more pages the ring has no
			// ends, so there is no limit.
			moveState = ActionType.MouseMoveRight;
			UiHandlers.handler.post(new Runnable() {
				@Override
				public void run() {
					repaint();
				}
			});
		}
	}
	
	/**
	 * load items
	 */
	private void loadItems() {	
		// Each child element becomes a page and each of its children an item; attributes are read
		// by numeric ids with an empty-string default.
		AttributeSet attrs = getAttributes();
		int itemColor;
		int pageCount = element.childCount();
		// bgImagePath is the image drawBackground places under the caption bar.
		bgImagePath = resolvePath(attrs.getAttribute(308, ""));
		homeBackImage = UiHandlers.resourcePath("img", "home\\backimage_home.png");
		homeNextImage = UiHandlers.resourcePath("img", "home\\nextimage_home.png");
		itemColor = ColorConstants.defaultColor;
        int pageColor = ColorConstants.defaultColor;
    	// A colour that fails to parse falls back to 0, and 0 is replaced by
    	// ColorConstants.defaultColor, so a colour value of 0 cannot be chosen from the
    	// attributes.
    	java.lang.String itemColor_str = attrs.getAttribute(331, "");
    	if (itemColor_str != null && itemColor_str.length() > 0) {
    		itemColor = ColorUtil.parseColor(itemColor_str, 0);
    		if (itemColor == 0) {
    			itemColor = ColorConstants.defaultColor;
    		}
    	}
    	java.lang.String pageColor_str = attrs.getAttribute(330, "");
    	if (pageColor_str != null && pageColor_str.length() > 0) {            	
    		pageColor = ColorUtil.parseColor(pageColor_str, 0);
    		if (pageColor == 0) {
    			pageColor = ColorConstants.defaultColor;
    		}
    	}
    	
    	String target;
    	boolean firstPageIcon = false;
    	CarouselPage page;
		for (int i = 0; i < pageCount; i++) {
			page = new CarouselPage();
			Element pageNode = element.childAt(i);
			page.title = pageNode.attributes.getAttribute(541, "");
			page.thumbPath = resolvePath(pageNode.attributes.getAttribute(310, ""));
			// Thumbnails load only when the resolved file exists on disk; the first page with an
			// existing file sets the item icon size from its drawable, and the flag is set even
			// when that drawable is null, so later pages never change it.
			if (page.thumbPath != null && new File(page.thumbPath).exists()) {
				page.thumbDrawable = Global.imageCache.getDrawable(resolvePath(page.thumbPath), HtmlPage.current());
				if (!firstPageIcon) {
					firstPageIcon = true;
					if (page.thumbDrawable != null) {
						itemIconWidth = page.thumbDrawable.getIntrinsicWidth();
						itemIconHeight = page.thumbDrawable.getIntrinsicHeight();
					}
				}
			}
            // Every page shares one title colour and every item one caption colour.
            page.pageColor = pageColor;
			page.selectedItem = -1;
			int itemCount = pageNode.childCount();
			CarouselItem itemObj;
			for (int j = 0; j < itemCount; j++) {
				itemObj = new CarouselItem();
				Element itemNode = pageNode.childAt(j);
				itemObj.link = itemNode.attributes.getAttribute(216, "");
				itemObj.caption = itemNode.attributes.getAttribute(251, "");
				itemObj.imagePath = resolvePath(itemNode.attributes.getAttribute(310, ""));
				itemObj.iconDrawable = Global.imageCache.getDrawable(resolvePath(itemObj.imagePath), HtmlPage.current());
				itemObj.itemColor = itemColor;
				target = itemNode.attributes.getAttribute(234, "");
				// The target name is matched ignoring case to codes 0 to 3; an empty or unknown
				// value gets 1, the same as _blank, and onTouchUp and openSelected pass it to
				// createLoadUrlInfo.
				if (target.equalsIgnoreCase("_self")) {
					itemObj.target = (byte) 0;
				} else if (target.equalsIgnoreCase("_blank")) {
					itemObj.target = (byte) 1;
				} else if (target.equalsIgnoreCase("_parent")) {
					itemObj.target = (byte) 2;
				} else if (target.equalsIgnoreCase("_top")) {
					itemObj.target = (byte) 3;
				} else {
					itemObj.target = (byte) 1;
				}
				// Items fill a three-wide grid in document order; item 7 gets row 2, column 1, and
				// item 10 gets row 3, which starts below the visible rows.
				itemObj.row = j / 3;
				itemObj.column = j % 3;
				page.items.add(itemObj);
			}
			pages.add(page);
		}
	}
	
	@Override
	public int calculateSize(int clpflag, int calCtrlUnitSize) {
		
		// Returns 0 whatever the arguments.
		return 0;
	}
	
	@Override
	public int getAutoSize(int ctrlAtt, Context context) {
		// Selector 0 gives the screen width and 1 the measured height, each also stored in
		// autoWidth or autoHeight; any other selector gives 0.
		int result = 0;
		switch (ctrlAtt) {
			case 0:
				autoWidth = UiHandlers.screenWidth();
				result = autoWidth;
				break;
			case 1:
				autoHeight = measureHeight(false);
				result = autoHeight;
				break;
			default:
				break;
		}
		return result;
	}
	
	public void moveLeft(Context context) {
		// In focusMode the previous page is selected, wrapping from 0 to the last, and moveState
		// is MoveRight because pages slide right to bring it to the centre; with three pages,
		// index 0 goes to 2.
		if (focusMode) {
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
				int i = selectedIndex - 1;
				if (i < 0) {
					selectedIndex = pages.size() - 1;
				} else {
					selectedIndex = i;
				}
				moveState = ActionType.MoveRight;
			}
		} else {
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
				CarouselPage page = (CarouselPage) pages.get(selectedIndex);
				// On the first item, a shown caption bar makes left do nothing, not even a
				// repaint; without it left switches to the previous page and drops item selection,
				// and on any other item the selection moves one step left.
				if (page.items.size() > 0 && page.selectedItem == 0) {
					if (showCaption) {
						return;
					}
					int i = selectedIndex - 1;
					if (i < 0) {
						selectedIndex = pages.size() - 1;
					} else {
						selectedIndex = i;
					}
					moveState = ActionType.MoveRight;
					clearSelection();
				} else {
					moveSelection(ActionType.MoveLeft);
				}
			}
		}
		repaint();
	}
	
	/**
	 * Renders the caption bar and grid for the idle state and for horizontal slides, then copies
	 * the cache bitmap out at contentRect's size.
	 */
	public void drawPages(Painter drawer, Rectangle rect) {
		int itemFontSize = 8;
		Font itemFont = ResourceHelper.fonts.getFont(itemFontSize, UiHandlers.scaleFont(1.0, getZoom()));
		
		// Idle branch: neighbours' captions, then the focus frame and the selected page's caption,
		// then the items of the visible rows.
		if (moveState == ActionType.NoMove) {
			CarouselPage page = getPage(selectedIndex);
			if (page != null) {
				if (page.prevPage != null) {
					if (page.prevPage.thumbDrawable != null && page.prevPage.thumbRect != null) {
						cachePainter.drawImage(page.prevPage.thumbDrawable, drawer.getCanvas(), page.prevPage.thumbRect, this);
					}
					cachePainter.drawText(page.prevPage.title, page.prevPage.pageColor, page.prevPage.captionRect, 50, 50, itemFont, -1);
					
				}
				if (page.nextPage != null) {
					if (page.nextPage.thumbDrawable != null && page.nextPage.thumbRect != null) {
						cachePainter.drawImage(page.nextPage.thumbDrawable, drawer.getCanvas(), page.nextPage.thumbRect, this);
					}
					cachePainter.drawText(page.nextPage.title, page.nextPage.pageColor, page.nextPage.captionRect, 50, 50, itemFont, -1);
					
				}
				// The frame is centred on the thumbnail across and on the thumbnail-plus-title
				// block down; with frame 55, thumb 35 and title 20 the vertical offset is 0, so
				// the frame top matches the thumb top.
				page.frameRect.x = page.thumbRect.x - (page.frameRect.width - page.thumbRect.width) / 2;
				page.frameRect.y = page.thumbRect.y - (page.frameRect.height - page.thumbRect.height - page.captionRect.height) / 2;
				if (focused) {
					cachePainter.drawRoundRect(page.frameRect, ColorConstants.frameColor, 6, 0, Paint.Style.FILL);
					Rectangle underlineRect = new Rectangle(page.frameRect);
					underlineRect.inset(-1);
					cachePainter.drawRect(underlineRect, ColorConstants.focusColor, ColorConstants.focusBorderColor, Paint.Style.FILL);
				}
				if (page.thumbDrawable != null && page.thumbRect != null) {
					cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), page.thumbRect, this);
				}
				cachePainter.drawText(page.title, page.pageColor, page.captionRect, 50, 50, itemFont, -1);
				
				CarouselItem item;
				for (int i = 0; i < page.items.size(); i++) {
					item = (CarouselItem) page.items.get(i);
					// When idle, only items lying fully inside the three visible rows are drawn,
					// so a half-scrolled row stays hidden until a snap finishes.
					if (item.itemRect.y < viewTop || item.itemRect.y + item.itemRect.height > viewBottom) {
						continue;
					}
					if (i == page.selectedItem) {
						if (focused) {
							// The label square is centred on the icon across and on the
							// icon-plus-text block down, then filled with the focus colour.
							item.labelRect.x = item.captionRect.x - (item.labelRect.width - item.captionRect.width) / 2;
							item.labelRect.y = item.captionRect.y - (item.labelRect.height - item.captionRect.height - item.detailRect.height) / 2;
							cachePainter.drawRoundRect(item.labelRect, ColorConstants.focusColor, 6, 0, Paint.Style.FILL);
							Rectangle fillRect = new Rectangle(item.labelRect);
							fillRect.inset(-1);
							cachePainter.drawRect(fillRect, ColorConstants.focusColor, ColorConstants.focusColor, Paint.Style.FILL);
						}
					}
					if (item.iconDrawable != null && item.detailRect != null) {
						cachePainter.drawImage(item.iconDrawable, drawer.getCanvas(), item.captionRect, this);
					}
					
					cachePainter.drawText(item.caption, item.itemColor, item.detailRect, 50, 50, itemFont, -1);
					
				}
			}
		} else {
			// Moving branch: every page's caption and items are drawn where they currently are,
			// since several pages can be on screen mid-slide.
			CarouselPage currentPage = getPage(selectedIndex);
			if (currentPage != null) {
				for (int i = 0; i < pages.size(); i++) {
					CarouselPage page = getPage(i);
					// With three or more pages some pages are also drawn a second time, shifted by
					// dragOffset, so the ring looks continuous at the edges during a slide; the
					// lookups through prevPage and nextPage rely on the ring having no null links.
					if (pages.size() > 2) {
						if (moveState == ActionType.MouseMoveRight
								|| moveState == ActionType.MoveRight
								|| moveState == ActionType.GoBackRight) {
							
							if (moveState == ActionType.MouseMoveRight) {
								if (page != null
										&& page == currentPage.prevPage.prevPage
										&& page.pageRect.x >= centerX) {
									// The page two places left that has already reached or passed
									// centerX is also drawn one lap further left.
									Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
									Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
									// dragOffset is one full lap of the ring, (cell width +
									// spacing) times the page count; three pages of 240 with
									// spacing 0 give 720. Only counts 3 and 4 set it; with more
									// pages the value from an earlier frame is used.
									if (pages.size() == 4) {
										dragOffset = (page.pageRect.width + columnSpacing) * 4;
									} else if (pages.size() == 3) {
										dragOffset = (page.pageRect.width + columnSpacing) * 3;
									}
									adjustThumbRect.x -= dragOffset;
									adjustCaptionRect.x -= dragOffset;
									if (page.thumbDrawable != null && page.thumbRect != null) {
										cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
									}
									
									cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
									
								} else {
									if (page == currentPage.prevPage
											&& page != null
											&& page.prevPage == currentPage.nextPage) {
										Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
										Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
										// This reduces to thumbRect.x + dragOffset, drawing the
										// copy one lap to the right with the last dragOffset set.
										adjustThumbRect.x = contentRect.x + (dragOffset - (contentRect.x - page.thumbRect.x));
										adjustCaptionRect.x = contentRect.x + (dragOffset - (contentRect.x - page.captionRect.x));
										if (page.thumbDrawable != null && page.thumbRect != null) {
											cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
										}
										
										cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
										
									}
									
								}
							} else if ((moveState == ActionType.MoveRight)
									&& page == currentPage.prevPage && page != null
									&& page.nextPage == currentPage
									&& page.pageRect.x >= centerX) {
								Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
								Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
								if (pages.size() == 4) {
									dragOffset = (page.pageRect.width + columnSpacing) * 4;
								} else if (pages.size() == 3) {
									dragOffset = (page.pageRect.width + columnSpacing) * 3;
								}
								adjustThumbRect.x -= dragOffset;
								adjustCaptionRect.x -= dragOffset;
								if (page.thumbDrawable != null && page.thumbRect != null) {
									cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
								}
								
								cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
								
							}
						}
						if ((moveState == ActionType.MouseMoveLeft)
								|| (moveState == ActionType.MoveLeft)
								|| (moveState == ActionType.GoBackLeft)) {
							if (moveState == ActionType.MouseMoveLeft) {
								if (page == currentPage.nextPage.nextPage
										&& page != null
										&& page.pageRect.x <= centerX) {
									Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
									Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
									adjustThumbRect.x = contentRect.x + (dragOffset - (contentRect.x - page.thumbRect.x));
									adjustCaptionRect.x = contentRect.x + (dragOffset - (contentRect.x - page.captionRect.x));
									if (page.thumbDrawable != null && page.thumbRect != null) {
										cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
									}
									
									cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
									
								} else {
									if (page == currentPage.prevPage.prevPage
											&& page != null
											&& page.pageRect.x > currentPage.prevPage.pageRect.x) {
										Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
										Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
										if (pages.size() == 4) {
											dragOffset = (page.pageRect.width + columnSpacing) * 4;
										} else if (pages.size() == 3) {
											dragOffset = (page.pageRect.width + columnSpacing) * 3;
										}
										adjustThumbRect.x -= dragOffset;
										adjustCaptionRect.x -= dragOffset;
										if (page.thumbDrawable != null && page.thumbRect != null) {
											cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
										}
										
										cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
										
									}
								}
							} else if ((moveState == ActionType.MoveLeft)
									&& page == currentPage.prevPage.prevPage
									&& page != null
									&& page.prevPage == currentPage) {
								Rectangle adjustThumbRect = new Rectangle(page.thumbRect);
								Rectangle adjustCaptionRect = new Rectangle(page.captionRect);
								adjustThumbRect.x = contentRect.x + (dragOffset - (contentRect.x - page.thumbRect.x));
								adjustCaptionRect.x = contentRect.x + (dragOffset - (contentRect.x - page.captionRect.x));
								
								if (page.thumbDrawable != null
										&& page.thumbRect != null) {
									cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), adjustThumbRect, this);
								}
								
								cachePainter.drawText(page.title, page.pageColor, adjustCaptionRect, 50, 50, itemFont, -1);
							
							}
						}
					}
					
					// Each page is drawn at its current position; parked pages at -30000 fall
					// outside the content and their items are skipped.
					if (page.thumbDrawable != null && page.thumbRect != null) {
						cachePainter.drawImage(page.thumbDrawable, drawer.getCanvas(), page.thumbRect, this);
					}
					
					cachePainter.drawText(page.title, page.pageColor, page.captionRect, 50, 50, itemFont, -1);
					
					CarouselItem subItem;
					for (int j = 0; j < page.items.size(); j++) {
						subItem = (CarouselItem) page.items.get(j);
						
						// Items are skipped when they lie entirely above the content, at or below
						// viewBottom, or entirely left or right of the content.
						if ((subItem.itemRect.y + subItem.itemRect.height <= contentRect.y)
								 || (subItem.itemRect.y >= viewBottom)
								 || (subItem.itemRect.x + subItem.itemRect.width <= contentRect.x)
								 || (subItem.itemRect.x >= contentRect.width) ) {
							continue;
						}
						if (subItem.iconDrawable != null
								&& subItem.captionRect != null) {
							cachePainter.drawImage(subItem.iconDrawable, drawer.getCanvas(), subItem.captionRect, this);
						}
						
						cachePainter.drawText(subItem.caption, subItem.itemColor, subItem.detailRect, 50, 50, itemFont, -1);
						
					}
				}
			}
		}
		// Unlike drawSelectedPage, the copy uses contentRect's size with the caller's rect origin.
		Rectangle copyRect = new Rectangle(rect.x, rect.y, contentRect.width, contentRect.height);
		drawer.drawBitmap(cacheBitmap, copyRect);
	}
	
	@Override
	public void draw(Painter drawer, Rectangle rect, Context context, RenderInfo info) {
		
		// Layout is built once, on the first draw, from that call's rect; later size changes do
		// not rebuild it.
		if (!initialized) {
			initialized = true;
			String bgImage = style.getBackgroundImage("");
			imagePath = resolvePath(bgImage);
			backgroundDrawable = Global.imageCache.getDrawable(resolvePath(imagePath), HtmlPage.current());
			initLayout(rect, context);
		}
		// The background is redrawn every frame before any state-specific drawing.
		drawBackground();
		// Finger-driven slides take one animation step per touch move; the posted reset returns
		// the state to NoMove afterwards so nothing keeps moving once the finger stops.
		if (moveState == ActionType.MouseMoveLeft
				|| moveState == ActionType.MouseMoveRight) {
			stepAnimation();
			drawPages(drawer, rect);
			UiHandlers.handler.post(new Runnable() {
				@Override
				public void run() {
					moveState = ActionType.NoMove;
				}
			});
		} else if (moveState == ActionType.MoveLeft
				|| moveState == ActionType.MoveRight
				|| moveState == ActionType.GoBackLeft
				|| moveState == ActionType.GoBackRight) {
			// Key-driven and snap-back slides step and repaint again via the UI handler until
			// stepAnimation sets NoMove, after which the idle branch of drawPages draws the final
			// frame.
			stepAnimation();
			drawPages(drawer, rect);
			UiHandlers.handler.post(new Runnable() {
				
				@Override
				public void run() {
					repaint();
				}
			});
		} else if (moveState == ActionType.MoveUP
				|| moveState == ActionType.MoveDown
				|| moveState == ActionType.GoBackUp
				|| moveState == ActionType.GoBackDown) {
			// Snap scrolls advance by autoScroll each frame and request further frames until it
			// sets NoMove.
			this.autoScroll();
			this.drawSelectedPage(drawer, rect);
			repaint();
			UiHandlers.handler.post(new Runnable() {
				
				@Override
				public void run() {
					repaint();
				}
			});
		} else if (moveState == ActionType.MouseMoveUp
				|| moveState == ActionType.MouseMoveDown) {
			// Finger scrolling has already moved the items in onSwipe, so this only draws.
			this.drawSelectedPage(drawer, rect);
		} else {
			// NoMove and any other state draw the idle layout.
			this.drawPages(drawer, rect);
		}
	}

	public void alignItem(CarouselItem item) {
		
		// Centres the icon and the text rectangle across the item cell; y is left alone.
		item.captionRect.x = item.itemRect.x + (item.itemRect.width - item.captionRect.width) / 2;
		item.detailRect.x = item.itemRect.x + (item.itemRect.width - item.detailRect.width) / 2;
	}
	
	public void placeItem(CarouselItem item,int offsetX,int offsetY) {
		
		// Moves the item to the given origin and puts the icon in the middle of the cell with the
		// text directly beneath, without the extra gap that layoutPage adds.
		item.itemRect.x = offsetX;
		item.itemRect.y = offsetY;
		item.detailRect.x = item.itemRect.x;
		item.captionRect.x = item.itemRect.x + (item.itemRect.width - item.captionRect.width) / 2;
		item.captionRect.y = item.itemRect.y + (item.itemRect.height - item.captionRect.height - item.detailRect.height) / 2;
		item.detailRect.y = item.captionRect.y + item.captionRect.height;
	}
	
	public void alignPage(CarouselPage page) {
		
		// Centres thumbnail and title across the page's caption cell.
		page.thumbRect.x = page.pageRect.x + (page.pageRect.width - page.thumbRect.width) / 2;
		page.captionRect.x = page.pageRect.x + (page.pageRect.width - page.captionRect.width) / 2;
	}
	
	/**
	 * scrollForward moves right and otherwise left; the caption moves by scrollOffset, which may
	 * be fractional and is added to scrollX then truncated into pageRect.x, while each item moves
	 * by the integer offset. The two speeds differ because caption cells are one column apart but
	 * grids are a full content width apart.
	 */
	public void scrollPage(CarouselPage page, int offset, double scrollOffset, boolean scrollForward) {
		CarouselItem item;
		int i = 0;
		if (scrollForward) {
			page.scrollX += scrollOffset;
			page.pageRect.x = (int)page.scrollX;
			alignPage(page);
			for ( i = 0; i < page.items.size(); i++) {
				item = (CarouselItem) page.items.get(i);
				item.itemRect.x += offset;
				alignItem(item);
			}
		} else {
			page.scrollX -= scrollOffset;
			page.pageRect.x = (int)page.scrollX;
			alignPage(page);
			for ( i = 0; i < page.items.size(); i++) {
				item = (CarouselItem) page.items.get(i);
				item.itemRect.x -= offset;
				alignItem(item);
			}
		}
	}
	
	@Override
	public void setParent(CanvasView parent, Context context) {
		
		// Keeps the context for later use and resolves the style background path; the drawable
		// itself is loaded on the first draw.
		super.setParent(parent, context);
		this.context = context;
		String bgImage = style.getBackgroundImage("");
		imagePath = resolvePath(bgImage);
	}
	
	public boolean moveSelection(ActionType direction) {
		// The first move on a page with nothing selected picks item 0 whatever the direction.
		// After that left and right step by one and up and down by a row of three, clamped to the
		// first and last item; with 10 items, down from 8 gives 11, clamped to 9. The selection is
		// then scrolled into view, and true is always returned.
		if (selectedIndex >= 0 && selectedIndex < pages.size()) {
			CarouselPage page = (CarouselPage) pages.get(selectedIndex);
			if (page.items.size() > 0 && page.selectedItem == -1) {
				page.selectedItem = 0;
			} else {
				if (direction == ActionType.MoveLeft) {
					page.selectedItem--;
					if (page.selectedItem < 0) {
						page.selectedItem = 0;
					}
				} else if (direction == ActionType.MoveRight) {
					page.selectedItem++;
					if (page.selectedItem >= page.items.size()) {
						page.selectedItem = page.items.size() - 1;
					}
				} else if (direction == ActionType.MoveDown) {
					page.selectedItem += 3;
					if (page.selectedItem >= page.items.size()) {
						page.selectedItem = page.items.size() - 1;
					}
				} else if (direction == ActionType.MoveUP) {
					page.selectedItem -= 3;
					if (page.selectedItem < 0) {
						page.selectedItem = 0;
					}
				}
				
				moveItemToRow(selectedIndex, page.selectedItem);
			}
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(KeyInput ev, Context context) {
		// Maps the D-pad to the move methods and the centre key to openSelected; every key is
		// reported as handled, including ones not mapped.
		if (ev.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			moveDown(context);
		} else if (ev.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			moveUp(context);
		} else if (ev.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			moveRight(context);
		} else if (ev.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			moveLeft(context);
		} else if (ev.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			openSelected(context);
		}
		return true;
	}
	
	@Override
	public boolean onTouchDown(TouchDownEvent ev) {
		// Touches are refused while a key-driven slide is animating, so a drag cannot fight it.
		if (moveState == ActionType.MoveLeft || moveState == ActionType.MoveRight) {
			return false;
		} else {
			// Each touch starts undecided (gestureAxis NoMove) so that the first move chooses the
			// axis.
			beginTouch();
			touchDown = true;
			dragging = false;
			downPoint.set(ev.x, ev.y);
			lastPoint.set(ev.x, ev.y);
			gestureAxis = ActionType.NoMove;
			return true;
		}
		
	}
	
	@Override
	public boolean onTouchMove(TouchMoveEvent ev) {
		// Moves are ignored during a key-driven slide, before a touch-down, or when there are no
		// pages; the deltas are measured from lastPoint, which the drag handlers advance.
		if (moveState != ActionType.MoveRight && moveState != ActionType.MoveLeft
				&& touchDown && pages.size() > 0) {
			deltaX =  lastPoint.x - ev.x;
			deltaY = lastPoint.y - ev.y;
			// The first move fixes the gesture's axis from its larger component, and it is kept
			// for the rest of the touch.
			if (gestureAxis == ActionType.NoMove) {
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// horizontal drag event
					gestureAxis = ActionType.Vertical;
					onVerticalDrag(ev);
				} else {
					// vertical drag event
					gestureAxis = ActionType.Horizontal;
					onSwipe(ev);
				}
			} else if (gestureAxis == ActionType.Horizontal) {
				onSwipe(ev);
			} else if (gestureAxis == ActionType.Vertical) {
				// page mode
				int delta = 5;
				// Once the gesture is horizontal, only moves of more than 5 pixels that are still
				// mostly horizontal are applied.
				if (Math.abs(deltaX) > delta
						&& Math.abs(deltaX) >= Math.abs(deltaY)) {
					onVerticalDrag(ev);
				}
			}
		}
		return false;
	}
	
	/* handles taps on captions or items and finishes drags*/
	@Override
	public boolean onTouchUp(TouchUpEvent ev) {
		
		// oldPage is used below as an item index, -1 until the nearest item is found.
		int oldPage = -1;
		// During a key-driven slide the release is not handled.
		if (moveState == ActionType.MoveLeft || moveState == ActionType.MoveRight) {
			return false;
		}
		
		// A completed drag takes this branch; a release with no matching touch-down (touchDown
		// false) also enters it and does nothing.
		if (dragging || !touchDown) {
			if (touchDown) {
				touchDown = false;
				dragging = false;
				// Unlike onTouchMove, the deltas here cover the whole gesture, from downPoint to
				// the release point.
				deltaX = downPoint.x - ev.x;
				deltaY = downPoint.y - ev.y;
				if (gestureAxis == ActionType.Horizontal) {
					CarouselPage page = getPage(selectedIndex);
					if (page == null || page.items.size() <= 0) {
						return false;
					}
					// After a vertical drag of at least one row, the item whose top is closest to
					// verticalGap decides the snap: GoBackDown if it is at or above that line,
					// MoveUP otherwise; shorter drags snap back with GoBackDown after an upward
					// drag and GoBackUp after a downward one.
					if (deltaY > 0) {
						if (Math.abs(deltaY) >= itemHeight) {
							int min = 99999999;
							oldPage = -1;
							for (int i = 0; i < page.items.size(); i++) {
								int delta = page.getItem(i).itemRect.y - verticalGap;
								int dist = Math.abs(delta);
								if (dist < min) {
									oldPage = i;
									min = dist;
								}
							}
							if (page.getItem(oldPage).itemRect.y <= verticalGap) {
								moveState = ActionType.GoBackDown;
							} else {
								moveState = ActionType.MoveUP;
							}
							this.repaint();
						} else {
							moveState = ActionType.GoBackDown;
							this.repaint();
						}
					} else if (deltaY < 0) {
						if (Math.abs(deltaY) >= itemHeight) {
							int min = 99999999;
							oldPage = -1;
							for (int i = 0; i < page.items.size(); i++) {
								int delta = page.getItem(i).itemRect.y - verticalGap;
								int dist = Math.abs(delta);
								if (dist < min) {
									oldPage = i;
									min = dist;
								}
							}
							if (page.getItem(oldPage).itemRect.y <= verticalGap) {
								moveState = ActionType.GoBackDown;
							} else {
								moveState = ActionType.MoveUP;
							}
							this.repaint();
						} else {
							moveState = ActionType.GoBackUp;
							this.repaint();
						}
					}
				} else if (gestureAxis == ActionType.Vertical) {
					// Finger moved left overall; a drag of at least a third of the width (240 on a
					// 720 width) selects the next page, wrapping to 0, and slides left.
					if (deltaX > 0) {
						if (Math.abs(deltaX) >= contentRect.width / 3) {
							moveState = ActionType.MoveLeft;
							// With one or two pages the last page cannot advance: it snaps back if
							// it is right of centre, otherwise nothing happens and false is
							// returned.
							if (selectedIndex == pages.size() - 1 && pages.size() <= 2) {
								CarouselPage page = getPage(selectedIndex);
								if (page.pageRect.x > centerX) {
									moveState = ActionType.GoBackLeft;
									this.repaint();
									return true;
								} else {
									moveState = ActionType.NoMove;
									return false;
								}
							}
							selectedIndex++;
							if (selectedIndex >= pages.size()) {
								selectedIndex = 0;
							}
							this.repaint();
						} else {
							moveState = ActionType.GoBackRight;
							if (selectedIndex == pages.size() - 1) {
								CarouselPage page = getPage(selectedIndex);
								if (page.pageRect.x > centerX) {
									moveState = ActionType.GoBackLeft;
									this.repaint();
									return true;
								}
								moveState = ActionType.GoBackLeft;
							}
							this.repaint();
						}
					} else if (deltaX < 0) {
						// Finger moved right overall; with one or two pages and the first page
						// already centred there is nothing to do.
						CarouselPage page = getPage(0);
						if (selectedIndex == 0 && page.pageRect.x == centerX && pages.size() <= 2) {
							return true;
						}
						// At least a third of the width selects the previous page, wrapping to the
						// last; with one or two pages, stepping below 0 keeps page 0 and only
						// snaps back.
						if (Math.abs(deltaX) >= contentRect.width / 3) {
							moveState = ActionType.MoveRight;
							selectedIndex--;
							if (selectedIndex < 0) {
								if (pages.size() <= 2) {
									selectedIndex = 0;
									moveState = ActionType.GoBackRight;
									this.repaint();
									return true;
								}
								selectedIndex = pages.size() - 1;
							}
							this.repaint();
						} else {
							moveState = ActionType.GoBackLeft;
							this.repaint();
						}
					}
				}
			}
		} else {
			// A tap in the caption bar selects the page whose cell was hit; a direct neighbour
			// slides into place, while any other page is selected without an animation state.
			if (captionRect.contains(ev.x, ev.y)) {
				CarouselPage oldPageRef = getPage(selectedIndex);
				CarouselPage page = null;
				for (int i = 0; i < pages.size(); i++) {
					page = getPage(i);
					if (page != null && page.pageRect.contains(ev.x, ev.y)) {
						if (page != oldPageRef) {
							// The tapped page's index becomes selectedIndex even when it is
							// neither prevPage nor nextPage.
							if (page == oldPageRef.prevPage) {
								moveState = ActionType.MoveRight;
							} else if (page == oldPageRef.nextPage) {
								moveState = ActionType.MoveLeft;
							}
							selectedIndex = i;
							this.repaint();
						}
						return false;
					}
				}
			} else if (gridRect.contains(ev.x, ev.y)) {
				CarouselPage oldPageRef = getPage(selectedIndex);
				CarouselItem item;
				if (oldPageRef != null) {
					for (int i = 0; i < oldPageRef.items.size(); i++) {
						item = oldPageRef.getItem(i);
						if (item.itemRect.contains(ev.x, ev.y)) {
							oldPageRef.selectedItem = i;
							this.repaint();
							if (item.link.length() <= 0) {
								return false;
							}
							HtmlPage rl = getHtmlPage();
							if (rl == null) {
								return false;
							}
							LoadUrlInfo loadUrlInfo = createLoadUrlInfo(resolvePath(item.link), "", "", (short) item.target.byteValue());
							loadUrlInfo.origin = origin;
							rl.loadUrl(loadUrlInfo, null, false, context);
						}
					}
				}
			}
		}
		return true;
	}
	
	public void moveItemToRow(int pageIndex, int itemIndex) {
		
		CarouselPage page;
		CarouselItem item, itemObj;
		int step;
		ActionType direction;
		// Only pages with more than nine items scroll, and out-of-range page or item indexes are
		// ignored.
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			return;
		}
		
		page = (CarouselPage) pages.get(pageIndex);
		if (page.items.size() <= 9 || itemIndex < 0 || itemIndex >= page.items.size()) {
			return;
		}
		item = (CarouselItem) page.items.get(itemIndex);
		step = itemHeight;
		direction = ActionType.NoMove;
		// Moves every item by exactly one row toward the band; an item further away needs repeated
		// calls, as moveUp makes. Example: itemHeight 355, viewBottom 1065 and an item at 1065
		// move up to 710, and a second call then finds it inside and does nothing.
		if (item.itemRect.y + item.itemRect.height > viewBottom) {
			direction = ActionType.MoveUP;
		} else if (item.itemRect.y < viewTop) {
			direction = ActionType.MoveDown;
		}
		
		if (direction != ActionType.NoMove) {
			for (int i = 0; i < page.items.size(); i++) {
				itemObj = (CarouselItem) page.items.get(i);
				if (direction == ActionType.MoveUP) {
					itemObj.itemRect.y -= step;
				} else {
					itemObj.itemRect.y += step;
				}
				
				// placeItem rebuilds icon and text positions from the new cell origin.
				placeItem(itemObj, itemObj.itemRect.x, itemObj.itemRect.y);
			}
			
		}
	}
	
	public void moveRight(Context context) {
		
		int i;
		// In focusMode the next page is selected, wrapping to 0, and pages slide left to bring it
		// to the centre.
		if (focusMode) {
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
				i = selectedIndex + 1;
				if (i >= pages.size()) {
					selectedIndex = 0;
				} else {
					selectedIndex = i;
				}
				moveState = ActionType.MoveLeft;
			}
		} else {
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
			
				CarouselPage page = (CarouselPage) pages.get(selectedIndex);
				// On the last item, without a caption bar right moves to the next page; with one,
				// focus goes back to the caption bar and page switching; on any other item the
				// selection moves right.
				if (page.items.size() > 0 && page.selectedItem == page.items.size() - 1) {
					if (!showCaption) {
						i = selectedIndex + 1;
						if (i >= pages.size()) {
							selectedIndex = 0;
						} else {
							selectedIndex = i;
						}
						moveState = ActionType.MoveLeft;
						clearSelection();
					} else {
						focusMode = true;
						clearSelection();
					}
				} else {
					moveSelection(ActionType.MoveRight);
				}
			}
		}
		repaint();
	}
	
	public void moveUp(Context context) {
		// Leaving focusMode selects the last item of the current page; the repeated moveItemToRow
		// calls scroll it a row at a time until it is inside the visible rows.
		if (focusMode) {
			focusMode = false;
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
				CarouselPage page = (CarouselPage) pages.get(selectedIndex);
				if (page.items.size() > 0) {
					page.selectedItem = page.items.size() - 1;
					for (int k = 0; k < page.items.size(); k++) {
						moveItemToRow(selectedIndex, page.selectedItem);
					}
				}
			}
		} else {
			if (selectedIndex >= 0 && selectedIndex < pages.size()) {
				CarouselPage page = (CarouselPage) pages.get(selectedIndex);
				// On the first item, up goes to openItem with 19 and returns before the repaint.
				if (page.items.size() > 0 && page.selectedItem == 0) {
					openItem(19, context);
					return;
				} else {
					moveSelection(ActionType.MoveUP);
				}
			}
		}
		repaint();
	}

	public void stepAnimation() {
		int i;
		double gap;
		double labelScrollGap;
		CarouselPage cacheLabelDeltaX;
		
		// Key-driven and snap slides: every page moves left, its caption by scrollStep and its
		// grid by scrollDistance, until the selected page's caption is within one step right of
		// centerX or already left of it. Then layoutAll snaps all pages exactly and the slide
		// ends. Example: centerX 240, step 10: a caption at 250 passes the test and snaps to 240.
		if (moveState == ActionType.MoveLeft
				|| moveState == ActionType.GoBackLeft) {
			for (i = 0; i < this.pages.size(); i++) {
				cacheLabelDeltaX = (CarouselPage) this.pages.get(i);
				if (i == selectedIndex) {
					// The selected page is tested before it is moved, so the test sees its
					// position from the previous frame.
					if (cacheLabelDeltaX.pageRect.x >= centerX && cacheLabelDeltaX.pageRect.x - scrollStep <= centerX) {
					    this.layoutAll(false);
						moveState = ActionType.NoMove;
						return;
					} else if (cacheLabelDeltaX.pageRect.x < centerX) {
						this.layoutAll(false);
						moveState = ActionType.NoMove;
						return;
					}
				}
				this.scrollPage(cacheLabelDeltaX, scrollDistance, scrollStep, false);
				
			}
		} else if (moveState == ActionType.MoveRight
				|| moveState == ActionType.GoBackRight) {
			// Mirror of the branch above for rightward slides: ends when the selected caption is
			// within one step left of centerX or already right of it.
			for (i = 0; i < this.pages.size(); i++) {
				cacheLabelDeltaX = (CarouselPage) this.pages.get(i);
				if (i == selectedIndex) {
					if (cacheLabelDeltaX.pageRect.x <= centerX
							&& cacheLabelDeltaX.pageRect.x + scrollStep >= centerX) {
						this.layoutAll(false);
						moveState = ActionType.NoMove;
						return;
					} else if (cacheLabelDeltaX.pageRect.x > centerX) {
						this.layoutAll(false);
						moveState = ActionType.NoMove;
						return;
					}
				}
				this.scrollPage(cacheLabelDeltaX, scrollDistance, scrollStep, true);
				
			}
		} else if (moveState == ActionType.MouseMoveLeft) {
			// The caption moves by one page step times the share of the width dragged, since
			// centerX minus columnSpacing equals columnSpacing plus itemWidth; a 72-pixel drag on
			// a 720 width with step 240 moves captions 24 and grids 72.
			int labelDeltaX2 = Math.abs(deltaX);
			gap = (double) ((centerX - columnSpacing) * labelDeltaX2) / contentRect.width;
			for (i = 0; i < this.pages.size(); i++) {
				cacheLabelDeltaX = (CarouselPage) this.pages.get(i);
				if (i == selectedIndex) {
					// If this frame would carry the selected page's right edge across centerX, the
					// next page becomes selected, wrapping to 0, and layoutAll centres it; if the
					// page sits right of centre within reach, it snaps there. moveState is left
					// for draw() to reset.
					if (cacheLabelDeltaX.pageRect.x + cacheLabelDeltaX.pageRect.width >= centerX
							&& cacheLabelDeltaX.pageRect.x + cacheLabelDeltaX.pageRect.width - gap <= centerX
							&& cacheLabelDeltaX.pageRect.x < centerX) {
						selectedIndex++;
						if (selectedIndex >= this.pages.size()) {
							selectedIndex = 0;
						}
						this.layoutAll(false);
						return;
					} else if ((cacheLabelDeltaX.pageRect.x > centerX)
							&& cacheLabelDeltaX.pageRect.x - gap <= centerX) {
						this.layoutAll(false);
						return;
					}
				}
				this.scrollPage(cacheLabelDeltaX, labelDeltaX2, gap, false);
				
			}
		} else if (moveState == ActionType.MouseMoveRight) {
			// Rightward finger slides move every page with no end check; the limits for small page
			// counts are applied in onVerticalDrag.
			int labelDeltaX3 = Math.abs(deltaX);
			labelScrollGap = (double) ((centerX - columnSpacing) * labelDeltaX3) / contentRect.width;
			for (i = 0; i < this.pages.size(); i++) {
				CarouselPage page = (CarouselPage) this.pages.get(i);
				this.scrollPage(page, labelDeltaX3, labelScrollGap, true);
				
			}
		}
		
	}
	
	public void moveDown(Context context) {
		// Down only acts in item mode: on the last item it returns to focusMode and clears the
		// selection, otherwise the selection moves down a row; in focusMode it only repaints.
		if (!focusMode && selectedIndex >= 0 && selectedIndex < pages.size()) {
			CarouselPage page = (CarouselPage) pages.get(selectedIndex);
			if (page.items.size() > 0 && page.selectedItem == page.items.size() - 1) {
				focusMode = true;
				clearSelection();
			} else {
				moveSelection(ActionType.MoveDown);
			}
		}
		repaint();
	}
		
	public void layoutAll(boolean sortDirty) {
		
		int i;
		int prevPageX;
		int prevPageY;
		CarouselPage prevPage;
		int prevPrevPageX;
		int prevPrevPageY;
		CarouselPage prevPrevPage;
		int nextPageX;
		int nextPageY;
		CarouselPage nextPage;
		int nextNextPageX;
		int nextNextPageY;
		CarouselPage nextNextPage;
		CarouselPage page;
		
		// Every page is parked off screen first, so only the pages placed below are visible.
		for (i = 0; i < pages.size(); i++) {
			page = this.getPage(i);
			this.layoutPage(page, -30000, -30000, 0, sortDirty);
			
		}
		page = getPage(selectedIndex);
		if (page != null) {
			// The selected caption goes to centerX and its grid to 0; each neighbour's caption is
			// one cell step away and its grid one content width away, passed in the prev/next Y
			// variables as offsetR. With width 720, centerX 240 and step 240, the previous page's
			// caption is at 0 with its grid at -720.
			this.layoutPage(page, centerX, 0, 0, sortDirty);
			int offset = page.pageRect.width + columnSpacing;
			prevPageX = centerX - offset;
			prevPageY = contentRect.x - contentRect.width;
			prevPage = page.prevPage;
			if (prevPage != null) {
				this.layoutPage(prevPage, prevPageX, prevPageY, 0, sortDirty);
				
				prevPrevPageX = prevPageX - offset;
				prevPrevPageY = prevPageY - contentRect.width;
				prevPrevPage = prevPage.prevPage;
				// In small rings the page two steps back may also be the next page or the one
				// after it; it is skipped then so that no page is laid out on both sides. With
				// three pages it is the next page.
				if (prevPrevPage != null
						&& prevPrevPage != page.nextPage.nextPage
						&& prevPrevPage != page.nextPage) {
					this.layoutPage(prevPrevPage, prevPrevPageX, prevPrevPageY, 0, sortDirty);
					
				}
			}
			nextPageX = centerX + offset;
			nextPageY = contentRect.x + contentRect.width;
			nextPage = page.nextPage;
			if (nextPage != null) {
				this.layoutPage(nextPage, nextPageX, nextPageY, 0, sortDirty);
				
				nextNextPageX = nextPageX + offset;
				nextNextPageY = nextPageY + contentRect.width;
				nextNextPage = nextPage.nextPage;
				// The page two steps ahead is placed unless it is already the previous page or the
				// one before it; with four pages it is the one opposite the selected page, and the
				// extra case places it on the right.
				if (nextNextPage != null
						&& nextNextPage != page.prevPage.prevPage
						&& nextNextPage != page.prevPage) {
					this.layoutPage(nextNextPage, nextNextPageX, nextNextPageY, 0, sortDirty);
					
				} else if (nextNextPage != null
						&& nextNextPage == page.prevPage.prevPage
						&& pages.size() == 4) {
					this.layoutPage(nextNextPage, nextNextPageX, nextNextPageY, 0, sortDirty);
					
				}
			}
		}
		
	}
	
	@Override
	public void release() {
		// Frees the cache bitmap and drops the painter built on it, then empties and nulls the
		// lists; pages is null afterwards, so no method that reads it may run after release.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		    canvas = null;
		    cachePainter = null;
		}
		if (pageCache != null) {
			pageCache.clear();
			pageCache = null;
		}
		if (spareItems != null) {
			spareItems.clear();
			spareItems = null;
		}
		if (pages != null) {
			pages.clear();
			pages = null;
		}
		tempDrawable = null;
		prevDrawable = null;
		nextDrawable = null;
		backgroundDrawable = null;
		
	}
	
	public void openSelected(Context context) {
		CarouselPage page;
		CarouselItem item;
		// Opens the selected item's link; nothing happens when no item is selected. This passes
		// the view itself and true to loadUrl, where a tap in onTouchUp passes null and false.
		if (selectedIndex >= 0 && selectedIndex < pages.size()) {
			page = (CarouselPage) pages.get(selectedIndex);
			if (page.selectedItem < 0 || page.selectedItem >= page.items.size()) {
				return;
			}
			item = (CarouselItem) page.items.get(page.selectedItem);
			
			HtmlPage rl = getHtmlPage();
			LoadUrlInfo loadUrlInfo = createLoadUrlInfo(resolvePath(item.link), "", "", (short) item.target.byteValue());
			if (loadUrlInfo != null && rl != null) {
				loadUrlInfo.origin = origin;
				rl.loadUrl(loadUrlInfo, this, true, context);
			}
		}
	}
	
	public void clearSelection() {
		
		// Sets every page's selectedItem back to -1, the "nothing selected" value that
		// moveSelection and openSelected test for.
		for (int i = 0; i < pages.size(); i++) {
			CarouselPage page = (CarouselPage) pages.get(i);
			page.selectedItem = -1;
		}
	}
	
}
