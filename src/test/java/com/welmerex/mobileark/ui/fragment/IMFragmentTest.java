package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.ui.activity.im.NoNetTipActivity;
import com.welmerex.mobileark.ui.activity.im.PcOnlineActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.im.ImScreens;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.standin.PushApi;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.IMUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		ImScreens.reset();
	}

	@After
	public void tearDown() {
		// the IM long poll ends before the server, posting nothing into the next test
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		server.stop();
	}

	/**
	 * A received message makes a session with its unread count under the header rows; a tap opens
	 * the chat, and a swipe deletes the session.
	 */
	@Test
	public void listsOpensAndDeletesSessions() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		IMFragment tab = (IMFragment) main.getCurrentFragment();
		String screen = Start.screen(main);
		// the notices row that the tab's sync stores, then a new notice's push (its broadcast syncs it)
		assertTrue(screen, screen.contains("System messages, Welcome to MobileArk") && screen.contains("Holiday schedule"));
		PushApi.of(server).notice("alice", "Office closed on Friday");
		main.sendBroadcast(new Intent("im_isnoticegonggao"));
		Start.settle();
		screen = Start.screen(main);
		assertTrue(screen, screen.contains("Office closed on Friday"));

		String bob = "bob_" + IMUtil.getMineLoginName().substring("alice_".length());
		ImScreens.receive(bob, bob, "hello alice");
		ImScreens.receive(bob, bob, "are you there?");
		ImScreens.showSessions(tab);
		Start.settle();
		screen = Start.screen(main);
		assertTrue(screen, screen.contains("Bob Li") && screen.contains("are you there?, 2"));

		ListView list = (ListView) main.findViewById(R.id.immessagelist_listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity chat = Start.settle();
		assertTrue(chat instanceof MessageChatActivity);
		chat.finish();
		Start.settle();

		assertNotNull(YuntxMsgManger.getInstance(main).getSessionNoticeById(bob));
		list.getChildAt(1).findViewById(R.id.w_slide_delete).performClick();
		Start.settle();
		// The notices session that the tab syncs at sign-in stays; bob's session is gone.
		assertNull(YuntxMsgManger.getInstance(main).getSessionNoticeById(bob));
		ImScreens.showSessions(tab);
		Start.settle();
		assertFalse(Start.screen(main).contains("Bob Li"));
	}

	/**
	 * The note bar: signed in elsewhere (with a re-login button that clears it), no network
	 * (a tap opens the tip screen); the PC-online row shows once the PC is online and opens its screen.
	 */
	@Test
	public void showsTheLoginAndNetworkBarAndThePcRow() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		View note = main.findViewById(R.id.msgnote_layout);
		View relogin = main.findViewById(R.id.msgnote_btn);
		YuntxCoreHelper.getInstance().onConnectState(ECDevice.ECConnectState.CONNECT_FAILED,
				new ECError(175004, "signed in elsewhere"));
		Start.settle();
		assertEquals(View.VISIBLE, note.getVisibility());
		assertTrue(Start.screen(main).contains("Your account has signed in on another device"));
		int logins = ImScreens.broadcasts("im_isloginsuccessed");
		relogin.performClick();
		// the new IM login answers on the relay's thread: wait for it
		ImScreens.await("the new IM login", () -> ImScreens.broadcasts("im_isloginsuccessed") > logins);
		Start.settle();
		assertFalse(YuntxConstant.isLogedOutByOther);
		// Signing in again reaches the IM relay: the login succeeds and the note bar goes.
		assertFalse(YuntxConstant.isLoinedFailed);
		assertEquals(View.GONE, note.getVisibility());
		assertFalse(Start.screen(main).contains("Your account has signed in on another device"));

		// the device's network goes off, and Android tells the app so
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Start.settle();
		assertTrue(Start.screen(main).contains("The network is unavailable"));
		assertEquals(View.GONE, relogin.getVisibility());
		note.performClick();
		Activity tip = Start.settle();
		assertTrue(tip instanceof NoNetTipActivity);
		tip.finish();
		Start.settle();
		net.setActiveNetworkInfo(on);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Start.settle();
		assertEquals(View.GONE, note.getVisibility());

		View pc = main.findViewById(R.id.mobark_item_im_pcmdr);
		assertEquals(View.GONE, pc.getVisibility());
		SharedPreferencesHelper.getInstance(main).putBoolean(IMUtil.PCONLINE_ECISONLINE, true);
		main.sendBroadcast(new Intent("im_ecispconlinechange"));
		Start.settle();
		assertEquals(View.VISIBLE, pc.getVisibility());
		pc.performClick();
		assertTrue(Start.settle() instanceof PcOnlineActivity);
	}
}
