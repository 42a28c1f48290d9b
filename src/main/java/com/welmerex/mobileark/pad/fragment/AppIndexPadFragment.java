/*
 * Hosts an AppPadFragment in the app_left_layout container of its own layout, placing it once the
 * view exists. onResume and onHiddenChanged forward a resume call to that child when this fragment
 * resumes while neither visible nor hidden, or when it is shown again while visible and the child
 * is attached.
 */
package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.app.AppPadFragment;
import com.gzcentaline.mobileark.R;

public class AppIndexPadFragment extends BasePadFragment {
    private static final String TAG= AppIndexPadFragment.class.getSimpleName();
    private AppPadFragment mLeftFragment;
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
                R.layout.mobark_pad_fragment_app_index, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mLeftFragment = new AppPadFragment();
            // The transaction goes through getFragmentManager rather than a child manager; any
            // exception is only printed and view creation carries on.
            getFragmentManager().beginTransaction().replace(R.id.app_left_layout, mLeftFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        // Checked before super.onResume, so it sees this fragment's state from before it resumes.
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
        // Showing a hidden fragment does not run the child's lifecycle onResume, so it is called
        // here directly.
        if(!hidden && isVisible()){
            if (mLeftFragment != null && mLeftFragment.isAdded()) {
                mLeftFragment.onResume();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
