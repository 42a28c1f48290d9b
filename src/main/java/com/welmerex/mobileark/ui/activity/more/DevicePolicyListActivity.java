/*
 * Lists the policy names passed in the "policys" intent extra as numbered rows. onCreate reads the
 * extra and builds the adapter, which needs policylist_listview already assigned by findAllButton.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class DevicePolicyListActivity extends BaseActivity {
	private ListView policylist_listview;
	private PolicyAdapter adapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Utils.getString(R.string.more_device_config_list));
		// A missing extra gives null, which the adapter shows as an empty list.
		ArrayList<String> polics =(ArrayList<String>)(getIntent().getSerializableExtra("policys"));
		initAppList(polics);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_policylist);
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		policylist_listview = (ListView) findViewById(R.id.policylist_listview);
		showLeftBtnLayout();
	}
	
	private void initAppList(ArrayList<String> polics){
		adapter = new PolicyAdapter(polics);
		policylist_listview.setAdapter(adapter);
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
	}

	@Override
	public void initHandler(Message msg) {

	}
	
	private class PolicyAdapter extends BaseAdapter {
		ArrayList<String> policys;
		public PolicyAdapter(ArrayList<String> policys){
			this.policys = policys;
		}
		
		@Override
		public int getCount() {
			return policys != null ?  policys.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return policys != null ? policys.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are inflated once and then reused; the holder kept in the tag stores their two
			// text views, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(
					      LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobark_item_policy, null);
				vh = new ViewHolder();
				vh.policy_num = (TextView) convertView.findViewById(R.id.policy_num);
				vh.policy_name = (TextView) convertView.findViewById(R.id.policy_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Numbers are one-based: position 0 shows "1" and position 4 shows "5".
			vh.policy_num.setText((position+1)+"");
			vh.policy_name.setText(getItem(position));
			
			return convertView;
		}
		
	}

	private class ViewHolder {
		TextView policy_name;
		TextView policy_num;
	}
	
}
