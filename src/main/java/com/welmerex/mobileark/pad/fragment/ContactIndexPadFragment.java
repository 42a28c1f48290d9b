/*
 * Splits its layout into a left ContactPadFragment and a right pane that first shows a
 * DefaultPadRightFragment, handing the right container id to the left fragment. getContactFragment
 * exposes that left fragment. Unlike the other index fragments here, onResume forwards a resume
 * call to the left fragment only while this fragment is hidden.
 */
package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.contact.ContactPadFragment;
import com.gzcentaline.mobileark.R;

public class ContactIndexPadFragment extends BasePadFragment {
    private static final String TAG= ContactIndexPadFragment.class.getSimpleName();
    private ContactPadFragment mLeftFragment;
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
                R.layout.mobark_pad_fragment_contact_index, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One id serves both as the value given to the left fragment and as the container for the
        // default right fragment, so both refer to the same pane.
        int contactRightLayout = R.id.contact_right_layout;
        try {
            mLeftFragment = new ContactPadFragment();
            mLeftFragment.setRightResid(contactRightLayout);
            getFragmentManager().beginTransaction().replace(R.id.contact_left_layout, mLeftFragment).commit();
            Fragment rightFragment = new DefaultPadRightFragment();
            // Two separate commits, with the left fragment's queued first.
            getFragmentManager().beginTransaction().replace(contactRightLayout, rightFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public ContactPadFragment getContactFragment(){
        return mLeftFragment;
    }
    
    @Override
    public void onResume() {
        if(isHidden()){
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
}
