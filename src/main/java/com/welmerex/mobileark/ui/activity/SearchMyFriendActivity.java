/*
 * Each non-empty text change sends an online add-friend search through MAContactManager with this
 * activity's handler. The reply lands in initHandler, where show replaces found and rebuilds the
 * list. Tapping a row sends a friend invite through ImFriendsManger using the same handler, and
 * the progress bar shown on the tap is hidden when the invite reply arrives.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding a friend: the server's add-friend search (1113, or 1114 with the error); a tap on a
 * person sends the friend invite (1099, or 1100 with the error).
 */
public class SearchMyFriendActivity extends BaseActivity {

	/**
	 * Page size sent with each search; the offset passed is always 0, so only the first page is
	 * asked for.
	 */
	private static final int PAGE = 15;

	private EditText searchEdit;
	private ListView listView;
	private TextView emptyText;
	/**
	 * Holds the people in list order; the click listener indexes it by list position.
	 */
	private final ArrayList<EnterDetailInfo> found = new ArrayList<EnterDetailInfo>();

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.contact_add_friend);
		searchEdit = (EditText) findViewById(R.id.ui_edit);
		listView = (ListView) findViewById(R.id.ui_list);
		emptyText = (TextView) findViewById(R.id.ui_text);
		searchEdit.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.ui_search_empty);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				if (StringUtils.isNotEmpty(key)) {
					// Every keystroke with text sends a new request, and each 1113 reply replaces
					// whatever list is showing.
					MAContactManager.getOnlineAddfriendSearch(getmHandler(), me(), PAGE, 0, key);
				} else {
					// Clearing the box empties the list locally without asking the server.
					show(new ArrayList<EnterDetailInfo>());
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnterDetailInfo info = found.get(position);
				showProgressBar();
				// The invite text is formatted with the user's display name; the person's username
				// and IM account identify who is invited.
				ImFriendsManger.getInstance(SearchMyFriendActivity.this).invateFriend(getmHandler(), info.username,
						"", getString(R.string.contact_friend_invite_msg, GlobalConfig.user_displayname), info.im_account);
			}
		});
	}

	private static String me() {
		// Joins the stored account and the settings' ecid with "@", so an account "a" with ecid
		// "e" gives "a@e".
		return Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
	}

	private void show(List<EnterDetailInfo> list) {
		found.clear();
		found.addAll(list);
		ArrayList<String> labels = new ArrayList<String>();
		for (EnterDetailInfo info : found) {
			labels.add(info.mName + (StringUtils.isNotEmpty(info.mDepartment) ? "  " + info.mDepartment : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		// Reads the box as it is now, not the key of the reply, so the empty text shows only while
		// the box holds text and nothing was found.
		emptyText.setVisibility(StringUtils.isNotEmpty(searchEdit.getText().toString().trim()) && found.isEmpty()
				? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 1113:
			// A 1113 message carries the list of found people as its obj.
			show((List<EnterDetailInfo>) msg.obj);
			break;
		case 1099:
			hideProgressBar();
			showToast(R.string.contact_friend_invite_sent);
			break;
		case 1100:
		case 1114:
			hideProgressBar();
			// The error is shown only when the message's obj is a String; otherwise only the
			// progress bar is hidden.
			if (msg.obj instanceof String) {
				showToast((String) msg.obj);
			}
			break;
		default:
			break;
		}
	}
}
