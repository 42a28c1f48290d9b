package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following circles and managing the feed's tabs. */
@RunWith(RobolectricTestRunner.class)
public class CircleFollowActivityTest {
	/**
	 * Replaced for every test; its port, read back with getPort, is what the app signs in against.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server is started before resetApp so that each test begins with its own server and
		// freshly reset app state.
		server = StandInServer.start(0);
		WorkCircleFragmentTest.resetApp();
	}

	@After
	public void tearDown() {
		// Stopped after each test so the next setUp starts its own server.
		server.stop();
	}

	/**
	 * Gives names in the server's order, so toString yields strings such as "[News, Sports]" that
	 * the test compares exactly.
	 */
	private static List<String> myCircleNames() throws Exception {
		List<String> names = new ArrayList<String>();
		for (WorkGroupinfo c : NewCircleActivityTest.myCircles()) {
			names.add(c.name);
		}
		return names;
	}

	/**
	 * Builds a new view for the row through the adapter, with no view to reuse, and clicks that
	 * view's follow button. Settling afterwards lets the server call finish before the caller
	 * asserts.
	 */
	private static void tapFollow(ListView list, int row) throws Exception {
		list.getAdapter().getView(row, null, list).findViewById(R.id.tv_circle_attention).performClick();
		Start.settle();
	}

	/**
	 * Alice follows Sports and leaves it again (the administrator of News may not leave
	 * it); in the tab manager she adds the recommended Travel, which the server keeps and the
	 * feed shows as a tab.
	 */
	@Test
	public void followsCirclesAndManagesTheTabs() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		// The second header image opens a popup; its "Follow circles" entry opens the follow list.
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_second).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Follow circles");
		CircleFollowActivity follow = (CircleFollowActivity) Start.settle();
		ListView list = (ListView) follow.findViewById(R.id.search_add_list);
		// Row 1 is Sports here; following it puts it after News.
		tapFollow(list, 1);
		assertEquals("[News, Sports]", myCircleNames().toString());
		// Tapping the same row again leaves Sports, and the leave asks for confirmation in a
		// popup, hence the OK tap.
		tapFollow(list, 1);
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "OK");
		Start.settle();
		assertEquals("[News]", myCircleNames().toString());
		// Row 0 is News, which alice administers; even after OK the list stays [News], so her
		// leave is refused.
		tapFollow(list, 0);
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "OK");
		Start.settle();
		assertEquals("[News]", myCircleNames().toString());
		follow.finish();
		Start.settle();

		main.getCurrentFragment().getView().findViewById(R.id.circle_select_imageview).performClick();
		CircleSelectListActivity tabs = (CircleSelectListActivity) Start.settle();
		RecyclerView grid = (RecyclerView) tabs.findViewById(R.id.mobark_tab_select_recyclerview);
		String screen = Start.screen(tabs);
		assertTrue(screen, screen.contains("My circles, Edit, New, Hot, News, Recommended circles, Sports, Travel"));
		// The grid child at position 6 is the one expected to add Travel, which the server then
		// lists after News.
		grid.getChildAt(6).performClick();
		tabs.findViewById(R.id.mobark_circle_select_close).performClick();
		Start.settle();
		// Closing the tab manager reports RESULT_OK, and the server already holds Travel by then.
		assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
		assertEquals("[News, Travel]", myCircleNames().toString());
		Intent result = shadowOf(tabs).getResultIntent();
		// Robolectric does not pass results between activities by itself, so the tab manager's
		// result is handed to main under the intent main started it with.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		Start.settle();
		screen = Start.screen(main);
		assertTrue(screen, screen.contains("New, Hot, News, Travel"));
	}
}
