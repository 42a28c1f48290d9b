/*
 * Lists the friend requests returned by the contact framework's query in a ListView whose rows
 * row() builds anew for each position. A pending row's accept and reject buttons show the progress
 * dialog and send the reply through the friends manager with the fragment's handler. initHandler
 * hides the dialog, toasts a failure text and reloads the whole list, so a row is redrawn in its
 * new state. An empty-state label sits over the list in the same frame and is visible only when
 * there are no requests.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests: the requester and the message, with accept (into the default friend
 * group) and reject, or the answer once given.
 */
public class NewFriendsPadFragment extends BasePadFragment {
	/** Reply to accept/reject. */
	private static final int FRIEND_REPLY_OK = 1101;
	/**
	 * Replaced as a whole by load(); the adapter reads this field on every call, so reassigning it
	 * and calling notifyDataSetChanged is enough to refresh.
	 */
	private List<GetMyFriendResponse.FriendInfo> requests = new ArrayList<GetMyFriendResponse.FriendInfo>();
	private BaseAdapter adapter;
	private TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		ListView list = new ListView(inflater.getContext());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return requests.size();
			}

			@Override
			public Object getItem(int position) {
				return requests.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so every row is a new view; its buttons hold that row's
				// FriendInfo through the closure.
				return row(requests.get(position));
			}
		};
		list.setAdapter(adapter);
		empty = new TextView(inflater.getContext());
		empty.setText(R.string.w_newfriends_empty);
		empty.setGravity(Gravity.CENTER);
		content.addView(list);
		content.addView(empty);
		// Runs after adapter and empty exist, because load() uses both.
		load();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.w_newfriends_title);
	}

	private void load() {
		ArrayList<GetMyFriendResponse.FriendInfo> undealt = ContactFrameworkManager.getContactInstance()
				.queryIMUndealFriendInfos();
		// A null result becomes an empty list, so getCount and isEmpty never see null.
		requests = undealt == null ? new ArrayList<GetMyFriendResponse.FriendInfo>() : undealt;
		adapter.notifyDataSetChanged();
		// The label lies on top of the list in the FrameLayout, so it is hidden whenever at least
		// one request exists.
		empty.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private String defaultGroupId() {
		List<FriendtypeHandleResponse.TypeInfo> groups = ImFriendsManger.getInstance(mActivity).getAllGroup();
		// Accept uses the first group returned; with a null or empty group list an empty id is
		// sent.
		return groups == null || groups.isEmpty() ? "" : groups.get(0).typeid;
	}

	private View row(final GetMyFriendResponse.FriendInfo info) {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		LinearLayout texts = new LinearLayout(mActivity);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(mActivity);
		name.setText(info.reqname);
		TextView msg = new TextView(mActivity);
		msg.setTextSize(12);
		msg.setText(info.reqmsg);
		texts.addView(name);
		texts.addView(msg);
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// isdeal "1" shows as accepted and "3" as rejected; any other value, null included, counts
		// as pending and gets the buttons.
		if ("1".equals(info.isdeal) || "3".equals(info.isdeal)) {
			// An answered request stays in the list with its answer.
			TextView state = new TextView(mActivity);
			state.setText("1".equals(info.isdeal) ? R.string.contact_friend_accepted : R.string.contact_friend_rejected);
			row.addView(state);
			return row;
		}
		Button accept = new Button(mActivity);
		accept.setText(R.string.w_newfriends_accept);
		// Not focusable, so the buttons do not take focus from the ListView rows.
		accept.setFocusable(false);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar();
				// Accept sends the default group id, while reject below passes the request's own
				// typeid.
				ImFriendsManger.getInstance(mActivity).acceptFriend(getmHandler(), info.reqloginid,
						defaultGroupId(), info.reqmsg);
			}
		});
		Button reject = new Button(mActivity);
		reject.setText(R.string.w_newfriends_reject);
		reject.setFocusable(false);
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar();
				ImFriendsManger.getInstance(mActivity).rejectFriend(getmHandler(), info.reqloginid,
						info.typeid, info.reqmsg);
			}
		});
		row.addView(accept);
		row.addView(reject);
		return row;
	}

	@Override
	public void initHandler(Message msg) {
		hideProgressBar();
		// Only a non-success reply with a String payload is toasted; in every case the list is
		// then reloaded from the contact framework.
		if (msg.what != FRIEND_REPLY_OK && msg.obj instanceof String) {
			showToast((String) msg.obj);
		}
		load();
	}
}
