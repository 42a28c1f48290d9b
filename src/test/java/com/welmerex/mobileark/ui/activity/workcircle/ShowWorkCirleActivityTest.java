package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.more.UserPageTest;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post: the popup's "Post", the kind of post, the editor and its uploads. */
@RunWith(RobolectricTestRunner.class)
public class ShowWorkCirleActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		WorkCircleFragmentTest.resetApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the view showing this text, or its nearest clickable parent. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\"");
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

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

	/** The feed of the first tab read again from the server. */
	public static String refreshedFeed(MainPadActivity main) throws Exception {
		LoadingRecyclerView list = (LoadingRecyclerView) main.getCurrentFragment().getView()
				.findViewById(R.id.mobark_circle_list_recyclerview);
		list.getRefreshInterface().Refresh();
		Start.settle();
		return Start.screen(main);
	}

	/** A recording survives the recorder being recreated while the camera app is in front. */
	@Test
	public void recordingSurvivesRecreate() throws Exception {
		Robolectric.setupContentProvider(UserPageTest.MediaScanner.class, MediaStore.AUTHORITY);
		org.robolectric.android.controller.ActivityController<VideoRecordActivity> controller = Robolectric
				.buildActivity(VideoRecordActivity.class, new Intent().putExtra("sessionId", "s1")).setup();
		Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		File clip = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(clip.toPath(), "a short video".getBytes("UTF-8"));
		controller.recreate();
		shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	/** A text post goes to the first followed circle and shows in the feed. */
	@Test
	public void publishesATextPost() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_second).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickText(popup.getContentView(), "Post");
		Activity type = Start.settle();
		assertTrue(type instanceof SelectWorkCirleTypeActivity);
		type.findViewById(R.id.work_cirle_type_word).performClick();
		ShowWorkCirleActivity show = (ShowWorkCirleActivity) Start.settle();
		assertEquals("News", ((TextView) show.findViewById(R.id.work_cirle_name)).getText().toString());
		((EditText) show.findViewById(R.id.work_cirle_edit)).setText("Lunch at noon");
		show.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(Start.settle() instanceof MainPadActivity);
		String feed = refreshedFeed(main);
		assertTrue(feed, feed.contains("Alice Wang, ") && feed.contains("News, Lunch at noon"));
	}

	/**
	 * A post with pictures: the picked pictures are uploaded as file1..fileN, then the post names
	 * their paths, which the feed shows from /qz/mpimg/; a thumbnail opens the preview.
	 */
	@Test
	public void uploadsThePicturesOfAPost() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		ShowWorkCirleActivity.actionStart(main, ShowWorkCirleActivity.TYPE_IMAGE, 0);
		Activity album = Start.settle();
		assertTrue(album instanceof WxAlbumActivity);
		album.finish();
		ShowWorkCirleActivity show = (ShowWorkCirleActivity) Start.settle();
		GridView grid = postTwoPictures(main, show, "Two pictures");
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getItem(1).toString(), grid.getAdapter().getItem(1).toString()
				.startsWith("https://127.0.0.1:" + server.getPort() + "/qz/mpimg/u/"));

		// a thumbnail opens the preview of the post's pictures at its place
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.mobark_circle_item_image).performClick();
		PicturePreviewActivity preview = (PicturePreviewActivity) Start.settle();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_picture_preview_content);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** Pictures picked while writing a text post go up with it, not only its text. */
	@Test
	public void uploadsPicturesAddedToATextPost() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		ShowWorkCirleActivity.actionStart(main, ShowWorkCirleActivity.TYPE_WORD, 0);
		ShowWorkCirleActivity show = (ShowWorkCirleActivity) Start.settle();
		GridView grid = postTwoPictures(main, show, "Text and pictures");
		assertEquals("pictures shown with the post", 2, grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
	}

	/** Sends the post with two pictures and the text; it shows in the feed: its row's picture grid. */
	private GridView postTwoPictures(MainPadActivity main, ShowWorkCirleActivity show, String text) throws Exception {
		ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(picture("a.png"), picture("b.png")));
		show.onfinish(false, pictures, pictures);
		((EditText) show.findViewById(R.id.work_cirle_edit)).setText(text);
		show.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(Start.settle() instanceof MainPadActivity);
		String feed = refreshedFeed(main);
		assertTrue(feed, feed.contains("News, " + text));
		RecyclerView list = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.mobark_circle_list_recyclerview);
		return (GridView) list.getChildAt(0).findViewById(R.id.mobark_circle_item_image);
	}

	/** The device's video decoder: the host has none, so a recording's first frame is a plain picture. */
	@Implements(ThumbnailUtils.class)
	public static class Frames {
		@Implementation
		protected static Bitmap createVideoThumbnail(String path, int kind) {
			return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * A post with a location: the device's place (named by its address) comes back to the editor,
	 * and the post goes out as a location post with it. Then a video post, to another followed circle: the recording (the camera app stands in as a
	 * file handed back) goes up with its thumbnail as file1, file2, the post names both; in
	 * the feed a tap downloads the video from /qz/mpimg/ and plays it, a second tap opens it full screen.
	 */
	@Test
	@Config(shadows = Frames.class)
	public void publishesALocationPostAndAVideoPost() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		main.getSharedPreferences(LocationClient.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("latitude", "30.5").putString("longitude", "114.3").putString("address", "Riverside Park").commit();
		ShowWorkCirleActivity.actionStart(main, ShowWorkCirleActivity.TYPE_LOCATION, 0);
		LocationWorkCirleActivity location = (LocationWorkCirleActivity) Start.settle();
		assertEquals("Riverside Park", ((EditText) location.findViewById(R.id.work_cirle_location_name)).getText().toString());
		location.findViewById(R.id.mobark_righttitle).performClick();
		ShowWorkCirleActivity show = (ShowWorkCirleActivity) Start.settle();
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(location).getResultIntent());
		assertEquals("Riverside Park", ((TextView) show.findViewById(R.id.location_name)).getText().toString());
		((EditText) show.findViewById(R.id.work_cirle_edit)).setText("Picnic");
		show.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(Start.settle() instanceof MainPadActivity);
		String feed = refreshedFeed(main);
		assertTrue(feed, feed.contains("News, Picnic, Riverside Park"));

		MAWorkGroupManager.groupFollowfromnet(new Handler(), new Handler(), "c3");
		Start.settle();
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_second).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Post");
		Robolectric.setupContentProvider(UserPageTest.MediaScanner.class, MediaStore.AUTHORITY);
		Start.settle().findViewById(R.id.work_cirle_type_video).performClick();
		VideoRecordActivity record = (VideoRecordActivity) Start.settle();
		Intent capture = shadowOf(record).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// the camera app writes the clip where it is asked
		File clip = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(clip.toPath(), "a short video".getBytes("UTF-8"));
		shadowOf(record).receiveResult(capture, Activity.RESULT_OK, null);
		show = (ShowWorkCirleActivity) Start.settle();
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent,
				shadowOf(record).getResultCode(), null);
		assertEquals(View.VISIBLE, show.findViewById(R.id.video_lay).getVisibility());

		show.findViewById(R.id.show_work_cirle_lay).performClick();
		WorkCirleListActivity circles = (WorkCirleListActivity) Start.settle();
		ListView list = (ListView) circles.findViewById(R.id.work_cirle_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Start.settle();
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(circles).getResultIntent());
		assertEquals("Travel", ((TextView) show.findViewById(R.id.work_cirle_name)).getText().toString());
		((EditText) show.findViewById(R.id.work_cirle_edit)).setText("Boat trip");
		show.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(Start.settle() instanceof MainPadActivity);
		feed = refreshedFeed(main);
		assertTrue(feed, feed.contains("Travel, Boat trip"));

		RecyclerView rows = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.mobark_circle_list_recyclerview);
		View video = rows.getChildAt(0).findViewById(R.id.mobark_circle_item_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		Start.settle();
		video.performClick();
		assertTrue(Start.settle() instanceof VideoPlayFullScreenActivity);
		assertEquals("a short video", new String(Files.readAllBytes(new File(VideoPlayFullScreenActivity.videoPath).toPath()), "UTF-8"));
	}

	public static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
