package com.welmerex.mobileark.ui.fragment.workcircle;

import android.app.Activity;

import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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

	/** Job 1: the tabs new, hot and the followed circle; the new tab lists every circle's posts. */
	@Test
	public void showsTheFeed() throws Exception {
		MainPadActivity main = toWorkCircle(server.getPort(), "alice", "alice123");
		String screen = Start.screen(main);
		System.out.println(screen);
		assertTrue(screen, screen.contains("New, Hot, News"));
		assertTrue(screen, screen.contains("The new office opens next month"));
	}
}
