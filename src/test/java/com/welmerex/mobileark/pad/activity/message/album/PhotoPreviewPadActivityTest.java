/*
 * Opens the pad photo preview the way the pad album does and drives it end to end. The album's
 * startThis call is caught as an intent and used to build the preview. The test then pages through
 * three photos, checks two and has the third refused, switches the quality through its popup menu,
 * and sends. PhotoInfo.selectedPaths is static and shared by the album and the preview, so it is
 * emptied before and after the test.
 */
package com.welmerex.mobileark.pad.activity.message.album;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.PhotoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pad photo preview, opened from the pad album (PhotoPadActivity.startThis): it pages
 * through the pictures, checks them into the shared selection up to the limit, switches the
 * quality and sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PAD)
public class PhotoPreviewPadActivityTest {

	@After
	public void tearDown() {
		// The selection outlives each activity in the same process, so clearing it here keeps this
		// test's paths out of later tests.
		PhotoInfo.selectedPaths.clear();
	}

	@Test
	public void pagesChecksUpToTheLimitChoosesQualityAndSends() throws Exception {
		PhotoInfo.selectedPaths.clear();
		PhotoPadActivity album = Robolectric.buildActivity(PhotoPadActivity.class).setup().get();
		ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sd/a.jpg", "/sd/b.jpg", "/sd/c.jpg"));
		PhotoPreviewPadActivity.startThis(album, photos, false, true, 0, 2);
		// startThis starts the preview for a result, so Robolectric records the intent instead of
		// opening it; building the preview from that intent makes it read exactly the extras the
		// album sends.
		ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PhotoPreviewPadActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<PhotoPreviewPadActivity> c = Robolectric.buildActivity(PhotoPreviewPadActivity.class, started.intent).setup();
		PhotoPreviewPadActivity preview = c.get();

		TextView title = (TextView) preview.findViewById(R.id.tv_preview_title);
		CheckBox check = (CheckBox) preview.findViewById(R.id.cb_preview_title);
		TextView send = (TextView) preview.findViewById(R.id.tv_preview_send);
		// The title counts pages from one: index 0 of three photos reads "1/3". Send stays
		// disabled while nothing is checked.
		assertEquals("1/3", title.getText().toString());
		assertFalse(send.isEnabled());

		// two checked: the send button counts them; the third is refused, its box unchecked again
		check.performClick();
		((ViewPager) preview.findViewById(R.id.vp_preview_content)).setCurrentItem(1);
		// Paging to index 1 updates the title to "2/3"; the same check box now stands for b.jpg.
		assertEquals("2/3", title.getText().toString());
		check.performClick();
		// After a.jpg and b.jpg are checked, the send label carries the count.
		assertEquals("Send(2)", send.getText().toString());
		((ViewPager) preview.findViewById(R.id.vp_preview_content)).setCurrentItem(2);
		// the first page, now dropped, showed the default picture, which stays whole for the others
		assertFalse(((android.graphics.drawable.BitmapDrawable) preview.getResources()
				.getDrawable(R.drawable.mobark_img_default)).getBitmap().isRecycled());
		// A third check goes past the two already selected, so it is refused.
		check.performClick();
		assertFalse(check.isChecked());
		assertEquals(preview.getString(R.string.tv_photo_morenumberpicture), ShadowToast.getTextOfLatestToast());
		// The selection keeps the order in which the photos were checked.
		assertEquals(Arrays.asList("/sd/a.jpg", "/sd/b.jpg"), PhotoInfo.selectedPaths);

		// the quality button: standard now, with its arrow drawn; its menu picks the original
		TextView quality = (TextView) preview.findViewById(R.id.tv_preview_category);
		assertEquals(preview.getString(R.string.tv_photo_bottomC1), quality.getText().toString());
		assertNotNull(quality.getCompoundDrawables()[2]);
		// A drawable with zero-width bounds would draw no arrow, so having a drawable set is not
		// enough.
		assertTrue(quality.getCompoundDrawables()[2].getBounds().width() > 0);
		quality.performClick();
		// Idling the main looper for 400 ms lets the menu open before the latest popup is looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(menu);
		clickText(menu.getContentView(), preview.getString(R.string.popupwindow_text_2));
		assertEquals(preview.getString(R.string.tv_photo_bottomC2), quality.getText().toString());

		send.performClick();
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		Intent result = shadowOf(preview).getResultIntent();
		// Choosing the original in the menu must reach the caller as isHD = true.
		assertTrue(result.getBooleanExtra("isHD", false));
	}

	/**
	 * Searches depth first and clicks each TextView whose text matches. The return only skips the
	 * children of the matched view, so siblings are still searched.
	 */
	private static void clickText(android.view.View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				clickText(g.getChildAt(i), text);
			}
		}
	}
}
