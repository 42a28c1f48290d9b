package com.welmerex.mobileark.ui.fragment.contact;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.activity.GroupManageActivity;
import com.welmerex.mobileark.ui.activity.GroupSelectPersonActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.NewFriendActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.SearchMyFriendActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.AccorRejectFriendtypeRequest;
import com.welmerex.mos.contact.request.AddorDelFriendtypeRequest;
import com.welmerex.mos.contact.request.FriendtypeHandleRequest;
import com.welmerex.mos.contact.request.GetMyFriendRequest;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab after sign-in, on the stand-in server (its MOS side: standin.MosApi). */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
	private StandInServer server;
	private StandInServer contactServer;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// A new app process: the contact singletons of an earlier test hold that test's context.
		reset(ContactFrameworkManager.class, "instance");
		reset(MAContactManager.class, "contactManager");
		reset(MAContactManager.class, "mcontext");
		reset(MemberHelper.class, "instance");
		reset(ImFriendsManger.class, "imFriendsManger");
		ContactsFragment.addContact = false;
		// Screens of an earlier test in this sandbox are not this launch's.
		ActivityManager.getScreenManager().popAllActivity();
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		// the next test's app process starts reading the org from its local database
		GlobalConfig.mdatatypeisonline = false;
		for (StandInServer s : new StandInServer[] { server, contactServer }) {
			if (s != null) {
				s.stop();
			}
		}
	}

	/** Signs in as alice on the server at port and opens the contacts tab. */
	private static MainPadActivity toContacts(int port) throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, port), "alice", "alice123");
		((MainPadActivity) screen).selectTab("contact");
		return (MainPadActivity) Start.settle();
	}

	/** Taps the org tree row of this name; returns the screen on top afterwards. */
	private static Activity tap(Activity screen, String name) throws Exception {
		return tap(screen, R.id.structure_list, name);
	}

	/** Taps the (last) tree row of this name in the list of this id; returns the screen on top afterwards. */
	private static Activity tap(Activity screen, int listId, String name) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = list.getCount() - 1; i >= 0; i--) {
			if (((Node) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return Start.settle();
			}
		}
		throw new AssertionError("no row " + name + " in " + Start.screen(screen));
	}

	private static int status() {
		return ContactFrameworkManager.getContactInstance().getLoginstatus();
	}

	/** The org tree from the local contact database, drilled down to a member's card. */
	@Test
	public void browsesTheOrgTree() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		assertEquals(2, status());
		String tab = Start.screen(screen);
		assertTrue(tab, tab.contains("Demo Company, 3"));
		tap(screen, "Demo Company");
		assertTrue(Start.screen(screen).contains("Engineering, 2, ▸, Sales, 1"));
		tap(screen, "Engineering");
		tap(screen, "Mobile Team");
		String tree = Start.screen(screen);
		assertTrue(tree, tree.contains("Carol Chen") && tree.contains("Bob Li") && !tree.contains("Alice Wang"));
		Activity card = tap(screen, "Bob Li");
		assertTrue(card instanceof PersonalInfoActivity);
	}

	/** The org tree for a company whose org is read online (contact.getdatatype): the tree from the server, opened by one tap. */
	@Test
	public void browsesTheOrgTreeOnline() throws Exception {
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/standin/seed.json"))
				.replace("\"contactdatatype\": \"0\"", "\"contactdatatype\": \"1\""));
		server.stop();
		server = StandInServer.start(0, seed);
		MainPadActivity screen = toContacts(server.getPort());
		assertTrue(GlobalConfig.mdatatypeisonline);
		tap(screen, "Demo Company");
		assertTrue(Start.screen(screen), Start.screen(screen).contains("▾, Demo Company, 0, ▸, Sales, ▸, Engineering"));
	}

	/**
	 * The contact server is down at sign-in, so the tab offers to reload; once it is up,
	 * reloading logs in again and downloads the org (getdb) into the local database.
	 */
	@Test
	public void reloadsAndSyncsOnceTheContactServerIsUp() throws Exception {
		int contactPort;
		try (ServerSocket free = new ServerSocket(0)) {
			contactPort = free.getLocalPort();
		}
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/standin/seed.json"))
				.replace("https://{host}/mos", "https://127.0.0.1:" + contactPort + "/mos"));
		server.stop();
		server = StandInServer.start(0, seed);

		MainPadActivity screen = toContacts(server.getPort());
		assertEquals(3, status());
		assertTrue(screen.findViewById(R.id.load_false_lay).isShown());

		contactServer = StandInServer.start(contactPort, seed);
		screen.findViewById(R.id.reload_btn).performClick();
		Start.settle();
		assertEquals(2, status());
		assertFalse(screen.findViewById(R.id.load_false_lay).isShown());
		assertEquals(3, ContactFrameworkManager.getContactInstance().getALLMembersCount());
		tap(screen, "Demo Company");
		assertTrue(Start.screen(screen).contains("Sales"));

		// The contact server restarts and no longer knows the session: a refresh (the org tab, half
		// an hour after the last sync) fails, and the next one signs in again.
		contactServer.stop();
		contactServer = StandInServer.start(contactPort, seed);
		String session = GlobalConfig.mSessionId;
		for (int refresh = 0; refresh < 2; refresh++) {
			ContactFrameworkManager.getContactInstance().getLastSyncTime().add(java.util.Calendar.MINUTE, -31);
			screen.findViewById(R.id.mobark_contact_framework_textview).performClick();
			Start.settle();
		}
		assertEquals(2, status());
		assertFalse(session.equals(GlobalConfig.mSessionId));
	}

	/**
	 * The contact login's rules: the IM fields kept, no licence module granted; a refused
	 * password fails (3) even with local data; an unreachable server leaves the local data usable (4).
	 */
	@Test
	public void contactLoginRules() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		assertEquals("alice_demo", GlobalConfig.im_account);
		assertFalse(MenuUtil.isLicenseModule(screen, "im") || MenuUtil.isLicenseModule(screen, "newcontact"));
		assertFalse(Start.screen(screen).contains("Friends"));

		Global.getInstance().getPersonInfo().setPassword("wrong");
		ContactFrameworkManager.getContactInstance().initSyncFramework(new Handler(), false);
		Start.settle();
		assertEquals(3, status());

		Global.getInstance().getPersonInfo().setPassword("alice123");
		server.stop();
		server = null;
		ContactFrameworkManager.getContactInstance().initSyncFramework(new Handler(), false);
		Start.settle();
		assertEquals(4, status());
	}

	/** The clickable view on the screen whose text is this. */
	private static View button(Activity screen, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		if (found.isEmpty()) {
			throw new AssertionError("no " + text + " in " + Start.screen(screen));
		}
		return found.get(0);
	}

	/** A member's card from the org tree: the details, then call, SMS and chat. */
	@Test
	public void showsAPersonsCard() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		tap(screen, "Demo Company");
		tap(screen, "Engineering");
		Activity card = tap(screen, "Carol Chen");
		String text = Start.screen(card);
		assertTrue(text, text.contains("Carol Chen") && text.contains("13800000003") && text.contains("Engineering"));
		android.app.Application app = card.getApplication();
		button(card, "Call").performClick();
		android.content.Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:13800000003", dial.getDataString());
		button(card, "SMS").performClick();
		assertEquals("smsto:13800000003", shadowOf(app).getNextStartedActivity().getDataString());
		button(card, "Send a message").performClick();
		// The chat screen itself is the IM screens' part: the card hands it the person.
		android.content.Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		GoMessageChatActivityInfo to = (GoMessageChatActivityInfo) chat.getSerializableExtra("msgChatInfo");
		assertEquals("carol_demo", to.getImAccount());
		assertFalse(to.isGroup());
	}

	/** The global search from the tab's search icon: a name's part finds the member, a tap opens the card. */
	@Test
	public void searchesTheContacts() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		screen.getCurrentFragment().getView().findViewById(R.id.mobark_img_first).performClick();
		Activity search = Start.settle();
		assertTrue(search instanceof SearchAllActivity);
		android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.ui_edit);
		box.setText("chen");
		Start.settle();
		String found = Start.screen(search);
		assertTrue(found, found.contains("Carol Chen") && !found.contains("Bob Li"));
		box.setText("nobody");
		Start.settle();
		assertTrue(Start.screen(search).contains(search.getString(R.string.ui_search_empty)));
		box.setText("bob");
		ListView list = (ListView) search.findViewById(R.id.ui_list);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity card = Start.settle();
		assertTrue(Start.screen(card), card instanceof PersonalInfoActivity && Start.screen(card).contains("Bob Li"));

		// Paging of the local search (as the pickers' load-more asks): a page size from an offset.
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		assertEquals(2, contacts.getSomeMemberByKeyWord("", -1, 0, 2).size());
		assertEquals(1, contacts.getSomeMemberByKeyWord("", -1, 2, 2).size());
		assertEquals(3, contacts.getSomeMemberByKeyWord("", -1, 0, -1).size());
		// The pickers' online search asks for a page from the rows they have: from row 2 of the 3 "l" matches.
		final java.util.List<EnterDetailInfo> page = new java.util.ArrayList<EnterDetailInfo>();
		contacts.getOnlineSearch(new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				page.addAll((java.util.List<EnterDetailInfo>) msg.obj);
			}
		}, "alice@demo", 15, 2, "l");
		await(() -> !page.isEmpty());
		assertEquals("Carol Chen", page.get(0).mName);
		// An online row carries its department (the group's full name), as the card and search list show it.
		assertEquals("Demo Company/Engineering", page.get(0).mDepartment);
	}

	/**
	 * Frequent contacts: "+" picks two from the org tree, the list shows them; removing one
	 * keeps the other, removing every pick empties it.
	 */
	@Test
	public void editsFrequentContacts() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		screen.findViewById(R.id.mobark_contact_common_textview).performClick();
		assertTrue(screen.findViewById(R.id.common_contact_text).isShown());
		// The contact tab's own "+" (the message tab's title bar, hidden, has one of the same id first).
		View add = screen.getCurrentFragment().getView().findViewById(R.id.mobark_img_second);
		add.performClick();
		Activity picker = Start.settle();
		assertTrue(picker instanceof AddContactActivity);
		tap(picker, R.id.structure_add_list, "Demo Company");
		tap(picker, R.id.structure_add_list, "Demo Company");
		tap(picker, R.id.structure_add_list, "Engineering");
		tap(picker, R.id.structure_add_list, "Carol Chen");
		tap(picker, R.id.structure_add_list, "Mobile Team");
		tap(picker, R.id.structure_add_list, "Bob Li");
		picker.findViewById(R.id.mobark_img_third).performClick();
		assertEquals(screen, Start.settle());
		ListView list = (ListView) screen.findViewById(R.id.common_cantact_listview);
		assertTrue(Start.screen(screen), list.isShown() && Start.screen(screen).contains("Carol Chen"));
		clickRow(list, "Carol Chen");
		Activity card = Start.settle();
		assertTrue(Start.screen(card), Start.screen(card).contains("13800000003"));
		card.finish();
		Start.settle();

		// Opened again, the picker holds both; removing one keeps the other alone.
		add.performClick();
		picker = Start.settle();
		LinearLayout chips = (LinearLayout) picker.findViewById(R.id.horizontalScrollView_lay);
		assertEquals(2, chips.getChildCount());
		((android.view.ViewGroup) chips.getChildAt(0)).getChildAt(0).performClick();
		picker.findViewById(R.id.mobark_img_third).performClick();
		assertEquals(screen, Start.settle());
		assertEquals(1, ContactFrameworkManager.getContactInstance().getAllIMFrequentcontactsMembers().size());

		// Removing the last pick and confirming deletes all frequent contacts.
		add.performClick();
		picker = Start.settle();
		chips = (LinearLayout) picker.findViewById(R.id.horizontalScrollView_lay);
		assertEquals(1, chips.getChildCount());
		((android.view.ViewGroup) chips.getChildAt(0)).getChildAt(0).performClick();
		picker.findViewById(R.id.mobark_img_third).performClick();
		assertEquals(screen, Start.settle());
		assertTrue(Start.screen(screen), ContactFrameworkManager.getContactInstance().getAllIMFrequentcontactsMembers().isEmpty());
		assertFalse(Start.screen(screen).contains("Carol Chen"));
	}

	/** The names (and count labels) of the tree rows of the list of this id. */
	private static String rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Node node = (Node) list.getAdapter().getItem(i);
			names.add(node.getName() + (node.getOnLineRate() == null ? "" : " " + node.getOnLineRate()));
		}
		return names.toString();
	}

	/** from (on another device) asks to be to's friend: the friend request as the MOS API takes it. */
	private static void ask(String from, String to, String text) throws Exception {
		GetMyFriendResponse.FriendInfo friend = new GetMyFriendResponse.FriendInfo();
		friend.accloginid = to;
		friend.reqmsg = text;
		AddorDelFriendtypeRequest request = new AddorDelFriendtypeRequest(friend, "0");
		request.put("username", from + "@demo");
		assertEquals("1", new DefaultFhClient(Constants.MOSURL, null, null, "json", false).execute(request).getCode());
	}

	/** The button of this text in the row that shows name. */
	private static View rowButton(Activity screen, String name, String text) {
		View row = button(screen, name);
		while (!(row instanceof LinearLayout) || ((LinearLayout) row).getOrientation() != LinearLayout.HORIZONTAL) {
			row = (View) row.getParent();
		}
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Friend requests (behind "im": tried from past the check): two friend requests wait in New friends;
	 * alice accepts bob's and rejects carol's; bob is then in her friend group with the online
	 * count, and a tap opens his card.
	 */
	@Test
	public void answersFriendRequests() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		ask("bob", "alice", "Hi Alice");
		ask("carol", "alice", "Carol here");
		// The friends sync the IM login starts.
		ImFriendsManger.getInstance(screen).getFriendAndFriendgroup();
		// The friends tab, shown with "im".
		screen.findViewById(R.id.mobark_contact_friend_textview).performClick();
		Start.settle();
		screen.findViewById(R.id.new_friend_lay).performClick();
		Activity requests = Start.settle();
		assertTrue(requests instanceof NewFriendActivity);
		String text = Start.screen(requests);
		assertTrue(text, text.contains("Bob Li, Hi Alice") && text.contains("Carol Chen, Carol here"));
		rowButton(requests, "Bob Li", "Accept").performClick();
		Start.settle();
		rowButton(requests, "Carol Chen", "Reject").performClick();
		Start.settle();
		text = Start.screen(requests);
		assertTrue(text, text.contains("Bob Li, Hi Alice, Accepted") && text.contains("Carol Chen, Carol here, Rejected"));
		requests.finish();
		Start.settle();
		// The friend tree is refreshed as on the IM's friend notice (Util.refreshMyFriend...).
		Util.refreshMyFriendGroup();
		Util.refreshMyFriend();
		assertEquals("[My friends 1/1]", rows(screen, R.id.my_friend_list));
		// The IM's presence answer: bob is offline.
		java.util.HashMap<String, Boolean> presence = new java.util.HashMap<String, Boolean>();
		presence.put("bob_demo", false);
		ContactFrameworkManager.getContactInstance().updataOnlineStatus(presence);
		Util.refreshMyFriendGroup();
		assertEquals("[My friends 0/1]", rows(screen, R.id.my_friend_list));
		tap(screen, R.id.my_friend_list, "My friends");
		Activity card = tap(screen, R.id.my_friend_list, "Bob Li");
		assertTrue(Start.screen(card), card instanceof PersonalInfoActivity && Start.screen(card).contains("Bob Li"));
	}

	/** The client a user of another device talks to the MOS API with. */
	private static DefaultFhClient mos() {
		return new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
	}

	/** The friends, deleted friends and waiting requests of user, as the server keeps them. */
	private static GetMyFriendResponse friendsOf(String user) throws Exception {
		GetMyFriendRequest request = new GetMyFriendRequest();
		request.put("username", user + "@demo");
		request.put("timestamp", "0");
		return mos().execute(request);
	}

	/** Polls, the main looper idled, until done holds. */
	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean toasted(Activity screen, int text) {
		return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Friends, the rest (behind "im": tried from past the check): Add friend finds bob on the server
	 * and invites him; the invite waits in bob's requests. Once he accepts, his card in alice's
	 * friend tree moves him to another friend group and then deletes him, on both sides.
	 */
	@Test
	public void addsMovesAndDeletesAFriend() throws Exception {
		final MainPadActivity screen = toContacts(server.getPort());
		screen.findViewById(R.id.add_friend_lay).performClick();
		final Activity search = Start.settle();
		assertTrue(search instanceof SearchMyFriendActivity);
		((android.widget.EditText) search.findViewById(R.id.ui_edit)).setText("li");
		final ListView found = (ListView) search.findViewById(R.id.ui_list);
		await(() -> found.getAdapter() != null && found.getCount() == 1);
		clickRow(found, "Bob Li");
		await(() -> toasted(search, R.string.contact_friend_invite_sent));
		GetMyFriendResponse.FriendInfo invite = friendsOf("bob").undeallist.get(0);
		assertEquals("alice", invite.reqloginid);
		// bob accepts on his device; alice has made a second friend group on hers.
		invite.typeid = null;
		AccorRejectFriendtypeRequest accept = new AccorRejectFriendtypeRequest(invite, "1");
		accept.put("username", "bob@demo");
		assertEquals("1", mos().execute(accept).getCode());
		FriendtypeHandleResponse.TypeInfo family = new FriendtypeHandleResponse.TypeInfo();
		family.typename = "Family";
		FriendtypeHandleRequest add = new FriendtypeHandleRequest(family, "1");
		add.put("username", "alice@demo");
		family = mos().execute(add).typeinfo;
		search.finish();
		Start.settle();
		// The friends sync the IM's friend notice starts, and the tree read again.
		ImFriendsManger.getInstance(screen).getFriendAndFriendgroup();
		final ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		await(() -> contacts.queryIMTypeInfos().size() == 2 && contacts.queryIMFriendInfo("bob").friendid != null);
		screen.findViewById(R.id.mobark_contact_friend_textview).performClick();
		Util.refreshMyFriendGroup();
		tap(screen, R.id.my_friend_list, "My friends");
		final Activity card = tap(screen, R.id.my_friend_list, "Bob Li");

		button(card, "Move to group").performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		await(() -> toasted(card, R.string.contact_friend_moved));
		assertEquals(1, contacts.queryIMFriendInfos(family.typeid).size());
		assertEquals(family.typeid, friendsOf("alice").new_list.get(0).typeid);

		button(card, "Delete friend").performClick();
		await(() -> toasted(card, R.string.contact_friend_deleted));
		assertEquals(screen, Start.settle());
		assertEquals(null, contacts.queryIMFriendInfo("bob").friendid);
		assertEquals("alice", friendsOf("bob").delete_list.get(0).reqloginid);
		assertEquals("[My friends 0/0, Family 0/0]", rows(screen, R.id.my_friend_list));
	}

	/** Types name into the add-group dialog of the friend group screen and confirms it. */
	private static void addGroup(Activity manage, String name) throws Exception {
		manage.findViewById(R.id.add_group_img).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, manage.getString(R.string.mobileark_ok_string),
				View.FIND_VIEWS_WITH_TEXT);
		android.widget.EditText edit = findEdit(dialog.getWindow().getDecorView());
		edit.setText(name);
		found.get(0).performClick();
		Start.settle();
	}

	private static android.widget.EditText findEdit(View view) {
		if (view instanceof android.widget.EditText) {
			return (android.widget.EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.EditText e = findEdit(((android.view.ViewGroup) view).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Friend groups (behind "im": tried from past the check): an empty name or one with a
	 * special character is refused; a group is added, renamed in place and deleted.
	 */
	@Test
	public void managesFriendGroups() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		ImFriendsManger.getInstance(screen).getFriendAndFriendgroup();
		Start.settle();
		GroupManageActivity.startThis(screen);
		Activity manage = Start.settle();
		ListView groups = (ListView) manage.findViewById(R.id.mobark_group_manage_list);
		assertEquals(1, groups.getCount());

		addGroup(manage, "");
		assertEquals(manage.getString(R.string.mobark_group_name_not_empty), ShadowToast.getTextOfLatestToast());
		addGroup(manage, "a#b");
		assertEquals(manage.getString(R.string.mobark_group_name_not_special_char) + "#", ShadowToast.getTextOfLatestToast());
		assertEquals(1, groups.getCount());
		addGroup(manage, "Family");
		assertEquals(manage.getString(R.string.mobark_add_friend_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(2, groups.getCount());
		assertEquals("Family", ((FriendtypeHandleResponse.TypeInfo) groups.getAdapter().getItem(1)).typename);

		// Rename: a tap makes the name editable, a tap elsewhere saves it.
		groups.performItemClick(null, 1, 1);
		findEdit(groups.getAdapter().getView(1, null, groups)).setText("Relatives");
		manage.findViewById(R.id.mobark_group_manage_header).performClick();
		Start.settle();
		assertEquals(manage.getString(R.string.mobark_rename_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("Relatives", ((FriendtypeHandleResponse.TypeInfo) groups.getAdapter().getItem(1)).typename);

		// Delete: the row's delete icon, then the sheet's Delete.
		((android.view.ViewGroup) groups.getAdapter().getView(1, null, groups)).getChildAt(0).performClick();
		android.widget.PopupWindow sheet = shadowOf(manage.getApplication()).getLatestPopupWindow();
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		sheet.getContentView().findViewsWithText(found, manage.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((android.widget.TextView) v).getText().toString().equals(manage.getString(R.string.delete))) {
				v.performClick();
			}
		}
		Start.settle();
		assertEquals(manage.getString(R.string.mobark_dele_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, groups.getCount());
		assertEquals(1, ContactFrameworkManager.getContactInstance().queryIMTypeInfos().size());
	}

	/**
	 * IM groups (behind "im": tried from past the check): the IM groups tab lists the groups of the IM
	 * database (empty: the placeholder); a tap opens the group's chat.
	 */
	@Test
	public void listsIMGroupsAndOpensTheChat() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		screen.findViewById(R.id.mobark_contact_group_textview).performClick();
		Start.settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_group_text).getVisibility());

		// A group as the IM core keeps it once created or synced.
		YuntxGroupInfo group = new YuntxGroupInfo();
		group.setGroupid("g_standin_1");
		group.setName("Launch team");
		group.setOwner("alice_demo");
		group.setCount(3);
		group.setIsdiscuss("0");
		YuntxMsgManger.getInstance(screen).saveAndUpGrouptoDb(group, 0, null);
		screen.findViewById(R.id.mobark_contact_group_textview).performClick();
		Start.settle();
		ListView list = (ListView) screen.findViewById(R.id.cantact_group_listview);
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.contact_group_text).getVisibility());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		android.content.Intent chat = shadowOf(screen.getApplication()).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		GoMessageChatActivityInfo to = (GoMessageChatActivityInfo) chat.getSerializableExtra("msgChatInfo");
		assertTrue(to.isGroup());
		assertEquals("g_standin_1", to.getGroupID());
		assertEquals("Launch team", to.getUserOrGroupName());
	}

	/**
	 * The linear org view (behind "newcontact": tried from past the check): a company group
	 * of the linear tab opens the drill-down list; a sub-group drills further, a member opens the card.
	 */
	@Test
	public void browsesTheLinearOrg() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		// What the linear tab's group row starts (ContactsFragment.onClickStructureList).
		android.content.Intent intent = new android.content.Intent(screen, ContactsListActivity.class);
		intent.putExtra(ContactsListActivity.TYPE, ContactsListActivity.TYPE_CONTACTS);
		intent.putExtra(ContactsListActivity.GROUP_ITEM, new OrgLinearChildBean("g3", "Engineering", "e"));
		intent.putExtra(ContactsListActivity.COMPANY_NAME, "Demo Company");
		screen.startActivity(intent);
		Activity list = Start.settle();
		String text = Start.screen(list);
		assertTrue(text, text.contains("Demo Company, > Engineering, 1, Mobile Team") && text.contains("Carol Chen"));
		ListView rows = (ListView) list.findViewById(R.id.search_contact_groupchat_myfriend_listview);
		clickRow(rows, "Mobile Team");
		Start.settle();
		text = Start.screen(list);
		assertTrue(text, text.contains("> Engineering, > Mobile Team, BL, Bob Li") && !text.contains("Carol Chen"));
		clickRow(rows, "Bob Li");
		Activity card = Start.settle();
		assertTrue(Start.screen(card), card instanceof PersonalInfoActivity && Start.screen(card).contains("Bob Li"));
	}

	/** Clicks the row of the list whose view shows this text. */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Group chat (the "+" overlay's group chat, shown with "im": tried from past the check): two people
	 * picked from the org tree, the name dialog left empty, then the IM core's create call.
	 */
	@Test
	public void startsAGroupChat() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		screen.findViewById(R.id.group_img_lay).performClick();
		Activity picker = Start.settle();
		assertTrue(picker instanceof AddContactActivity);
		// Carol picked in the search, her group unfolded after: tapping her chip takes the pick back
		((android.widget.EditText) picker.findViewById(R.id.search_input)).setText("Carol");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		ListView found = (ListView) picker.findViewById(R.id.search_add_list);
		found.getOnItemClickListener().onItemClick(found, null, 0, 0);
		((android.widget.EditText) picker.findViewById(R.id.search_input)).setText("");
		assertEquals("(1)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
		tap(picker, R.id.structure_add_list, "Demo Company");
		tap(picker, R.id.structure_add_list, "Demo Company");
		tap(picker, R.id.structure_add_list, "Engineering");
		((LinearLayout) picker.findViewById(R.id.horizontalScrollView_lay)).getChildAt(0).performClick();
		assertEquals("(0)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
		tap(picker, R.id.structure_add_list, "Carol Chen");
		tap(picker, R.id.structure_add_list, "Mobile Team");
		tap(picker, R.id.structure_add_list, "Bob Li");
		assertEquals("(2)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
		// a second tap takes the pick back, a third makes it again
		tap(picker, R.id.structure_add_list, "Bob Li");
		assertEquals("(1)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
		tap(picker, R.id.structure_add_list, "Bob Li");
		assertEquals("(2)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
		picker.findViewById(R.id.mobark_img_third).performClick();
		android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(name.isShowing());
		name.findViewById(R.id.btn_dialog_custom_edit2_submit).performClick();
		assertFalse(name.isShowing());
		// The IM core (another part; not signed in here) refuses: the picker says so and stays.
		assertEquals(picker, Start.settle());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.startsWith(picker.getString(R.string.contact_add_group_error)));
		assertEquals("(2)", ((android.widget.TextView) picker.findViewById(R.id.contact_num)).getText().toString());
	}

	/**
	 * Group chat, linear pickers (behind "newcontact": tried from past the check): people picked in the
	 * org drill-down are shared with the review screen, which sorts them and drops one; the
	 * confirm then goes to the IM core's create call.
	 */
	@Test
	public void picksPeopleForAGroupChatInTheLinearOrg() throws Exception {
		MainPadActivity screen = toContacts(server.getPort());
		// What StartGroupChatActivity's org row starts.
		StartGroupChatActivity.groupChatSelectPerson = new java.util.ArrayList<EnterDetailInfo>();
		android.content.Intent intent = new android.content.Intent(screen, ContactsListActivity.class);
		intent.putExtra(ContactsListActivity.TYPE, ContactsListActivity.TYPE_START_GROUP_CHAT);
		intent.putExtra(ContactsListActivity.GROUP_ITEM, new OrgLinearChildBean("g3", "Engineering", "e"));
		intent.putExtra(ContactsListActivity.COMPANY_NAME, "Demo Company");
		screen.startActivity(intent);
		Activity list = Start.settle();
		Button confirm = (Button) list.findViewById(R.id.add_member_counter_button);
		assertFalse(confirm.isEnabled());
		ListView rows = (ListView) list.findViewById(R.id.search_contact_groupchat_myfriend_listview);
		clickRow(rows, "Carol Chen");
		clickRow(rows, "Mobile Team");
		Start.settle();
		clickRow(rows, "Bob Li");
		assertEquals(2, StartGroupChatActivity.groupChatSelectPerson.size());

		list.findViewById(R.id.add_member_counter_textView).performClick();
		Activity review = Start.settle();
		assertTrue(review instanceof GroupSelectPersonActivity);
		ListView picked = (ListView) review.findViewById(R.id.group_chat_select_list);
		View first = picked.getAdapter().getView(0, null, picked);
		assertTrue(Start.screen(review), ((android.widget.TextView) first.findViewById(R.id.add_member_textView)).getText().toString().equals("Bob Li"));
		first.findViewById(R.id.add_member_checkBox).performClick();
		review.findViewById(R.id.mobark_righttitle).performClick();
		android.content.Intent back = shadowOf(list).getNextStartedActivityForResult().intent;
		Start.settle();
		shadowOf(list).receiveResult(back, Activity.RESULT_OK, new android.content.Intent());
		assertEquals(1, StartGroupChatActivity.groupChatSelectPerson.size());
		assertEquals("Carol Chen", StartGroupChatActivity.groupChatSelectPerson.get(0).mName);

		confirm.performClick();
		android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		name.findViewById(R.id.btn_dialog_custom_edit2_submit).performClick();
		assertEquals(list, Start.settle());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.startsWith(list.getString(R.string.contact_add_group_error)));
	}
}
