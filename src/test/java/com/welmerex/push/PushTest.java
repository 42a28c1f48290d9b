package com.welmerex.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.service.BombMessageService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.service.SysMsgService;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.TCPPushEventHandler;
import com.welmerex.pushsdk.TCPPushServiceBG;
import com.welmerex.standin.PushApi;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push from sign-in: registration, the TCP connection, each push and its screen (stand-in: standin.PushApi). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// a connection an earlier test left open belongs to that test's server
		TCPPushEventHandler.gInstance.handleConnectionReset();
	}

	@After
	public void tearDown() {
		TCPPushEventHandler.gInstance.handleConnectionReset();
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most), without moving the clock. */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Runs the services the app started (Robolectric only records the starts); returns their classes. */
	private List<Class<?>> runServices() throws Exception {
		List<Class<?>> ran = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, i).create().startCommand(0, 1);
			ran.add(type);
		}
		return ran;
	}

	/** Signs alice in and follows the push start to a live TCP connection. */
	private Activity signInAndConnect() throws Exception {
		Activity main = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		// registration over HTTP, then the ".net.change" broadcast starts the push service
		await("registered", () -> PushApi.of(server).hasDevice("alice", false) && shadowOf(app).peekNextStartedService() != null);
		assertTrue(runServices().contains(TCPPushServiceBG.class));
		// the alarm of the loop fires: the service connects
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm tick = alarms.getNextScheduledAlarm();
		assertNotNull("the push loop's alarm", tick);
		tick.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runServices().contains(TCPPushServiceBG.class));
		await("connected", () -> PushApi.of(server).hasDevice("alice", true));
		return main;
	}

	private Notification lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private boolean started(Class<?> screen) {
		Intent i;
		boolean found = false;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			found |= i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
		}
		return found;
	}

	@Test
	public void aNoticePushIsAcknowledgedShownAndOpensTheNotices() throws Exception {
		signInAndConnect();
		String id = PushApi.of(server).notice("alice", "Office closed on Friday");
		await("acknowledged", () -> !PushApi.of(server).waiting("alice").contains(id));
		await("notified", () -> lastNotification() != null);
		Notification n = lastNotification();
		assertEquals("Office closed on Friday", n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started(NoticeActivity.class));
	}

	@Test
	public void theConnectionKeepsTheServersDeadlineAndComesBackOnTheAlarm() throws Exception {
		signInAndConnect();
		// the 'L' answer to the login: the connection stays for its seconds plus 30
		Field deadline = TCPPushEventHandler.class.getDeclaredField("mShouldReceiveMsgTimestamp");
		deadline.setAccessible(true);
		await("deadline from the server", () -> {
			try {
				long left = deadline.getLong(TCPPushEventHandler.gInstance) - System.currentTimeMillis();
				return left > 80000 && left <= 90000;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		// the connection ends (as when a read fails or the deadline passes); a push waits for the device
		TCPPushEventHandler.gInstance.handleConnectionReset();
		await("disconnected", () -> !PushApi.of(server).hasDevice("alice", true));
		String id = PushApi.of(server).notice("alice", "Fire drill at 10");
		assertTrue(PushApi.of(server).waiting("alice").contains(id));
		// the next tick of the alarm connects again and the push arrives
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		await("acknowledged after reconnecting", () -> !PushApi.of(server).waiting("alice").contains(id));
	}

	@Test
	public void aSystemMessagePushSyncsTheListAndOpensIt() throws Exception {
		signInAndConnect();
		PushApi.of(server).systemMessage("alice", "Maintenance tonight", "The mail server stops at 22:00", "IT");
		await("the sync service started", () -> shadowOf(app).peekNextStartedService() != null);
		assertTrue(runServices().contains(SysMsgService.class));
		await("notified", () -> lastNotification() != null);
		assertEquals("Maintenance tonight", lastNotification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Maintenance tonight", PushMsgManager.getInstance(app).getLatestMsg().getTitle());
		lastNotification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started(SysMsgActivity.class));
	}

	@Test
	public void aWipePushClearsTheAccountOnAManagedDevice() throws Exception {
		signInAndConnect();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, MDMAdminReceiver.class));
		assertFalse(Global.getInstance().getPersonInfo().getHidePassword().isEmpty());
		PushApi.of(server).wipe("alice");
		await("the wipe service started", () -> shadowOf(app).peekNextStartedService() != null);
		// the app's wipe listener signs out to the login screen
		assertTrue(started(LoginActivity.class));
		assertTrue(Global.getInstance().getPersonInfo().getHidePassword().isEmpty());
		// the wipe service clears the data again and ends the process a second later
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			assertTrue(runServices().contains(BombMessageService.class));
			for (int i = 0; i < 100 && exit == null; i++) {
				Thread.sleep(50);
				try {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				} catch (SecurityException e) {
					exit = e.getMessage();
				}
			}
		} finally {
			System.setSecurityManager(none);
		}
		assertEquals("exit 0", exit);
		assertEquals("", GlobalSet.encrykey);
	}
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Hands the receiver a push as the TCP client does. */
	private void receive(String content, String type) {
		Intent i = new Intent(app.getPackageName() + ".com.welmerex.sdk.push.message");
		i.putExtra(PushManager.PUSHMESSGE_TAG, content + "##p1##" + type);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notification showing this text (its title or its text). */
	private Notification titled(String title) {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)) || title.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
				return n;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	/** Taps the notification showing this text; returns the screen it asks for (null if none). */
	private Intent tap(String text) throws Exception {
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		titled(text).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// the latest start comes first
		Intent latest = shadowOf(app).getNextStartedActivity();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return latest;
	}

	@Test
	public void eachPushTypeHasItsNotificationAndScreen() throws Exception {
		// IM pushes notify only while the app is not running
		ActivityManager.getScreenManager().popAllActivity();
		receive("{\"title\":\"See you at 3\",\"sendname\":\"Bob Li\",\"sendtype\":\"1\",\"msgtype\":\"3\"}", "im_notify");
		Notification im = titled("See you at 3");
		assertEquals(app.getPackageName() + ".im.online.notifybrocast", shadowOf(im.contentIntent).getSavedIntent().getAction());
		receive("{\"titlehead\":\"Lunch?\",\"title\":\"Carol Chen\"}", "im_message");
		assertEquals("Carol Chen", titled("Lunch?").extras.getString(Notification.EXTRA_TEXT));

		signInAndConnect();
		final int before = notifications();
		receive("{\"title\":\"See you at 3\",\"sendname\":\"Bob Li\",\"sendtype\":\"1\",\"msgtype\":\"3\"}", "im_notify");
		assertEquals(before, notifications());

		// an app to install, from the server: the tap asks, the confirmation goes to the main screen
		PushApi.of(server).appToInstall("alice", "expense", "1", "2.0", "Install Expense 2.0", true);
		await("notified", () -> notifications() > before);
		// the app comes to the front with the push
		Intent open = tap("Install Expense 2.0");
		assertTrue(open.getBooleanExtra(PushBiz.PUSH_INSTALLAPP_FLAG, false));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(withText(ask.getWindow().getDecorView(), "Install Expense 2.0"));
		withText(ask.getWindow().getDecorView(), app.getString(R.string.item_ok)).performClick();
		Intent confirmed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getPackageName() + ".com.fh.mobileark.appinstall", confirmed.getAction());
		assertEquals("expense", ((PushAppInstall) confirmed.getSerializableExtra("data")).getAppid());

		// where managed apps may be installed silently, the app is fetched at once
		ActivityUtil.savePreference(app, "is_safeused", "true");
		receive("{\"title\":\"Install Notes\",\"appid\":\"notes\",\"apptype\":\"4\",\"appversion\":\"1.0\",\"operation\":\"1\"}", "ark_appinstall");
		assertTrue(runServices().contains(SamsungPushInstallService.class));
		await("downloaded", () -> new File(Utils.getAppDirectory("notes")).isDirectory());
		ActivityUtil.savePreference(app, "is_safeused", "false");

		// a to-do: the to-do list reloads, the tap opens it
		receive("{\"title\":\"Approve the budget\",\"titlehead\":\"New to-do\"}", "ark_event");
		assertEquals("New to-do", titled("Approve the budget").extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.fh.gtasks.push".equals(i.getAction())));
		open = tap("Approve the budget");
		assertEquals(RemindUndoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("broadcast", open.getStringExtra("from"));

		// a channel's new content opens that channel
		receive("{\"channelid\":\"news\"}", "ark_cms");
		open = tap(app.getString(R.string.push_has_new_channal));
		assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("news", open.getStringExtra("channelcode"));

		// a reply to feedback opens the feedback screen
		receive("{}", "ark_suggestions");
		assertEquals(MineFeedbackActivity.class.getName(), tap(app.getString(R.string.push_has_new_suggenstion_content)).getComponent().getClassName());

		// an alarm while the app is in front, and a document, show nothing
		int shown = notifications();
		receive("Stand-up in 5 minutes", "ark_alarm");
		receive("{}", "ark_doc");
		assertEquals(shown, notifications());

		// any other type is an app module's message
		receive("{\"text\":\"Expense approved\"}", "expense");
		Intent module = shadowOf(titled(app.getString(R.string.exmobipush_message_toptitle)).contentIntent).getSavedIntent();
		assertEquals(app.getPackageName() + ".com.welmerex.exmobipush.broadcast.flag", module.getAction());
		assertEquals("{\"text\":\"Expense approved\"}", ((ExmobiPush) module.getSerializableExtra("data")).msgcontent);
	}
}
