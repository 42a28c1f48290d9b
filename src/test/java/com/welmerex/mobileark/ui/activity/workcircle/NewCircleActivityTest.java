package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a circle with its cover. */
@RunWith(RobolectricTestRunner.class)
public class NewCircleActivityTest {
	/**
	 * Replaced for every test; its port is used both to sign in and to check cover URLs.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server is started before the app is reset, so each test runs against new state.
		server = StandInServer.start(0);
		WorkCircleFragmentTest.resetApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The circles alice follows, as the server lists them now. */
	static List<WorkGroupinfo> myCircles() throws Exception {
		// Final so that the anonymous handler can add to it; it is filled only when the handler
		// receives the server's answer.
		final List<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();
		// One handler is passed for both of the manager's handlers, and its message obj is read as
		// the list of circles.
		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				circles.addAll((List<WorkGroupinfo>) msg.obj);
			}
		};
		MAWorkGroupManager.getMyFollowGroupfromnet(h, h);
		// The list is returned only after settling, because the handler fills it once the reply is
		// handled.
		Start.settle();
		return circles;
	}

	/**
	 * The popup's "New circle" with a name over 5 characters is refused; a picture chosen
	 * and cropped becomes the cover, uploaded, and the circle is created and followed.
	 */
	@Test
	public void createsACircleWithItsCover() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_second).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "New circle");
		NewCircleActivity create = (NewCircleActivity) Start.settle();

		((EditText) create.findViewById(R.id.circle_name)).setText("Chess club");
		((EditText) create.findViewById(R.id.introduce_circle)).setText("Games at lunch");
		// The right title button submits. "Chess club" has 10 characters, over the limit of 5, so
		// a toast refuses it; "Chess" has exactly 5 and is accepted later.
		create.findViewById(R.id.mobark_righttitle).performClick();
		assertEquals("The name has at most 5 characters", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.circle_name)).setText("Chess");

		create.findViewById(R.id.iv_add_photo).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Choose from album");
		// the gallery gives a picture, which the crop screen writes where the app asked
		String picked = ShowWorkCirleActivityTest.picture("cover.png");
		// The album's answer is the picture's file URI, handed back to the activity as its next
		// started activity's result.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picked))));
		// The file is copied before the crop result is delivered, so it exists when the activity
		// handles that result.
		Files.copy(Paths.get(picked), Paths.get(AppConstant.getFileRootPath(create) + "tempcircleimage.jpg"));
		Intent crop = shadowOf(create).getNextStartedActivity();
		// The pick has led the activity to start the standard crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Submitting now uploads the cover and creates the circle.
		create.findViewById(R.id.mobark_righttitle).performClick();
		Start.settle();

		WorkGroupinfo chess = null;
		// Found by name; if Chess is missing, chess stays null and the next assertion fails.
		for (WorkGroupinfo c : myCircles()) {
			if ("Chess".equals(c.name)) {
				chess = c;
			}
		}
		assertEquals("Games at lunch", chess.remarks);
		assertTrue(chess.cover, chess.cover.startsWith("https://127.0.0.1:" + server.getPort() + "/qz/mpimg/u/")
				&& chess.cover.endsWith("tempcircleimage.jpg"));
		// The creator becomes the circle's administrator.
		assertEquals("alice", chess.getAdministrator().userid);
	}

	/** Editing: the administrator's pencil on her circle saves a new name, the cover kept. */
	@Test
	public void editsACircle() throws Exception {
		EditCircleActivity edit = editFirstCircle();
		// The first circle in the follow list is News.
		assertEquals("News", ((EditText) edit.findViewById(R.id.circle_name)).getText().toString());
		((EditText) edit.findViewById(R.id.circle_name)).setText("Notes");
		edit.findViewById(R.id.mobark_righttitle).performClick();
		Start.settle();
		// Saving finishes the editor with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The renamed circle stays first in the server's list.
		WorkGroupinfo notes = myCircles().get(0);
		assertEquals("Notes", notes.name);
		// Only the name changed; the introduction is still the old one.
		assertEquals("Company news", notes.remarks);
	}

	/** Editing: a discarded edit is not handed back as saved. */
	@Test
	public void discardsAnEdit() throws Exception {
		EditCircleActivity edit = editFirstCircle();
		((EditText) edit.findViewById(R.id.circle_name)).setText("Notes");
		// The back key with unsaved changes asks whether to discard them.
		edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The dialog's OK confirms the discard.
		clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		Start.settle();
		assertTrue(edit.isFinishing());
		// A discarded edit finishes with RESULT_CANCELED, so the caller does not treat it as
		// saved.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	/** Alice's "Follow circles" list, the pencil on its first circle: the circle's editor. */
	private EditCircleActivity editFirstCircle() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_second).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Follow circles");
		CircleFollowActivity follow = (CircleFollowActivity) Start.settle();
		ListView list = (ListView) follow.findViewById(R.id.search_add_list);
		// Row 0 is News, which alice administers, so its row shows the pencil.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_circle_edit).performClick();
		return (EditCircleActivity) Start.settle();
	}
}
