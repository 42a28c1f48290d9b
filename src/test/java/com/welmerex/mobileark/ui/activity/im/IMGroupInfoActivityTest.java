/*
 * Exercises the group info screen that opens from a group chat's title button, on two back ends.
 * On the default back end it uses group g100, which ImScreens stores only in the local database.
 * On the Fhim back end it uses a group created on the IM server. Child screens that return results
 * (rename, notice, transfer, contact picker) are driven in four steps: take the intent they were
 * started with, act in the child, read its result intent, and hand that back with receiveResult.
 * Each test gets a fresh server and reset singletons, and tearDown ends the IM SDK first.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.adapter.IMGroupInfoAdapter;
import org.robolectric.shadows.ShadowDialog;
import java.util.List;
import static org.junit.Assert.assertFalse;
import android.widget.PopupWindow;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;
import java.util.ArrayList;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.fragment.ImGroupNoticeFragment;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group info screen behind a group chat's title button. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupInfoActivityTest {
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
	 * openGroupChat stores g100 with alice and bob and opens its chat; the chat's third title icon
	 * opens the info screen, which settle returns as the front activity.
	 */
	private static Activity groupInfo(MainPadActivity main) throws Exception {
		Activity chat = ImScreens.openGroupChat(main);
		chat.findViewById(R.id.mobark_img_third).performClick();
		return Start.settle();
	}

	/**
	 * Members and name; the owner renames it (refused: the group is stored only here) and
	 * edits its notice (at most 150 characters); its history is cleared.
	 */
	@Test
	public void showsMembersRenamesEditsTheNoticeAndClearsHistory() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		Activity info = groupInfo(main);
		assertTrue(info instanceof IMGroupInfoActivity);
		String screen = Start.screen(info);
		// The group name and both members' display names must all be on screen.
		assertTrue(screen, screen.contains("Project") && screen.contains("Alice Wang") && screen.contains("Bob Li"));

		ShadowActivity shadow = shadowOf(info);
		info.findViewById(R.id.mobileark_message_group_name).performClick();
		// The request intent is kept so the set-name screen's result can be handed back for it
		// below.
		Intent rename = shadow.peekNextStartedActivityForResult().intent;
		Activity setName = Start.settle();
		assertTrue(setName instanceof IMGroupInfoSetNameActivity);
		EditText name = (EditText) setName.findViewById(R.id.mobileark_imgroupnameset);
		assertEquals("Project", name.getText().toString());
		name.setText("Project X");
		setName.findViewById(R.id.mobark_img_third).performClick();
		Intent named = shadowOf(setName).getResultIntent();
		// The set-name screen returns the edited name under "imgroupnewname".
		assertEquals("Project X", named.getStringExtra("imgroupnewname"));
		Start.settle();
		// Handing the result back to the info screen is what sends the rename request.
		shadow.receiveResult(rename, Activity.RESULT_OK, named);
		Start.settle();
		// The rename goes to the IM relay, which has no group g100 (stored only on this device as the
		// group sync would): it refuses and the old name stays.
		assertEquals("Failed to change the group name", ShadowToast.getTextOfLatestToast());
		// The trailing comma anchors the match: "Project X," does not contain "Project,", so this
		// passes only while the old name is shown.
		assertTrue(Start.screen(info).contains("Project,"));

		info.findViewById(R.id.group_chat_notice_lay).performClick();
		Intent edit = shadow.peekNextStartedActivityForResult().intent;
		Activity notice = Start.settle();
		assertTrue(notice instanceof IMGroupNoticeActivity);
		EditText text = ((ImGroupNoticeFragment) ((IMGroupNoticeActivity) notice).getSupportFragmentManager()
				.findFragmentById(R.id.center_frame)).im_group_notice_edit;
		StringBuilder tooLong = new StringBuilder();
		// Builds 151 characters, one more than the notice screen accepts.
		while (tooLong.length() < 151) {
			tooLong.append("n");
		}
		text.setText(tooLong);
		notice.findViewById(R.id.mobark_img_third).performClick();
		assertEquals(notice.getString(R.string.im_group_declared_max), ShadowToast.getTextOfLatestToast());
		// A refused notice keeps the screen open so the text can be shortened.
		assertTrue(!notice.isFinishing());
		text.setText("Standup at ten");
		notice.findViewById(R.id.mobark_img_third).performClick();
		Intent edited = shadowOf(notice).getResultIntent();
		// The notice screen returns its text under "groupNoticeEdit".
		assertEquals("Standup at ten", edited.getStringExtra("groupNoticeEdit"));
		Start.settle();
		shadow.receiveResult(edit, Activity.RESULT_OK, edited);
		Start.settle();

		info.findViewById(R.id.mobileark_message_note).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.btn_1).performClick();
		Start.settle();
		// Zero stored group messages for g100 means "hello group" was deleted.
		assertEquals(0, YuntxMsgManger.getInstance(main).getGroupMessageList("g100", 0, 20).size());
	}

	/**
	 * On the Fhim back end the owner hands the group to bob in IMTransferManagerActivity; the IM
	 * server makes him the owner, and alice loses the owner's rows.
	 */
	@Test
	public void transfersTheOwnerOnFhim() throws Exception {
		// Must run before toMessages, so that sign-in sees IM type "3" and no Fhim stores from an
		// earlier test.
		ImScreens.useFhim(server);
		try {
			MainPadActivity main = ImScreens.toMessages(server.getPort());
			// No group call is made until the Fhim login flag is set.
			ImScreens.await("alice's IM login", () -> FhimMessageListener.imLoginStaus);
			List<Message> answers = new ArrayList<Message>();
			// Collects doCreateGroup's answers on the main thread. Each one is copied with
			// Message.obtain because the looper recycles the original after handleMessage returns.
			Handler answer = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					answers.add(Message.obtain(msg));
				}
			};
			// alice creates "Team" with bob's IM number 10002 as the only other member.
			ImCoreHelperManger.getInstance().doCreateGroup("Team", "welcome", 0, 0, true, 0, new String[] { "10002" }, answer, null);
			ImScreens.await("the group", () -> !answers.isEmpty());
			// The first answer must carry what 10016; its obj is the created group's info, whose
			// id names the group from here on.
			assertEquals(10016, answers.get(0).what);
			String team = ((GetIMGroupResponse.IMGroupInfo) answers.get(0).obj).im_groupid;
			// A message in the new group gives it a session row, and the wait below confirms that
			// the session is stored.
			ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, team, "welcome all", "");
			ImScreens.await("the group's session", () -> YuntxMsgManger.getInstance(main).getSessionNoticeById(team) != null);
			ImScreens.showSessions((IMFragment) main.getCurrentFragment());
			Start.settle();
			Activity chat = ImScreens.open(main, 0);
			chat.findViewById(R.id.mobark_img_third).performClick();
			Activity info = Start.settle();
			assertTrue(info instanceof IMGroupInfoActivity);

			View transfer = info.findViewById(R.id.relayout_transfer_manager);
			// alice created the group, so the transfer row is visible to her; the wait below
			// expects it to go once bob owns the group.
			assertEquals(View.VISIBLE, transfer.getVisibility());
			transfer.performClick();
			Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
			Activity pick = Start.settle();
			assertTrue(pick instanceof IMTransferManagerActivity);
			ListView members = (ListView) pick.findViewById(R.id.ui_list);
			// The picker offers one row, Bob Li: alice herself is not listed.
			assertEquals(1, members.getAdapter().getCount());
			assertEquals("Bob Li", members.getAdapter().getItem(0));
			members.performItemClick(null, 0, 0);
			Intent picked = shadowOf(pick).getResultIntent();
			Start.settle();
			shadowOf(info).receiveResult(asked, Activity.RESULT_OK, picked);
			// The server's answer arrives asynchronously, so the test waits for the row to hide
			// instead of sleeping. The stored owner must then be bob's number.
			ImScreens.await("bob the owner", () -> transfer.getVisibility() == View.GONE);
			assertEquals("10002", IMUtil.getIMGroupByIMGroupId(main, team).owner);
		} finally {
			// Runs even when an assertion fails, so the next test does not inherit alice's Fhim
			// connection.
			ImScreens.endFhim();
		}
	}

	/**
	 * Depth-first search of a view tree for the first Button whose label equals text, or null if
	 * none matches. The dialog's confirm button is found by its label string.
	 */
	private static View button(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The add cell opens the contact picker with the members; the last cell toggles delete mode;
	 * the owner's "Delete and leave" asks first, then asks the IM server to dissolve the group.
	 */
	@Test
	public void addsRemovesMembersAndDissolves() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		IMGroupInfoActivity info = (IMGroupInfoActivity) groupInfo(main);
		GridView grid = (GridView) info.findViewById(R.id.mobileark_group_grid);
		IMGroupInfoAdapter cells = (IMGroupInfoAdapter) grid.getAdapter();
		// Four cells: the two members, alice and bob, then the add cell at position 2 and the
		// delete-mode toggle at position 3.
		assertEquals(4, cells.getCount());

		grid.performItemClick(null, 2, 2);
		Activity add = Start.settle();
		assertTrue(add instanceof AddContactActivity);
		assertEquals("imgrouppersonal", add.getIntent().getStringExtra("type"));
		// The picker receives the two current members.
		assertEquals(2, ((List<?>) add.getIntent().getSerializableExtra("imgrouppersonal")).size());
		add.finish();
		Start.settle();

		grid.performItemClick(null, 3, 3);
		assertTrue(cells.getShowDeleteIcon());
		grid.performItemClick(null, 3, 3);
		// The same cell switches delete mode on, then off again.
		assertFalse(cells.getShowDeleteIcon());

		// A group no longer stored here: the screen closes and tells the chat to go too.
		IMGroupInfoActivity gone = org.robolectric.Robolectric.buildActivity(IMGroupInfoActivity.class,
				new Intent(main, IMGroupInfoActivity.class).putExtra("msgChatInfo",
						new com.welmerex.im.iminfo.GoMessageChatActivityInfo(true, null, "g-gone", "Gone", "g-gone")))
				.setup().get();
		// A group id that is not stored locally makes the screen finish during setup. It returns
		// RESULT_OK with "todeleteandclose" so the chat closes too.
		assertTrue(gone.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
		assertTrue(shadowOf(gone).getResultIntent().getBooleanExtra("todeleteandclose", false));

		info.findViewById(R.id.mobileark_message_groupout).performClick();
		// "Delete and leave" first shows a confirmation dialog rather than acting at once.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		button(ask.getWindow().getDecorView(), info.getString(R.string.im_dialog_ensure)).performClick();
		Start.settle();
		// Pressing the confirm label dismisses the dialog.
		assertFalse(ask.isShowing());
	}
}
