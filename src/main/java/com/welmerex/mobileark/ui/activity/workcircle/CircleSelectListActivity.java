/*
 * Lets the user rearrange which work circles appear as tabs, then saves the result to the server
 * and returns it to the caller. initData builds the selected list from two fixed tabs plus the
 * caller's circles, and the recommended list from recommendations not already selected. Both lists
 * go to a drag-enabled adapter laid out on a three-column grid. Delete, add and click callbacks
 * from the adapter keep selectTabList and the highlighted position in step. On exit, checkIsChange
 * decides between a plain RESULT_NO_CHANGE and a groupFollowEditfromnet call, whose success
 * handler returns the new list.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.DragTabSelectAdapter;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class CircleSelectListActivity extends BaseActivity{
	
	private DragRecyclerView tabSelectRV;
	private DragTabSelectAdapter mDragAdapter;
	private GridLayoutManager gridLayoutManager;
	/**
	 * Indexes 0 and 1 hold the two fixed tabs made in initData, and the caller's circles follow
	 * from index 2, which is why the id loops below start at 2.
	 */
	private ArrayList<WorkGroupinfo> selectTabList = new ArrayList<WorkGroupinfo>();
	private ArrayList<WorkGroupinfo> recommendTabList = new ArrayList<WorkGroupinfo>();
	/**
	 * The lists as received from the intent, kept as the baseline for checkIsChange,
	 * getCancelListId and for deciding where a removed circle goes back to.
	 */
	private ArrayList<WorkGroupinfo> originalSelectTabList = new ArrayList<WorkGroupinfo>();
	private ArrayList<WorkGroupinfo> originalRecommendTabList = new ArrayList<WorkGroupinfo>();
	private ImageView closeIV;
	private int selectPosition;
	public static final String CIRCLE_TAB_SELECT_LIST = "circle_tab_select_list";
	public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";
	public static final String CIRCLE_TAB_SELECT_POSITION = "circle_tab_select_position";
	/**
	 * Result code that carries only the tab position, used when the selected circles match the
	 * originals in content and order.
	 */
	public static final int RESULT_NO_CHANGE = 3;

	@Override
	public void initLayout() {
	}
	@Override
	public void initHandler(Message msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_workcircle_tab_selct);
		initview();
		initData();
		initEvent();
	}
	
	public void initview(){
		tabSelectRV = (DragRecyclerView)findViewById(R.id.mobark_tab_select_recyclerview);
		closeIV = (ImageView)findViewById(R.id.mobark_circle_select_close);
		// Three columns; the span lookup set in initEvent stretches header rows across all three.
		gridLayoutManager = new GridLayoutManager(this, 3);
		tabSelectRV.setLayoutManager(gridLayoutManager);
	}
	
	public void initData(){
		WorkGroupinfo newInfo = new WorkGroupinfo();
		newInfo.name = getString(R.string.work_circle_tab_new);
		WorkGroupinfo hotInfo = new WorkGroupinfo();
		hotInfo.name = getString(R.string.work_circle_tab_hot);
		
		selectTabList.add(newInfo);
		selectTabList.add(hotInfo);
		selectTabList.addAll((ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_SELECT_LIST));
		
		// Read again from the intent so the baseline does not hold the two fixed tabs added to
		// selectTabList above.
		originalSelectTabList = (ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_SELECT_LIST);
		originalRecommendTabList = (ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_RECOMMEND_LIST);
		// Keeps recommendations whose id matches no selected id: with selected ids [a, b] and
		// recommended [b, c], b breaks out of the inner loop and c reaches the last index
		// unmatched, so recommendTabList becomes [c].
		for(int i = 0;i < originalRecommendTabList.size();i++){
			// With no selected circles the inner loop never runs, so each recommendation is added
			// here instead.
			if(originalSelectTabList.isEmpty()){
				recommendTabList.add(originalRecommendTabList.get(i));
			}
			for(int j = 0;j<originalSelectTabList.size();j++){
				if(originalRecommendTabList.get(i).id.equals(originalSelectTabList.get(j).id)){
					break;
				}else{
					if(j == originalSelectTabList.size() - 1){
						recommendTabList.add(originalRecommendTabList.get(i));
					}
				}
			}
		}
		
		selectPosition = getIntent().getIntExtra(CIRCLE_TAB_SELECT_POSITION,0);
		mDragAdapter = new DragTabSelectAdapter(CircleSelectListActivity.this, selectTabList, recommendTabList);
		mDragAdapter.setSelectPosition(selectPosition);
		tabSelectRV.setAdapter(mDragAdapter);
		// Called again after every change to the selected list's size, so the widget always gets
		// the current count.
		tabSelectRV.setStartAndEndPosition(3,selectTabList.size());
	}
	
	public void initEvent() {
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				int type = 3;
				if(position != 0){
					if(position < (selectTabList.size() + 1)){
						type = 1;
					}else{
						if(position < (selectTabList.size() + 2)){
							type = 3;
						}else{
							type = 1;
						}
					}
				}else{
					type = 3;
				}
				return type;
			}
		});

		mDragAdapter
				.setOnListClickListener(new DragTabSelectAdapter.OnListClickListener() {

					@Override
					public void onlistDeleteClick(View v, int position) {
						//删除或移动频道
						if (position != 0 && position != 1){
							String id = Global.getInstance().getPersonInfo().getAccount();
							WorkGroupinfo gInfo = selectTabList.get(position);
							// A circle the current account administers is not removed; a toast is
							// shown and the method returns.
							if(id.equals(gInfo.getAdministrator().userid)){
								Toast.makeText(CircleSelectListActivity.this, "进入移交管理员", Toast.LENGTH_SHORT).show();
								return;
							}
							// Re-read from the adapter so drags and additions made there are
							// reflected before removing by position.
							selectTabList = mDragAdapter.getDataList();
							WorkGroupinfo item = selectTabList.get(position);
							selectTabList.remove(item);
							//原本属于推荐列表的频道移回推荐列表
							if(originalRecommendTabList.contains(item)){
								recommendTabList.add(0, item);
							}
							tabSelectRV.setStartAndEndPosition(3,selectTabList.size());
							//判断选中删除的频道是否是当前选中的频道
							if (mDragAdapter.getSelectPosition() > position) {
								mDragAdapter.setSelectPosition(mDragAdapter.getSelectPosition()-1);
								selectPosition = mDragAdapter.getSelectPosition()-1;
							}else if(mDragAdapter.getSelectPosition() == position){
								mDragAdapter.setSelectPosition(0);
								selectPosition = 0;
							}
							mDragAdapter.notifyDataSetChanged();
							
						}
					}

					@Override
					public void onOtherAddClick(View v) {
						//添加新频道
						selectTabList = mDragAdapter.getDataList();
						tabSelectRV.setStartAndEndPosition(3,selectTabList.size());
					}

					@Override
					public void onItemClick(View v, int position) {
						//点击频道切换到该频道
						selectPosition = position;						
						// Saving happens only if something changed; otherwise the tapped position
						// is handed back at once.
						if(checkIsChange()){
							showProgressBar();
							MAWorkGroupManager.groupFollowEditfromnet(requestSuccessHandler, requestErrorHandler, getSelectListId(), getCancelListId());
						}else{
							Intent intent = new Intent();
							intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);														
							setResult(RESULT_NO_CHANGE, intent);
							finish();
						}						
					}

				});

		mDragAdapter
				.setOnBarClickListener(new DragTabSelectAdapter.OnBarClickListener() {

					@Override
					public void onEditClick(View v) {
					}

					@Override
					public void onDoneClick(View v) {
					}

				});
		
		closeIV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(checkIsChange()){
					showProgressBar();
					// Unlike a tab tap, closing keeps whatever tab the adapter currently
					// highlights.
					selectPosition = mDragAdapter.getSelectPosition();
					MAWorkGroupManager.groupFollowEditfromnet(requestSuccessHandler, requestErrorHandler, getSelectListId(), getCancelListId());
				}else{
					Intent intent = new Intent();
					intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);
					setResult(RESULT_NO_CHANGE, intent);
					finish();
				}
				
			}
			
		});
	}
	
	/**判断已选中数据是否改变*/
	public boolean checkIsChange(){
		if(selectTabList.size() == (originalSelectTabList.size()+2)){
			for(int i =2;i < selectTabList.size(); i++){				
				if(!selectTabList.get(i).id.equals(originalSelectTabList.get(i-2).id)){
					return true;
				}else if(i == (selectTabList.size()-1)){
					return false;
				}
			}
			return false;
		}
		return true;
	}	
	
	/**
	 * Joins the ids from index 2 with commas, e.g. "a,b"; returns an empty string when only the
	 * fixed tabs remain.
	 */
	public String getSelectListId(){
		StringBuilder selectId = new StringBuilder("");
		for(int i =2;i < selectTabList.size(); i++){
			if(TextUtils.isEmpty(selectId)){
				selectId.append(selectTabList.get(i).id);
			}else{
				selectId.append(","+selectTabList.get(i).id);
			}				
		}
		return selectId.toString();
		
	}
	
	/**
	 * Lists, comma-joined, the ids of original circles no longer in selectTabList; the check
	 * relies on WorkGroupinfo equality, not on comparing ids.
	 */
	public String getCancelListId(){
		StringBuilder cancelId = new StringBuilder("");
		for(int i =0;i < originalSelectTabList.size(); i++){			
			if(!selectTabList.contains(originalSelectTabList.get(i))){
				if(TextUtils.isEmpty(cancelId)){
					cancelId.append(originalSelectTabList.get(i).id);
				}else{
					cancelId.append(","+originalSelectTabList.get(i).id);
				}	
			}		
		}
		return cancelId.toString();		
	}
	
	
	
	private Handler requestSuccessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			hideProgressBar();			
			Intent intent = new Intent();
			selectTabList = mDragAdapter.getDataList();
			// Removing index 0 twice drops both fixed tabs, so the caller receives only real
			// circles.
			selectTabList.remove(0);
			selectTabList.remove(0);
			intent.putExtra(CIRCLE_TAB_SELECT_LIST, selectTabList);		
			intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);														
			setResult(RESULT_OK, intent);
			finish();
		}		
	};
	
	private Handler requestErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			hideProgressBar();	
			// msg.obj is expected to carry the error text.
			Toast.makeText(CircleSelectListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}		
	};
	
	
}
