/*
 * Builds a two-pane content screen: a ContentLeftPadFragment on the left, registered through
 * setLeftFragment and given the right container id, and a DefaultPadRightFragment on the right.
 * Back presses go first to the right pane: when the left fragment reports an added DocsPadFragment
 * there, that fragment takes the press; otherwise the base class decides. Resume forwarding to the
 * left fragment uses the same visible and hidden checks as the app index fragment.
 */
package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.content.ContentLeftPadFragment;
import com.welmerex.mobileark.pad.fragment.content.DocsPadFragment;
import com.gzcentaline.mobileark.R;

public class ContentIndexPadFragment extends BasePadFragment {
    private static final String TAG= ContentIndexPadFragment.class.getSimpleName();
    private ContentLeftPadFragment mLeftFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.mobark_pad_fragment_content_index, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mLeftFragment = new ContentLeftPadFragment();
            mLeftFragment.setRightResid(R.id.content_right_layout);
            getFragmentManager().beginTransaction().replace(R.id.content_left_layout, mLeftFragment).commit();
            // setLeftFragment receives the instance right after its commit is queued; commits run
            // asynchronously, so it may not be attached yet.
            setLeftFragment(mLeftFragment);
            Fragment rightFragment = new DefaultPadRightFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_right_layout, rightFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onCustomBackPressed() {
        boolean handle = false;
        // Needs mLeftFragment set by onViewCreated; the right fragment is whatever the left
        // fragment reports, not looked up from the container.
        Fragment rightFragment =  mLeftFragment.getRightFragment();
        if(rightFragment!=null && rightFragment instanceof DocsPadFragment && rightFragment.isAdded()){
            DocsPadFragment docF = (DocsPadFragment)rightFragment;
            // The press counts as handled whatever DocsPadFragment does with it, so the base class
            // is not consulted.
            docF.onBackPressed();
            handle = true;
        } else {
            handle = super.onCustomBackPressed();
        }
        return handle;
    }
    
    @Override
    public void onResume() {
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
        // Only forwards when shown again and visible, and only to a left fragment that is
        // attached.
        if(!hidden && isVisible()){
            if (mLeftFragment != null && mLeftFragment.isAdded()) {
                mLeftFragment.onResume();
            }
        }
        super.onHiddenChanged(hidden);
    }
    
    /**
     * Returns null until onViewCreated has run.
     */
    public ContentLeftPadFragment getContentLeftPadFragment(){
        return mLeftFragment;
    }
}
