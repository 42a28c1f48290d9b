package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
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

	/** The address (with the size the image loader adds) handed to the image loader for the logo of the row showing this text. */
	static String logo(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return ImageLoader.getInstance().getLoadingUriForView((ImageView) ((ViewGroup) row).getChildAt(0));
			}
		}
		throw new AssertionError("no row " + text);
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

	/** Clicks the text in the row of a list that shows it (also a row scrolled out of sight). */
	static Activity clickInRow(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return click(row, text);
			}
		}
		throw new AssertionError("no row " + text);
	}

	static List<View> clickables(View v) {
		List<View> list = new ArrayList<View>();
		if (v.hasOnClickListeners()) {
			list.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			list.addAll(clickables(((ViewGroup) v).getChildAt(i)));
		}
		return list;
	}

	/** The first view of a row that takes long presses. */
	static View pressable(View v) {
		if (shadowOf(v).getOnLongClickListener() != null) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = pressable(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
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
	 * The channel list; the server search; a channel followed from its detail (its content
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
		assertTrue(logo(list, R.id.appresult_listview, "IT Desk").startsWith(GlobalSet.MOSSSL_URL + "/files/logo/it.png_"));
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
		assertTrue(logo(list, R.id.channel_list, "Company News").startsWith(GlobalSet.MOSSSL_URL + "/files/logo/news.png_"));

		list.findViewById(R.id.mobark_img_first).performClick();
		Start.settle();
		((EditText) list.findViewById(R.id.searchbar_input_txt)).setText("News");
		list.findViewById(R.id.searchbar_cancel_txt).performClick();
		Start.settle();
		assertTrue(rows(list, R.id.appresult_listview).contains("Company News"));
	}
	/** From the channel list: a followed channel found by the server search, entered once (its
	 * content syncs into the phone), then opened from the list. */
	private ContentListActivity news() throws Exception {
		Activity list = channels();
		list.findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		tapRow(list, R.id.appresult_listview, "Company News");
		assertEquals("Enter channel", ((TextView) list.findViewById(R.id.channel_attend_btn)).getText().toString());
		list.findViewById(R.id.channel_attend_btn).performClick();
		Start.settle().finish();
		Start.settle();
		list.onBackPressed();
		list.onBackPressed();
		Start.settle();
		return (ContentListActivity) tapRow(list, R.id.channel_list, "Company News");
	}

	/** Long-presses the row showing this text and picks item 0 (delete it) or 1 (delete all). */
	static void delete(ListView list, String text, boolean all) throws Exception {
		View v = null;
		for (int i = 0; v == null && i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			v = find(row, text) == null ? null : pressable(row);
		}
		v.performLongClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(all ? R.id.menu1_delall_op : R.id.menu1_del_op).performClick();
		Start.settle();
	}

	/**
	 * A channel's posts; its menu: a sub-menu entry (content by id) and a web link; text
	 * sent to the channel with its auto-reply; a post deleted, then all.
	 */
	@Test
	public void channelContentMenusSendAndDelete() throws Exception {
		ContentListActivity content = news();
		String posts = rows(content, R.id.emp_channel_list);
		assertTrue(posts, posts.contains("Welcome") && posts.contains("Our offices") && posts.contains("Canteen menu"));

		ListView list = (ListView) content.findViewById(R.id.emp_channel_list);
		int before = list.getCount();
		click(content.findViewById(R.id.ll_channal_menu), "About");
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(popup, "Our offices");
		assertEquals(before + 1, list.getCount());
		assertTrue(texts(list.getAdapter().getView(before, null, list)).contains("Our offices"));

		Activity link = click(content.findViewById(R.id.ll_channal_menu), "Intranet");
		assertEquals("com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity", link.getClass().getName());
		link.finish();
		Start.settle();

		EditText input = (EditText) content.findViewById(R.id.et_channal_input);
		input.setText("What are the office hours?");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Start.settle();
		posts = rows(content, R.id.emp_channel_list);
		assertTrue(posts, posts.contains("What are the office hours?") && posts.contains("The office is open 9:00 to 18:00."));

		before = list.getCount();
		delete(list, "Welcome", false);
		assertEquals(before - 1, list.getCount());
		assertFalse(rows(content, R.id.emp_channel_list).contains("Welcome"));
		delete(list, "Our offices", true);
		assertEquals(0, list.getCount());
		assertTrue(ChannelDB.getInstance().queryTimeList("news").isEmpty());

		// unfollowed from its detail: the detail closes with RESULT_OK, which closes the channel too
		content.findViewById(R.id.mobark_img_third).performClick();
		Intent asked = shadowOf(content).peekNextStartedActivityForResult().intent;
		Activity detail = Start.settle();
		detail.findViewById(R.id.channel_deattend_btn).performClick();
		Start.settle();
		assertTrue(detail.isFinishing());
		assertNull(ChannelDB.getInstance().queryChannelInfo("news"));
		shadowOf(content).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(content.isFinishing());
	}

	/**
	 * An article opened from the channel; a comment written under it; the comment list;
	 * replies to the comment, and the replies past the four shown with it.
	 */
	@Test
	public void articleCommentsRepliesAndMoreReplies() throws Exception {
		ContentListActivity content = news();
		Activity article = clickInRow((ListView) content.findViewById(R.id.emp_channel_list), "Canteen menu");
		assertTrue(Start.screen(article), article instanceof WebViewActivity);
		assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.mobark_content_wb)).getLastLoadedUrl()
				.contains("/mos/content?id=c3&language="));

		write(article, "Noodles again!");
		article.findViewById(R.id.ll_comment_right).performClick();
		Activity comments = Start.settle();
		assertTrue(comments instanceof ChannelCommentActivity);
		String shown = rows(comments, R.id.lv_comment);
		assertTrue(shown, shown.contains("Noodles again!") && shown.contains("Alice Wang"));

		ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		for (int i = 1; i <= 5; i++) {
			click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Noodles again!");
			write(comments, "Reply " + i);
		}
		shown = rows(comments, R.id.lv_comment);
		assertTrue(shown, shown.contains("Alice Wang replied to Alice Wang: Reply 5"));

		// listed again: four replies with the comment, the fifth behind "More replies"
		NoticesTest.listener((com.welmerex.mobileark.ui.widget.XListView) list).onRefresh();
		Start.settle();
		shown = rows(comments, R.id.lv_comment);
		assertTrue(shown, shown.contains("Reply 4") && !shown.contains("Reply 5"));
		click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "More replies");
		shown = rows(comments, R.id.lv_comment);
		assertTrue(shown, shown.contains("Reply 5"));
		comments.findViewById(R.id.mobark_img_backmenu).performClick();
		assertTrue(Start.settle() instanceof WebViewActivity);
	}

	/** Writes text in the comment bar of the screen and sends it. */
	static void write(Activity screen, String text) throws Exception {
		if (!screen.findViewById(R.id.et_comment_write).isShown()) {
			screen.findViewById(R.id.tv_comment_write).performClick();
		}
		((EditText) screen.findViewById(R.id.et_comment_write)).setText(text);
		screen.findViewById(R.id.tv_comment_send).performClick();
		Start.settle();
	}

	/** Two new articles of a channel, the newer last: the latest row shows the newer with 2 unread. */
	@Test
	public void theLatestArticleKeepsTheUnreadCount() throws Exception {
		NoticesTest.signIn(server);
		CMSChannelInfo channel = new CMSChannelInfo();
		channel.channelCode = "c9";
		channel.mContentInfos = new ArrayList<ContentInfo>();
		for (int i = 1; i <= 2; i++) {
			ContentInfo article = new ContentInfo();
			article.channelCode = "c9";
			article.mId = "a" + i;
			article.mTitle = "Article " + i;
			article.mPublishTime = "2026-01-0" + i + " 09:00";
			channel.mContentInfos.add(article);
		}
		ArrayList<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
		list.add(channel);
		ChannelDB.getInstance().updateLatestContent(list);
		ContentInfo latest = null;
		for (ContentInfo row : ChannelDB.getInstance().queryLatestContent()) {
			if ("c9".equals(row.channelCode)) {
				latest = row;
			}
		}
		assertEquals("Article 2", latest.mTitle);
		assertEquals(2, latest.num);
	}

	/**
	 * The rules under a channel's posts and comments: a channel's history comes 20 articles a page, the next page
	 * when the list is scrolled to its end, then no more; an article of a channel not followed
	 * takes no comment.
	 */
	@Test
	public void historyPagesAndCommentsNeedAFollow() throws Exception {
		Activity list = channels();
		list.findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		tapRow(list, R.id.appresult_listview, "IT Desk");
		list.findViewById(R.id.history_layout).performClick();
		ContentListActivity history = (ContentListActivity) Start.settle();
		String shown = rows(history, R.id.emp_channel_list);
		assertTrue(shown, shown.contains("Password tips") && shown.contains("Tip 19") && !shown.contains("Tip 20"));

		ListView posts = (ListView) history.findViewById(R.id.emp_channel_list);
		scrollToEnd(posts);
		shown = rows(history, R.id.emp_channel_list);
		assertTrue(shown, shown.contains("Tip 24"));
		assertEquals(25, posts.getCount());
		scrollToEnd(posts);
		assertEquals(25, posts.getCount());
		assertEquals("No more content", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		Activity article = null;
		for (int i = 0; i < posts.getCount() && !(article instanceof WebViewActivity); i++) {
			View row = posts.getAdapter().getView(i, null, posts);
			if (find(row, "Password tips") != null) {
				for (View v : clickables(row)) {
					v.performClick();
					article = Start.settle();
					if (article instanceof WebViewActivity) {
						break;
					}
				}
			}
		}
		assertTrue(Start.screen(article), article instanceof WebViewActivity);
		article.findViewById(R.id.tv_comment_write).performClick();
		assertEquals("Follow this channel to comment", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Scrolls a list to its last row and lets it come to rest. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Start.settle();
	}
}
