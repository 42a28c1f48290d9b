package com.welmerex.im.imbase;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welmerex.mobileark.Start;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.ImRelayClient;
import com.welmerex.standin.StandInServer;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImCoreTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		ECDevice.unInitial();
		server.stop();
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static boolean broadcast(String action) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void logsIn() throws Exception {
		Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		ImCoreHelperManger.getInstance().initImsdk();
		await("login", () -> broadcast("im_isloginsuccessed") || broadcast("im_isloginedfailed"));
		assertTrue(broadcast("im_isloginsuccessed"));
	}
}
