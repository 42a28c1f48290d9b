package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ChannelCommentActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ChannelListActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.channel.WebViewActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content channels after sign-in, on the stand-in server (standin.MaNoticeApi's
 * mapps.content.* part). The message tab (IMFragment) is not in this build, and its channel row is
 * behind the "mrs" licence: the channel list is started from the main screen with the intent that
 * row builds (past the check).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		NoticesTest.reset(ChannelDB.class, "cdb");
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The channel list, as the message tab's channel row opens it. */
	private Activity channels() throws Exception {
		MainActivity main = NoticesTest.signIn(server);
		return NoticesTest.open(main, new Intent(main, ChannelListActivity.class));
	}

	/** Taps the row of a list that shows this text. */
	static Activity tapRow(Activity screen, int listId, String text) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return Start.settle();
			}
		}
		throw new AssertionError("no row " + text + " in " + Start.screen(screen));
	}

	/** Clicks the visible view showing this text, or the nearest parent that takes clicks. */
	static Activity click(View root, String text) throws Exception {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		return Start.settle();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static List<String> texts(View v) {
		List<String> list = new ArrayList<String>();
		collect(v, list);
		return list;
	}

	private static void collect(View v, List<String> list) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			list.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), list);
			}
		}
	}

	/** The texts of all rows of a list (also those scrolled out of sight). */
	static String rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			all.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return all.toString();
	}

	/**
	 * Job 4: the channel list; the server search; a channel followed from its detail (its content
	 * opens), its history, then unfollowed; the list then holds the followed channels; the local
	 * search.
	 */
	@Test
	public void channelListFollowHistoryUnfollowAndSearch() throws Exception {
		Activity list = channels();
		assertTrue(list.findViewById(R.id.note_view).isShown());

		list.findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		String found = rows(list, R.id.appresult_listview);
		assertTrue(found, found.contains("Company News") && found.contains("IT Desk"));
		tapRow(list, R.id.appresult_listview, "IT Desk");
		assertEquals("Follow", ((TextView) list.findViewById(R.id.channel_attend_btn)).getText().toString());

		list.findViewById(R.id.channel_attend_btn).performClick();
		Activity content = Start.settle();
		assertTrue(content instanceof ContentListActivity);
		assertTrue(rows(content, R.id.emp_channel_list), rows(content, R.id.emp_channel_list).contains("Password tips"));
		content.finish();
		Start.settle();
		assertEquals("Enter channel", ((TextView) list.findViewById(R.id.channel_attend_btn)).getText().toString());

		list.findViewById(R.id.history_layout).performClick();
		Activity history = Start.settle();
		assertTrue(history instanceof ContentListActivity);
		assertTrue(rows(history, R.id.emp_channel_list).contains("Password tips"));
		history.finish();
		Start.settle();

		list.findViewById(R.id.channel_deattend_btn).performClick();
		Start.settle();
		assertNull(ChannelDB.getInstance().queryChannelInfo("it"));
		assertTrue(ChannelDB.getInstance().queryChannelInfo("news") != null);
		list.onBackPressed();
		Start.settle();
		String shown = rows(list, R.id.channel_list);
		assertTrue(shown, shown.contains("Company News") && !shown.contains("IT Desk"));

		list.findViewById(R.id.mobark_img_first).performClick();
		Start.settle();
		((EditText) list.findViewById(R.id.searchbar_input_txt)).setText("News");
		list.findViewById(R.id.searchbar_cancel_txt).performClick();
		Start.settle();
		assertTrue(rows(list, R.id.appresult_listview).contains("Company News"));
	}
}
