/*
 * Robolectric test of HomeCarouselView. It builds a home element with three page children of four
 * linked items each, and draws the carousel on a 320 by 480 bitmap. It then drives the carousel
 * with touch events and d-pad keys. Paging is checked through selectedIndex and moveState, and the
 * settle helper keeps drawing until moveState returns to NoMove. A final tap in the middle of an
 * item checks that the page received that item's link.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.welmerex.gaea.client.core.ClientContext;
import com.welmerex.gaea.client.core.event.ActionType;
import com.welmerex.gaea.client.core.event.KeyInput;
import com.welmerex.gaea.client.core.event.RenderInfo;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.graphics.Painter;
import com.welmerex.gaea.client.graphics.Rectangle;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The home carousel: pages of items from its element's children, paged by swipes and keys, a tapped item opening its link. */
@RunWith(RobolectricTestRunner.class)
public class HomeCarouselViewTest {
	@Test
	public void swipesAndKeysPageAndATapOpensTheItem() {
		ClientContext.init(RuntimeEnvironment.getApplication());
		HtmlPage page = new HtmlPage(new PageData());
		Element home = new Element(page);
		// The item text and link carry the page and item numbers. For example, page 0 item 1 links
		// to app0_1.uixml, which the tap check expects.
		for (int p = 0; p < 3; p++) {
			Element pageNode = home.add(new Element(page));
			pageNode.attributes.put(541, "Page " + p);
			for (int i = 0; i < 4; i++) {
				Element item = pageNode.add(new Element(page));
				item.attributes.put(251, "Item " + p + "." + i);
				item.attributes.put(216, "http://127.0.0.1/app" + p + "_" + i + ".uixml");
				item.attributes.put(234, "_self");
			}
		}
		HomeCarouselView view = new HomeCarouselView(home);
		assertEquals(3, view.pages.size());
		// The item at index 3 lies in row 1, the second row, so a page spreads its four items over
		// more than one row.
		assertEquals(1, ((CarouselPage) view.pages.get(2)).getItem(3).row);

		Rectangle rect = new Rectangle(0, 0, 320, 480);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		Painter painter = new Painter(RuntimeEnvironment.getApplication(), 320, 480, canvas);
		// One draw happens before any input, with the full 320 by 480 rect. The touch coordinates
		// below are in that space.
		view.draw(painter, rect, RuntimeEnvironment.getApplication(), new RenderInfo());
		assertEquals(0, view.selectedIndex);

		// a swipe to the left of a third of the width or more goes to the next page
		view.onTouchDown(new TouchDownEvent(250, 100));
		view.onTouchMove(new TouchMoveEvent(200, 100));
		view.onTouchMove(new TouchMoveEvent(100, 100));
		view.onTouchUp(new TouchUpEvent(100, 100));
		assertEquals(1, view.selectedIndex);
		assertEquals(ActionType.MoveLeft, view.moveState);
		settle(view, painter, rect);
		// Once the animation has ended, the selected page's rect starts at the view's centerX.
		assertEquals(view.centerX, ((CarouselPage) view.pages.get(1)).pageRect.x);
		// a short one snaps back
		view.onTouchDown(new TouchDownEvent(200, 100));
		view.onTouchMove(new TouchMoveEvent(170, 100));
		view.onTouchUp(new TouchUpEvent(170, 100));
		assertEquals(1, view.selectedIndex);

		// keys page with wrap-around
		view.moveState = ActionType.NoMove;
		// From index 1, the first right press goes to index 2, the last page, and the second wraps
		// around to index 0.
		view.onKeyDown(new KeyInput(KeyEvent.KEYCODE_DPAD_RIGHT), RuntimeEnvironment.getApplication());
		view.onKeyDown(new KeyInput(KeyEvent.KEYCODE_DPAD_RIGHT), RuntimeEnvironment.getApplication());
		assertEquals(0, view.selectedIndex);
		settle(view, painter, rect);

		// a tap on an item of the page opens its link
		CarouselItem item = ((CarouselPage) view.pages.get(0)).getItem(1);
		// Down and up at the same point, the centre of item 1 on page 0, make a tap with no
		// movement.
		int x = item.itemRect.x + item.itemRect.width / 2;
		int y = item.itemRect.y + item.itemRect.height / 2;
		view.onTouchDown(new TouchDownEvent(x, y));
		view.onTouchUp(new TouchUpEvent(x, y));
		assertEquals("http://127.0.0.1/app0_1.uixml", page.lastLink.url);
		// The '_self' target is recorded as 0.
		assertEquals(0, page.lastLink.target);
		// Runs whatever the tap left on the main looper before the test ends.
		ShadowLooper.idleMainLooper();
	}

	/** Draws until the page animation ends. */
	private static void settle(HomeCarouselView view, Painter painter, Rectangle rect) {
		// Each draw is one frame. The bound of 200 ends the loop, and the assert below fails if
		// the carousel is still moving.
		for (int i = 0; i < 200 && view.moveState != ActionType.NoMove; i++) {
			view.draw(painter, rect, RuntimeEnvironment.getApplication(), new RenderInfo());
		}
		assertEquals(ActionType.NoMove, view.moveState);
	}
}
