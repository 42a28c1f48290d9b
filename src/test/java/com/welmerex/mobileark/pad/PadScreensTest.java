/*
 * Robolectric tests of the pad layout, each signing in as alice, or as bob for phone binding,
 * against a fresh local StandInServer and walking one area: workbench and contacts, message tiles,
 * chats and search, notices and to-dos, channels, phone binding. setUp and tearDown reset the
 * process-wide state that earlier tests leave behind, such as the activity stack, the network
 * flag, the logo list and the IM SDK, and some tests also clear static singletons by reflection
 * before signing in. Private fields and methods are reached through get and reflection. Screens
 * built outside the app's own flow are created from the intents the app started, and their results
 * are handed back with receiveResult.
 */
package com.welmerex.mobileark.pad;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.activity.app.AppMainPadActivity;
import com.welmerex.mobileark.pad.fragment.AppIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.app.AppPadFragment;
import com.welmerex.mobileark.pad.fragment.contact.ContactPadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessageChatInfoPersonPadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessageChatInfoGroupPadFragment;
import com.welmerex.mobileark.pad.fragment.message.NoticeDetailFragment;
import com.welmerex.mobileark.pad.fragment.message.NoticeFragment;
import com.welmerex.mobileark.pad.fragment.message.SysMsgDetailPadFragment;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.standin.MaNoticeApi;
import com.welmerex.util.ActivityUtil;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;
import com.welmerex.mobileark.pad.fragment.message.PadNoNetTipFragment;
import com.welmerex.mobileark.pad.fragment.message.PcOnlineFragment;
import com.welmerex.mobileark.pad.fragment.message.RemindUndoPadFragment;
import com.welmerex.mobileark.pad.fragment.message.SysMsgPadFragment;
import com.welmerex.mobileark.pad.adapter.message.MessageAdapter;
import com.welmerex.mobileark.pad.activity.message.album.PhotoPadActivity;
import com.welmerex.mobileark.pad.activity.message.album.PhotoPreviewPadActivity;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.im.ImScreens;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.util.IMUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pad's tabs and their right panes, from the pad start and sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class PadScreensTest {
	/**
	 * Replaced inside workbenchShowsASingleBanner by a server started from an edited seed, so
	 * tearDown stops whichever server is current.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		ImScreens.reset();
		// Activities an earlier test left on the stack would otherwise be taken for this launch's
		// screens.
		ActivityManager.getScreenManager().popAllActivity();
		// messageTilesOpenTheirPanes sets the flag to true, so it is cleared both before and after
		// each test.
		YuntxConstant.isnetbroken = false;
	}

	@After
	public void tearDown() {
		// The logo list is static; without clearing it, the banner test's single logo, or another
		// test's logos, would carry into the next test.
		GlobalSet.getLogoInfos().clear();
		YuntxConstant.isnetbroken = false;
		// the IM long poll ends before the server, posting nothing into the next test
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		server.stop();
	}

	/**
	 * The same order as on the device: launcher, guide, login settings link, server entry, then
	 * sign-in. On a pad this must end on MainPadActivity.
	 */
	private MainPadActivity signIn() throws Exception {
		Activity login = Start.passGuide(Start.launch(Start.PAD));
		login.findViewById(R.id.ui_login_setting).performClick();
		login = Start.enterServer(Start.settle(), "127.0.0.1", server.getPort(), "demo");
		return (MainPadActivity) Start.signIn(login, "alice", "alice123");
	}

	/**
	 * The field is looked up on the given type, not on target's class, so a field declared in a
	 * superclass can be read; target is null for a static field such as Start.STACK.
	 */
	static Object get(Object target, Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Past the "im" licence check of InitUtil (initIm): the IM SDK starts. */
	private static void startIm() {
		// MessageManger keeps the context of the process it was first loaded in.
		try {
			Field f = MessageManger.class.getDeclaredField("context");
			f.setAccessible(true);
			f.set(null, Global.getInstance().getContext());
		} catch (Exception e) {
			// Turns the checked reflection failure into an unchecked one, so startIm needs no
			// throws clause.
			throw new IllegalStateException(e);
		}
		// Starts the SDK directly, because the sign-in stops at the "im" licence check.
		ImCoreHelperManger.getInstance().initImsdk();
	}

	/** An app as a download leaves it: its folder with config.xml. */
	private static void installed(String appid, String version, String name) throws IOException {
		File dir = new File(Utils.getAppDirectory(appid));
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "config.xml"))) {
			// apptype 4 and index.html match the AppDetailActivity intent and the preview URL
			// asserted in the tests.
			w.write("<config><appid>" + appid + "</appid><version>" + version + "</version><appname>" + name
					+ "</appname><apptype>4</apptype><indexhtml>index.html</indexhtml></config>");
		}
	}

	/**
	 * A TextView (an EditText included) gives its own text without descending; a group joins its
	 * children's texts, each followed by a space, and any other view gives an empty string.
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

	/**
	 * Unlike a first-match search, the walk continues after a hit in a sibling, so every matching
	 * TextView in the tree is clicked.
	 */
	private static void clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/** Taps the cell of the adapter view that shows the text. */
	private static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// A fresh cell from the adapter is used instead of an on-screen child, so cells
			// scrolled out of view can still be found; position doubles as the item id.
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				list.performItemClick(v, i, i);
				return;
			}
		}
		// The failure message dumps the screen of the list's context, which must be an Activity
		// for this cast.
		throw new AssertionError(text + " not in " + Start.screen((Activity) list.getContext()));
	}

	// ---- the workbench and the contacts index

	@Test
	public void workbenchOpensAppsAndStoreContactsIndexShowsTree() throws Exception {
		MainPadActivity main = signIn();
		// Written after sign-in but before the worktable tab opens, so the grid reads it as an
		// installed app.
		installed("notes", "1.0", "Team Notes");

		main.selectTab("contact");
		Start.settle();
		ContactIndexPadFragment contacts = (ContactIndexPadFragment) main.getCurrentFragment();
		ContactPadFragment left = contacts.getContactFragment();
		assertTrue(left.isVisible());
		// The contact tree's root company comes from the server's seed.
		assertTrue(Start.screen(main), Start.screen(main).contains("Demo Company"));

		main.selectTab("worktable");
		Start.settle();
		assertTrue(main.getCurrentFragment() instanceof AppIndexPadFragment);
		AppPadFragment apps = (AppPadFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_left_layout);
		assertTrue(Start.screen(main), Start.screen(main).contains("Team Notes"));
		AdapterView<?> grid = (AdapterView<?>) apps.getView().findViewById(R.id.app_module_grid);

		// Tapping an installed app with server details present raises a dialog before it opens.
		tap(grid, "Team Notes");
		Start.settle();
		// not a forced update: the user may open the version he has
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity page = Start.settle();
		assertTrue(Start.screen(page), page instanceof AppHtmlPreviewActivity);
		// The page opened is the local index.html from the folder written by installed.
		assertEquals("file://" + Utils.getAppDirectory("notes") + "index.html", page.getIntent().getStringExtra("url"));
		// Finishing and settling returns to MainPadActivity before the store cell is tapped.
		page.finish();
		Start.settle();

		// the trailing cell opens the store; the workbench survives its own pause
		grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
		Activity store = Start.settle();
		assertTrue(Start.screen(store), store instanceof AppMainPadActivity);
		store.finish();
		// Settle returns the front activity, which must be the same main screen once the store has
		// finished.
		assertTrue(Start.settle() == main);
		assertTrue(apps.isAdded());
	}

	@Test
	public void workbenchShowsASingleBanner() throws Exception {
		// a company with one banner: the banner's end copies all show that one
		com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(
				java.nio.file.Paths.get("stubs/standin/seed.json"))).getAsJsonObject();
		com.google.gson.JsonArray logos = seed.getAsJsonArray("logos");
		// Keeps only the first logo; with three entries, index 1 is removed twice and one is left.
		while (logos.size() > 1) {
			logos.remove(1);
		}
		java.nio.file.Path path = java.nio.file.Files.createTempFile("seed", ".json");
		java.nio.file.Files.writeString(path, seed.toString());
		// The server from setUp is replaced by one started on the edited seed; tearDown stops the
		// new one.
		server.stop();
		server = StandInServer.start(0, path);
		MainPadActivity main = signIn();
		main.selectTab("worktable");
		Start.settle();
		AppPadFragment apps = (AppPadFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_left_layout);
		// The banner area shows even with a single logo.
		assertEquals(View.VISIBLE, apps.getView().findViewById(R.id.rl_ws_broadcast).getVisibility());
	}

	// ---- the message list's header tiles open their panes on the right

	@Test
	public void messageTilesOpenTheirPanes() throws Exception {
		MainPadActivity main = signIn();
		MessagePadFragment list = ((MessageIndexPadFragment) main.getCurrentFragment()).getMessagePad();
		View v = list.getView();
		String screen = Start.screen(main);
		assertTrue(screen, screen.contains(Utils.getString(R.string.imfragment_systemmessage_title)));
		// no reminders yet: no to-do tile
		assertEquals(View.GONE, v.findViewById(R.id.mobark_item_im_dbtx).getVisibility());
		// no mrs licence: no channel tile
		assertEquals(View.GONE, v.findViewById(R.id.mobark_item_im_tzgg).getVisibility());

		v.findViewById(R.id.mobark_item_im_xtxx).performClick();
		Start.settle();
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof SysMsgPadFragment);

		Thread.sleep(250);
		v.findViewById(R.id.mobark_item_im_dbtx).performClick();
		Start.settle();
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof RemindUndoPadFragment);

		v.findViewById(R.id.mobark_item_im_pcmdr).performClick();
		Start.settle();
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof PcOnlineFragment);
		// phone notifications, muted while the PC is online, are turned back on from its menu
		TextView change = (TextView) list.getRightFragment().getView().findViewById(R.id.pconline_activity_text3);
		String resume = Utils.getString(R.string.im_message_pconline_resumeiponenotice);
		// While the PC is online, the menu entry offers to resume phone notifications.
		assertEquals(resume, change.getText().toString());
		change.performClick();
		// Clicks the popup item with the same text as the label to switch notifications back on.
		clickText(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), resume);
		assertEquals(Utils.getString(R.string.im_message_pconline_stopiponenotice), change.getText().toString());
		// Reading with a default of true means a missing key fails the check as well; the stored
		// value must be false.
		assertTrue(!com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper.getInstance(com.welmerex.mobileark.model.Global.getInstance().getContext())
				.getBoolean(com.welmerex.util.IMUtil.PCONLINE_ECISNOTDISTURB, true));

		// the network note opens its help only while the network is down
		v.findViewById(R.id.msgnote_layout).performClick();
		Start.settle();
		assertTrue(list.getRightFragment() instanceof PcOnlineFragment);
		YuntxConstant.isnetbroken = true;
		v.findViewById(R.id.msgnote_layout).performClick();
		Start.settle();
		Fragment tip = list.getRightFragment();
		assertTrue(String.valueOf(tip), tip instanceof PadNoNetTipFragment);
		// back closes the tip and shows the pane below it
		assertTrue(main.getCurrentFragment() instanceof MessageIndexPadFragment);
		// Returns true because the back press was taken by closing the tip instead of leaving the
		// screen.
		assertTrue(((MessageIndexPadFragment) main.getCurrentFragment()).onCustomBackPressed());
		Start.settle();
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof PcOnlineFragment);
	}

	// ---- a session of the message list opens its chat on the right; chat info

	@Test
	public void sessionOpensChatThatSendsAndShowsInfo() throws Exception {
		MainPadActivity main = signIn();
		// Started after sign-in, because the sign-in itself does not pass the "im" licence check.
		startIm();
		MessagePadFragment list = ((MessageIndexPadFragment) main.getCurrentFragment()).getMessagePad();
		String bob = ImScreens.bob();
		// A message from bob in bob's own one-to-one session.
		ImScreens.receive(bob, bob, "hello alice");
		Method refresh = MessagePadFragment.class.getDeclaredMethod("refreshImData");
		refresh.setAccessible(true);
		// The private refresh is invoked directly so the session list reloads from the IM database
		// at once.
		refresh.invoke(list);
		Start.settle();
		String screen = Start.screen(main);
		assertTrue(screen, screen.contains("Bob Li") && screen.contains("hello alice"));

		android.widget.ListView rows = (android.widget.ListView) list.getView().findViewById(R.id.immessagelist_listview);
		// The second child of the list is bob's session row, the one the previous assertion shows.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Start.settle();
		MessageChatPadFragment chat = (MessageChatPadFragment) list.getRightFragment();
		// Opening the chat clears the session's unread count in the IM database.
		assertEquals(0, YuntxMsgManger.getInstance(main).getSessionNoticeById(bob).getUnreadcount());
		MessageAdapter msgs = (MessageAdapter) get(chat, MessageChatPadFragment.class, "mChatMsgViewAdapter");
		assertEquals("hello alice", ((YuntxBaseMsg) msgs.getItem(msgs.getCount() - 1)).getText());

		MsgRelativeLayout bar = (MsgRelativeLayout) chat.getView().findViewById(R.id.rl_message_chat_bottom);
		bar.setMsgContent("hello bob");
		((View) get(bar, MsgRelativeLayout.class, "mBtnSend")).performClick();
		Start.settle();
		YuntxBaseMsg last = (YuntxBaseMsg) msgs.getItem(msgs.getCount() - 1);
		assertEquals("hello bob", last.getText());
		// Sent messages carry the signed-in user's IM login name as sender.
		assertEquals(IMUtil.getMineLoginName(), last.getFrom());

		// a picture checked in the pad's album and sent from its preview goes out as an image
		com.welmerex.photoselecter.PhotoSelecterTest.Pictures.rows = new String[][] {
				{ "1", com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest.picture("a.png"), "Camera", "100", "1" } };
		// The album reads the device's pictures from this provider under MediaStore's authority.
		org.robolectric.Robolectric.buildContentProvider(com.welmerex.photoselecter.PhotoSelecterTest.Pictures.class).create(android.provider.MediaStore.AUTHORITY);
		more(bar, R.string.w_more_album);
		Activity album = org.robolectric.Robolectric.buildActivity(PhotoPadActivity.class,
				shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
		android.widget.GridView photos = (android.widget.GridView) album.findViewById(R.id.gv_photo);
		// Clicks the check box of a freshly built first cell, which marks that picture as chosen.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.cb_item).performClick();
		assertEquals("Send(1/9)", ((TextView) album.findViewById(R.id.tv_photo_send)).getText().toString());
		album.findViewById(R.id.tv_photo_preview).performClick();
		android.content.Intent asked = shadowOf(main.getApplication()).getNextStartedActivity();
		Activity preview = org.robolectric.Robolectric.buildActivity(PhotoPreviewPadActivity.class, asked).setup().get();
		preview.findViewById(R.id.tv_preview_send).performClick();
		// Delivers the preview's result to the album by hand; the send from the preview makes the
		// album finish.
		shadowOf(album).receiveResult(asked, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertTrue(album.isFinishing());
		final MessageAdapter sent = msgs;
		// Sending completes off the main thread; the wait ends once the last message reaches the
		// body type and state the sent picture is expected to end with.
		ImScreens.await("the album picture sent", () -> ((YuntxBaseMsg) sent.getItem(sent.getCount() - 1)).getMessagebodytype() == 2
				&& ((YuntxBaseMsg) sent.getItem(sent.getCount() - 1)).getMessagestate() == 0);

		// the hand lock: the screen going off (pausing the app) and on shows the lock screen; while the
		// chat's camera is in front it does not, nor when the camera comes back; the next time it does
		SharedPreferencesHelper.getInstance(main).putBoolean("isOpenHandLock", true);
		// Starting the service is what lets screen-off and screen-on checks take place.
		ServiceController<LockService> lock = org.robolectric.Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		screenOffAndOn(main, false);
		assertEquals(WatchDogMySelfActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		org.robolectric.Robolectric.setupContentProvider(com.welmerex.mobileark.ui.activity.more.UserPageTest.MediaScanner.class, android.provider.MediaStore.AUTHORITY);
		more(bar, R.string.w_more_camera);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
		// The camera paused the app before the screen went off, so no lock screen is started.
		screenOffAndOn(main, true);
		assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());
		// After the camera case, the next ordinary screen-off locks again.
		screenOffAndOn(main, false);
		assertEquals(WatchDogMySelfActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Destroying the service keeps its checks from running into the rest of the test.
		lock.destroy();

		// the info button pushes the person's chat info over the chat; back returns to the chat
		chat.getView().findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof MessageChatInfoPersonPadFragment);
		// Back pops the info pane and returns the same chat fragment, not a new one.
		assertTrue(((MessageIndexPadFragment) main.getCurrentFragment()).onCustomBackPressed());
		Start.settle();
		assertTrue(list.getRightFragment() == chat);

		// the search box: without the "im" licence its group, chat and notice results are dropped,
		// so a search tells of no result; the delete button brings the sessions back
		((android.widget.EditText) list.getView().findViewById(R.id.search_input_pad)).setText("hello");
		Start.settle();
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_search_result_lay).getVisibility());
		assertEquals("hello", ((TextView) list.getView().findViewById(R.id.no_search_result_text_center)).getText().toString());
		assertEquals(View.GONE, rows.getVisibility());
		// The delete button clears the query and shows the session rows again.
		list.getView().findViewById(R.id.search_dele).performClick();
		Start.settle();
		assertEquals(View.VISIBLE, rows.getVisibility());

		// past that check (which nothing grants) the results are listed as the search handler lists
		// them: a chat with two hits lists both, each opening the chat at its own message
		storeGroup(main, bob);
		((android.widget.EditText) list.getView().findViewById(R.id.search_input_pad)).setText("hello");
		Start.settle();
		// Builds the search results into the fragment's private lists, which are copied into the
		// adapter below in the order the search handler would set them.
		list.getSearch();
		com.welmerex.mobileark.ui.adapter.SearchAllAdapter all = (com.welmerex.mobileark.ui.adapter.SearchAllAdapter) get(list,
				MessagePadFragment.class, "searchALLAdapter");
		all.setSearchData("hello");
		all.setContactGroupData((java.util.ArrayList) get(list, MessagePadFragment.class, "searchImGroupDetail"));
		all.setChatObject((java.util.ArrayList) get(list, MessagePadFragment.class, "chatObject"));
		all.setNotice((java.util.List) get(list, MessagePadFragment.class, "searchNoticeList"), false);
		android.widget.ListView results = (android.widget.ListView) list.getView().findViewById(R.id.search_list_pad);
		// The results are set on the list by hand, since the licence check keeps the fragment from
		// doing it.
		results.setAdapter(all);
		assertTrue(listed(results), listed(results).contains("Project") && listed(results).contains(bob));
		tap(results, bob);
		// Tapping bob's chat result expands it into its two matching messages, "hello alice" and
		// "hello bob".
		assertEquals(2, results.getCount());
		tap(results, "hello bob");
		Start.settle();
		MessageChatPadFragment found = (MessageChatPadFragment) list.getRightFragment();
		msgs = (MessageAdapter) get(found, MessageChatPadFragment.class, "mChatMsgViewAdapter");
		assertEquals("hello bob", ((YuntxBaseMsg) msgs.getItem(0)).getText());
		// Opened at that hit, the chat starts at "hello bob", so the adapter holds it and the
		// picture sent after it.
		assertEquals(2, msgs.getCount()); // it and the picture after it

		// back to the results: the group chat opens with its info pane; a member tapped there is
		// mentioned in the chat
		list.getView().findViewById(R.id.search_back_pad_chat_more).performClick();
		Start.settle();
		// The search back button restores the result list, so the group can be tapped in it.
		tap(results, "Project");
		Start.settle();
		MessageChatPadFragment group = (MessageChatPadFragment) list.getRightFragment();
		assertTrue(group != found);
		group.getView().findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		Fragment info = list.getRightFragment();
		assertTrue(String.valueOf(info), info instanceof MessageChatInfoGroupPadFragment);
		String shown = texts(info.getView());
		assertTrue(shown, shown.contains("Alice Wang") && shown.contains("Bob Li"));
		// The members sit in an FHGridView inside the info pane, found by its type.
		tap((AdapterView<?>) find(info.getView(), com.welmerex.mobileark.ui.widget.FHGridView.class), "Bob Li");
		Start.settle();
		assertTrue(list.getRightFragment() == group);
		bar = (MsgRelativeLayout) group.getView().findViewById(R.id.rl_message_chat_bottom);
		// Tapping a member returns to the chat and puts a mention into the input: the name
		// followed by U+2005.
		assertEquals("Bob Li\u2005", bar.getMsgContent().toString());
		// clearing the history there empties the group chat and closes it
		group.getView().findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		clickText(list.getRightFragment().getView(), Utils.getString(R.string.w_chatinfo_clear));
		Start.settle();
		// Clearing the history empties g100 in the database, and the group chat leaves the right
		// pane.
		assertEquals(0, YuntxMsgManger.getInstance(main).getGroupMessageList("g100", 0, 20).size());
		assertTrue(!group.isAdded());
	}

	/** Taps the chat bar's "more" item with the label. */
	private static void more(MsgRelativeLayout bar, int label) throws Exception {
		((View) get(bar, MsgRelativeLayout.class, "mBtnMore")).performClick();
		// The item is found by its label text among the grid's fresh cells.
		tap((AdapterView<?>) get(bar, MsgRelativeLayout.class, "mMoreGrid"), Utils.getString(label));
	}

	/**
	 * The screen goes off and on over the app, which a device pauses as the screen goes off, or
	 * which the camera app paused before; then the app is resumed and the lock service ticks.
	 */
	@SuppressWarnings("unchecked")
	private static void screenOffAndOn(Activity main, boolean camera) throws Exception {
		// Start keeps a private stack of activity controllers; the last one is the activity in
		// front.
		java.util.List<ActivityController<?>> stack = (java.util.List<ActivityController<?>>) get(null, Start.class, "STACK");
		ActivityController<?> top = stack.get(stack.size() - 1);
		android.os.PowerManager power = (android.os.PowerManager) main.getSystemService(android.content.Context.POWER_SERVICE);
		// With the camera, the pause comes before the screen goes off, as when another app covered
		// this one.
		if (camera) {
			top.pause();
		}
		shadowOf(power).setIsScreenOn(false);
		// Without the camera, the pause follows the screen turning off, as a device does.
		if (!camera) {
			top.pause();
		}
		main.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(power).setIsScreenOn(true);
		main.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		top.resume();
		// Resuming and then advancing the looper by 1 s lets the lock service's scheduled check
		// run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The group "Project" (g100: alice owns it, bob is in it) as the SDK's group sync stores it; bob writes in it. */
	private static void storeGroup(MainPadActivity main, String bob) throws Exception {
		String me = IMUtil.getMineLoginName();
		com.yuntongxun.ecsdk.im.ECGroup group = new com.yuntongxun.ecsdk.im.ECGroup();
		group.setGroupId("g100");
		group.setName("Project");
		// Alice owns the group, and the count of 2 matches the two members stored below.
		group.setOwner(me);
		group.setCount(2);
		group.setPermission(com.yuntongxun.ecsdk.im.ECGroup.Permission.AUTO_JOIN);
		group.setScope(com.yuntongxun.ecsdk.im.ECGroup.Scope.NORMAL);
		group.setIsNotice(true);
		com.welmerex.im.imgroup.YuntxGroupChange.saveOrChangeGroupdb(main, group, 0, null);
		com.welmerex.im.imgroup.YuntxGroupChange.saveOrChangeGroupPersiondb(main, me, "g100", 0, null);
		com.welmerex.im.imgroup.YuntxGroupChange.saveOrChangeGroupPersiondb(main, bob, "g100", 0, null);
		// The received message makes g100 a chat session that the search can find.
		ImScreens.receive(bob, "g100", "hello group");
	}

	/**
	 * Depth-first search for the first view of the given type, the root included; returns null
	 * when none is found.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- notices by the push route, system messages and their details, to-dos

	private static int rows(android.widget.ListView list) {
		// Adapter count minus headers and footers; for example, an adapter count of 17 with one
		// header and one footer gives 15 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void tapRow(android.widget.ListView list, int position) throws Exception {
		// The cell is built fresh from the adapter, so a row can be tapped without being laid out;
		// settling lets the pane it opens appear.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Start.settle();
	}

	/** Waits for the download and unzip of a message page (their own thread). */
	private static String waitForPage(android.webkit.WebView web) throws Exception {
		// Up to 100 rounds of 100 ms, about 10 s, waiting for the WebView to record a load.
		for (int i = 0; i < 100; i++) {
			String now = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
			if (now != null) {
				return now;
			}
			Thread.sleep(100);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no page loaded");
	}

	private boolean isRead(String id) throws Exception {
		// Reads the server's private seed to check alice's read flag on the server side, not in
		// the app.
		return MaNoticeApi.isRead(get(server, StandInServer.class, "seed"), id, "alice");
	}

	@Test
	public void noticesSystemMessagesAndTodosInTheRightPane() throws Exception {
		// Both databases are held in static instance fields; they are cleared so this test does
		// not use instances an earlier test built.
		for (Class<?> type : new Class<?>[] { com.welmerex.im.notify.db.NotifyDb.class, RemindDb.class }) {
			Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		MainPadActivity main = signIn();
		MessagePadFragment list = ((MessageIndexPadFragment) main.getCurrentFragment()).getMessagePad();

		// a notice push: the notices sync from the server
		ActivityUtil.startPageById(main, "mobileark_pushnoticelist", null);
		Start.settle();
		NoticeFragment notices = (NoticeFragment) list.getRightFragment();
		XListView rows = (XListView) notices.getView().findViewById(R.id.lv_mobark_activity_notice_content);
		assertEquals(15, rows(rows));
		// The first data row sits after the headers; it is notice n17, which must be marked read
		// on the server.
		tapRow(rows, rows.getHeaderViewsCount());
		assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof NoticeDetailFragment);
		assertTrue(Start.screen(main), Start.screen(main).contains("Holiday schedule"));
		assertTrue(isRead("n17"));

		// system messages, synced at sign-in, newest first: each row opens its own detail over the list
		list.getView().findViewById(R.id.mobark_item_im_xtxx).performClick();
		Start.settle();
		XListView msgs = (XListView) list.getRightFragment().getView().findViewById(R.id.im_sysmsg_list);
		assertEquals(2, rows(msgs));
		for (int i = 0; i < 2; i++) {
			// Newest first: row 0 is the restart notice and row 1 the version notice.
			tapRow(msgs, msgs.getHeaderViewsCount() + i);
			assertTrue(String.valueOf(list.getRightFragment()), list.getRightFragment() instanceof SysMsgDetailPadFragment);
			String page = waitForPage((android.webkit.WebView) list.getRightFragment().getView().findViewById(R.id.webviewbody));
			assertTrue(page, java.nio.file.Files.readString(java.nio.file.Paths.get(page.substring(7))).contains(i == 0 ? "restarts at 22:00" : "Version 1.1"));
			// Back closes the detail over the list, so the next row can be tapped.
			assertTrue(((MessageIndexPadFragment) main.getCurrentFragment()).onCustomBackPressed());
			Start.settle();
		}

		// to-dos: a pull syncs them; a tap marks that one read, here and on the server
		ActivityUtil.startPageById(main, "mobileark_pusheventlist", null);
		Start.settle();
		// The second settle after a short pause picks up the pane the pushed page opens.
		Thread.sleep(250);
		Start.settle();
		RemindUndoPadFragment todos = (RemindUndoPadFragment) list.getRightFragment();
		XListView todo = (XListView) todos.getView().findViewById(R.id.im_remind_list);
		((XListView.IXListViewListener) get(todo, XListView.class, "mListener")).onRefresh();
		Start.settle();
		assertEquals(4, rows(todo));
		RemindEventInfo first = (RemindEventInfo) todo.getAdapter().getItem(todo.getHeaderViewsCount());
		tapRow(todo, todo.getHeaderViewsCount());
		assertTrue(isRead(first.eventid));
		int read = 0;
		// Exactly one stored to-do must have eventtype "1" after the single tap.
		for (RemindEventInfo e : RemindDb.getInstance().queryAllRemind()) {
			read += "1".equals(e.eventtype) ? 1 : 0;
		}
		assertEquals(1, read);
	}

	// ---- channels, from past the "mrs" check of the channel tile

	private static String listed(android.widget.ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is rendered fresh and their texts are joined with '|', giving the whole
			// list in one string for assertions and messages.
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return sb.toString();
	}

	private static void tapListed(android.widget.ListView list, String text) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				// Settling after the click lets the pane the row opens appear before the caller
				// reads it.
				Start.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + listed(list));
	}

	@Test
	public void channelsSearchFollowAndOpenContent() throws Exception {
		Field cdb = com.welmerex.im.channel.db.ChannelDB.class.getDeclaredField("cdb");
		cdb.setAccessible(true);
		// The channel database is held in a static field; it is cleared before sign-in so this
		// test starts without earlier channels.
		cdb.set(null, null);
		MainPadActivity main = signIn();
		MessagePadFragment list = ((MessageIndexPadFragment) main.getCurrentFragment()).getMessagePad();
		// what the channel tile opens past its licence check
		list.addToRightFrame2(new com.welmerex.mobileark.pad.fragment.message.ChannelPadFragment(), true);
		Start.settle();
		Fragment channels = list.getRightFragment();
		assertTrue(String.valueOf(channels), channels instanceof com.welmerex.mobileark.pad.fragment.message.ChannelPadFragment);

		// the server search finds a channel not followed; its detail follows it and opens its content
		channels.getView().findViewById(R.id.mobark_img_second).performClick();
		Start.settle();
		Fragment search = list.getRightFragment();
		assertTrue(String.valueOf(search), search instanceof com.welmerex.mobileark.pad.fragment.message.ChannelSearchPadFragment);
		tapListed((android.widget.ListView) search.getView().findViewById(R.id.appresult_listview), "IT Desk");
		Fragment detail = list.getRightFragment();
		assertTrue(String.valueOf(detail), detail instanceof com.welmerex.mobileark.pad.fragment.message.ChannelDetailPadFragment);
		TextView attend = (TextView) detail.getView().findViewById(R.id.channel_attend_btn);
		assertEquals("Follow", attend.getText().toString());
		// Following opens the channel's content and stores the channel locally, as the database
		// check below confirms.
		attend.performClick();
		Start.settle();
		Fragment content = list.getRightFragment();
		assertTrue(String.valueOf(content), content instanceof com.welmerex.mobileark.pad.fragment.message.ContentPadFragment);
		assertTrue(listed((android.widget.ListView) content.getView().findViewById(R.id.emp_channel_list)).contains("Password tips"));
		assertTrue(com.welmerex.im.channel.db.ChannelDB.getInstance().queryChannelInfo("it") != null);

		// the article opens over the content; a comment written under it in the input dialog counts;
		// the comment list shows it, and a reply to it goes under it
		openArticle((android.widget.ListView) content.getView().findViewById(R.id.emp_channel_list), "Password tips");
		Fragment article = list.getRightFragment();
		assertTrue(String.valueOf(article), article instanceof com.welmerex.mobileark.pad.fragment.message.WebViewPadFragment);
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) article.getView().findViewById(R.id.mobark_content_wb_pad))
				.getLastLoadedUrl().contains("id=c9&language="));
		write(main, article.getView().findViewById(R.id.tv_comment_write), "Strong passwords!");
		// The count next to the comment button rises to 1 once the comment is handed back.
		assertEquals("1", ((TextView) article.getView().findViewById(R.id.tv_comment_right)).getText().toString());
		article.getView().findViewById(R.id.ll_comment_right).performClick();
		Start.settle();
		Fragment comments = list.getRightFragment();
		assertTrue(String.valueOf(comments), comments instanceof com.welmerex.mobileark.pad.fragment.message.ChannelCommentPadFragment);
		android.widget.ListView lines = (android.widget.ListView) comments.getView().findViewById(R.id.lv_comment);
		assertTrue(listed(lines), listed(lines).contains("Strong passwords!"));
		// Writing from the first comment row makes a reply to that comment.
		write(main, lines.getAdapter().getView(lines.getHeaderViewsCount(), null, lines), "And change them");
		String shown = listed(lines);
		assertTrue(shown, shown.contains("Alice Wang replied to Alice Wang: And change them"));
		// The reply is shown under its comment, not as a new row, so the list still has one row.
		assertEquals(1, rows(lines));
	}

	/** Clicks the article part of the content row that shows the text. */
	private static void openArticle(android.widget.ListView list, String text) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The article opens from the row's inner layout, not from an item click on the
				// row.
				row.findViewById(R.id.relative_layout).performClick();
				Start.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + listed(list));
	}

	/** Taps a view that opens the comment input dialog, writes the text there and hands its result back. */
	private static void write(MainPadActivity main, View opener, String text) throws Exception {
		opener.performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// The intent is peeked and not consumed, so settle can still bring up the input activity;
		// it is kept to hand the result back.
		android.content.Intent asked = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity input = Start.settle();
		assertTrue(String.valueOf(input), input instanceof com.welmerex.mobileark.pad.activity.message.ChannelCommentInputPadActivity);
		// The dialog's layout is read by position: child 0 is the text field, child 1 the button
		// that submits it.
		ViewGroup form = (ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
		android.content.Intent result = org.robolectric.Shadows.shadowOf(input).getResultIntent();
		Start.settle();
		// Handing the input's result to main by hand is what delivers the written text to the
		// opener.
		org.robolectric.Shadows.shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
		Start.settle();
	}

	// ---- an account without a phone binds one on the pad screen, then the pad main screen

	@Test
	public void padBindsPhoneThenMainScreen() throws Exception {
		Activity login = Start.passGuide(Start.launch(Start.PAD));
		login.findViewById(R.id.ui_login_setting).performClick();
		login = Start.enterServer(Start.settle(), "127.0.0.1", server.getPort(), "demo");
		Activity screen = Start.signIn(login, "bob", "bob123");
		// bob's account has no phone, so the sign-in stops on the pad's phone binding screen.
		assertEquals(PhoneBindPadActivity.class, screen.getClass());
		// the wait dialog the sign-in shows, shown the first time with its text
		com.welmerex.mobileark.ui.widget.FhProgressDialog wait = new com.welmerex.mobileark.ui.widget.FhProgressDialog(screen);
		wait.show(screen.getString(R.string.login_init));
		assertEquals(screen.getString(R.string.login_init),
				((android.widget.TextView) wait.findViewById(R.id.mobark_progress_tinfo)).getText().toString());
		wait.dismiss();
		((android.widget.EditText) screen.findViewById(R.id.et_phone_bind_num)).setText("13800000002");
		// The code button makes the server issue a code for bob, which identifyCode then reads
		// back.
		screen.findViewById(R.id.tv_phone_bind_time).performClick();
		Start.settle();
		((android.widget.EditText) screen.findViewById(R.id.et_phone_bind_code)).setText(server.identifyCode("bob"));
		screen.findViewById(R.id.btn_phone_bind_ok).performClick();
		// A correct code completes the binding and opens the pad main screen.
		assertEquals(MainPadActivity.class, Start.settle().getClass());
	}
}
