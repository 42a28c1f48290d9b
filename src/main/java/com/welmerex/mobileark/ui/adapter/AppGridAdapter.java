/*
 * Feeds a drag-sortable app grid from the shared AppManager list, plus one extra trailing "add
 * app" tile. The drag grid drives it through the DragGridBaseAdapter calls: setHideItem marks the
 * slot being dragged, getView then draws a blank placeholder there and may draw other slots from
 * bitmaps the grid has cached, and reorderItems moves entries inside the manager's list.
 * setShowItemDelIcon picks the one slot whose delete badge shows, optionally with a shrink
 * animation. Manager changes reach the grid through an observer registered in the constructor, and
 * the tablet or phone layout is chosen once at construction.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.pad.fragment.app.AppPadFragment;
import com.welmerex.mobileark.ui.fragment.WorkSpackFragment;
import com.welmerex.mobileark.ui.widget.drag.DragGridBaseAdapter;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.gzcentaline.mobileark.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;

public class AppGridAdapter extends BaseAdapter implements DragGridBaseAdapter {	
	
	private static final String TAG = AppGridAdapter.class.getSimpleName();
	private boolean isDelete = false;
	private MyDataSetObserver mObserver;
	/**
	 * Slot currently being dragged; INVALID_POSITION means no drag placeholder is drawn.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;
	/**
	 * The single slot whose delete badge is visible, or INVALID_POSITION for none.
	 */
	private int mShowPosition = AdapterView.INVALID_POSITION; 
	private WorkSpackFragment wsFragment;
	private AppPadFragment appFragment;
	protected Context mContext;
	private LayoutInflater inflater;
	private DragGridView mDragGridView=null;
	private boolean isPad = false;
	private boolean showAnima = false;

	public AppGridAdapter(Context c, GridView appGrid) {
		mContext = c;
		mObserver = new MyDataSetObserver();
		// mWidgetManager is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		mWidgetManager.addObserver(mObserver);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The grid must really be a DragGridView, otherwise this cast throws ClassCastException;
		// it is needed for the drag bitmap cache.
		mDragGridView=(DragGridView) appGrid;
		isPad = ActivityUtil.isPad(mContext);
	}

	public void setWsFragment(WorkSpackFragment wsFragment) {
		this.wsFragment = wsFragment;
	}
	public void setAppFragment(AppPadFragment appFragment) {
		this.appFragment = appFragment;
	}
	
	public void setDelete(boolean isDelete){
		this.isDelete = isDelete;
	}
	public boolean getDelete(){
		return isDelete;
	}

	private AppManager mWidgetManager = AppManager.getInstance();

	/**
	 * With an empty manager this returns 1, so only the add tile is shown.
	 */
	public int getCount() {
		Log.d("asdf",String.valueOf(mWidgetManager.size(1) + 1));
		// 多加一个，是最后的"添加应用"快捷方式
		return mWidgetManager.size(1) + 1;
	}

	public AppDataInfo getItem(int position) {
		// Any position at or past the app count, i.e. the add tile, yields null.
		return (position >= mWidgetManager.size(1) ? null
				: mWidgetManager.get(position, 1));
	}

	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView deskTopGridItemIcon;
		ImageView deskTopGridItemDeleteIcon;
		TextView deskTopGridItemName;
		View emp_grid_item_u;
	}
/**
 * One holder shared by every getView call; its fields point at the views of the row built most
 * recently and are overwritten on the next call.
 */
private ViewHolder vh =new ViewHolder();
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh layout is inflated on every call; convertView is never reused, only reassigned.
		View GridviewItem = null;

		
		if (DragGridView.isDrag && mHidePosition != AdapterView.INVALID_POSITION) {
			// 拖动中，优先使用缓存的条目位图
			AppDataInfo obj = getItem(position);
			
			// Cache key is "appid#apptype" for an app, or a fixed key for the add tile, which has
			// no item.
			String key = obj!=null?String.format("%s#%s", obj.appid_, obj.apptype):"mobark_item_addIcon";
			
			Bitmap cacheBitmap = mDragGridView
					.getViewCacheBitmap(key);
			
			if (cacheBitmap != null) {
				// The dragged slot becomes an empty block sized to the cached bitmap and painted
				// in the drag background colour, leaving a gap while the dragged copy floats.
				if(position == mHidePosition){
					GridviewItem = new TextView(mContext);
					 convertView = GridviewItem;
					 convertView.setLayoutParams(new AbsListView.LayoutParams(cacheBitmap.getWidth(), cacheBitmap.getHeight()));
					((TextView) convertView).setBackgroundColor(DragGridView.DragViewBGColor);
					convertView.setTag("textView");
				}else{
					// Other slots are drawn straight from the cached snapshot, so nothing is
					// inflated or bound while dragging.
					convertView = new ImageView(mContext);
					((ImageView) convertView).setImageBitmap(cacheBitmap);
					convertView.setTag("imageView");
					 
					convertView.setVisibility(View.VISIBLE);
				}
			
				return convertView;
			}

			
			GridviewItem=convertView = inflater.inflate(isPad ?R.layout.mobark_pad_item_appgrid:R.layout.mobark_item_appgrid, null);
			convertView.setVisibility(View.VISIBLE);
			convertView.setTag("convertView");
			L.d("bitmap == null:");
			L.d("position:" + position);
			L.d("position tag:" + (obj != null ? obj.appid_ : null));
			
		} else {
			
			GridviewItem=convertView = inflater.inflate(isPad ?R.layout.mobark_pad_item_appgrid:R.layout.mobark_item_appgrid, null);
			convertView.setTag("convertView");
			if(showAnima&&mShowPosition==position){
				addAnimatorToView(convertView,position);
			}
		}
	
 
		//如果正在移动位子
        if( mHidePosition != AdapterView.INVALID_POSITION){ 
            // Reached when no cached bitmap exists; the real layout is measured with UNSPECIFIED
            // specs so the placeholder takes the item's natural size.
            if(position == mHidePosition){ 
            	
        		TextView shadow = new TextView(mContext);
        		 
        		GridviewItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        		shadow.setLayoutParams(new AbsListView.LayoutParams(GridviewItem.getMeasuredWidth(), GridviewItem.getMeasuredHeight()));
        		
        		shadow.setBackgroundColor(DragGridView.DragViewBGColor);
        		GridviewItem = shadow;
        		GridviewItem.setTag("textView");
                return GridviewItem; 
            } 
 
        } 
		
		vh.deskTopGridItemIcon = (ImageView) GridviewItem
				.findViewById(R.id.mobark_grid_item_logo);

		vh.deskTopGridItemDeleteIcon = (ImageView) GridviewItem
				.findViewById(R.id.mobark_grid_item_delete);

		vh.deskTopGridItemName = (TextView) GridviewItem
				.findViewById(R.id.mobark_grid_item_name);

		vh.emp_grid_item_u = GridviewItem.findViewById(R.id.mobark_grid_item_u);

		// Every position before the last is an app; the last is always the add tile.
		if (position < getCount() - 1) {
			final AppDataInfo appItem = mWidgetManager.getInstalledWidgets()
					.get(position);
			// This overload only binds icon, name and badges; no click listener is set on the
			// delete icon here.
			doNormalBiz(vh, appItem, position);

		} else {
			// 最后一个默认的"添加应用"快捷方式
			vh.deskTopGridItemIcon.setImageResource(
					(isPad ? R.drawable.pad_mplus_appadd : R.drawable.mobark_work_app_add));
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);

			vh.deskTopGridItemName.setText(R.string.app_add);
			
			 // Stops any scale animation still running on this view, since the add tile never
			 // shows a delete badge.
			 convertView.clearAnimation();
		}

		return GridviewItem;
	}

	protected void doNormalBiz(final ViewHolder vh, final AppDataInfo appItem,
			int position) {
		displayApp(vh, appItem,position);
	}

	/**
	 * Binds with position 0, so the delete badge shows only when mShowPosition is 0; on phones it
	 * also wires the delete icon to uninstall this app.
	 */
	protected void doNormalBiz(ViewHolder vh, final AppDataInfo appItem) {
		 displayApp(vh,appItem,0);
		 if(!isPad){
			 vh.deskTopGridItemDeleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doDeleteAction(appItem);
					}
				});
		 }
	}

	protected void displayApp(ViewHolder vh,AppDataInfo appItem,int position) {
		 // Icons normally live under the app's file root; Exmobi apps store a full path in icon_
		 // instead.
		 String filename = AppConstant.getFileRootPath(mContext)+ appItem.icon_ ;
		 if(appItem.isExmobi()){
				filename = appItem.icon_;
			}
		
		// Self apps use a fixed document icon and never show a delete or update badge.
		if (appItem.isSelfApp()) {
			vh.deskTopGridItemIcon.setImageResource(R.drawable.mobark_doc_icon); // 文档
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(filename);
			// An unreadable or missing icon file falls back to the bundled default image.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mobark_work_app_default);
			}
			if (bitmap != null)
				vh.deskTopGridItemIcon.setImageBitmap(bitmap);

			if (appItem.hasUpdateVersion) {
				vh.emp_grid_item_u.setVisibility(View.VISIBLE);
			} else {
				vh.emp_grid_item_u.setVisibility(View.GONE);
			}
			
			if(mShowPosition==position){
				vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			}
		}
		vh.deskTopGridItemName.setText(appItem.name_);
	}

	private void doDeleteAction(final AppDataInfo appItem) {
		// Uninstall is passed this adapter, with true as its final argument.
		AppUtils.uninstallApp(mContext, appItem,AppGridAdapter.this,true);
	}



	/**
	 * Either fragment may be unset; each one that is set has refreshUI called.
	 */
	public void refreshModule() {
		if(wsFragment!=null){
			wsFragment.refreshUI();
		}
		if(appFragment!=null){
			appFragment.refreshUI();
		}
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		
		AppDataInfo app = getItem(oldPosition);
		ArrayList<AppDataInfo> installedWidgets = mWidgetManager
				.getInstalledWidgets();
		// Adjacent swaps walk the entry from old to new. Example: old 1, new 3 swaps (1,2) then
		// (2,3), so the entry ends at 3 and the former entries 2 and 3 shift to 1 and 2.
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(installedWidgets, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(installedWidgets, i, i - 1);
			}
		}
		// Writes back the entry read before the swaps; the list changes in place and no
		// notifyDataSetChanged is called here.
		installedWidgets.set(newPosition, app);
		
	}

	@Override
	public void setHideItem(int hidePosition) {
		mHidePosition = hidePosition;
		// Redraw so getView swaps the newly hidden slot for a placeholder.
		notifyDataSetChanged();
	}

	/**
	 * Forwards the manager's change and invalidation events to this adapter's own observers, so
	 * the grid refreshes.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		public void onChanged() {
			L.d(TAG, "onChanged");
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			L.d(TAG, "onInvalidated");
			notifyDataSetInvalidated();
		}
	}

	@Override
	public void setShowItemDelIcon(int showPosition,boolean isnotify) {
		// Plain form of the call, with no animation.
		setShowItemDelIcon(showPosition, isnotify, false);
		
	}
	
	@Override
	public void setShowItemDelIcon(int showPosition, boolean isnotify,boolean anima) {
		mShowPosition = showPosition;
		showAnima = anima;
		// When isnotify is false the new position takes effect only at the next redraw.
		if(isnotify)
		notifyDataSetChanged();
	}
	
	@Override
	public int getmShowPosition(){
		return mShowPosition;
	}
	@Override
	public void setDelItem(AppDataInfo app) {
		
		doDeleteAction(app);
	}
	
	private void addAnimatorToView(View convertView, int pos) {

		// Both axes shrink from 1.3 to 1.0 in equal steps over 200 ms, linearly, so the tile
		// appears to settle into place.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(convertView, "scaleX",
				new float[] { 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.05f, 1.0f });
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(convertView, "scaleY",
				new float[] { 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.05f, 1.0f });
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animatorX, animatorY);
		animSetXY.setInterpolator(new LinearInterpolator());
		animSetXY.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				AppDataInfo app = getItem(pos);
				// Self apps cannot show a delete badge, so the selection is dropped once the
				// animation ends; no redraw is triggered here.
				if(app != null && app.isSelfApp()){
					mShowPosition = AbsListView.INVALID_POSITION;
				}
			}
		});
		
		
		animSetXY.setDuration(200).start();

	}

	public boolean survivePosition() {
		// True while some slot is marked to show its delete badge.
		return mShowPosition==AbsListView.INVALID_POSITION?false:true;
	}
	
}
