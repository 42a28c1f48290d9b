package com.welmerex.mobileark;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.GuideActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/**
	 * The first launch shows the guide over the splash; once it is read, the splash goes on and,
	 * with no server set, opens the server settings screen.
	 */
	@Test
	public void launcherShowsGuideThenServerSettings() throws InterruptedException {
		Activity screen = Start.launch(Start.PHONE);
		assertEquals(GuideActivity.class, screen.getClass());
		assertEquals(SettingActivity.class, Start.passGuide(screen).getClass());
	}

	/**
	 * On a phone of 360 by 740 dp, from the launcher by touch: the guide, the server settings, the
	 * sign-in, the system messages and back, each tab of the main screen and the personal
	 * information. Each control shown has a size and lies on the screen, and a touch at its centre
	 * reaches it.
	 */
	@Test
	public void walkFromTheStartByTouch() throws Exception {
		ActivityManager.getScreenManager().popAllActivity();
		StandInServer server = StandInServer.start(0);
		try {
			Activity screen = Start.launch("w360dp-h740dp-port");
			while (screen instanceof GuideActivity) {
				screen = touch(screen, screen.findViewById(R.id.ui_guide_next));
			}
			assertEquals(SettingActivity.class, screen.getClass());
			type(screen, R.id.ui_setting_ip, "127.0.0.1");
			type(screen, R.id.ui_setting_port, String.valueOf(server.getPort()));
			type(screen, R.id.ui_setting_ecid, "demo");
			screen = touch(screen, screen.findViewById(R.id.ui_setting_save));
			assertEquals(LoginActivity.class, screen.getClass());
			type(screen, R.id.ui_login_account, "alice");
			type(screen, R.id.ui_login_password, "alice123");
			MainActivity main = (MainActivity) touch(screen, screen.findViewById(R.id.ui_login_btn));
			Activity messages = touch(main, main.findViewById(R.id.mobark_item_im_xtxx));
			assertEquals(SysMsgActivity.class, messages.getClass());
			assertSame(main, touch(messages, messages.findViewById(R.id.mobark_img_backmenu)));
			ViewGroup tabs = (ViewGroup) main.getMenuFragment().getView();
			for (int i = 0; i < tabs.getChildCount(); i++) {
				assertSame(main, touch(main, tabs.getChildAt(i)));
			}
			Activity info = touch(main, main.findViewById(R.id.userpage_row_profile));
			assertEquals(MinePersonInfoActivity.class, info.getClass());
			String shown = Start.screen(info);
			assertTrue(shown, shown.contains("Alice Wang") && shown.contains("Sales"));
		} finally {
			server.stop();
		}
	}

	private static void type(Activity screen, int id, String text) throws InterruptedException {
		assertSame(screen, touch(screen, screen.findViewById(id)));
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Checks the screen's controls, then touches the view at its centre, as a finger would, and
	 * returns the screen that settles.
	 */
	private static Activity touch(Activity screen, View target) throws InterruptedException {
		View decor = screen.getWindow().getDecorView();
		checkControls(decor, decor, false);
		Rect shown = new Rect();
		assertTrue(name(target) + " is not on the screen", target.isShown() && target.getGlobalVisibleRect(shown));
		int x = shown.centerX();
		int y = shown.centerY();
		View taker = taker(decor, x, y);
		assertTrue(name(target) + " is under " + name(taker), within(taker, target));
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return Start.settle();
	}

	/** Each control shown has a size; outside a list or scrolling view it lies whole on the screen. */
	private static void checkControls(View decor, View view, boolean scrolled) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.isClickable()) {
			assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
			Rect shown = new Rect();
			boolean whole = view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
					&& shown.height() == view.getHeight() && shown.right <= decor.getWidth() && shown.bottom <= decor.getHeight();
			assertTrue(name(view) + " is off the screen", scrolled || whole);
		}
		if (view instanceof ViewGroup) {
			boolean scrolls = scrolled || view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView
					|| view instanceof android.support.v4.view.ViewPager || view.getClass().getName().endsWith("RecyclerView");
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				checkControls(decor, group.getChildAt(i), scrolls);
			}
		}
	}

	/** The view that takes a touch at x, y: the top child holding the point that takes it, else the clickable group. */
	private static View taker(View view, int x, int y) {
		Rect r = new Rect();
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(r) || !r.contains(x, y)) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View taker = taker(group.getChildAt(i), x, y);
				if (taker != null) {
					return taker;
				}
			}
		}
		return view.isClickable() || view.isLongClickable() ? view : null;
	}

	private static boolean within(View view, View ancestor) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static String name(View view) {
		if (view == null) {
			return "nothing";
		}
		try {
			return view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException noName) {
			return view.getClass().getSimpleName();
		}
	}
}
