/*
 * Finds the signed-in user in the contact store by IM account and lists the members of that user's
 * group, using the department name as the title. members is filled once in findAllButton and
 * shared with the click listener. The listener uses the list position directly as an index,
 * because the names handed to the adapter are built in the same order as members.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** The members of the signed-in user's own department; a tap opens the person. */
public class MyDepartmentActivity extends BaseActivity {

	private final ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_department_title);
		ListView listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		// When no contact has this IM account, or it has no group ID, members stays empty: the
		// list is blank, the empty text shows and the default title stays.
		EnterDetailInfo me = manager.getMemberByIMAccount(GlobalConfig.im_account);
		if (me != null && StringUtils.isNotEmpty(me.mGroupID)) {
			// Falls back to the default title when the department name is empty.
			setTitle(StringUtils.isNotEmpty(me.mDepartment) ? me.mDepartment : getString(R.string.ui_department_title));
			members.addAll(manager.getChildMembersByGroupID(me.mGroupID));
		}
		List<String> names = new ArrayList<String>();
		for (EnterDetailInfo info : members) {
			// A member with an empty title shows the name alone; otherwise the title follows the
			// name after two spaces.
			names.add(info.mName + (StringUtils.isNotEmpty(info.mTitle) ? "  " + info.mTitle : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		TextView emptyText = (TextView) findViewById(R.id.ui_text);
		emptyText.setText(R.string.ui_department_empty);
		// The empty text shows only when no members were found.
		emptyText.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDepartmentActivity.this, PersonalInfoActivity.class);
				// The person is passed whole, together with its ID under "memberId", for
				// PersonalInfoActivity.
				intent.putExtra("personDetailInfo", members.get(position));
				intent.putExtra("memberId", members.get(position).mID);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
