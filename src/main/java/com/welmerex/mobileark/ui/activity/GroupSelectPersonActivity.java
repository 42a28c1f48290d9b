/*
 * Shows the people picked for a group chat, lets the user remove some, and hands the trimmed list
 * back. The list is not read from the intent but taken from the static
 * StartGroupChatActivity.groupChatSelectPerson. It is then sorted by mShortNamePY, shown through
 * GroupChatAffirmAdapter, and written back to that static field in finish() with RESULT_OK.
 * Because the field and selectPersionList are the same list object, deletions already change the
 * shared list before finish() runs.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.welmerex.mobileark.ui.adapter.GroupChatAffirmAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Title：选中群聊人员List页
 */
public class GroupSelectPersonActivity extends BaseActivity {
	public static final String COMFROM_TYPE = "comfrom_type";// 值从哪个页面跳转过来的
	public static final int TYPE_GROUP_CHAT_SELECT_PERSON = 9;
	public static final String SELECT_PERSON_LIST = "select_person_list";// 选中人员的列表

	private ListView contentlV;
	private String comfromType;// 是从哪个界面跳转过来的值
	private GroupChatAffirmAdapter contentAdapter;
	private ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();// 选中人员的列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_groupchat_select_person);

		findAllButton();
		initId();
		setHeader();
		// setHeader has already set the default title, so the comfromType checks here override it
		// only for the listed values; any other value keeps contact_add_group. When getIntent() is
		// null, selectPersionList stays the new empty list, and finish() writes that empty list to
		// the static field.
		if (getIntent() != null) {
			if (getIntent().getSerializableExtra(SELECT_PERSON_LIST) != null) {
			}
			selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
			comfromType = getIntent().getStringExtra(COMFROM_TYPE);
			if ("imgrouppersonal".equals(comfromType)
					|| "personal".equals(comfromType)) {
				titleText
						.setText(Utils.getString(R.string.contact_launch_group));
			} else if ("contactFre".equals(comfromType)) {
				titleText.setText(Utils.getString(R.string.contact_common_add));
			}
		}
		initDatas();
	}

	private void initDatas() {
		// 根据A,B,C,D...排序
		Collections.sort(selectPersionList, new Comparator<EnterDetailInfo>() {
			// Sorts in ascending order with String.compareTo on mShortNamePY, so every entry needs
			// a non-null mShortNamePY. The sort reorders the shared static list in place.
			public int compare(EnterDetailInfo object1, EnterDetailInfo object2) {
				return object1.mShortNamePY.compareTo(object2.mShortNamePY);
			}
		});
		contentAdapter = new GroupChatAffirmAdapter(this, selectPersionList);
		contentlV.setAdapter(contentAdapter);
		contentAdapter
				.setOnDeleteClickListerner(new GroupChatAffirmAdapter.OnDeleteClickListener() {

					@Override
					public void onItemClick(View v, int Position) {// 点了删除按钮
						// Position indexes this same sorted list, so the removed entry is the row
						// whose delete button was tapped.
						selectPersionList.remove(Position);
						contentAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 标题栏设置
	 */
	private void setHeader() {

		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(Utils.getString(R.string.contact_sure));// 完成按钮
		titleText.setText(Utils.getString(R.string.contact_add_group));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 完成按钮
				finish();
			}
		});
	}

	private void initId() {
		contentlV = (ListView) findViewById(R.id.group_chat_select_list);

	}

	// 页面结束，将结果返回
	public void finish() {
		// The result intent carries no data, so the caller must read the outcome from the static
		// field rather than from extras.
		Intent data = new Intent();
		StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

}
