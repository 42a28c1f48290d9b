/*
 * Shows one list of the user's followed circles followed by recommended circles, and lets the user
 * follow or unfollow them, edit a followed circle, or launch a keyword search. Both lists arrive
 * as serializable intent extras and are handed to the adapter. A list position below
 * myCircleAll.size() picks a followed circle; higher positions pick recommended ones, offset by
 * that size. click stores followPosition before a network request, and the success handlers use it
 * to move the row between the two lists. edit stores editPosition so that onActivityResult can
 * write the edited fields back.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleFollowAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 该activity用于圈子关注
 *
 */
public class CircleFollowActivity extends BaseActivity implements
		CircleFollowAdapter.attentionCallBack {
	/**
	 * Circles the user follows; they fill the top of the adapter's combined list.
	 */
	private List<WorkGroupinfo> myCircleAll = new ArrayList<WorkGroupinfo>();
	/**
	 * Recommended circles, shown after the followed ones.
	 */
	private List<WorkGroupinfo> recCircleAll = new ArrayList<WorkGroupinfo>();
	/**
	 * Copy of the recommended list as it first arrived, used to decide whether an unfollowed
	 * circle returns to the recommended list.
	 */
	private List<WorkGroupinfo> delRecCircleAll = new ArrayList<WorkGroupinfo>();
	private ListView searchList;
	private CircleFollowAdapter circleFollowAdapter;
	private EditText searchInput;
	private TextView searchDele;
	public static final String KEYWORD = "keyword";
	public static final String TYPE = "type";

	// 所选关注类型的list
	public static final String CIRCLE_TAB_LIST = "circle_tab_select_list";
	public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";
	/**
	 * Combined-list position of the last follow or unfollow tap; -1 until a tap happens.
	 */
	private int followPosition = -1;
	/**
	 * Index into myCircleAll of the circle sent to the editor.
	 */
	private int editPosition = -1;
	/**
	 * Request code that links startActivityForResult in edit to onActivityResult.
	 */
	public static final int EDIT_BACK = 10001;
	public static final String EDIT_COVER = "edit_cover";
	public static final String EDIT_NAME = "edit_name";
	public static final String EDIT_REMARKS = "edit_remarks";
	public static final String EDIT_ID = "edit_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader();
		// searchList is only assigned in findAllButton, so that method must already have run when
		// setAdapter is called below.
		Intent intent = getIntent();
		myCircleAll = (List<WorkGroupinfo>) intent
				.getSerializableExtra(CIRCLE_TAB_LIST);
		// The recommended extra must be present, because the next line copies it.
		recCircleAll = (List<WorkGroupinfo>) intent
				.getSerializableExtra(CIRCLE_TAB_RECOMMEND_LIST);
		// 将推荐圈子保存
		delRecCircleAll.addAll(recCircleAll);
		// The adapter gets these same list objects, so in-place changes appear after
		// notifyDataSetChanged.
		circleFollowAdapter = new CircleFollowAdapter(this, this);
		circleFollowAdapter.setMyCircle(myCircleAll);
		circleFollowAdapter.setRecCircle(recCircleAll);
		searchList.setAdapter(circleFollowAdapter);
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_circle_follow);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();

		searchList = (ListView) $(R.id.search_add_list);
		searchList.setVisibility(View.VISIBLE);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchDele = (TextView) findViewById(R.id.search_dele);

		searchInput.clearFocus();
		searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs the search on the IME send action or on a hardware Enter key-down;
				// returning false leaves default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					// An empty keyword shows a toast instead of opening the search screen.
					if (TextUtils.isEmpty(searchInput.getText().toString())) {
						showToast(Utils
								.getString(R.string.contact_search_not_empty));
					} else {
						Intent intent = new Intent(CircleFollowActivity.this,
								CircleSearchActivity.class);
						intent.putExtra(TYPE, "circle");
						intent.putExtra(KEYWORD, searchInput.getText()
								.toString());
						startActivity(intent);
					}
				}
				return false;
			}
		});

		// 添加item点击事件
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(CircleFollowActivity.this,
						"itemClick位置是-->" + position, Toast.LENGTH_SHORT).show();
			}
		});

		// 添加文本框监听
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					// 显示删除按钮
					searchDele.setVisibility(View.VISIBLE);

				} else {
					searchDele.setVisibility(View.GONE);
				}
			}
		});

		// 添加删除事件
		searchDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
				searchInput.setHint(Utils.getString(R.string.mobark_search_text));
				// 隐藏删除按钮
				searchDele.setVisibility(View.GONE);
			}
		});

		// 添加滑动事件
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Any change in scroll state hides the soft keyboard.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 添加滑动隐藏键盘事件
				ViewUtil.hideKeyboard(searchList);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	public void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.channal_attend));
	}

	@Override
	public void click(View v, int position) {
		// 从listview的数据位置判断是关注还是取消关注：关注取自recCircle，取消关注取自myCircle
		followPosition = position;
		// With 3 followed circles, position 3 maps to recommended index 0 and is followed;
		// position 2 is followed index 2 and opens the unfollow sheet.
		if (position > myCircleAll.size() - 1) {
			// The progress dialog holds further taps until the answer has moved this row.
			showProgressBar();
			MAWorkGroupManager.groupFollowfromnet(requestFollowSuccessHandler,
					requestFollowErrorHandler,
					recCircleAll.get(position - myCircleAll.size()).id);
		} else {
			showActionSheet(myCircleAll.get(position).id);
		}
	}

	/**
	 * Runs after a successful follow request and moves the tapped row into the followed list.
	 */
	private Handler requestFollowSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgressBar();
			Toast.makeText(CircleFollowActivity.this, Utils.getString(R.string.follow_circle), Toast.LENGTH_SHORT).show();
			recCircleClick(followPosition);
			super.handleMessage(msg);
		}
	};

	/**
	 * On failure only the progress bar is hidden; both lists stay unchanged.
	 */
	private Handler requestFollowErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 不显示原因
			hideProgressBar();
			super.handleMessage(msg);
		};
	};

	/**
	 * Runs after a successful unfollow request and removes the row from the followed list.
	 */
	private Handler requestCancleFollowSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgressBar();
			myCircleClick(followPosition);
			super.handleMessage(msg);
		}
	};

	private Handler requestCancleFollowErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 不显示原因
			hideProgressBar();
			super.handleMessage(msg);
		};
	};

	// 点击我的圈子后可能出现的情况
	private void myCircleClick(int position) {
		WorkGroupinfo workGroupinfo = new WorkGroupinfo();
		workGroupinfo = myCircleAll.get(position);
		// Matches by id against the original recommended snapshot. Only circles that were first
		// recommended go back to the top of the recommended list; any other unfollowed circle just
		// leaves the view.
		for (int i = 0; i < delRecCircleAll.size(); i++) {
			if (myCircleAll.get(position).id.equals(delRecCircleAll.get(i).id)) {
				// 原为推荐圈子时放回推荐列表顶部
				recCircleAll.add(0, workGroupinfo);
				break;
			}
		}
		// 从我的圈子中删除
		myCircleAll.remove(position);
		// 刷新
		circleFollowAdapter.notifyDataSetChanged();
	}

	// 点击推荐或搜索圈子的情况
	private void recCircleClick(int position) {
		// Re-reads the adapter's recommended list so the removal acts on the list being shown.
		recCircleAll = circleFollowAdapter.getrecCircleAll();
		WorkGroupinfo workGroupinfo = new WorkGroupinfo();
		// Example: with 3 followed circles, position 5 removes recommended index 2 and appends it
		// to the end of the followed list.
		workGroupinfo = recCircleAll.get(position - myCircleAll.size());
		// 在推荐列表中删除当前位置
		recCircleAll.remove(position - myCircleAll.size());
		// 在我的关注列表中插入
		myCircleAll.add(workGroupinfo);
		// 刷新
		circleFollowAdapter.notifyDataSetChanged();
	}

	/**
	 * Offers a single confirm item. circleId is the id sent with the unfollow request, while the
	 * administrator check reads the circle at followPosition.
	 */
	public void showActionSheet(final String circleId) {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.setTitle(Utils.getString(R.string.do_not_follow_circle));
		menuView.addItems(new String[] { Utils.getString(R.string.item_ok) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// If the current account administers the circle, only a toast is shown and no
				// request is sent.
				if (itemPosition == 0) {
					// 判断当前用户是否为该圈子的管理员
					if (myCircleAll
							.get(followPosition)
							.getAdministrator()
							.userid
							.equals(Global.getInstance().getPersonInfo()
									.getAccount())) {
						Toast.makeText(CircleFollowActivity.this, "移交管理员--待定", Toast.LENGTH_SHORT).show();
					} else {
						showProgressBar();
						MAWorkGroupManager.groupCancelFollowfromnet(
								requestCancleFollowSuccessHandler,
								requestCancleFollowErrorHandler, circleId);
					}
					// The sheet closes after either branch; cancelling goes through the cancel
					// button or a touch outside the menu.
					menuView.dismissMenu();
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Here position indexes myCircleAll directly, since edit applies to followed circles.
	 */
	@Override
	public void edit(View v, int position) {
		// 根据position获取到点击的信息放入intent中
		editPosition = position;
		String id = myCircleAll.get(position).id;
		String name = myCircleAll.get(position).name;
		String remarks = myCircleAll.get(position).remarks;
		String cover = myCircleAll.get(position).cover;
		Intent intent = new Intent(CircleFollowActivity.this, EditCircleActivity.class);
		intent.putExtra(EDIT_ID, id);
		intent.putExtra(EDIT_NAME, name);
		intent.putExtra(EDIT_REMARKS, remarks);
		intent.putExtra(EDIT_COVER, cover);
		startActivityForResult(intent, EDIT_BACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only edit results that finished with RESULT_OK. The returned name, remarks and
		// cover overwrite the entry at editPosition; the id is not read back.
		if (requestCode == EDIT_BACK && resultCode == Activity.RESULT_OK) {
			// 当编辑圈子成功后刷新关注页面
			String editName = data.getStringExtra(EDIT_NAME);
			String editRemarks = data.getStringExtra(EDIT_REMARKS);
			String editCover = data.getStringExtra(EDIT_COVER);
			myCircleAll.get(editPosition).name = editName;
			myCircleAll.get(editPosition).remarks = editRemarks;
			myCircleAll.get(editPosition).cover = editCover;
			circleFollowAdapter.notifyDataSetChanged();
		}
	}
}
