/*
 * Shows and toggles one boolean preference, IMUtil.PCONLINE_ECISNOTDISTURB in
 * SharedPreferencesHelper, which reads as true when unset. initViewShow reads the flag every time
 * it runs and sets the image, status text and button text and color to match. Tapping the button
 * opens a one-item popup that saves the opposite value, redraws the screen, calls
 * IMUtil.getAllDisturb and broadcasts im_ecispconlinechange. initLayout must run before
 * findAllButtonClick, because the listener is attached to a view that initLayout finds.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

public class PcOnlineFragment extends BasePadFragment {
	private ImageView pcImageView;
	private TextView textView1,textView2;
	private TextView changeButton;
	
	/**
	 * The NotifyEventInfo argument is unused and no arguments bundle is set.
	 */
	public static PcOnlineFragment getInstance(NotifyEventInfo notifyEventInfo) {

		PcOnlineFragment fragment = new PcOnlineFragment();

		return fragment;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout(view);
		findAllButtonClick();

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mobark_pad_fragment_pconline,
				container, false);

		return view;
	}
	
	
	private void initLayout(View view){
		
		pcImageView = (ImageView) view.findViewById(R.id.pconline_activity_image);
		textView1 = (TextView) view.findViewById(R.id.pconline_activity_text1);
		textView2 = (TextView) view.findViewById(R.id.pconline_activity_text2);
		changeButton = (TextView) view.findViewById(R.id.pconline_activity_text3);
		setLeftOnClose(false);
		setTitle("");
		initViewShow();
		
		
	}
	
	private void findAllButtonClick() {
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Context context = Global.getInstance().getContext();
				final SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context);
				// Same key and default as initViewShow, so the popup offered matches what the
				// screen currently shows.
				boolean ispcNotdisturb = sph.getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true);
				if(ispcNotdisturb){
					new ChoicePopupWindow.Builder(mActivity)
					.setTitle(Utils.getString(R.string.im_message_pconline_willresumeiponenotice))

					.addItem(Utils.getString(R.string.im_message_pconline_resumeiponenotice),
							new ChoicePopupWindow.Builder.OnItemClickListener() {
						@Override
						public void onItemClick(View v) {
							// The value is saved before initViewShow runs, because initViewShow
							// reads it back from the preferences to redraw.
							sph.putBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, false);
							initViewShow();
							IMUtil.getAllDisturb();
							sendBroad();
						}
					}).create(1).showAsDropDown(v, v.getWidth()/1000, 0);

				}else{
					new ChoicePopupWindow.Builder(mActivity)
					.setTitle(Utils.getString(R.string.im_message_pconline_willstopiponenotice))

					.addItem(true,Utils.getString(R.string.im_message_pconline_stopiponenotice),
							new ChoicePopupWindow.Builder.OnItemClickListener() {
						@Override
						public void onItemClick(View v) {
							sph.putBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true);
							initViewShow();
							IMUtil.getAllDisturb();
							sendBroad();
						}
					}).create(1).showAsDropDown(v, v.getWidth()/1000, 0);

				}

			}
		});

	}
	
	/**
	 * Needs the fragment attached to an activity, since getActivity() supplies the resources for
	 * the button color.
	 */
	private void initViewShow() {
		
		Context context = Global.getInstance().getContext();
		final SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context);
		boolean ispcNotdisturb = sph.getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true);
		if(ispcNotdisturb){
			pcImageView.setBackgroundResource(R.drawable.mobark_im_mdr_img);
			textView2.setText(Utils.getString(R.string.im_message_pconline_iponenoticestop));
			changeButton.setText(Utils.getString(R.string.im_message_pconline_resumeiponenotice));
			changeButton.setTextColor(getActivity().getResources().getColor(R.color.m_changestyle_font_color));
		}else{
			pcImageView.setBackgroundResource(R.drawable.mobark_im_mdr_img2);
			textView2.setText(Utils.getString(R.string.im_message_pconline_iponenoticestart));
			changeButton.setText(Utils.getString(R.string.im_message_pconline_stopiponenotice));
			changeButton.setTextColor(getActivity().getResources().getColor(R.color.m_red_blue));
		}
	}
	
	/**
	 * The broadcast carries no extras; the new value exists only in the preferences.
	 */
	private void sendBroad() {
		Intent in = new Intent();
		in.setAction("im_ecispconlinechange");
		getActivity().sendBroadcast(in);
	}

}
