/*
 * Rebuilds the whole result list on every text change. rows, labels and rowChats are cleared
 * together and then grow in step, one entry per list row, so a single list position indexes all
 * three. Contacts come from ContactFrameworkManager and chat matches from YuntxMsgManger. open
 * chooses what to start by the class of the row. Subclasses change only defaultType.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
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
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local search. Extras: "type" = "all" (contacts and chat history), "contact" (contacts),
 * "notice" (chats whose history holds the text) or "chatMore" (the matching messages of one chat,
 * given by "from", "isGroup" and "title"); "searchData" fills the box. Chat history is searched
 * only with the im module.
 */
public class SearchActivity extends BaseActivity {

	/**
	 * The upper count passed with each contact query, so no more contacts than this are asked for.
	 */
	private static final int MAX_CONTACTS = 50;

	private EditText searchEdit;
	private ListView listView;
	private TextView emptyText;
	private String type;
	/**
	 * Row payloads: a contact, a chat, or one message, in list order; labels holds the text shown
	 * for the same positions.
	 */
	private final ArrayList<Object> rows = new ArrayList<Object>();
	private final ArrayList<String> labels = new ArrayList<String>();
	/** The chat of each message row (chatMore) or chat row (notice). */
	private final ArrayList<GoMessageChatActivityInfo> rowChats = new ArrayList<GoMessageChatActivityInfo>();

	/** The search kind when the intent names none. */
	protected String defaultType() {
		// SearchAllActivity keeps this default, while SearchChatMoreActivity answers "chatMore".
		return "all";
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		// The type is fixed when the screen is created; defaultType is used only when the intent
		// has no "type" extra.
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = defaultType();
		}
		showLeftBtnLayout();
		String title = getIntent().getStringExtra("title");
		setTitle(StringUtils.isNotEmpty(title) ? title : getString(R.string.ui_search));
		searchEdit = (EditText) findViewById(R.id.ui_edit);
		listView = (ListView) findViewById(R.id.ui_list);
		emptyText = (TextView) findViewById(R.id.ui_text);
		searchEdit.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.ui_search_empty);
		String searchData = getIntent().getStringExtra("searchData");
		if (StringUtils.isNotEmpty(searchData)) {
			searchEdit.setText(searchData);
			search(searchData);
		}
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
				// The text is trimmed, so text made only of spaces clears the list and does not
				// show the empty text.
				search(s.toString().trim());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
	}

	private void search(String key) {
		rows.clear();
		labels.clear();
		rowChats.clear();
		// An empty key leaves all three lists cleared, so the adapter below gets no rows and the
		// empty text stays hidden.
		if (StringUtils.isNotEmpty(key)) {
			if ("all".equals(type) || "contact".equals(type)) {
				List<EnterDetailInfo> contacts = ContactFrameworkManager.getContactInstance()
						.getSomeMemberByKeyWord(key, -1, 0, MAX_CONTACTS);
				for (EnterDetailInfo info : contacts) {
					rows.add(info);
					// Contact rows have no chat; the null keeps rowChats the same length as rows.
					rowChats.add(null);
					labels.add(info.mName + (StringUtils.isNotEmpty(info.mDepartment) ? "  " + info.mDepartment : ""));
				}
			}
			// Chat history is searched for every type except "contact", including "chatMore".
			if (!"contact".equals(type) && MenuUtil.isLicenseModule(this, "im")) {
				Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> found = YuntxMsgManger
						.getInstance(this).getImNoticeByContent2(key);
				String from = getIntent().getStringExtra("from");
				for (Map.Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> e : found.entrySet()) {
					GoMessageChatActivityInfo chat = e.getKey();
					// For chatMore, each matching message of the chosen chat becomes its own row.
					// For the other types, each chat becomes one row labelled with its match
					// count.
					if ("chatMore".equals(type)) {
						if (!chatMatches(chat, from)) {
							continue;
						}
						for (YuntxBaseMsg msg : e.getValue()) {
							rows.add(msg);
							rowChats.add(chat);
							labels.add(StringUtils.defaultString(msg.getSendername()) + ": "
									+ StringUtils.defaultString(msg.getText()));
						}
					} else {
						rows.add(chat);
						rowChats.add(chat);
						// For example, a chat with three matching messages gets its name followed
						// by ui_search_records formatted with 3, in brackets.
						labels.add(chat.getUserOrGroupName() + "  ("
								+ getString(R.string.ui_search_records, e.getValue().size()) + ")");
					}
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		// Shows the empty text only when the key is non-empty and nothing matched.
		emptyText.setVisibility(StringUtils.isNotEmpty(key) && rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private boolean chatMatches(GoMessageChatActivityInfo chat, String from) {
		// Without a "from" extra, no chat matches, so a chatMore search lists nothing.
		if (from == null) {
			return false;
		}
		// For a group, "from" may equal either the chat's group ID or its IM account; for a
		// one-to-one chat, only the IM account counts.
		return getIntent().getBooleanExtra("isGroup", false) ? from.equals(chat.getGroupID())
				|| from.equals(chat.getImAccount()) : from.equals(chat.getImAccount());
	}

	private void open(int position) {
		Object row = rows.get(position);
		// Contact rows open the person's card. Chat and message rows both open the chat stored in
		// rowChats, so a message row opens its whole chat.
		if (row instanceof EnterDetailInfo) {
			EnterDetailInfo info = (EnterDetailInfo) row;
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("personDetailInfo", info);
			intent.putExtra("memberId", info.mID);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MessageChatActivity.class);
			intent.putExtra("msgChatInfo", rowChats.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
