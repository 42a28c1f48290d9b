package com.welmerex.photoselecter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.photoselecter.ui.GalleryActivity;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo selector as the post editor uses it: the album grid, a pick, the compressed copies. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelecterTest {
	private StandInServer server;

	/** The device's pictures as MediaStore lists them. */
	public static class Pictures extends ContentProvider {
		public static String[][] rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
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
		WorkCircleFragmentTest.resetApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * alice's post editor in picture mode opens the album (camera tile, then pictures a and b);
	 * b is picked. Returns the album.
	 */
	private WxAlbumActivity albumWithTheSecondPicked() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		String a = ShowWorkCirleActivityTest.picture("a.png");
		String b = ShowWorkCirleActivityTest.picture("b.png");
		Pictures.rows = new String[][] { { "1", a, "Camera", "100", "2" }, { "2", b, "Camera", "100", "1" } };
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		ShowWorkCirleActivity.actionStart(main, ShowWorkCirleActivity.TYPE_IMAGE, 0);
		WxAlbumActivity album = (WxAlbumActivity) Start.settle();
		((RecyclerView) album.findViewById(R.id.myGrid)).getChildAt(2).findViewById(R.id.choosedbt).performClick();
		return album;
	}

	/**
	 * The editor's picture mode opens the album (camera tile first, then the pictures);
	 * one picked and sent comes back to the editor as a compressed copy beside its original.
	 */
	@Test
	public void picksAPictureForAPost() throws Exception {
		WxAlbumActivity album = albumWithTheSecondPicked();
		String b = Pictures.rows[1][1];
		assertEquals(3, ((RecyclerView) album.findViewById(R.id.myGrid)).getAdapter().getItemCount());
		album.findViewById(R.id.mobark_righttitle).performClick();
		ShowWorkCirleActivity show = (ShowWorkCirleActivity) Start.settle();

		GridView pictures = (GridView) show.findViewById(R.id.work_cirle_upload_gridview);
		assertEquals(2, pictures.getAdapter().getCount()); // the picture and the "add" tile
		String thumbnail = pictures.getAdapter().getItem(0).toString();
		assertTrue(thumbnail, thumbnail.startsWith("file://"));
		assertNotEquals("file://" + b, thumbnail);

		// the "add" tile opens the album again with the pick kept; its preview sends the original
		pictures.performItemClick(null, 1, 1);
		album = (WxAlbumActivity) Start.settle();
		album.findViewById(R.id.preview).performClick();
		GalleryActivity gallery = (GalleryActivity) Start.settle();
		((CheckBox) gallery.findViewById(R.id.choose_original)).setChecked(true);
		gallery.findViewById(R.id.mobark_righttitle).performClick();
		Start.settle();
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent,
				shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		Start.settle();
		assertEquals("file://" + b, pictures.getAdapter().getItem(0).toString());
	}

	/**
	 * The original-image choice stays on after the only pick is unchecked in the preview; opening
	 * a picture then picks it with its size shown.
	 */
	@Test
	public void opensAPictureWithOriginalOnAndNothingPicked() throws Exception {
		WxAlbumActivity album = albumWithTheSecondPicked();
		RecyclerView grid = (RecyclerView) album.findViewById(R.id.myGrid);

		// the preview: original on, back
		album.findViewById(R.id.preview).performClick();
		GalleryActivity gallery = (GalleryActivity) Start.settle();
		((CheckBox) gallery.findViewById(R.id.choose_original)).setChecked(true);
		gallery.onBackPressed();
		Start.settle();
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent,
				shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// the preview again: the pick unchecked, back
		album.findViewById(R.id.preview).performClick();
		gallery = (GalleryActivity) Start.settle();
		gallery.findViewById(R.id.choose_photo).performClick();
		gallery.onBackPressed();
		Start.settle();
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent,
				shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

		grid.getChildAt(1).findViewById(R.id.toggle_button).performClick();
		gallery = (GalleryActivity) Start.settle();
		assertTrue(((CheckBox) gallery.findViewById(R.id.choose_photo)).isChecked());
	}
}
