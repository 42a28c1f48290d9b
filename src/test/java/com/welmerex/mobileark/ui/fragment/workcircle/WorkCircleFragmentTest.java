package com.welmerex.mobileark.ui.fragment.workcircle;

import android.app.Activity;

import android.os.Handler;
import android.os.Message;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The work circle tab after sign-in, on the stand-in server (its /qz side: standin.QzApi). */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleFragmentTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		resetApp();
	}

	/** A new app process: the work circle statics of an earlier test hold that test's data. */
	public static void resetApp() throws Exception {
		reset(MAWorkGroupManager.class, "ourInstance");
		reset(MAWorkGroupManager.class, "mcontext");
		WorkCircleFragment.circleSelectList = new java.util.ArrayList<>();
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

	/** Signs in as account on the server at port and opens the work circle tab. */
	public static MainPadActivity toWorkCircle(int port, String account, String password) throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, port), account, password);
		((MainPadActivity) screen).selectTab("workcircle");
		return (MainPadActivity) Start.settle();
	}

	/**
	 * The tabs new, hot and the followed circle; the new tab lists every circle's posts,
	 * newest first with their latest replies; loading more after the last one adds nothing.
	 */
	@Test
	public void showsTheFeed() throws Exception {
		MainPadActivity main = toWorkCircle(server.getPort(), "alice", "alice123");
		String screen = Start.screen(main);
		assertTrue(screen, screen.startsWith(MainActivity.class.getName() + " [Work circle, New, Hot, News, BL, Bob Li, "));
		assertTrue(screen, screen.contains("News, The new office opens next month, 2, 2, "
				+ "Bob Li replies to Alice Wang: Yes, with a bigger kitchen, Alice Wang: Great news, CC, Carol Chen, "));
		LoadingRecyclerView list = (LoadingRecyclerView) main.getCurrentFragment().getView()
				.findViewById(R.id.mobark_circle_list_recyclerview);
		int rows = list.getAdapter().getItemCount();
		list.getRefreshInterface().LoadMore();
		Start.settle();
		assertEquals(rows, list.getAdapter().getItemCount());
	}

	/**
	 * The rules the jobs rest on, as alice: a refused call reports the server's message on the
	 * failure code; only a circle's administrator pins (bob's Sports); an upload of no file succeeds without
	 * files (the "cover required" case of a new circle); the work circle follows the login's
	 * server address, not the ones written in the code.
	 */
	@Test
	public void reportsTheServersRules() throws Exception {
		toWorkCircle(server.getPort(), "alice", "alice123");
		assertEquals("https://127.0.0.1:" + server.getPort() + "/qz/api", Constants.WGURL);
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		MAWorkGroupManager.getSearchGroupfromnet(h, h, "news", 4, 0);
		Start.settle();
		MAWorkGroupManager.getGroupArticleListfromnet(h, h, "c2", 10, 0, 0);
		Start.settle();
		String sportsPost = ((WorkGroupArticlesinfo) got.get(1).obj).workGroupArticleinfos.get(0).id;
		MAWorkGroupManager.groupArticleTopfromnet(h, h, sportsPost);
		MAWorkGroupManager.groupMultiFileUploadfornet(h, h, new ArrayList<String>());
		Start.settle();
		assertEquals(2002, got.get(0).what);
		assertEquals("News", ((List<WorkGroupinfo>) got.get(0).obj).get(0).name);
		Message top = got.get(2).what == 2037 ? got.get(2) : got.get(3);
		assertEquals("Only the circle's administrator may do this", top.obj);
		Message upload = got.get(2).what == 2068 ? got.get(2) : got.get(3);
		assertEquals(2068, upload.what);
		assertEquals(null, upload.obj);
	}
}
