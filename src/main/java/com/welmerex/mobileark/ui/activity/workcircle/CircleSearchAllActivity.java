/*
 * Searches work circles by keyword and shows the results, letting the user follow or unfollow a
 * circle from its row. The Enter or send key on the input starts a network search whose reply
 * comes back to requestSuccessHandler or requestErrorHandler. A non-null reply replaces circleAll,
 * is handed to CircleSearchAllAdapter and switches the page from the hint panel to the list. The
 * adapter calls back through click(), which either follows at once or records followPosition and
 * opens an action sheet to confirm unfollowing. Both follow requests go through forItem, which
 * updates the circle's followed flag and its row before passing the reply on.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.workcircle.CircleSearchInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleSearchAllAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈搜索页面
 * 
 */
public class CircleSearchAllActivity extends BaseActivity implements
		CircleSearchAllAdapter.attentionCallBack {
	private ListView searchList;
	private TextView noSearchResult;
	private TextView searchDele;
	private EditText searchInput;
	private TextView no_search_result_text_center;
	private TextView no_search_result_text_right;
	private View add_member_line1;
	private View add_member_line2;
	private TextView you_can_search_tv;
	private RelativeLayout search_qw_lay;
	private RelativeLayout search_qz_lay;
	/**
	 * Current circle results. Each non-null search reply replaces this list, and every row click
	 * re-reads it from the adapter, so click(), the action sheet and forItem all index into
	 * whichever list was assigned last.
	 */
	private List<WorkGroupinfo> circleAll = new ArrayList<WorkGroupinfo>();
	private List<CircleSearchInfo> articleAll = new ArrayList<CircleSearchInfo>();
	private CircleSearchAllAdapter circleSearchAdapter;
	/**
	 * Index in circleAll of the circle whose follow control was last tapped. click() sets it and
	 * the unfollow confirmation reads it; it stays -1 until the first tap.
	 */
	private int followPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader();
		// The activity is passed twice, the second time as the attentionCallBack it implements, so
		// follow taps on rows reach click().
		circleSearchAdapter = new CircleSearchAllAdapter(this, this);
		searchList.setAdapter(circleSearchAdapter);
	}

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_workcirle_search);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		searchList = (ListView) $(R.id.search_add_list);
		searchList.setVisibility(View.VISIBLE);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchDele = (TextView) findViewById(R.id.search_dele);
		noSearchResult = (TextView) findViewById(R.id.no_search_result_text);
		no_search_result_text_center = (TextView) findViewById(R.id.no_search_result_text_center);
		no_search_result_text_right = (TextView) findViewById(R.id.no_search_result_text_right);
		add_member_line1 = findViewById(R.id.add_member_line1);
		add_member_line2 = findViewById(R.id.add_member_line2);
		you_can_search_tv = (TextView) findViewById(R.id.you_can_search_tv);
		search_qz_lay = (RelativeLayout) $(R.id.search_qz_lay);
		search_qw_lay = (RelativeLayout) $(R.id.search_qw_lay);
		// Start in the hint state; listVisibility() hides these views once a non-null result
		// arrives.
		you_can_search_tv.setVisibility(View.VISIBLE);
		add_member_line1.setVisibility(View.VISIBLE);
		add_member_line2.setVisibility(View.VISIBLE);
		search_qw_lay.setVisibility(View.VISIBLE);
		search_qz_lay.setVisibility(View.VISIBLE);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reacts to the IME send action or a hardware Enter key-down only; Enter key-up
				// and other editor actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					// An empty field only shows a toast, and no request is sent; whitespace still
					// counts as text.
					if (TextUtils.isEmpty(searchInput.getText().toString())) {
						showToast(Utils
								.getString(R.string.contact_search_not_empty));
					} else {
						// Either handler hides the progress bar again, including the success
						// handler for a null reply.
						showProgressBar();

						MAWorkGroupManager.getSearchGroupfromnet(
								requestSuccessHandler, requestErrorHandler,
								searchInput.getText().toString(), 4, 0L);
					}
					// Returning false in both branches leaves the event unconsumed, so the
					// editor's default handling still runs.
					return false;
				}
				return false;
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Take the adapter's current lists so the position tests below match what it
				// holds.
				circleAll = circleSearchAdapter.getCircleAll();

				articleAll = circleSearchAdapter.getArticleAll();

				// Circle rows come first and article rows follow, so any position past the last
				// circle index falls in the article section.
				if (position > circleAll.size() - 1) {
					// With more than three articles, only position articles - 1 + circles opens
					// the full article search. For example, 2 circles and 5 articles give 5 - 1 +
					// 2 = 6.
					if (articleAll.size() > 3
							&& position == articleAll.size() - 1 + circleAll.size()) {
						Intent intent = new Intent(CircleSearchAllActivity.this,
								CircleSearchActivity.class);
						intent.putExtra("type", "article");
						intent.putExtra("keyword", searchInput.getText()
								.toString());
						startActivity(intent);
					}
				} else {
					// With more than three circles, only position 3 opens the full circle search
					// for the same keyword. For example, with 5 circles rows 0 to 2 do nothing
					// here.
					if (circleAll.size() > 3 && position == 3) {
						Intent intent = new Intent(CircleSearchAllActivity.this,
								CircleSearchActivity.class);
						intent.putExtra("type", "circle");
						intent.putExtra("keyword", searchInput.getText()
								.toString());
						startActivity(intent);
					}
				}

			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Any text shows the clear button. An empty field restores the hint panel and
				// hides the list and every no-result text.
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchDele.setVisibility(View.VISIBLE);
				} else {
					searchDele.setVisibility(View.GONE);
					no_search_result_text_center.setVisibility(View.GONE);
					no_search_result_text_right.setVisibility(View.GONE);
					you_can_search_tv.setVisibility(View.VISIBLE);
					add_member_line1.setVisibility(View.VISIBLE);
					add_member_line2.setVisibility(View.VISIBLE);
					search_qz_lay.setVisibility(View.VISIBLE);
					search_qw_lay.setVisibility(View.VISIBLE);
					noSearchResult.setVisibility(View.GONE);
					searchList.setVisibility(View.GONE);
				}
			}

		});

		searchDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which repeats the visibility
				// changes below; this listener also resets the hint.
				searchInput.setText("");
				searchInput.setHint(Utils.getString(R.string.mobark_search_text));
				searchDele.setVisibility(View.GONE);
				no_search_result_text_center.setVisibility(View.GONE);
				no_search_result_text_right.setVisibility(View.GONE);
				you_can_search_tv.setVisibility(View.VISIBLE);
				add_member_line1.setVisibility(View.VISIBLE);
				add_member_line2.setVisibility(View.VISIBLE);
				search_qz_lay.setVisibility(View.VISIBLE);
				search_qw_lay.setVisibility(View.VISIBLE);
				noSearchResult.setVisibility(View.GONE);
				searchList.setVisibility(View.GONE);
			}
		});
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the soft keyboard.
				ViewUtil.hideKeyboard(searchList);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Swaps the hint panel for the result list; only a non-null search reply calls this, and an
	 * empty input field undoes it.
	 */
	private void listVisibility() {
		searchList.setVisibility(View.VISIBLE);
		you_can_search_tv.setVisibility(View.GONE);
		add_member_line1.setVisibility(View.GONE);
		add_member_line2.setVisibility(View.GONE);
		search_qw_lay.setVisibility(View.GONE);
		search_qz_lay.setVisibility(View.GONE);
	}

	/**
	 * Created with the activity, so it runs on the main thread. msg.obj must be an ArrayList of
	 * WorkGroupinfo for the cast below.
	 */
	private Handler requestSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A null reply only hides the progress bar, leaving the previous results and
			// visibility as they were.
			if (null != msg.obj) {
				hideProgressBar();
				listVisibility();
				circleAll.clear();
				// From here circleAll refers to the received list itself, and the adapter is given
				// that same list.
				circleAll = (ArrayList<WorkGroupinfo>) msg.obj;
				// An empty reply still pushes the empty list into the adapter, clearing old rows.
				// It then shows the three-part no-result message with the typed keyword in the
				// middle.
				if (circleAll.size() > 0) { //搜到数据
					noSearchResult.setVisibility(View.GONE);
					no_search_result_text_center.setVisibility(View.GONE);
					no_search_result_text_right.setVisibility(View.GONE);
					circleSearchAdapter.setCircle(circleAll);
					circleSearchAdapter.setListView(searchList);
					circleSearchAdapter.notifyDataSetChanged();

				} else { //搜不到任何
					circleSearchAdapter.setCircle(circleAll);
					circleSearchAdapter.notifyDataSetChanged();
					noSearchResult.setVisibility(View.VISIBLE);
					no_search_result_text_center.setVisibility(View.VISIBLE);
					no_search_result_text_right.setVisibility(View.VISIBLE);
					searchDele.setVisibility(View.VISIBLE);
					noSearchResult.setText(Utils
							.getString(R.string.contact_search_not_result));
					no_search_result_text_center.setText(searchInput.getText()
							.toString());
					no_search_result_text_right.setText(Utils
							.getString(R.string.contact_search_not_result_right));
				}
			} else {
				hideProgressBar();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A failure only hides the progress bar; the page keeps whatever it showed before.
	 */
	private Handler requestErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgressBar();
			super.handleMessage(msg);
		}
	};

	public void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_search));
	}

	/**
	 * followed "1" asks for confirmation before unfollowing, and "0" sends a follow request
	 * straight away. Any other value does nothing and leaves followPosition unchanged; followed
	 * must be non-null for equals.
	 */
	@Override
	public void click(View v, int position) {
		if (circleAll.get(position).followed.equals("1")) {
			showActionSheet(circleAll.get(position).id);
			followPosition = position;
		} else if (circleAll.get(position).followed.equals("0")) {
			// The success handler is wrapped by forItem, so the row flips to followed "1" before
			// the toast appears.
			MAWorkGroupManager.groupFollowfromnet(forItem(circleAll.get(position), "1", requestFollowSuccessHandler),
					requestFollowErrorHandler, circleAll.get(position).id);
			followPosition = position;
		}
	}

	private Handler requestFollowSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(CircleSearchAllActivity.this,
					Utils.getString(R.string.follow_circle), Toast.LENGTH_SHORT)
					.show();
			super.handleMessage(msg);
		}
	};

	private Handler requestFollowErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * On success, sets the followed flag of this request's circle and refreshes its row (looked up
	 * again in the current results), then lets target handle the result.
	 */
	private Handler forItem(final WorkGroupinfo info, final String followed, final Handler target) {
		// The wrapper keeps the WorkGroupinfo object rather than its position. A new search may
		// replace circleAll while the request is pending, and the row is then found again by
		// object.
		return new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The flag is set on the captured object even when it is no longer in circleAll.
				info.followed = followed;
				// indexOf compares with WorkGroupinfo.equals. A result of -1 means the circle is
				// not in the current results, so no row is redrawn.
				int index = circleAll.indexOf(info);
				if (index >= 0) {
					circleSearchAdapter.updateView(index);
				}
				// target runs directly within this same call rather than as a newly posted
				// message.
				target.handleMessage(msg);
			}
		};
	}

	/**
	 * circleId is fixed when the sheet is built, while the confirm handler reads followPosition at
	 * the moment of the tap.
	 */
	public void showActionSheet(final String circleId) {
		final ActionSheet menuView = new ActionSheet(CircleSearchAllActivity.this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.setTitle(Utils.getString(R.string.do_not_follow_circle));

		menuView.addItems(new String[] { Utils.getString(R.string.item_ok) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					// If the signed-in account is the circle's administrator, only a toast is
					// shown and no request is sent. Otherwise the unfollow request goes out, and
					// on success forItem sets followed to "0".
					if (circleAll
							.get(followPosition)
							.getAdministrator().userid.equals(Global.getInstance()
									.getPersonInfo().getAccount())) {
						Toast.makeText(CircleSearchAllActivity.this, "需要问",
								Toast.LENGTH_SHORT).show();
					} else {
						MAWorkGroupManager.groupCancelFollowfromnet(
								forItem(circleAll.get(followPosition), "0", requestCancleFollowSuccessHandler),
								requestCancleFollowErrorHandler, circleId);
					}
					// The menu closes after the confirm item, whichever branch ran.
					menuView.dismissMenu();
				}

			}
		});
		// Touching outside the sheet dismisses it without sending anything.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}

	/**
	 * Unfollow replies need nothing more here, because forItem's wrapper already updated the row.
	 */
	private Handler requestCancleFollowSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	private Handler requestCancleFollowErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
}
