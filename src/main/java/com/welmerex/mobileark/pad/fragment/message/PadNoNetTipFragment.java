/*
 * Shows a fixed help screen about connecting through Wi-Fi or mobile data, only inflating its
 * layout and filling two text views.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.gzcentaline.mobileark.R;

public class PadNoNetTipFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.mobark_pad_fragment_nontettip,
				container, false);
		return view; 
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView texttwo = (TextView) view.findViewById(R.id.text_two);
		TextView textthr = (TextView) view.findViewById(R.id.text_thr);
		// Help texts are set in code, and each opens with a newline, so its first line begins one
		// line down in its view.
		String two = "\n在设备的\"设置\"-\"Wi-Fi网络\"设置面板中选择一个可用的Wi-Fi热点接入。\n在设备的\"设置\"-\"通用\"-\"网络\"设置面板中启用蜂窝数据(启用后运营商可能会收取数据通信费用)。";
		String thr = "\n如果您已接入Wi-Fi网络：\n请检查您所连接的Wi-Fi热点是否已经接入互联网，或该热点是否已允许您的设备访问互联网";
		texttwo.setText(two);
		textthr.setText(thr);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * This screen handles no handler messages.
	 */
	@Override
	public void initHandler(Message msg) {
		
		
	}

}
