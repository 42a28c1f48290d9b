/*
 * Searches work circles by keyword and shows the results in a pull-to-load list, with a follow
 * toggle on each row. A search starts either from the intent extras in onCreate or from the
 * keyboard action on the input box; both call MAWorkGroupManager with offset 0. Results come back
 * through requestSuccessHandler, which replaces circleAll, rebuilds the adapter and switches
 * between the result list and the no-result message. Taps on a row's follow control reach
 * attentionCallBack, which either follows at once or opens an action sheet to unfollow. Both
 * follow requests wrap their success handler with forItem, so the circle is marked and its row
 * redrawn before the wrapped handler runs.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.workcircle.CircleSearchInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleSearchAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchActivity extends BaseActivity{
	
	//获得传过来的标识参数   
	public static final String TYPE = "type";
	//获得传过来搜索关键字
	public static final String KEYWORD = "keyword";
	
	//搜索的列表
	private ListView searchList;
	
	//新的搜索列表
	private XListView searchContact;
	
	//新的搜索适配器
	private CircleSearchAdapter circleSearchAdapter;
	
	//搜索输入框
	private EditText searchInput;
	//清除搜索的输入
	private TextView searchDele;
	//提示语言
	private TextView noSearchResult;
	private LinearLayout no_search_result_lay;
	//提示语中的输入框里的内容
	private TextView no_search_result_text_center;
	//提示语的后半部分
	private TextView no_search_result_text_right;
	/**
	 * you_can_search_tv, the two divider lines, search_qz_lay and search_qw_lay make up the
	 * default hint layout; every place that changes them shows all five together or hides all five
	 * together.
	 */
	private TextView you_can_search_tv;
	private View add_member_line1;
	private View add_member_line2;
	private RelativeLayout search_qz_lay;
	private RelativeLayout search_qw_lay;
	
	//圈子所有信息
	private List<WorkGroupinfo> circleAll = new ArrayList<WorkGroupinfo>();
	//文章所有信息
	private List<CircleSearchInfo> articleAll = new ArrayList<CircleSearchInfo>();
	
	//圈子网络请求分页
	private int pageNumber = 0;
	//是否还有更多数据
	private boolean hasMore = true;
	//每页的大小
	private final int pageSize = 15;
	//是否加载完成，默认给个默认状态
	private boolean onLoadMoreComplete = true;
	
	//关注位置的标识
	private int followPosition = -1;

	// 获得从搜索页传过来的type 和 keyword
	private String type = "", keyword = "";

	/**
	 * 重写父类的onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader();
		// The list is made visible whatever the type is; the default hint views stay visible, as
		// findAllButton left them, until a non-null result reaches listVisibility.
		searchContact.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		type = intent.getStringExtra(TYPE);
		keyword = intent.getStringExtra(KEYWORD);
		// "circle" copies the keyword into the input and searches with it; "article" only shows a
		// toast and sends no request; any other value does neither.
		if (type.equals("circle")) {
			searchInput.setText(keyword);
			MAWorkGroupManager.getSearchGroupfromnet(
					requestSuccessHandler, requestErrorHandler, keyword, pageSize, 0);
		} else if (type.equals("article")) {

			Toast.makeText(this, "等接口", 0).show();
		}
		//判断圈子所有的集合数是否小于一页的数量，
		//如果是则不显示上拉加载更多，如果否则显示上拉加载更多
		if(circleAll.size() < pageSize){
			searchContact.setPullLoadEnable(false);
			hasMore = false;
		}else{
			searchContact.setPullLoadEnable(true);
			hasMore = true;
		}
		//设置下拉刷新不可点击
		searchContact.setPullRefreshEnable(false);
		//设置xlistview的监听器
		searchContact.setXListViewListener(new MyXListViewListener());
	}
	
	/** 
	 * XListView的监听器，处理上拉加载更多
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {
		
		/**下拉刷新不可点击*/
		@Override
		public void onRefresh() {
			
		}
		
		/** 
		 * 加载更多 
		 * 有更多数据时结束加载状态，否则提示没有更多
		 */
		@Override
		public void onLoadMore() {
			// Example: a first result of 15 circles leaves hasMore true, so pulling up stores 15
			// in pageNumber and ends the loading footer; no request for a next page is sent here.
			// With 14 or fewer results, the no-more toast is shown instead.
			if (hasMore) {
				pageNumber = circleAll.size();//取集合的大小，为网络请求条数的时候传参
				if(pageNumber < pageSize){
				}
				searchContact.onLoadMoreComplete();
			}else{//没有数据则不能加载更多
				showToast(Utils.getString(R.string.contact_search_no_more));
			}
		}
	};
	
	/***
	 * 重写父类的方法
	 */
	@Override
	public void initHandler(Message msg) {
		
	}
	
	/**
	 * 重写父类BaseActivity的方法来初始化页面布局
	 */
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_workcirle_search);
		
	}
	
	/**
	 * 重写父类BaseActivity的方法来初始化组件和一些成员方法
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();
		searchContact = (XListView) $(R.id.search_add_xlist);
		searchList = (ListView) $(R.id.search_add_list);
		
		searchInput = (EditText) findViewById(R.id.search_input);
		//清除按钮
		searchDele = (TextView) findViewById(R.id.search_dele);
		//搜索无结果的提示语
		noSearchResult = (TextView) findViewById(R.id.no_search_result_text);
		no_search_result_text_center = (TextView) findViewById(R.id.no_search_result_text_center);
		no_search_result_text_right = (TextView) findViewById(R.id.no_search_result_text_right);
		//分段分隔线、可搜索
		add_member_line1 = findViewById(R.id.add_member_line1);
		//分段分隔线
		add_member_line2 = findViewById(R.id.add_member_line2);
		you_can_search_tv = (TextView) findViewById(R.id.you_can_search_tv);
		search_qz_lay = (RelativeLayout) $(R.id.search_qz_lay);
		search_qw_lay = (RelativeLayout) $(R.id.search_qw_lay);
		
		// The default hint layout starts out visible. listVisibility hides it once results arrive,
		// and clearing the input brings it back.
		you_can_search_tv.setVisibility(View.VISIBLE);
		add_member_line1.setVisibility(View.VISIBLE);
		add_member_line2.setVisibility(View.VISIBLE);
		search_qw_lay.setVisibility(View.VISIBLE);
		search_qz_lay.setVisibility(View.VISIBLE);
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // Fires for the IME send action, or for a hardware Enter key-down; the key-up
		            // of the same press does not match, so one press starts one search.
		            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
		            	 	// An empty box only shows a toast. Non-empty text is sent as typed,
		            	 	// always from offset 0 with pageSize as the count.
		            	 	if(TextUtils.isEmpty(searchInput.getText().toString())){
		            	 	showToast(Utils.getString(R.string.contact_search_not_empty));
		                } else {
		                	showProgressBar();
		                	//网络获取数据
		    				MAWorkGroupManager.getSearchGroupfromnet(requestSuccessHandler, requestErrorHandler, searchInput.getText().toString(), pageSize, 0);
		                }
		            }
		            // Returning false leaves the action unhandled, so the editor's default
		            // handling of the key or action still runs.
		            return false;
		        }
		});
		
		//xlistview  点击监听
		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(CircleSearchActivity.this, "" + position, 0).show();
			}
			
		});
		
		/**
		 * 监听搜索框输入的内容
		 */
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			/** 
			 * 如果不等于空，出现xx现实关闭按钮
			 * 否则相关视图  隐藏关闭按钮
			 */
			@Override
			public void afterTextChanged(Editable edit) {//文字改变之后做出的动作
				// Typing only reveals the clear button; the list and any message stay until the
				// next search. When the text becomes empty, by typing or through the clear
				// button's setText(""), the default hint layout returns and the list and no-result
				// text are hidden.
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchDele.setVisibility(View.VISIBLE);
				}else{
					searchDele.setVisibility(View.GONE);
					no_search_result_text_center.setVisibility(View.GONE);
					no_search_result_text_right.setVisibility(View.GONE);
					you_can_search_tv.setVisibility(View.VISIBLE);
					add_member_line1.setVisibility(View.VISIBLE);
					add_member_line2.setVisibility(View.VISIBLE);
					search_qz_lay.setVisibility(View.VISIBLE);
					search_qw_lay.setVisibility(View.VISIBLE);
					noSearchResult.setVisibility(View.GONE);
					searchContact.setVisibility(View.GONE);
				}
			}
		});
		/**
		 * 点击搜索框右边的XX时将搜索框所有内容清除
		 */
		searchDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") already triggers afterTextChanged, which makes the same visibility
				// changes; this listener also resets the hint.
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
				searchContact.setVisibility(View.GONE);
			}
		});
		
		//当xlist在滑动的时候收起键盘
		searchContact.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Every change of scroll state, including the return to idle, hides the soft
				// keyboard.
				ViewUtil.hideKeyboard(searchContact);
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}
	
	/**  请求成功的处理 */
	private Handler requestSuccessHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// A null payload only hides the progress bar; circleAll, the list and the messages are
			// left as they were.
			if (msg.obj != null) {
				hideProgressBar();//隐藏请求更新提示进度框
				listVisibility();//展示搜索页面正常布局
				circleAll.clear();
				// circleAll is replaced by the list from the message, so a row position taken
				// before this may no longer point at the same circle; forItem looks its circle up
				// again for that reason.
				circleAll = (ArrayList<WorkGroupinfo>) msg.obj;//获得网络请求的集合数据
				// A full page means more may exist. For example, 15 results give true and 14 give
				// false, and the pull-to-load footer follows that flag.
				hasMore = circleAll.size() >= pageSize;
				searchContact.setPullLoadEnable(hasMore);
				
				// Both branches build a new adapter over circleAll, but only the non-empty branch
				// also passes it the list view through setListView.
				if (circleAll.size() > 0) {
					noSearchResult.setVisibility(View.GONE);
					no_search_result_text_center.setVisibility(View.GONE);
					no_search_result_text_right.setVisibility(View.GONE);
					//给圈子信息列表添加适配器，并把所有圈子信息传递给适配器
					circleSearchAdapter = new CircleSearchAdapter(CircleSearchActivity.this
															, circleAll, attentionCallBack);
					//xlistview需要这个方法
					circleSearchAdapter.setListView(searchContact);
					//给xlistview设置适配器
					searchContact.setAdapter(circleSearchAdapter);
					//通知适配器发生了变化更新数据
					circleSearchAdapter.notifyDataSetChanged();
				} else {
					//给圈子信息列表添加适配器，并把所有圈子信息传递给适配器
					circleSearchAdapter = new CircleSearchAdapter(CircleSearchActivity.this
															, circleAll, attentionCallBack);
					//给xlistview设置适配器
					searchContact.setAdapter(circleSearchAdapter);
					//通知适配器发生了变化更新数据
					circleSearchAdapter.notifyDataSetChanged();
					//显示没有搜索到有关数据的消息提示文字
					noSearchResult.setVisibility(View.VISIBLE);
					// The no-result message is built from three views: a prefix string, the
					// current input text in the middle, and a suffix string.
					no_search_result_text_center.setVisibility(View.VISIBLE);
					no_search_result_text_right.setVisibility(View.VISIBLE);
					//显示清除按钮
					searchDele.setVisibility(View.VISIBLE);
					
					//通过资源文件获取字符，并修改下面的组件
					noSearchResult.setText(Utils.getString(R.string.contact_search_not_result));
					no_search_result_text_center.setText(searchInput.getText().toString());
					no_search_result_text_right.setText(Utils.getString(R.string.contact_search_not_result_right));
					
				}
				
			} else {
				hideProgressBar();
			}
			super.handleMessage(msg);
		}
	};
	
	/** 请求失败的处理 */
	private Handler requestErrorHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A failed search only hides the progress bar; the earlier results and circleAll stay
			// on screen.
			hideProgressBar();
			super.handleMessage(msg);
		};
	};
	
	/**关注圈子成功的过程  */
	private Handler requestFollowSuccessHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// forItem has already marked the circle of this request and refreshed its row.
			Toast.makeText(CircleSearchActivity.this, Utils.getString(R.string.follow_circle), Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
		
	};
	
	/**  关注请求失败的处理 */
	private Handler requestFollowErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/** 取消关注的请求成功的处理过程 */
	private Handler requestCancleFollowSuccessHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**  取消关注请求失败的处理 */
	private Handler requestCancleFollowErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
   
	/**圈子列表中关注功能的点击侦听   */
	//CircleSearchAdapter中调用，实际上关注的执行还是在本类中
	private CircleSearchAdapter.attentionCallBack attentionCallBack = new CircleSearchAdapter.attentionCallBack() {
		
		// followPosition is stored so the action sheet's listener can read the same row. followed
		// is compared as the strings "1" and "0"; any other value starts nothing.
		@Override
		public void click(View v, int position) {
			//关注的位置
			followPosition = position;
			//圈子已经关注过了，弹出“不关注圈子”的菜单
			if (circleAll.get(position).followed.equals("1")) {
				showActionSheet(circleAll.get(position).id);
				//圈子没有关注，直接执行关注
			} else if (circleAll.get(position).followed.equals("0")) {
				// The success handler is wrapped so that this WorkGroupinfo is set to "1" before
				// requestFollowSuccessHandler shows its toast; on failure nothing changes locally.
				MAWorkGroupManager.groupFollowfromnet(forItem(circleAll.get(position), "1", requestFollowSuccessHandler),
						requestFollowErrorHandler, circleAll
						.get(position).id);
			}
			
		}
	};
	
	/** 请求成功时先把该请求对应的圈子标记为followed并刷新其所在行，再交给target处理 */
	private Handler forItem(final WorkGroupinfo info, final String followed, final Handler target) {
		// The returned handler holds the WorkGroupinfo object, not its position, and finds its
		// index with indexOf when the reply arrives. If a newer search has replaced circleAll and
		// the circle is not in it, indexOf gives -1 and only the field is updated. The message
		// goes to target through a direct handleMessage call on the same thread; it is not posted
		// again.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				info.followed = followed;
				int index = circleAll.indexOf(info);
				if (index >= 0) {
					circleSearchAdapter.updateView(index);
				}
				target.handleMessage(msg);
			}
		};
	}
	
	public void setHeader() {
		// backImage and titleText are inherited from BaseActivity; this is called from onCreate
		// after super.onCreate.
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.contact_search));
	};
	
	/** 搜索页面的正常布局 */
	private void listVisibility() {
		// Called for every non-null search result, empty ones included, so the no-result message
		// is shown in the list area rather than over the hint layout.
		searchContact.setVisibility(View.VISIBLE);//xlist显示，
		//对应缺省布局中四个视图置为隐藏
		you_can_search_tv.setVisibility(View.GONE);
		add_member_line1.setVisibility(View.GONE);
		add_member_line2.setVisibility(View.GONE);
		search_qw_lay.setVisibility(View.GONE);
		search_qz_lay.setVisibility(View.GONE);
	}
	
	/**  已关注的圈子再次点击时弹出取消关注的菜单 */
	public void showActionSheet(String circleId) {
		// The sheet has one confirm item, at index 0, plus a cancel button; only index 0 does
		// anything.
		ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils
				.getString(R.string.more_exit_cancel));
			menuView.setTitle(Utils
					.getString(R.string.do_not_follow_circle));
		menuView.addItems(new String[] { Utils
				.getString(R.string.item_ok) });
		
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					// The row is read through followPosition, while the request uses the circleId
					// passed in; both were set by the same click. If the current account is the
					// circle's administrator, only a toast is shown and no unfollow request is
					// sent.
					if (circleAll.get(followPosition).getAdministrator().userid.equals(Global.getInstance().getPersonInfo().getAccount())) {
						Toast.makeText(CircleSearchActivity.this, "需要问", 0).show();
					}else {
						// On success the wrapper sets followed back to "0" and redraws the row, so
						// the next click on that row follows again.
						MAWorkGroupManager.groupCancelFollowfromnet(forItem(circleAll.get(followPosition), "0", requestCancleFollowSuccessHandler),
								requestCancleFollowErrorHandler, circleId);
					}					
					// The menu is dismissed after the confirm item in both the administrator case
					// and the request case.
					menuView.dismissMenu();
				}
			}
		});
		
		// Touching outside the sheet also closes it, and nothing is sent.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
}
