package com.welmerex.mobileark.ui.activity.more;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.standin.MaUserApi;
import com.welmerex.util.ActivityManager;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user page ("userinfo" tab) and the screens it leads to, signed in as alice. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
	private StandInServer server;

	/**
	 * The device's media scanner: Android hands a camera's file:// output to it (target SDK below
	 * 30) and uses the Uri it answers; here the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in on a phone and opens the "userinfo" tab of the main screen. */
	private MainPadActivity userPage() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		if (!(screen instanceof MainPadActivity)) {
			// a newer client on the server: the update offer, put off
			withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Later").performClick();
			screen = Start.settle();
		}
		MainPadActivity main = (MainPadActivity) screen;
		main.selectTab("userinfo");
		Start.settle();
		return main;
	}

	private static Activity click(Activity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		return Start.settle();
	}

	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aboutShowsTheVersionAndTenTapsUploadTheLogs() throws Exception {
		Activity about = click(userPage(), R.id.userpage_row_about);
		assertTrue(Start.screen(about), about instanceof AboutActivity);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.mobark_about_version)).getText().toString());
		// "hiddeviceinfo" is not licensed: the device row shows
		assertTrue(shown(about, R.id.about_devicelayout));

		for (int i = 0; i < 9; i++) {
			about.findViewById(R.id.mobark_about_topimg).performClick();
		}
		assertFalse(shown(about, R.id.logupload_layout));
		about.findViewById(R.id.mobark_about_topimg).performClick();
		assertTrue(shown(about, R.id.logupload_layout));
		assertTrue(shown(about, R.id.imageupload_layout));
		assertTrue(shown(about, R.id.plugin_version_layout));

		about.findViewById(R.id.logupload_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		withText(ask.getWindow().getDecorView(), "Upload").performClick();
		Start.settle();
		// checkindex, then client-log: the server holds the whole zip, which the app then deletes
		List<String> files = MaUserApi.uploadedFiles(server, "alice");
		assertEquals(1, files.size());
		assertTrue(files.get(0), files.get(0).endsWith(".zip"));
		assertEquals(0, new File(AppConstant.getUploadLogZipPath(about)).list().length);
	}

	/** A zip left by an unfinished upload is sent as it is, under the id its name gives. */
	@Test
	public void aLeftOverLogZipIsSentAgain() throws Exception {
		Activity about = click(userPage(), R.id.userpage_row_about);
		File dir = new File(AppConstant.getUploadLogZipPath(about));
		dir.mkdirs();
		Files.write(new File(dir, "log_left.zip").toPath(), new byte[3000]);
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.mobark_about_topimg).performClick();
		}
		about.findViewById(R.id.logupload_layout).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upload").performClick();
		Start.settle();
		assertEquals("[log_left.zip]", MaUserApi.uploadedFiles(server, "alice").toString());
	}

	/** The other hidden rows: a picture sent in the two upload phases, the plug-in versions. */
	@Test
	public void thePictureUploadAndThePluginVersions() throws Exception {
		Activity about = click(userPage(), R.id.userpage_row_about);
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.mobark_about_topimg).performClick();
		}
		Activity upload = click(about, R.id.imageupload_layout);
		upload.findViewById(R.id.ui_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File picture = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Start.settle();
		assertEquals("Upload finished: number 1", ShadowToast.getTextOfLatestToast());
		assertEquals("[uploadpicture.jpg]", MaUserApi.uploadedFiles(server, "alice").toString());

		Activity plugins = click(click(upload, R.id.mobark_img_backmenu), R.id.plugin_version_layout);
		assertTrue(Start.screen(plugins), Start.screen(plugins).contains("ExMobi engine"));
	}

	/** On a pad the same tab leads to the pad's profile screen. */
	@Test
	public void theUserPageOnAPad() throws Exception {
		// the screens earlier tests in this process left in the app's static activity stack
		ActivityManager.getScreenManager().popAllActivity();
		Activity login = Start.passGuide(Start.launch(Start.PAD));
		login.findViewById(R.id.ui_login_setting).performClick();
		login = Start.enterServer(Start.settle(), "127.0.0.1", server.getPort(), "demo");
		MainPadActivity main = (MainPadActivity) Start.signIn(login, "alice", "alice123");
		// the "Me" entry of the tab column
		((View) withText(main.getMenuFragment().getView(), "Me").getParent()).performClick();
		Start.settle();
		Activity profile = click(main, R.id.userpage_row_profile);
		assertEquals("UserInfoPadActivity", profile.getClass().getSimpleName());
		assertTrue(Start.screen(profile), Start.screen(profile).contains("Alice Wang"));
	}

	/** The version row asks the server; with a newer client there the update dialog shows. */
	@Test
	public void theVersionRowOffersANewerClient() throws Exception {
		server.stop();
		File seed = File.createTempFile("seed", ".json");
		Files.writeString(seed.toPath(), Files.readString(new File("stubs/standin/seed.json").toPath())
				.replace("\"version\": \"1.0\"", "\"version\": \"2.0\""));
		server = StandInServer.start(0, seed.toPath());
		Activity about = click(userPage(), R.id.userpage_row_about);
		ShadowDialog.reset();
		click(about, R.id.mobark_about_versionlayout);
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotNull(update);
		assertNotNull(withText(update.getWindow().getDecorView(), "Stand-in client build."));
	}

	@Test
	public void deviceInfoAndItsPolicies() throws Exception {
		Activity about = click(userPage(), R.id.userpage_row_about);
		Activity device = click(about, R.id.about_devicelayout);
		assertTrue(Start.screen(device), device instanceof DeviceInfoActivity);
		assertTrue(Start.screen(device), Start.screen(device).contains("Client version: 1.0"));
		Activity policies = click(device, R.id.userpage_device_policies);
		assertTrue(policies instanceof DevicePolicyListActivity);
		// the seed's sign-in policy: password remembered, auto sign-in for 72 hours
		String screen = Start.screen(policies);
		assertTrue(screen, screen.contains("1, Password may be remembered, 2, Automatic sign-in for 72 hours"));
	}

	@Test
	public void feedbackAndItsReplies() throws Exception {
		Activity about = click(userPage(), R.id.userpage_row_about);
		Activity report = click(about, R.id.opinion_back_layout);
		assertTrue(report instanceof ProposaReportActivity);
		((EditText) report.findViewById(R.id.ui_edit)).setText("The app is slow");
		Activity detail = click(report, R.id.ui_button);
		assertTrue(Start.screen(detail), detail instanceof FeedbackDetailActivity);
		assertTrue(Start.screen(detail).contains("The app is slow"));

		MaUserApi.supportReply(server, "p1", "We are on it");
		report = click(detail, R.id.report_feedback);
		((EditText) report.findViewById(R.id.ui_edit)).setText("Thanks");
		detail = click(report, R.id.ui_button);
		// the reply went to the same feedback item, shown after the earlier messages
		String screen = Start.screen(detail);
		assertTrue(screen, screen.matches(".*The app is slow.*We are on it.*Thanks.*"));
	}

	/** Five messages a page: "more" shows while the server has more and appends the next page. */
	@Test
	public void feedbackPagesByFiveAndRefusesAnEmptyMessage() throws Exception {
		Activity report = click(click(userPage(), R.id.userpage_row_about), R.id.opinion_back_layout);
		report.findViewById(R.id.ui_button).performClick();
		assertEquals("Write your feedback first", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.ui_edit)).setText("m0");
		Activity detail = click(report, R.id.ui_button);
		assertFalse(shown(detail, R.id.fb_morebtn_linear));
		for (int i = 1; i <= 5; i++) {
			MaUserApi.supportReply(server, "p1", "m" + i);
		}
		detail = click(click(detail, R.id.report_feedback), R.id.mobark_img_backmenu);
		ListView list = (ListView) detail.findViewById(R.id.fb_list);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(shown(detail, R.id.fb_morebtn_linear));
		click(detail, R.id.fb_morebtn_txt);
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(shown(detail, R.id.fb_morebtn_linear));
	}

	@Test
	public void myProfileWithItsAttributesAndPhoto() throws Exception {
		Activity profile = click(userPage(), R.id.userpage_row_profile);
		assertTrue(profile instanceof MinePersonInfoActivity);
		String screen = Start.screen(profile);
		assertTrue(screen, screen.contains("Alice Wang") && screen.contains("Sales") && screen.contains("13800000001"));

		// a free-text attribute, saved on the server, then the page reloads from it
		Activity edit = click(profile, withId(profile, "E-mail"));
		((EditText) edit.findViewById(R.id.ui_edit)).setText("alice@demo.example");
		profile = result(click(edit, R.id.mobark_righttitle), edit);
		assertTrue(Start.screen(profile), Start.screen(profile).contains("alice@demo.example"));
		// an attribute picked from its range
		Activity select = click(profile, withId(profile, "Sex"));
		ListView range = (ListView) select.findViewById(R.id.ui_list);
		range.performItemClick(range.getChildAt(1), 1, 1);
		profile = result(Start.settle(), select);
		assertTrue(Start.screen(profile), Start.screen(profile).contains("Female"));

		// the QR code and the enlarged photo
		Activity qr = click(profile, R.id.user_barlayout);
		assertTrue(Start.screen(qr), Start.screen(qr).contains("alice@demo"));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ui_image)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("alice@demo", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		profile = click(qr, R.id.mobark_img_backmenu);
		assertTrue(click(profile, R.id.u_faceimg_img).getClass().getSimpleName().equals("EnlargePhotoActivity"));
	}

	/** Camera, crop, upload: the server keeps the photo and the profile then points at it. */
	@Test
	public void aNewPhotoFromTheCamera() throws Exception {
		Activity profile = click(userPage(), R.id.userpage_row_profile);
		File photo = new File(AppConstant.getFileRootPath(profile) + "temfaceimage.jpg");
		takePhoto(profile, photo, true);
		assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
		// kept on the device as well, for the screens that show the user's own photo
		assertNotNull(AppConstant.getLocalFace(profile, false));
		// the contact server's copy: the user's own (mapps.contact.member.photo) and in the member answers
		assertEquals("/face_alice_1.jpg", GlobalSet.PHOTO_MYSELF);
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		assertEquals(com.welmerex.mos.connect.Constants.PHOTOMOSURL + "/face_alice_1.jpg", contacts.getMemberByMemberID("m_alice").mbigPhoto);
		final EnterDetailInfo[] me = new EnterDetailInfo[1];
		contacts.getOnlineMember(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				me[0] = (EnterDetailInfo) msg.obj;
			}
		}, "alice@demo", "m_alice", null);
		for (int i = 0; i < 100 && me[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("/face_alice_1.jpg", me[0].mPhoto);
		profile = click(click(profile, R.id.mobark_img_backmenu), R.id.userpage_row_profile);
		assertEquals("file=face_alice_1.jpg", GlobalSet.FACE_IMG_URL);
	}

	@Test
	public void aPhotoTheServerCannotReadIsRefused() throws Exception {
		Activity profile = click(userPage(), R.id.userpage_row_profile);
		File photo = new File(AppConstant.getFileRootPath(profile) + "temfaceimage.jpg");
		takePhoto(profile, photo, false);
		assertEquals("The request carries no picture", ShadowToast.getTextOfLatestToast());
	}

	/** Face row -> "Take a photo" -> the camera writes the file -> the crop keeps it -> upload. */
	private static void takePhoto(Activity profile, File photo, boolean image) throws Exception {
		profile.findViewById(R.id.user_facelayout).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(sheet.getContentView(), "Take a photo").performClick();
		ShadowActivity shadow = shadowOf(profile);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (image) {
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		} else {
			Files.write(photo.toPath(), "not a picture".getBytes());
		}
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra("output"));
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		Start.settle();
	}

	/**
	 * Start.settle shows the caller again when a screen finishes but does not hand it the result:
	 * this delivers what the finished screen set, as Android would.
	 */
	private static Activity result(Activity caller, Activity finished) throws InterruptedException {
		ShadowActivity shadow = shadowOf(caller);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return Start.settle();
	}

	/** The id of the row holding the attribute key, tagged so click() can use it. */
	private static int withId(Activity screen, String key) {
		View row = (View) withText(screen.getWindow().getDecorView(), key).getParent();
		int id = View.generateViewId();
		row.setId(id);
		return id;
	}
}
