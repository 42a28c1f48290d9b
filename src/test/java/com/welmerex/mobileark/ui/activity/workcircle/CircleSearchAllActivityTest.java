package com.welmerex.mobileark.ui.activity.workcircle;

import android.support.v7.widget.RecyclerView;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragmentTest;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching circles, and a person's posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleSearchAllActivityTest {
	/**
	 * Replaced for every test; its port is what the app signs in against.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server comes first, then resetApp, so that no state carries over from an earlier
		// test.
		server = StandInServer.start(0);
		WorkCircleFragmentTest.resetApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The search finds circles by name or introduction; following one from the results,
	 * and one from the full circle search behind "more".
	 */
	@Test
	public void findsAndFollowsACircle() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		// The first header image opens the circle search.
		main.getCurrentFragment().getView().findViewById(R.id.mobark_img_first).performClick();
		CircleSearchAllActivity search = (CircleSearchAllActivity) Start.settle();
		EditText input = (EditText) search.findViewById(R.id.search_input);
		input.setText("photos");
		// The search runs on the keyboard's send action, so setting the text alone does not
		// search.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Start.settle();
		String screen = Start.screen(search);
		// "photos" matches Travel through its introduction, "Trips and photos", and not through
		// its name; Sports does not match at all.
		assertTrue(screen, screen.contains("Travel, Trips and photos, Follow") && !screen.contains("Sports"));
		ListView list = (ListView) search.findViewById(R.id.search_add_list);
		// Row 0 is Travel; its follow button is clicked on a view built fresh by the adapter.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_circle_attention).performClick();
		Start.settle();
		assertEquals("[News, Travel]", myCircles());

		// more than three circles found: the fourth row opens the full circle search, following there
		MAWorkGroupManager.groupCreatfornet(new Handler(), new Handler(), "Chess", "Board games", "", "", "");
		Start.settle();
		input.setText("s");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Start.settle();
		// Position 3 is the fourth row, the one that opens the full search when more than three
		// circles match.
		list.performItemClick(null, 3, 3);
		CircleSearchActivity all = (CircleSearchActivity) Start.settle();
		ListView found = (ListView) all.findViewById(R.id.search_add_xlist);
		// The full list has a header, so the wrapped adapter is unwrapped to count only the circle
		// rows, four here.
		ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		assertEquals(4, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			// Sports is found by name rather than by position, and only its row's follow button is
			// clicked.
			if ("Sports".equals(((WorkGroupinfo) rows.getItem(i)).name)) {
				rows.getView(i, null, found).findViewById(R.id.tv_circle_attention).performClick();
			}
		}
		Start.settle();
		// The follows come back in this order: News, Travel, Chess, Sports.
		assertEquals("[News, Travel, Chess, Sports]", myCircles());
	}

	/**
	 * Builds the same format as List.toString. The separator is added only once the builder holds
	 * more than the opening bracket, so no names give "[]" and two give "[News, Travel]".
	 */
	private static String myCircles() throws Exception {
		StringBuilder names = new StringBuilder("[");
		for (WorkGroupinfo c : NewCircleActivityTest.myCircles()) {
			names.append(names.length() > 1 ? ", " : "").append(c.name);
		}
		return names.append("]").toString();
	}

	/** The name of a reply's author in the feed opens that person's posts. */
	@Test
	public void showsAPersonsPosts() throws Exception {
		MainPadActivity main = WorkCircleFragmentTest.toWorkCircle(server.getPort(), "alice", "alice123");
		RecyclerView feed = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.mobark_circle_list_recyclerview);
		// This is the reply list of the first feed row; its first child is the first reply.
		LinearLayout replies = (LinearLayout) feed.getChildAt(0).findViewById(R.id.mobark_circle_item_comment_list);
		TextView reply = (TextView) replies.getChildAt(0);
		assertTrue(reply.getText().toString().startsWith("Bob Li replies to Alice Wang"));
		((Spanned) reply.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(reply);
		// The clickable span at the start of the reply sits on the author's name, and clicking it
		// opens that person's posts.
		PersonCircleArticleActivity person = (PersonCircleArticleActivity) Start.settle();
		String screen = Start.screen(person);
		assertTrue(screen, screen.contains("Bob Li") && screen.contains("The new office opens next month")
				&& screen.contains("Football on Friday at six") && !screen.contains("mountain"));
		// the head and each post once
		assertEquals(3, ((CircleListWithHeadAdapter) ((RecyclerView) person.findViewById(R.id.mobark_person_circle_article_RecyclerView)).getAdapter()).getRealItemCount());
	}
}
