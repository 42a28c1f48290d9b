/*
 * Shows a bottom action sheet as a full-height PopupWindow with an optional info line, up to four
 * buttons revealed in order by addButton, and a cancel button. showAtLocation slides the panel in.
 * The overridden dismiss slides it out and closes the window only after the animation ends, by
 * posting a call to DialogDismiss, which is the sole caller of PopupWindow.dismiss. Releasing a
 * touch above the panel also dismisses the sheet.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.util.ActivityUtil;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

public class ActionSheetDialog extends PopupWindow {	
	
	/**
	 * Kept as the activity so the enter and exit animations can be loaded from it.
	 */
	private Activity context;
	
    private TextView actinfo;
    private Button   act_btn_1;
    private Button   act_btn_2;
    private Button   act_btn_3;
    private Button   act_btn_4;
    private Button   act_cancle;
   
    private View mMenuView;
    
    @SuppressLint("InflateParams") 
    public ActionSheetDialog(Activity context) {

        super(context);

        this.context=context;
        
        mMenuView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobark_dialog_actionsheet, null);

        actinfo = (TextView) mMenuView.findViewById(R.id.actioninfo);
        // The info line and all four buttons start hidden; setActionInfo and addButton reveal
        // them.
        actinfo.setVisibility(View.GONE);
        
        act_btn_1 = (Button) mMenuView.findViewById(R.id.btn_1);
        act_btn_2 = (Button) mMenuView.findViewById(R.id.btn_2);
        act_btn_3 = (Button) mMenuView.findViewById(R.id.btn_3);
        act_btn_4 = (Button) mMenuView.findViewById(R.id.btn_4);
        act_btn_1.setVisibility(View.GONE);
        act_btn_2.setVisibility(View.GONE);
        act_btn_3.setVisibility(View.GONE);
        act_btn_4.setVisibility(View.GONE);

        act_cancle = (Button) mMenuView.findViewById(R.id.btn_cancel);
        act_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through the overridden dismiss, so the exit animation plays before the
				// window closes.
				dismiss();
			}
		});
        
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        if(ActivityUtil.isPad(context)){
        	// On a pad the width is two thirds of the window width less 70dp; a 1200px window with
        	// 70dp equal to 140px gives (1200 - 140) * 2 / 3 = 706px.
        	int popupwidth=(ViewUtil.getWindowWidth(context)-ViewUtil.dip2px(context,70))*2/3;
        	this.setWidth(popupwidth);
        }else{
        	 this.setWidth(LayoutParams.FILL_PARENT);
        }
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable();
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
      //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the release point with the panel's top inside mMenuView; a release
                // above the panel dismisses, and returning true consumes every touch.
                int height = mMenuView.findViewById(R.id.action_popuplayout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                return true;
            }
        });
    }
    
    public void setActionInfo(String info){
    	actinfo.setVisibility(View.VISIBLE);
    	actinfo.setText(info);
    }
    
    public void hideActionTitleLayout(){
    	actinfo.setVisibility(View.GONE);
    }

    /**
     * Fills the first hidden slot, from btn_1 to btn_4; once all four are visible, further calls
     * change nothing.
     */
    public void addButton(String btnName,View.OnClickListener listener){
    	if(act_btn_1.getVisibility()==View.GONE){
    		act_btn_1.setVisibility(View.VISIBLE);
    		act_btn_1.setText(btnName);
    		act_btn_1.setOnClickListener(listener);
    	}else if(act_btn_2.getVisibility()==View.GONE){
    		act_btn_2.setVisibility(View.VISIBLE);
    		act_btn_2.setText(btnName);
    		act_btn_2.setOnClickListener(listener);
    	}else if(act_btn_3.getVisibility()==View.GONE){
    		act_btn_3.setVisibility(View.VISIBLE);
    		act_btn_3.setText(btnName);
    		act_btn_3.setOnClickListener(listener);
    	}else if(act_btn_4.getVisibility()==View.GONE){
    		act_btn_4.setVisibility(View.VISIBLE);
    		act_btn_4.setText(btnName);
    		act_btn_4.setOnClickListener(listener);
    	}
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
    	super.showAtLocation(parent, gravity, x, y);
    	// The animation starts after super.showAtLocation, so the panel is already in a shown
    	// window.
    	Animation aniIn = AnimationUtils.loadAnimation(context, R.anim.mobark_action_push_bottom_in);
    	mMenuView.findViewById(R.id.action_popuplayout).startAnimation(aniIn);
    }
    
    @Override
    public void dismiss(){
    	// Starts only the exit animation; the window itself closes in onAnimationEnd.
    	Animation aniOut = AnimationUtils.loadAnimation(context, R.anim.mobark_action_push_bottom_out);
        mMenuView.findViewById(R.id.action_popuplayout).startAnimation(aniOut);
        aniOut.setAnimationListener(new Animation.AnimationListener() {
    		
    		@Override
    		public void onAnimationStart(Animation animation) {
    		}
    		
    		@Override
    		public void onAnimationRepeat(Animation animation) {
    		}
    		
    		@Override
    		public void onAnimationEnd(Animation animation) {
    		    Handler handler = new Handler();
    		    // Posting defers the real close until after the animation callback returns.
    		    handler.post(new Runnable() {
    				@Override
    				public void run() {
    					DialogDismiss();
    				}
    			});
    		}
    	});
    }
    
    /**
     * Reaches PopupWindow's own dismiss, which the override in this class replaces.
     */
    private void DialogDismiss(){
    	super.dismiss();
    }
}
