/*
 * Builds the message screen as two panes: a MessagePadFragment on the left, given the right
 * container id and registered through setLeftFragment, and a DefaultPadRightFragment on the right.
 * Back presses are routed by what the left fragment reports as its right fragment: an added
 * EnterpriseSharePadFragment always consumes the press, a NoticeFragment decides for itself, and
 * anything else, including no right fragment, falls to the base class. Resume forwarding mirrors
 * the other index fragments, and getMessagePad exposes the left fragment.
 */
package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.content.EnterpriseSharePadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;
import com.welmerex.mobileark.pad.fragment.message.NoticeFragment;
import com.gzcentaline.mobileark.R;

/**
 * @ClassName: MessageIndexPadFragment.java
 * @PackageName: com.welmerex.mobileark.pad.fragment
 * @Description:消息页面入口
 */
public class MessageIndexPadFragment extends BasePadFragment {
    private static final String TAG= MessageIndexPadFragment.class.getSimpleName();
    private MessagePadFragment mLeftFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.mobark_pad_fragment_message_index, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mLeftFragment = new MessagePadFragment();
            mLeftFragment.setRightResid(R.id.message_right_layout);
            getFragmentManager().beginTransaction().replace(R.id.message_left_layout, mLeftFragment).commit();
            setLeftFragment(mLeftFragment);
            Fragment rightFragment = new DefaultPadRightFragment();
            getFragmentManager().beginTransaction().replace(R.id.message_right_layout, rightFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void initHandler(Message msg) {
    }
    
    @Override
    public void onResume() {
        // Runs before super.onResume; the left fragment gets an extra resume call only while this
        // fragment is neither visible nor hidden.
        if(!isVisible() && !isHidden()){
            if (mLeftFragment != null) {
                mLeftFragment.onResume();
            }
        }
        super.onResume();
        Log.d(TAG, "onResume");
        Log.d(TAG, "isResumed:"+this.isResumed());
        Log.d(TAG, "visible:"+this.isVisible());
        Log.d(TAG, "hide:"+this.isHidden());
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged-->hidden:"+hidden+",isVisible:"+isVisible()+",resumed:"+isResumed());
        // Showing the fragment again does not run the child's onResume, so it is called here for
        // an attached left fragment.
        if(!hidden && isVisible()){
            if (mLeftFragment != null && mLeftFragment.isAdded()) {
                mLeftFragment.onResume();
            }
        }
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public boolean onCustomBackPressed() {
        // Holds whether the press was handled; it is returned as is.
        boolean hidden =false;
        Fragment rightFragment =  mLeftFragment.getRightFragment();
        EnterpriseSharePadFragment epf;
        if(rightFragment!=null){
            // The isAdded check belongs to this branch only; a NoticeFragment is asked even if not
            // attached.
            if(rightFragment instanceof EnterpriseSharePadFragment && rightFragment.isAdded()) {
                 epf = (EnterpriseSharePadFragment)rightFragment;
                epf.onBackPressed();
                hidden = true;
            }else if(rightFragment instanceof NoticeFragment) {
                NoticeFragment ndf = (NoticeFragment)rightFragment;
                // The notice fragment's result is returned directly, so a false from it reports
                // the press as unhandled without consulting the base class.
                hidden = ndf.onCustomBackPressed();
            }else{
                hidden = super.onCustomBackPressed();
            }
        }else{
            hidden = super.onCustomBackPressed();
        }
        return hidden;
    }
    
    public MessagePadFragment getMessagePad() {
        return mLeftFragment;
    }
    
}
