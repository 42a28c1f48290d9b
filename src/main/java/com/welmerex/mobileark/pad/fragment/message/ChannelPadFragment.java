/*
 * Lists the channels stored in ChannelDB, attaches to each channel its matching latest content
 * items, and opens a channel's content when its row is tapped. onStart wires the listeners and
 * builds a fresh adapter through initList. onResume posts a delayed REFRESH, which re-queries and
 * sorts the channels in DataFresh, pushes them into the existing adapter and then posts 21012 to
 * show or hide the empty notice. The two top-bar buttons open ChannelSearchPadFragment, one for
 * searching stored channels and one for adding new ones. The fields db, channellist, contentlist
 * and adapter are shared state, overwritten by each rebuild.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.adapter.channel.ChannelListAdapter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChannelPadFragment extends BasePadFragment implements
		IFragmentCallbackEvent {
	private static final String TAG = ChannelPadFragment.class.getSimpleName();
	private ListView list;
	private ChannelListAdapter adapter;
	private TextView notice;
	/**
	 * Handler message id for a reload; onResume clears any pending one before posting, so quick
	 * repeated resumes produce a single refresh 300 ms after the last.
	 */
	private final int REFRESH = 21013;
	private ChannelDB db;

	private ArrayList<ContentInfo> contentlist;
	/**
	 * Passed by reference into the adapter by initList, and replaced by a new list on every
	 * initList or DataFresh call.
	 */
	private ArrayList<CMSChannelInfo> channellist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mobark_pad_fragment_dypd,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mobark_topbar_layout = view
				.findViewById(R.id.mobark_topbar_layout);
		list = (ListView) view.findViewById(R.id.channel_list);
		notice = (TextView) view.findViewById(R.id.note_view);
	}

	@Override
	public void onStart() {
		super.onStart();
		L.d(TAG, "onStart visible:" + isVisible());
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
		mobark_img_second.setImageResource(R.drawable.pad_mplus_navbar_add);

		initListener();
		initList();
		setTitle(Utils.getString(R.string.channal_list_title));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first keeps at most one REFRESH queued.
		getmHandler().removeMessages(REFRESH);
		getmHandler().sendEmptyMessageDelayed(REFRESH, 300);

	}

	private void initListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the stored latest-content entry for the tapped channel before its content
				// is opened.
				db = ChannelDB.getInstance();
				db.resetLatestContentByCode(adapter.getChannelCode(position));

				{
					Intent in = new Intent();
					in.setAction("com.fh.channel.new");
					mActivity.sendBroadcast(in);
				}

				ContentPadFragment fragment = new ContentPadFragment();
				Bundle bundle = new Bundle();
				bundle.putString("channelcode", adapter.getChannelCode(position));
				bundle.putString("channelname", adapter.getChannelName(position));
				bundle.putString("channelhead", adapter.getChannelHead(position));
				bundle.putBoolean("isAttended", true);
				fragment.setArguments(bundle);
				// a phone shows the channel's content as its own screen
				if (ActivityUtil.isPad(mActivity)) {
					pushToRightFrame(fragment);
				} else {
					startActivity(new Intent(mActivity, ContentListActivity.class).putExtras(bundle));
				}
				// Re-queries the database after the reset and installs a new adapter on the list.
				initList();

			}
		});
		mobark_img_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChannelSearchPadFragment fragment = new ChannelSearchPadFragment();
				Bundle bundle = new Bundle();
				// true makes the search fragment filter the channels already in ChannelDB; no
				// result listener is needed for that mode.
				bundle.putBoolean("FROMLOCAL", true);
				fragment.setArguments(bundle);
				pushToRightFrame(fragment);
			}
		});
		mobark_img_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChannelSearchPadFragment fragment = new ChannelSearchPadFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("FROMLOCAL", false);
				fragment.setArguments(bundle);
				// Registers this fragment so the search fragment can report back through
				// onFragmentResult.
				fragment.setResultListener(ChannelPadFragment.this);
				pushToRightFrame(fragment);
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// A REFRESH posted 300 ms earlier can arrive after the fragment is detached; this returns
		// before any view or adapter is touched.
		if (!isAdded()){
			return;
		}
		switch (msg.what) {
		case REFRESH:
			DataFresh();
			// Reuses the adapter created by initList in onStart rather than building a new one, so
			// onStart must have run first.
			adapter.setData(channellist);
			adapter.notifyDataSetChanged();
			// update finished: show or hide the empty notice
			getmHandler().sendEmptyMessage(21012);
			break;
		case 21012:
			if (adapter.getCount() == 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	
/**
 * Reads the db field directly, so db must already be set; the result may be null.
 */
private ArrayList<CMSChannelInfo> getData(ArrayList<CMSChannelInfo> list){

	ArrayList<CMSChannelInfo> datalist = db.queryAllChannel();
	return datalist;
	
}

	/**
	 * Null query results are replaced by empty lists so the join loop and the adapter never
	 * receive null.
	 */
	private void initList() {
		db = ChannelDB.getInstance();
		channellist = db.queryAllChannel();

		contentlist = db.queryLatestContent();

		if (channellist == null) {
			channellist = new ArrayList<CMSChannelInfo>();
		}

		if (contentlist == null) {
			contentlist = new ArrayList<ContentInfo>();
		}

		// Appends each content item to every channel with the same channelCode, keeping
		// contentlist order; with channels A, B and contents a1(A), b1(B), a2(A), A gets [a1, a2]
		// and B gets [b1].
		for (CMSChannelInfo channelInfo : channellist) {
			for (ContentInfo contentInfo : contentlist) {
				if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}

		// A new adapter is built each time, and setAdapter replaces the previous one.
		adapter = new ChannelListAdapter(mActivity, channellist, true);

		list.setAdapter(adapter);
	}

	/**
	 * Merges the given content items into the current channellist in memory, then writes both back
	 * to ChannelDB; channellist must already be loaded by initList or DataFresh.
	 */
	public void updateChannelInfo(ArrayList<ContentInfo> contentlist) {
		for (CMSChannelInfo channelInfo : channellist) {
			for (ContentInfo contentInfo : contentlist) {
				if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}
		db = ChannelDB.getInstance();
		db.updateLatestContent(channellist);
		db.updateContent(contentlist);
	}

	/**
	 * Runs the same query and join as initList but keeps the current adapter and sorts the result.
	 */
	private void DataFresh() {
		db = ChannelDB.getInstance();
		channellist = db.queryAllChannel();

		contentlist = db.queryLatestContent();

		if (channellist == null) {
			channellist = new ArrayList<CMSChannelInfo>();
		}

		if (contentlist == null) {
			contentlist = new ArrayList<ContentInfo>();
		}

		for (CMSChannelInfo channelInfo : channellist) {
			for (ContentInfo contentInfo : contentlist) {
				if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}
		// channels with content first, newest publish time first
		Comparator<CMSChannelInfo> comparator = new Comparator<CMSChannelInfo>() {

			@Override
			public int compare(final CMSChannelInfo lhs,
					final CMSChannelInfo rhs) {

				int result = 0;

				// Channels without content return 1 when on the left, so they sink below every
				// channel that has content.
				if (rhs.mContentInfos == null && lhs.mContentInfos == null) {
					return 0;
				} else if (rhs.mContentInfos == null) {
					return -1;
				} else if (lhs.mContentInfos == null) {
					return 1;
				} else {
					// Only the first item of each channel is compared, and rhs is compared against
					// lhs, so a later time on rhs gives a positive result and moves lhs behind it.
					result = rhs.mContentInfos.get(0).mPublishTime
							.compareTo(lhs.mContentInfos.get(0).mPublishTime);
				}

				return result;
			}
		};

		// Lists of zero or one entries are already ordered, so sorting is skipped.
		if (channellist != null && channellist.size() > 1) {
			Collections.sort(channellist, comparator);
		}

	}

	@Override
	public void onFragmentResult(Bundle args) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again after being hidden, it rebuilds the list from the
		// database.
		if (!hidden && isVisible()) {
			initList();
		}
	}

	public void selectChannel(String channelCode) {
		// Returns -1 when the code is not in the adapter, and then nothing happens; otherwise the
		// row is scrolled into view and clicked, which runs the item click listener above.
		int position = adapter.getTargetPosition(channelCode);
		if (position != -1) {
			list.setSelection(position);
			list.performItemClick(null, position, 0);
		}

	}
}
