/*
 * Searches channels in one of two modes chosen by the FROMLOCAL argument. Local mode loads every
 * stored channel from ChannelDB once and filters it in memory. Remote mode sends a
 * QueryChannelEvent over HTTP, once when the screen opens and again whenever a child fragment
 * reports a result. Submitting input through the keyboard action or the cancel view goes through
 * checkInput, which stores the keyword and posts LOCALSEARCH_MSGNO or SEARCH_MSGNO. initHandler
 * dispatches on these, and both paths end in refreshSearchList. Tapping a result opens
 * ChannelDetailPadFragment with this fragment as its result listener.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.net.event.QueryChannelEvent;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.rsp.QueryChannelRsp;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.ui.adapter.channel.ChannelSearchListAdapter;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ChannelSearchPadFragment extends BasePadFragment implements
		IFragmentCallbackEvent {
	private final String TAG = ChannelSearchPadFragment.class.getSimpleName();
	View note_view;
	EditText inputTxt;
	View cancelTxt;
	View searchclear_txt;
	View result_layout;
	TextView result_txt;
	ListView channelresult_listview;
	/**
	 * Handler message ids, one for the remote request and one for the in-memory filter.
	 */
	private final int SEARCH_MSGNO = 4003;
	private final int LOCALSEARCH_MSGNO = 4004;
	/**
	 * Every stored channel, loaded only in local mode; SearchLocal iterates it, and only local
	 * mode posts LOCALSEARCH_MSGNO.
	 */
	private ArrayList<CMSChannelInfo> list;
	/**
	 * Stays null until the first non-empty submission, so the request posted when remote mode
	 * opens carries a null keyword.
	 */
	private String keyword = null;
	private ChannelSearchListAdapter adapter;
	private boolean fromLocal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG,"onCreateView");
		View rootView = inflater.inflate(
				R.layout.mobark_pad_fragment_channelsearch, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d(TAG,"onViewCreated");
		setLeftOnClose(true);
		
		inputTxt = (EditText) view.findViewById(R.id.searchbar_input_txt);
		cancelTxt = view.findViewById(R.id.searchbar_cancel_txt);
		searchclear_txt = view.findViewById(R.id.searchclear_txt);

		note_view = view.findViewById(R.id.note_view);
		note_view.setVisibility(View.GONE);

		result_layout = view.findViewById(R.id.result_layout);
		result_txt = (TextView) view.findViewById(R.id.result_txt);
		channelresult_listview = (ListView) view
				.findViewById(R.id.appresult_listview);

		adapter = new ChannelSearchListAdapter(mActivity);
		channelresult_listview.setAdapter(adapter);
		
		// Requires an arguments bundle; both openers in ChannelPadFragment supply one with
		// FROMLOCAL set.
		fromLocal = getArguments().getBoolean("FROMLOCAL");
		if(fromLocal){
			ChannelDB db = ChannelDB.getInstance();			
			list = db.queryAllChannel();
			setTitle(Utils.getString(R.string.channal_search_title));
		}else{
			setTitle(Utils.getString(R.string.channal_search_title_add));
			// Remote mode starts a query as soon as the view exists.
			getmHandler().sendEmptyMessage(SEARCH_MSGNO);
		}
		initLinstenr();
	}

	private void initLinstenr() {
		inputTxt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear and cancel views; empty text hides the results
				// and the clear view but leaves cancel as it was.
				if (!TextUtils.isEmpty(s)) {
					searchclear_txt.setVisibility(View.VISIBLE);
					cancelTxt.setVisibility(View.VISIBLE);
				} else {
					channelresult_listview.setVisibility(View.INVISIBLE);
					searchclear_txt.setVisibility(View.INVISIBLE);
				}
			}
		});

		inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				checkInput(inputTxt);
				// Returning false lets the keyboard's default action handling continue.
				return false;
			}
		});
		searchclear_txt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the result list.
				inputTxt.setText("");
			}
		});

		cancelTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cancel view submits the current text, exactly like the keyboard action.
				checkInput(inputTxt);
			}
		});

		channelresult_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CMSChannelInfo item = (CMSChannelInfo) parent
						.getItemAtPosition(position);
				if (item != null) {
					Bundle bundle = new Bundle();
					bundle.putString("logoUrl", item.logoUrl);
					bundle.putString("channelName", item.channelName);
					bundle.putString("channelCode", item.channelCode);
					bundle.putString("channelType", item.channelType);
					bundle.putString("description", item.description);
					bundle.putString("summary", item.summary);
					// Local results all come from ChannelDB, so they are passed as "1"; remote
					// results pass the server's own isAttention value.
					if (fromLocal) {
						bundle.putString("isAttention", "1");
					} else {
						bundle.putString("isAttention", item.isAttention);
					}
					
					ChannelDetailPadFragment fragment = new ChannelDetailPadFragment();
					fragment.setArguments(bundle);
					// A result from the detail fragment reaches onFragmentResult, which repeats
					// the remote search.
					fragment.setResultListener(ChannelSearchPadFragment.this);
					pushToRightFrame(fragment);
				}
			}
		});

	}

	private void checkInput(EditText inputTxt) {
		String string = inputTxt.getText().toString();
		// Rejects only null or "" input; whitespace-only input is searched.
		if (StringUtils.isNotEmpty(string)) {
			note_view.setVisibility(View.GONE);
			ViewUtil.hideKeyboard(inputTxt);
			keyword = string;
			adapter.setUserInput(keyword);
			if (fromLocal) {
				getmHandler().sendEmptyMessage(LOCALSEARCH_MSGNO);
			} else {
				getmHandler().sendEmptyMessage(SEARCH_MSGNO);
			}
		} else {
			showToast(Utils.getString(R.string.channal_search_error_empty));
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case SEARCH_MSGNO:
			showProgressBar();
			QueryChannelEvent req1 = new QueryChannelEvent(
					keyword);
			QueryChannelRsp rsp1 = new QueryChannelRsp();
			// the response comes back as message 1036
			rsp1.setMsgno(1036);
			sendHttpMsg(req1, rsp1);
			break;
		case LOCALSEARCH_MSGNO:
			refreshSearchList(SearchLocal(keyword));
			break;
		case 1036:
			hideProgressBar();
			// The progress bar is hidden first, so a reply whose obj is not a QueryChannelRsp
			// still clears the spinner.
			if (msg.obj instanceof QueryChannelRsp) {
				QueryChannelRsp r = (QueryChannelRsp) msg.obj;
				if (r.isOK()) {
					refreshSearchList(r.getChannelList());
				} else {
					showToast(r.getResultmessage());
				}
			}
			break;
		}
	}

	/**
	 * Case-sensitive substring match on name, code or description, keeping stored order; keyword
	 * "new" keeps a channel named "newsroom" but not one named "News".
	 */
	private ArrayList<CMSChannelInfo> SearchLocal(String keyword) {
		
		ArrayList<CMSChannelInfo> temp  = new ArrayList<CMSChannelInfo>();
		for (CMSChannelInfo info : list) {
			if (info.channelName.contains(keyword) 
					|| info.channelCode.contains(keyword)
					|| info.description.contains(keyword)) {
				temp.add(info);
			}
		}
		return temp;
	}

	private void refreshSearchList(ArrayList<CMSChannelInfo> list) {
		// A null or empty result hides the previous results and shows the note view.
		if (list != null && list.size() > 0) {
			note_view.setVisibility(View.GONE);
			channelresult_listview.setVisibility(View.VISIBLE);
			adapter.setData(list);
			adapter.notifyDataSetChanged();

			result_txt.setText(Utils.getString(R.string.channal_search_result));
		} else {
			L.d(TAG, "current apps is null or size is 0");
			channelresult_listview.setVisibility(View.INVISIBLE);
			note_view.setVisibility(View.VISIBLE);
		}
		// postInvalidate schedules a redraw and may be called from any thread.
		channelresult_listview.postInvalidate();
	}

	@Override
	public void onFragmentResult(Bundle args) {
		// Only remote mode re-queries, because local mode's list is loaded once in onViewCreated.
		if(!fromLocal){
			getmHandler().sendEmptyMessage(SEARCH_MSGNO);
		}
	}

}
