/*
 * Drives the one-to-one chat info screen end to end. It signs alice in against a local
 * StandInServer and stores a message from bob so that a session exists. It then opens that chat
 * and its info screen, and checks the contact cell, the add cell and clearing the history. Each
 * test starts its own server and resets the IM singletons, so an earlier test in the same JVM
 * leaves nothing behind. tearDown shuts the IM SDK down before the server.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 1:1 chat info screen behind the chat's title button. */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The port that is actually in use is read back with getPort wherever the app has to reach
		// this server.
		server = StandInServer.start(0);
		// Must run before toMessages, or the IM and contact singletons would still hold the
		// previous test's context and database.
		ImScreens.reset();
	}

	@After
	public void tearDown() {
		// the IM long poll ends before the server, posting nothing into the next test
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		server.stop();
	}

	/** The contact opens from the grid, "+" starts a group with him, and the history is cleared. */
	@Test
	public void opensTheContactStartsAGroupAndClearsHistory() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		String bob = ImScreens.bob();
		// Bob is both sender and session id, so this is a one-to-one session keyed by his account,
		// which gives the message tab a row.
		ImScreens.receive(bob, bob, "old news");
		// The tab lists stored sessions only after showSessions pushes them into its adapter.
		ImScreens.showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		// Row 0 is the only session stored here, bob's.
		Activity chat = ImScreens.open(main, 0);
		chat.findViewById(R.id.mobark_img_third).performClick();
		Activity info = Start.settle();
		assertTrue(info instanceof ChatInfoActivity);
		assertTrue(Start.screen(info), Start.screen(info).contains("Bob Li"));

		GridView grid = (GridView) info.findViewById(R.id.mobileark_group_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity person = Start.settle();
		assertTrue(person instanceof PersonalInfoActivity);
		person.finish();
		Start.settle();

		// The "+" cell is the adapter's last item, so its position is count - 1.
		int plus = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(plus), plus, plus);
		Activity add = Start.settle();
		assertTrue(add instanceof AddContactActivity);
		Intent started = add.getIntent();
		// From a one-to-one chat the picker is started with type "personal"; the group screen uses
		// "imgrouppersonal" instead.
		assertEquals("personal", started.getStringExtra("type"));
		add.finish();
		Start.settle();

		info.findViewById(R.id.relativeLayout4).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// btn_1 in the sheet confirms the clear, and the stored history is checked afterwards.
		sheet.getContentView().findViewById(R.id.btn_1).performClick();
		Start.settle();
		// Reads up to 20 of bob's stored messages; zero means "old news" was deleted from the
		// store, not only hidden from the screen.
		assertEquals(0, YuntxMsgManger.getInstance(main).getPerSionMessageList(bob, 0, 20).size());
	}
}
