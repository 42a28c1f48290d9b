package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.ExmobiModuleSetActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workbench's ExMobi module grid: an ExMobi app installed in the engine, its module chosen, its unread count. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiModuleGridTest {
	/**
	 * Replaced for every test; it serves the sign-in, the app check and the engine address.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// msgNums is static and outlives a test, so it is cleared to keep earlier unread counts
		// from showing.
		ExmobiUtil.msgNums.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Searches depth first, children in order, for the first TextView whose text equals the given
	 * text exactly; it returns null when there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

	/**
	 * Joins the texts of a view tree with a space after each child's text. A cell holding
	 * "Pending" and "7" gives "Pending 7 ", and a view that is neither a TextView nor a ViewGroup
	 * gives "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	@Test
	public void installedExmobiAppShowsItsChosenModuleWithTheUnreadCount() throws Exception {
		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		main.selectTab("worktable");
		Start.settle();
		// The detail screen is opened directly for app "approval" of type "1", the same pair that
		// AppManager is later asked about.
		main.startActivity(new Intent(main, AppDetailActivity.class).putExtra("appid", "approval").putExtra("apptype", "1"));
		Activity detail = Start.settle();
		// The detail's button installs the app.
		detail.findViewById(R.id.ui_button).performClick();
		Start.settle();
		// the engine installed it: the workbench lists it as an ExMobi app
		assertTrue(ExmobiUtil.isAppExist(main, "approval"));
		assertEquals("Approvals", ExmobiUtil.getAppById(main, "approval").appName);
		assertNotNull(AppManager.getInstance().getApp("approval", "1"));
		// Closing the detail screen brings the workbench back to the front.
		detail.finish();
		Start.settle();

		// the update list now names the app's module package; the last cell opens module settings
		WorkSpackFragment ws = (WorkSpackFragment) main.getCurrentFragment();
		AdapterView<?> grid = (AdapterView<?>) ws.getView().findViewById(R.id.exmobi_module_grid);
		// The cell's view is built fresh by the adapter and passed in as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Activity set = Start.settle();
		assertTrue(Start.screen(set), set instanceof ExmobiModuleSetActivity);
		AdapterView<?> list = (AdapterView<?>) set.findViewById(R.id.ui_list);
		assertEquals(1, list.getCount()); // the module names are cut to six letters
		assertTrue(Start.screen(set), Start.screen(set).contains("Pendin..."));
		// Selects the one module, and the right title button then saves the choice.
		list.getAdapter().getView(0, null, list).performClick();
		set.findViewById(R.id.mobark_righttitle).performClick();
		Start.settle();

		// back on the workbench the module shows, and its count comes from the module's url
		main.selectTab("contact");
		main.selectTab("worktable");
		Start.settle();
		String cell = texts(grid.getAdapter().getView(0, null, grid));
		// The count 7 is the unread number fetched from the module's url.
		assertTrue(cell, cell.contains("Pending") && cell.contains("7"));

		// tapping the module checks the app with the server, then the engine runs it
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Start.settle();
		// The app counts as running only after the check with the server succeeds.
		assertEquals("approval", ExmobiUtil.getRunningExmobiAppId());
		ExmobiUtil.pushNotify(main, "approval", "m1", "new request");
		// The engine records each push, and the newest one carries this message.
		assertEquals("new request", ExMobiEngine.getPushes().get(ExMobiEngine.getPushes().size() - 1).message);

		// uninstalling removes it from the engine, and its modules leave the grid
		AppUtils.uninstallApp(main, AppManager.getInstance().getApp("approval", "1"), null, false);
		// find returns the TextView itself, so the click goes to it and not to a clickable parent.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		Start.settle();
		assertFalse(ExmobiUtil.isAppExist(main, "approval"));
		assertNull(ExmobiUtil.getRunningExmobiAppId());
		assertNull(AppManager.getInstance().getApp("approval", "1"));
		// With the app gone, no module is left to display.
		assertEquals(0, ExmobiUtil.getDisplayModule(main).size());
	}

	/** The engine refuses what it cannot do: a package without config.xml, an update or removal of no app. */
	@Test
	public void engineRefusesBadPackagesAndUnknownApps() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final List<String> answers = new ArrayList<String>();
		// Each callback is stored as text, so the order of the calls and their codes can be
		// compared as one string.
		ExmobiListener listener = new ExmobiListener() {
			@Override
			public void onSuccess(int what) {
				answers.add("ok " + what);
			}

			@Override
			public void onError(int what, int code) {
				answers.add("error " + what + " " + code);
			}
		};
		// exit first, so an engine set up by an earlier test does not count as already started.
		ExmobiUtil.exit(context);
		ExmobiUtil.init(context, "", "", false); // no engine address: not started
		assertFalse(ExmobiUtil.isInit());
		// This call comes before any engine is set up, so it should fail with the first answer,
		// error 1 -1.
		ExmobiUtil.setupApp(context, "x", "/nowhere.zip", listener);
		ExmobiUtil.init(context, "https://127.0.0.1:" + server.getPort(), "", false);
		assertTrue(ExmobiUtil.isInit());
		// The zip holds only index.html and no config.xml, so the engine should refuse it as a
		// package.
		File bad = File.createTempFile("bad", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html/>".getBytes("UTF-8"));
		}
		ExmobiUtil.setupApp(context, "x", bad.getPath(), listener);
		ExmobiUtil.upadateApp(context, "x", 0, bad.getPath(), listener);
		ExmobiUtil.removeApp(context, "x", listener);
		// The main looper is idled before the answers are compared.
		shadowOf(Looper.getMainLooper()).idle();
		// Setup, update and remove report as 1, 2 and 3. The bad package gives -2, and updating or
		// removing the absent app gives -3.
		assertEquals("[error 1 -1, error 1 -2, error 2 -3, error 3 -3]", answers.toString());
		assertFalse(ExmobiUtil.isAppExist(context, "x"));
		ExmobiUtil.openApp(context, "x", null);
		// Opening an app that is not installed shows this toast.
		assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
	}
}
