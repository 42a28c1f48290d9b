package com.welmerex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PhoneBindActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client update after sign-in: the server's latest client -> the update dialog -> download -> installer. */
@RunWith(RobolectricTestRunner.class)
public class InitUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/** The stand-in server with the seed's latest client at version, the oldest allowed at minversion. */
	private StandInServer start(int port, String version, String minversion, String file) throws Exception {
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/standin/seed.json"))).getAsJsonObject();
		JsonObject client = seed.getAsJsonObject("client");
		client.addProperty("version", version);
		client.addProperty("minversion", minversion);
		client.addProperty("file", file);
		Path path = tmp.newFile().toPath();
		Files.writeString(path, seed.toString());
		return StandInServer.start(port, path);
	}

	/** alice signs in to a server whose client is newer than this 1.0; returns the update dialog. */
	private Dialog signInToUpdate(String version, String minversion) throws Exception {
		server = start(0, version, minversion, "mobileark-" + version + ".apk");
		Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		return ShadowDialog.getLatestDialog();
	}

	private static Button button(View view, int text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(text))) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button b = button(((ViewGroup) view).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Runs the main looper until an activity is started (or 20 s pass); returns its intent. */
	private static Intent nextStarted() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** A forced update (1): Install downloads the server's package with progress, then opens the installer. */
	@Test
	public void forcedUpdateDownloadsAndOpensInstaller() throws Exception {
		Dialog update = signInToUpdate("2.0", "2.0");
		assertNull(button(update.getWindow().getDecorView(), R.string.update_cancel));
		button(update.getWindow().getDecorView(), R.string.update_install).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertNotNull(apk.getEntry("standin-client.txt"));
		}
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.mobark_progress_bar)).getProgress());
		assertFalse(download.isShowing());
	}

	/** A forced update cannot be put off: Back leaves its dialog up, on the login screen. */
	@Test
	public void forcedUpdateCannotBeCancelled() throws Exception {
		Dialog update = signInToUpdate("2.0", "2.0");
		update.onBackPressed();
		assertTrue(update.isShowing());
		assertEquals(LoginActivity.class, Start.settle().getClass());
	}

	/** An optional update (0) put off with Later goes on to the main screen without a download. */
	@Test
	public void optionalUpdateLaterGoesToMainScreen() throws Exception {
		Dialog update = signInToUpdate("2.0", "1.0");
		button(update.getWindow().getDecorView(), R.string.update_cancel).performClick();
		assertEquals(MainActivity.class, Start.settle().getClass());
	}

	/** Later with a phone to bind (bob) opens the binding screen in the login screen's place. */
	@Test
	public void optionalUpdateLaterLeavesTheLoginForTheBinding() throws Exception {
		server = start(0, "2.0", "1.0", "mobileark-2.0.apk");
		Activity login = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "bob", "bob123");
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.update_cancel).performClick();
		assertEquals(PhoneBindActivity.class, Start.settle().getClass());
		assertTrue(login.isFinishing());
	}

	/** The package gone from the server (404): the download fails with a message, no installer opens. */
	@Test
	public void downloadFailingOpensNoInstaller() throws Exception {
		Dialog update = signInToUpdate("2.0", "2.0");
		int port = server.getPort();
		server.stop();
		server = start(port, "2.0", "2.0", "mobileark-2.0-withdrawn.apk");
		button(update.getWindow().getDecorView(), R.string.update_install).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && download.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(download.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.util_update_download_failed),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
