/*
 * Robolectric tests that sign in as alice against a fresh StandInServer and then drive the
 * workbench tab, the app store, module settings and app downloads through real views and adapters.
 * The installed helper fakes a downloaded app by writing only its config.xml, so what the
 * workbench shows depends on both that folder and the server's catalogue. The other helpers find
 * rows, cells and views by the text they show instead of by position, building list rows through
 * the adapter. After each action the tests call Start.settle and treat the activity it returns as
 * the one now in front. tearDown empties the banner list that sign-in fills, then stops the
 * server.
 */
package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.AppSearchActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.push.PushAppInstall;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workbench tab, the app store, module settings and app downloads, from sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class WorkSpackFragmentTest {
	/**
	 * Started anew in setUp for each test, so downloads and catalogues never cross between tests.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		// The banner list is reached through a static getter, so it is emptied here before the
		// next test signs in.
		GlobalSet.getLogoInfos().clear();
		server.stop();
	}

	private MainActivity signIn() throws Exception {
		return (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
	}

	private static WorkSpackFragment workbench(MainActivity main) throws Exception {
		// "worktable" is the tab key of the workbench; settling lets the fragment load before it
		// is returned.
		main.selectTab("worktable");
		Start.settle();
		return (WorkSpackFragment) main.getCurrentFragment();
	}

	/** An app as a download leaves it: its folder with config.xml. */
	private static void installed(String appid, String version, String name) throws IOException {
		// mkdirs comes first because FileWriter cannot create the folder; the config names
		// index.html, which is never written here, so only the workbench listing relies on it.
		File dir = new File(Utils.getAppDirectory(appid));
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "config.xml"))) {
			w.write("<config><appid>" + appid + "</appid><version>" + version + "</version><appname>" + name
					+ "</appname><apptype>4</apptype><indexhtml>index.html</indexhtml></config>");
		}
	}

	/** Taps the row or cell of the adapter view that shows the text. */
	private static void tap(AdapterView<?> list, String text) {
		// Each row is built fresh through the adapter with no recycled view, so rows off the
		// screen are found too; the position doubles as the item id.
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				list.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not in " + Start.screen((Activity) list.getContext()));
	}

	/** The texts of all rows of the list. */
	private static String listed(AdapterView<?> list) {
		// Rows are joined with '|' so that one assertion can look for texts across all rows.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return sb.toString();
	}

	/**
	 * A TextView gives its text, a ViewGroup the texts of its children each followed by a space,
	 * and any other view an empty string; a cell showing "Team Notes" and "1.2" gives "Team Notes
	 * 1.2 ".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	private static void tapText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not on " + Start.screen(a), v);
		v.performClick();
	}

	/**
	 * Depth first, returning the first TextView whose whole text equals the given one, unlike
	 * texts, where tap only needs containment.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AlertDialog latestDialog() {
		// The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// ---- the workbench

	@Test
	public void workbenchShowsInstalledAppsWithUpdateBadgeOpensAndUninstallsThem() throws Exception {
		MainActivity main = signIn();
		installed("notes", "1.0", "Team Notes");
		installed("retired", "1.0", "Old Report");
		WorkSpackFragment ws = workbench(main);
		String screen = Start.screen(main);
		assertTrue(screen, screen.contains("Team Notes"));
		// the server has notes 1.2: one update; it no longer lists "retired", which is removed
		assertEquals("1", ((TextView) ws.getView().findViewById(R.id.mobark_img_num)).getText().toString());
		assertFalse(screen, screen.contains("Old Report"));
		assertFalse(new File(Utils.getAppDirectory("retired")).exists()); // or it comes back on the next load

		tap((AdapterView<?>) ws.getView().findViewById(R.id.app_module_grid), "Team Notes");
		Start.settle();
		// not a forced update: the user may open the version he has
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity page = Start.settle();
		assertTrue(Start.screen(page), page instanceof AppHtmlPreviewActivity);
		// The app directory path already ends with a separator, so the config's indexhtml is
		// appended directly.
		assertEquals("file://" + Utils.getAppDirectory("notes") + "index.html", page.getIntent().getStringExtra("url"));

		// a long press released without a move shows the app's delete badge: the next tap uninstalls it
		page.finish();
		Start.settle();
		AdapterView<?> grid = (AdapterView<?>) ws.getView().findViewById(R.id.app_module_grid);
		// Reads the first laid-out cell, which the next line checks is Team Notes before touching
		// it.
		View cell = grid.getChildAt(0);
		assertTrue(texts(cell), texts(cell).contains("Team Notes"));
		// The touch is aimed at the middle of the cell, in the grid's coordinates.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for a second lets the long-press timeout pass while the finger is
		// down.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The up event comes at the same point 1000 ms later, so there is no move and the delete
		// badge stays shown.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		tap(grid, "Team Notes");
		// The tap on a badged cell asks for confirmation; pressing OK uninstalls the app.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		Start.settle();
		// Both the app registry and the app folder must be empty afterwards.
		assertNull(AppManager.getInstance().getApp("notes", "4"));
		assertFalse(new File(Utils.getAppDirectory("notes")).exists());
	}

	@Test
	public void bannerOpensWebLinksAndCheckedAppDetailsAndTellsRefusals() throws Exception {
		// the sign-in answer names the company's three banners; the main screen asks for their
		// pictures before any app-store command, and they come from the server
		MainActivity main = signIn();
		for (LogoInfo logo : GlobalSet.getLogoInfos()) {
			// Each banner picture is looked up in the image loader's memory cache under its full
			// URL, showing it was loaded during sign-in before the workbench opened.
			assertFalse(logo.getLogoImage(), MemoryCacheUtils.findCachedBitmapsForImageUri(
					Global.getInstance().getImageUrl(logo.getLogoImage()), ImageLoader.getInstance().getMemoryCache()).isEmpty());
		}
		WorkSpackFragment ws = workbench(main);
		assertEquals(View.VISIBLE, ws.getView().findViewById(R.id.rl_ws_broadcast).getVisibility());
		// The banner views sit in a private field, read through reflection.
		Field f = WorkSpackFragment.class.getDeclaredField("mIvThumbnails");
		f.setAccessible(true);
		List<?> pages = (List<?>) f.get(ws); // pages 1..3 are the three banners
		// the pictures come from the company server (a 1x1 image, not the 24x24 placeholder)
		assertEquals(1, ((BitmapDrawable) ((ImageView) pages.get(1)).getDrawable()).getBitmap().getWidth());

		((View) pages.get(1)).performClick();
		Activity top = Start.settle();
		// The first banner is a web link, shown in the HTML preview screen.
		assertTrue(Start.screen(top), top instanceof AppHtmlPreviewActivity);
		top.finish();
		Start.settle();

		((View) pages.get(2)).performClick();
		top = Start.settle();
		// The second banner opens the app's detail screen with the description the server gave.
		assertTrue(Start.screen(top), top instanceof AppDetailActivity);
		assertTrue(Start.screen(top), Start.screen(top).contains("Scans business cards into contacts."));
		top.finish();
		Start.settle();

		((View) pages.get(3)).performClick();
		top = Start.settle();
		// The third banner's app is refused: the main screen stays in front and a toast names the
		// app.
		assertTrue(Start.screen(top), top instanceof MainActivity);
		assertEquals("No such app: retired", ShadowToast.getTextOfLatestToast());
	}

	// ---- module settings

	@Test
	public void modulesComeOnlyWithExmobiAppsAndNoMoreThanTheMaximumAreChosen() throws Exception {
		MainActivity main = signIn();
		installed("notes", "1.2", "Team Notes");
		WorkSpackFragment ws = workbench(main);
		// the catalogue offers modules only on ExMobi apps (ExmobiModuleGridTest): the HTML5 app brings none
		assertEquals(View.GONE, ws.getView().findViewById(R.id.exmobi_module_layout).getVisibility());

		// no choice beyond the maximum
		com.welmerex.mobileark.ui.adapter.ModuleSetAdapter adapter = new com.welmerex.mobileark.ui.adapter.ModuleSetAdapter(main, 1);
		java.util.ArrayList<Module> offered = new java.util.ArrayList<Module>();
		for (String name : new String[] { "Inbox", "Tasks" }) {
			Module m = new Module();
			m.setAppid("mail");
			m.setAppType("1");
			m.setModulename(name);
			offered.add(m);
		}
		adapter.addModules(offered);
		adapter.getView(0, null, null).performClick();
		adapter.getView(1, null, null).performClick();
		// The refused second choice is told with a toast.
		assertEquals("At most 1 modules can be chosen", ShadowToast.getTextOfLatestToast());
		adapter.updateResult();
		// updateResult stores the choices, and exactly one module is saved for alice, company
		// demo, app mail and type 1.
		assertEquals(1, ExmobiDB.getInstance().queryModules("alice", "demo", "mail", "1").size());
	}

	// ---- the app store

	@Test
	public void storeListsAppsByCategoryAndKeywordAndShowsDetails() throws Exception {
		WorkSpackFragment ws = workbench(signIn());
		// This button opens the app store.
		ws.getView().findViewById(R.id.mobark_img_second).performClick();
		Activity store = Start.settle();
		assertTrue(store instanceof AppStoreActivity);
		String screen = Start.screen(store);
		// The store's row shows the name, two spaces, then the version.
		assertTrue(screen, screen.contains("Card Scanner  1.0"));
		assertTrue(screen, screen.contains("Team Notes") && screen.contains("Expense Claims"));

		// Choosing the Tools category leaves only apps of that category.
		tapText(store, "Tools");
		Start.settle();
		screen = Start.screen(store);
		assertTrue(screen, screen.contains("Card Scanner") && !screen.contains("Team Notes"));

		store.findViewById(R.id.mobark_righttitle).performClick();
		Activity search = Start.settle();
		assertTrue(search instanceof AppSearchActivity);
		TextView edit = (TextView) search.findViewById(R.id.ui_edit);
		edit.setText("claim");
		// onEditorAction(0) acts as the keyboard's action key with
		// EditorInfo.IME_ACTION_UNSPECIFIED, which starts the search.
		edit.onEditorAction(0);
		Start.settle();
		screen = Start.screen(search);
		assertTrue(screen, screen.contains("Expense Claims") && !screen.contains("Card Scanner"));

		search.finish();
		Start.settle();
		// Back in the store the category filter is still Tools, so All is chosen again before Team
		// Notes can be tapped.
		tapText(store, "All");
		Start.settle();
		tap((AdapterView<?>) store.findViewById(R.id.ui_list), "Team Notes");
		Activity detail = Start.settle();
		screen = Start.screen(detail);
		assertTrue(screen, detail instanceof AppDetailActivity && screen.contains("Shared notes for the team."));
		String evaluations = listed((AdapterView<?>) detail.findViewById(R.id.ui_list));
		assertTrue(evaluations, evaluations.contains("Handy for meetings.") && evaluations.contains("Pinning is great."));
		// The first evaluation row has exactly two direct children.
		assertEquals(2, ((android.view.ViewGroup) ((android.widget.ListView) detail.findViewById(R.id.ui_list)).getAdapter().getView(0, null, null)).getChildCount());
		assertTrue(screen, screen.contains("Install"));
	}

	// ---- download and install

	@Test
	public void installFromTheStoreDownloadsUnzipsAndShowsTheAppOnTheWorkbench() throws Exception {
		MainActivity main = signIn();
		workbench(main);
		// The detail screen is opened directly with appid and apptype extras, without going
		// through the store.
		Intent intent = new Intent(main, AppDetailActivity.class).putExtra("appid", "notes").putExtra("apptype", "4");
		main.startActivity(intent);
		Activity detail = Start.settle();
		detail.findViewById(R.id.ui_button).performClick();
		Start.settle();
		AppDataInfo app = AppManager.getInstance().getApp("notes", "4");
		assertNotNull(app);
		// The registered version is the server's 1.2, and the zip has been unzipped into the app
		// folder.
		assertEquals("1.2", app.version_);
		assertTrue(new File(Utils.getAppDirectory("notes") + "index.html").exists());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_install_success), ShadowToast.getTextOfLatestToast());
		detail.finish();
		// Finishing the detail screen returns to the workbench, which now lists the app.
		assertTrue(Start.screen(Start.settle()).contains("Team Notes"));
	}

	@Test
	public void androidAppIsDownloadedThenHandedToTheInstaller() throws Exception {
		MainActivity main = signIn();
		workbench(main);
		main.startActivity(new Intent(main, AppDetailActivity.class).putExtra("appid", "scanner").putExtra("apptype", "2"));
		Activity detail = Start.settle();
		detail.findViewById(R.id.ui_button).performClick();
		Intent install = null;
		// Polls up to 50 rounds of 100 ms, about 5 s; each round takes one started intent off the
		// queue, and intents whose action is not VIEW are skipped.
		for (int i = 0; i < 50 && install == null; i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install = next;
			}
		}
		assertNotNull(install);
		// The downloaded file is handed over with the Android package MIME type and must exist at
		// the intent's path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).exists());

		// the workbench entry written for an Android app keeps a name and description with & and <
		AppDataInfo named = new AppDataInfo();
		named.appid_ = "scanner";
		named.name_ = "R&D <Scanner>";
		named.description_ = "Scan & go";
		// The config is written and then read back, so & and < must survive the XML round trip
		// unchanged.
		com.welmerex.mobileark.biz.app.AppUtils.createDesktopUserAppconfigXml(named, main);
		AppDataInfo read = com.welmerex.mobileark.biz.app.AppUtils.getAppDataInfo(Utils.getAppDirectory("scanner") + "config.xml", main);
		assertEquals("R&D <Scanner>", read.name_);
		assertEquals("Scan & go", read.description_);
	}

	@Test
	public void aPushAskingForAnAppDownloadsIt() throws Exception {
		MainActivity main = signIn();
		workbench(main);
		PushAppInstall push = PushAppInstall.parse("{\"title\":\"Please install Expense Claims\",\"appid\":\"expense\",\"apptype\":\"4\",\"appversion\":\"2.0\"}");
		// The broadcast action is the package name followed by the appinstall suffix, carrying the
		// parsed push under "data".
		main.sendBroadcast(new Intent(main.getPackageName() + ".com.fh.mobileark.appinstall").putExtra("data", push));
		Start.settle();
		AppDataInfo app = AppManager.getInstance().getApp("expense", "4");
		assertNotNull(app);
		assertEquals("2.0", app.version_);
	}

	@Test
	public void forcedUpdateDownloadsWithoutAskingAndAFailedDownloadIsTold() throws Exception {
		MainActivity main = signIn();
		installed("expense", "1.0", "Expense Claims");
		WorkSpackFragment ws = workbench(main);
		// 1.0 is below the server's minimum 2.0: the update is forced, no dialog
		tap((AdapterView<?>) ws.getView().findViewById(R.id.app_module_grid), "Expense Claims");
		Start.settle();
		// Tapping the app downloaded the server's 2.0 straight away, with no dialog in between.
		assertEquals("2.0", AppManager.getInstance().getApp("expense", "4").version_);

		AppDataInfo gone = new AppDataInfo();
		gone.appid_ = "gone";
		gone.name_ = "Gone";
		gone.apptype = "4";
		// The server has no file at this path, so the download fails.
		gone.downloadurl = "https://127.0.0.1:" + server.getPort() + "/appstore/files/gone.zip";
		AppBiz.doDownloadApp(main, gone, true, false, true, true);
		Start.settle();
		// The failure toast is the app's name followed by the failure text, and the app is never
		// registered.
		assertEquals("Gone" + RuntimeEnvironment.getApplication().getString(R.string.app_download_fail2),
				ShadowToast.getTextOfLatestToast());
		assertNull(AppManager.getInstance().getApp("gone", "4"));
	}
}
