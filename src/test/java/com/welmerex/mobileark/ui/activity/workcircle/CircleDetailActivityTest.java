package com.welmerex.mobileark.ui.activity.workcircle;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleDetailAdapter;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail: replies, replying, deleting a reply, like, favourite, pin, likers. */
@RunWith(RobolectricTestRunner.class)
public class CircleDetailActivityTest {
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

	private static String reload(CircleDetailActivity detail) throws Exception {
		((LoadingRecyclerView) detail.findViewById(R.id.mobark_detailContent_RecyclerView)).getRefreshInterface().Refresh();
		Start.settle();
		return Start.screen(detail);
	}

	/** Writes a reply to the post and sends it. */
	private static void comment(CircleDetailActivity detail, String text) throws Exception {
		detail.findViewById(R.id.mobark_circle_detail_comment_textview).performClick();
		((EditText) detail.findViewById(R.id.et_comment_write)).setText(text);
		detail.findViewById(R.id.tv_comment_send).performClick();
		Start.settle();
	}

	/** The text of each reply row, bound as the list binds it. */
	private static List<String> replies(RecyclerView list) {
		CircleDetailAdapter adapter = (CircleDetailAdapter) list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = adapter.getHeadViewCount(); i < adapter.getRealItemCount(); i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			texts.add(((TextView) row.itemView.findViewById(R.id.mobark_circle_detail_item_comment)).getText().toString());
		}
		return texts;
	}

	private static void sheet(String item) throws Exception {
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
		Start.settle();
	}

	/**
	 * As alice, the administrator of the post's circle: the feed row opens the detail with
	 * its replies; a reply, a like, a favourite and a pin reach the server and come back on reload;
	 * her own reply can be deleted; replies past the first ten come at the end of the list; the
	 * likers tab lists who liked.
	 */
	@Test
	public void actsOnAPost() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		RecyclerView feed = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.mobark_circle_list_recyclerview);
		feed.getChildAt(0).performClick();
		CircleDetailActivity detail = (CircleDetailActivity) Start.settle();
		String screen = Start.screen(detail);
		assertTrue(screen, screen.contains("The new office opens next month")
				&& screen.contains("Bob Li replies to Alice Wang: Yes, with a bigger kitchen"));
		// the head and the two replies, each once
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mobark_detailContent_RecyclerView);
		assertEquals(3, ((CircleDetailAdapter) list.getAdapter()).getRealItemCount());

		comment(detail, "See you there");
		// she liked it before
		assertEquals("Unlike", ((TextView) detail.findViewById(R.id.mobark_circle_detail_likes_textview)).getText().toString());
		detail.findViewById(R.id.mobark_circle_detail_likes_textview).performClick();
		Start.settle();
		assertEquals("Like", ((TextView) detail.findViewById(R.id.mobark_circle_detail_likes_textview)).getText().toString());
		detail.findViewById(R.id.mobark_circle_item_more).performClick();
		sheet("Favourite");
		detail.findViewById(R.id.mobark_circle_item_more).performClick();
		sheet("Pin to top");

		screen = reload(detail);
		assertTrue(screen, screen.contains("Alice Wang: See you there, Bob Li replies to Alice Wang"));
		assertTrue(screen, screen.contains(", 3, 1, "));
		assertEquals("Like", ((TextView) detail.findViewById(R.id.mobark_circle_detail_likes_textview)).getText().toString());
		// favourite and pin came back from the server: the sheet offers to undo them
		detail.findViewById(R.id.mobark_circle_item_more).performClick();
		sheet("Remove favourite");
		detail.findViewById(R.id.mobark_circle_item_more).performClick();
		sheet("Unpin");

		// her own reply: copy or delete
		list.getChildAt(1).findViewById(R.id.mobark_circle_detail_item_comment).performClick();
		sheet("Delete");
		screen = reload(detail);
		assertFalse(screen, screen.contains("See you there"));

		// twelve replies: the detail brings the newest ten, the end of the list the other two, each once
		for (int i = 1; i <= 10; i++) {
			comment(detail, "Note " + i + ".");
		}
		reload(detail);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Start.settle();
		List<String> replies = replies(list);
		assertEquals(replies.toString(), 12, replies.size());
		assertEquals(replies.toString(), 12, new HashSet<String>(replies).size());
		assertTrue(replies.toString(), replies.get(0).endsWith("Note 10.") && replies.get(11).endsWith("Great news"));
		list.scrollToPosition(0);
		Start.settle();

		detail.findViewById(R.id.mobark_circle_item_likes_count).performClick();
		Start.settle();
		screen = Start.screen(detail);
		assertTrue(screen, screen.endsWith("CC, Carol Chen, Reply, Like]"));
	}
}
