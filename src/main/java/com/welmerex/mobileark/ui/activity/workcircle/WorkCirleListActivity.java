/*
 * Loads the circles the user follows and returns the tapped one. onCreate shows a progress bar and
 * asks MAWorkGroupManager to fetch followed groups, handing it the handler. The handler hides the
 * progress bar, then either fills the list with circle names or shows the message text as a toast.
 * A row tap returns circles at that index as the "workGroupinfo" extra.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles the user follows, to pick the one a post goes to; the pick comes back as the
 * extra "workGroupinfo".
 */
public class WorkCirleListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Replaced wholesale by the handler; row positions index straight into it, so names must be
	 * built from this same list.
	 */
	private List<WorkGroupinfo> circles = new ArrayList<WorkGroupinfo>();

	public static void actionStart(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, WorkCirleListActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_cirle_list);
		findAllButton();
		backImage.setVisibility(View.VISIBLE);
		setTitle(R.string.work_circle_list_title);
		listView = (ListView) $(R.id.work_cirle_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("workGroupinfo", circles.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showProgressBar();
		// The same handler is passed for both arguments, so every reply, success or not, ends up
		// in handleMessage below.
		MAWorkGroupManager.getMyFollowGroupfromnet(handler, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			// A message with what 2018 carries the list in obj; any other what is shown as a toast
			// of obj's text.
			if (msg.what == 2018) {
				// A null list becomes an empty one, so the screen shows no rows rather than
				// failing on the loop.
				circles = msg.obj == null ? new ArrayList<WorkGroupinfo>() : (List<WorkGroupinfo>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (WorkGroupinfo circle : circles) {
					names.add(circle.name);
				}
				listView.setAdapter(new ArrayAdapter<String>(WorkCirleListActivity.this,
						android.R.layout.simple_list_item_1, names));
			} else {
				showToast(String.valueOf(msg.obj));
			}
		}
	};

	@Override
	public void initLayout() {
	}

	@Override
	public void initHandler(Message msg) {
	}
}
