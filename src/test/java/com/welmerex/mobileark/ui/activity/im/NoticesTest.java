package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.notice.AttachPreviewActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeDetailActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.push.db.PushDbManager;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.standin.MaNoticeApi;
import com.welmerex.standin.PushApi;
import com.welmerex.util.Utils;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices, system messages and to-dos after sign-in, on the stand-in server (standin.MaNoticeApi).
 * The message tab (IMFragment) is not in this build: each screen is started from the main screen
 * with the intent its header row or session row builds.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// A new app process: the database singletons of an earlier test hold that test's files.
		reset(NotifyDb.class, "instance");
		reset(RemindDb.class, "instance");
		reset(PushMsgManager.class, "noticeManager");
		reset(PushMsgManager.class, "manager");
		reset(PushDbManager.class, "dBManager");
		// and the apps an earlier test installed
		reset(AppManager.class, "sInstance");
		server = StandInServer.start(0);
	}

	static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Whether alice has read the notice or to-do on the server. */
	static boolean isRead(StandInServer server, String id) throws Exception {
		Field f = StandInServer.class.getDeclaredField("seed");
		f.setAccessible(true);
		return MaNoticeApi.isRead(f.get(server), id, "alice");
	}

	static MainActivity signIn(StandInServer server) throws Exception {
		return (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
	}

	static Activity open(Activity from, Intent intent) throws Exception {
		from.startActivity(intent);
		return Start.settle();
	}

	static Activity tapRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Start.settle();
	}

	/** Long-presses a row and picks item 0 (delete it) or 1 (delete all) of the popup. */
	static void deleteRow(ListView list, int position, boolean all) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(all ? R.id.menu1_delall_op : R.id.menu1_del_op).performClick();
		Start.settle();
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * A push opens the notices, which sync page by page (17 in pages of 5) and show 15 at
	 * a time; the next local page; the newest opened (read on the server and locally) with its two
	 * attachment zips previewed; one deleted, then all. The session row opens the stored list.
	 */
	@Test
	public void noticesSyncPageOpenPreviewAndDelete() throws Exception {
		MainActivity main = signIn(server);
		NoticeActivity notices = (NoticeActivity) open(main, new Intent(main, NoticeActivity.class).putExtra("from", "push"));
		XListView list = (XListView) notices.findViewById(R.id.lv_mobark_activity_notice_content);
		assertEquals(15, rows(list));
		assertEquals(17, NotifyDb.getInstance().queryAllNotify().size());
		listener(list).onLoadMore();
		assertEquals(17, rows(list));

		int first = list.getHeaderViewsCount();
		NotifyEventInfo newest = (NotifyEventInfo) list.getAdapter().getItem(first);
		assertEquals("Holiday schedule", newest.title);
		Activity detail = tapRow(list, first);
		assertTrue(detail instanceof NoticeDetailActivity);
		String text = Start.screen(detail);
		assertTrue(text, text.contains("Holiday schedule") && text.contains("Attachments (2)"));
		assertTrue(isRead(server, "n17"));
		assertEquals("0", NotifyDb.getInstance().queryAllNotify().get(0).isUnRead);

		detail.findViewById(R.id.notice_detail_attachments).performClick();
		Activity preview = Start.settle();
		assertTrue(preview instanceof AttachPreviewActivity);
		WebView web = (WebView) preview.findViewById(R.id.mobark_filep_wb);
		String page = waitForPage(web, null);
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.emp_webview_preview_text)).getText().toString());
		assertTrue(page, Files.readString(Paths.get(page.substring("file://".length()))).contains("Schedule"));
		preview.findViewById(R.id.emp_web_preview_next).performClick();
		String second = waitForPage(web, page);
		assertEquals("2/2", ((TextView) preview.findViewById(R.id.emp_webview_preview_text)).getText().toString());
		assertTrue(Files.readString(Paths.get(second.substring(7))).contains("Duty roster"));
		preview.finish();
		Start.settle();
		detail.onBackPressed();
		assertTrue(Start.settle() instanceof NoticeActivity);

		deleteRow(list, first, false);
		assertEquals(16, NotifyDb.getInstance().queryAllNotify().size());
		assertEquals(16, rows(list));
		notices.finish();
		Start.settle();

		// a pushed notice: the list that the push opens holds it
		PushApi.of(server).notice("alice", "Office closed on Friday");
		notices = (NoticeActivity) open(main, new Intent(main, NoticeActivity.class).putExtra("from", "push"));
		list = (XListView) notices.findViewById(R.id.lv_mobark_activity_notice_content);
		assertEquals("Office closed on Friday", ((NotifyEventInfo) list.getAdapter().getItem(first)).title);
		notices.finish();
		Start.settle();

		// the session row: the stored notices, no sync
		notices = (NoticeActivity) open(main, new Intent(main, NoticeActivity.class));
		list = (XListView) notices.findViewById(R.id.lv_mobark_activity_notice_content);
		assertEquals(15, rows(list));
		deleteRow(list, list.getHeaderViewsCount(), true);
		assertEquals(0, NotifyDb.getInstance().queryAllNotify().size());
		assertEquals(0, rows(list));
	}

	/**
	 * The system messages row syncs the messages not yet delivered; a message's zip is
	 * downloaded and its notice.html shown; one deleted, then all; a second sync brings none back.
	 */
	@Test
	public void systemMessagesSyncShowAndDelete() throws Exception {
		MainActivity main = signIn(server);
		SysMsgActivity messages = (SysMsgActivity) open(main, new Intent(main, SysMsgActivity.class));
		XListView list = (XListView) messages.findViewById(R.id.im_sysmsg_list);
		assertEquals(2, rows(list));
		String text = Start.screen(messages);
		assertTrue(text, text.indexOf("Maintenance tonight") < text.indexOf("New client version"));

		Activity detail = tapRow(list, list.getHeaderViewsCount());
		assertTrue(detail instanceof SysMsgedetailActivity);
		String page = waitForPage((WebView) detail.findViewById(R.id.webviewbody), null);
		assertTrue(page, page.endsWith("notice.html"));
		assertTrue(Files.readString(Paths.get(page.substring(7))).contains("restarts at 22:00"));
		detail.finish();
		Start.settle();
		// a message whose file the server no longer has: the wait ends and the failure shows
		SysMsgedetailActivity gone = (SysMsgedetailActivity) open(main, new Intent(detail.getIntent())
				.putExtra("url", detail.getIntent().getStringExtra("url") + "-gone"));
		for (int i = 0; i < 100 && !gone.getString(R.string.im_chatmessage_filedownloadfail).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(gone.getString(R.string.im_chatmessage_filedownloadfail), ShadowToast.getTextOfLatestToast());
		assertFalse(gone.mProgressBar.isShowing());
		gone.finish();
		Start.settle();

		deleteRow(list, list.getHeaderViewsCount(), false);
		assertEquals(1, rows(list));
		deleteRow(list, list.getHeaderViewsCount(), true);
		assertEquals(0, rows(list));
		listener(list).onRefresh();
		Start.settle();
		assertEquals(0, rows(list));
	}

	/**
	 * The to-do row lists the stored to-dos; pulling syncs the new ones; the filter by app;
	 * a tap marks one read and, its app not being installed, installs it (for an app the server no
	 * longer offers, its answer shows); the next to-do of the app opens it; mark all read; delete
	 * one, then all.
	 */
	@Test
	public void todosSyncFilterOpenMarkAndDelete() throws Exception {
		MainActivity main = signIn(server);
		RemindUndoActivity todos = (RemindUndoActivity) open(main, new Intent(main, RemindUndoActivity.class));
		XListView list = (XListView) todos.findViewById(R.id.im_remind_list);
		// Opened without "from", the screen shows what RemindDb holds: the message tab's to-do row
		// synced the four at sign-in. A pull syncs again without doubling them.
		assertEquals(4, RemindDb.getInstance().queryAllRemind().size());
		assertEquals(4, rows(list));
		listener(list).onRefresh();
		Start.settle();
		assertEquals(4, rows(list));

		// a to-do of an app the server no longer offers: its answer is shown
		filter(todos, "Old Survey");
		assertEquals(1, rows(list));
		tapRow(list, list.getHeaderViewsCount());
		assertEquals("No such app: retired", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		filter(todos, "Team Notes");
		assertEquals(2, rows(list));

		int first = list.getHeaderViewsCount();
		RemindEventInfo e1 = (RemindEventInfo) list.getAdapter().getItem(first);
		assertEquals("e1", e1.eventid);
		tapRow(list, first);
		assertTrue(isRead(server, "e1"));
		assertFalse(isRead(server, "e2"));
		assertEquals("1", RemindDb.getInstance().queryAllRemind().get(0).eventtype);
		// installed from the store; the next to-do of the app opens it
		for (int i = 0; i < 50 && AppManager.getInstance().getApp("notes", "4") == null; i++) {
			Thread.sleep(100);
			Start.settle();
		}
		assertTrue(new File(Utils.getAppDirectory("notes"), "index.html").exists());
		Activity opened = tapRow(list, first + 1);
		assertEquals("com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity", opened.getClass().getName());
		opened.finish();
		Start.settle();

		todos.findViewById(R.id.mobark_img_third).performClick();
		Start.settle();
		assertTrue(isRead(server, "e2"));
		for (RemindEventInfo e : RemindDb.getInstance().queryAllRemind()) {
			assertEquals("1", e.eventtype);
		}

		deleteRow(list, first, false);
		assertEquals(1, rows(list));
		assertEquals(3, RemindDb.getInstance().queryAllRemind().size());
		deleteRow(list, first, true);
		assertEquals(0, RemindDb.getInstance().queryAllRemind().size());
	}

	/** Picks the app of this name in the to-do filter. */
	static void filter(Activity todos, String app) throws Exception {
		todos.findViewById(R.id.rl_remind_select).performClick();
		android.view.ViewGroup apps = (android.view.ViewGroup) todos.findViewById(R.id.ll_remind_select);
		assertEquals(4, apps.getChildCount());
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (app.equals(((TextView) apps.getChildAt(i)).getText().toString())) {
				apps.getChildAt(i).performClick();
			}
		}
		Start.settle();
	}

	static XListView.IXListViewListener listener(XListView list) throws Exception {
		Field f = XListView.class.getDeclaredField("mListener");
		f.setAccessible(true);
		return (XListView.IXListViewListener) f.get(list);
	}

	/** Waits for the download and unzip of a preview or message page (their own threads). */
	static String waitForPage(WebView web, String before) throws Exception {
		for (int i = 0; i < 100; i++) {
			String now = shadowOf(web).getLastLoadedUrl();
			if (now != null && !now.equals(before)) {
				return now;
			}
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no page loaded after " + before);
	}

}
