package com.welmerex.mobileark.export;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.standin.MaLocationApi;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen starts from the sign-in policy: the location report (the policy's service
 * and, with "immediately", a fix reported to the server at once) and, on a managed device, the MDM
 * agent's lock service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndMdmTest {
	/**
	 * Created inside the test once its seed is written; tearDown stops it so each test runs
	 * against its own server.
	 */
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void policyStartsTheLocationReportAndTheManagedDevicesLockService() throws Exception {
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/standin/seed.json"))).getAsJsonObject();
		JsonObject policy = seed.getAsJsonObject("policy");
		// Turns reporting on, asks for a report at once and sets the interval to 15, which the
		// config file must later hold; the policy carries every value as a string.
		policy.add("location", JsonParser.parseString("{\"islocation\":\"1\",\"immediately\":\"1\",\"interval\":\"15\"}"));
		// Marks the device as managed; with the active admin set below, sign-in is expected to
		// start the lock service.
		policy.addProperty("mdmstatus", "1");
		Path seedFile = Files.createTempFile("seed", ".json");
		Files.writeString(seedFile, new Gson().toJson(seed));
		server = StandInServer.start(0, seedFile);

		Application app = RuntimeEnvironment.getApplication();
		// commit writes before sign-in starts, and the report must carry exactly these three
		// values.
		app.getSharedPreferences(LocationClient.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("latitude", "31.23").putString("longitude", "121.47").putString("address", "Office").commit();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, MDMAdminReceiver.class));

		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		List<String> services = new ArrayList<String>();
		// Each call removes one recorded service start, so the loop drains all of them and ends at
		// null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.contains(LocalService.class.getName()));
		assertTrue(services.toString(), services.contains(LockService.class.getName()));

		Properties config = new Properties();
		config.load(new FileInputStream(new File(main.getFilesDir(), XLocConfig.CONFIG_FILE)));
		assertEquals("15", config.getProperty("interval"));
		// The address toLogin entered on the settings screen.
		assertEquals("127.0.0.1", config.getProperty("ip"));

		List<JsonObject> reported = MaLocationApi.reported(server, "alice");
		// The report arrives later, so this polls up to 50 times, 100 ms apart (about 5 s),
		// running the main looper's queued tasks each time.
		for (int i = 0; i < 50 && reported.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			reported = MaLocationApi.reported(server, "alice");
		}
		// Exactly one report: a second immediate report would fail here.
		assertEquals(1, reported.size());
		assertEquals("31.23", reported.get(0).get("latitude").getAsString());
		assertEquals("121.47", reported.get(0).get("longitude").getAsString());
		assertEquals("Office", reported.get(0).get("locDesc").getAsString());
	}
}
