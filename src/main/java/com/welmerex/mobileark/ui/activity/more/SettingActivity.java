/*
 * Loads the shared OaSetInfo from Global into the form in findAllButton and writes it back in save
 * after checking the input. save also works out whether anything that matters has changed,
 * comparing against the stored values before overwriting them. It uses that, together with the
 * splash flag, to choose where to go next.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Server settings: MA server address, port and company id, and the Sangfor VPN fields (shown
 * only when R.string.vpn_ishidden is "false"). Saved into OaSetInfo. Opened from the splash
 * (isFromWelcomAct) it goes on to the login screen; opened for a result (request
 * CLOSE_MAINACTIVITY) a change answers RESULT_OK so that the caller logs out and in again.
 */
public class SettingActivity extends BaseActivity {

	private EditText ipEdit, portEdit, ecidEdit;
	private EditText vpnIpEdit, vpnPortEdit, vpnUserEdit, vpnKeyEdit;
	private CheckBox vpnCheck;
	private View vpnLayout;
	private Button saveBtn;
	/**
	 * Read from the intent; it decides between going on to login and returning a result.
	 */
	private boolean isFromWelcomAct;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_setting);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		isFromWelcomAct = getIntent().getBooleanExtra("isFromWelcomAct", false);
		setTitle(R.string.ui_setting_title);
		ipEdit = (EditText) findViewById(R.id.ui_setting_ip);
		portEdit = (EditText) findViewById(R.id.ui_setting_port);
		ecidEdit = (EditText) findViewById(R.id.ui_setting_ecid);
		vpnLayout = findViewById(R.id.ui_setting_vpn_layout);
		vpnCheck = (CheckBox) findViewById(R.id.ui_setting_vpn_on);
		vpnIpEdit = (EditText) findViewById(R.id.ui_setting_vpn_ip);
		vpnPortEdit = (EditText) findViewById(R.id.ui_setting_vpn_port);
		vpnUserEdit = (EditText) findViewById(R.id.ui_setting_vpn_user);
		vpnKeyEdit = (EditText) findViewById(R.id.ui_setting_vpn_key);
		saveBtn = (Button) findViewById(R.id.ui_setting_save);

		OaSetInfo info = Global.getInstance().getSettinfo();
		ipEdit.setText(info.getIp());
		// A stored port of 0 or less shows as an empty field rather than "0".
		portEdit.setText(info.getPort() > 0 ? String.valueOf(info.getPort()) : "");
		ecidEdit.setText(info.getEcid());
		// "false" in any letter case shows the VPN section; any other value hides it.
		boolean vpnShown = "false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden));
		vpnLayout.setVisibility(vpnShown ? View.VISIBLE : View.GONE);
		vpnCheck.setChecked("true".equals(info.getVpnsangforis()));
		vpnIpEdit.setText(info.getVpnsangforIp());
		vpnPortEdit.setText(info.getVpnsangforPort());
		vpnUserEdit.setText(info.getVpnsangforUsername());
		vpnKeyEdit.setText(info.getVpnsangforKey());
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String ip = ipEdit.getText().toString().trim();
		String portText = portEdit.getText().toString().trim();
		String ecid = ecidEdit.getText().toString().trim();
		if (StringUtils.isEmpty(ip)) {
			showToast(R.string.ui_setting_ip_empty);
			return;
		}
		int port;
		try {
			// A blank or non-numeric port becomes 0, which the range check below rejects.
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			port = 0;
		}
		// Valid ports are 1 to 65535: "8080" passes, while "70000" and "abc" are refused with the
		// same toast.
		if (port <= 0 || port > 65535) {
			showToast(R.string.ui_setting_port_error);
			return;
		}
		// With the section hidden, the VPN counts as off whatever the checkbox holds.
		boolean vpnOn = vpnLayout.getVisibility() == View.VISIBLE && vpnCheck.isChecked();
		String vpnIp = vpnIpEdit.getText().toString().trim();
		String vpnPort = vpnPortEdit.getText().toString().trim();
		String vpnUser = vpnUserEdit.getText().toString().trim();
		// The key is not trimmed, so leading or trailing spaces stay part of it.
		String vpnKey = vpnKeyEdit.getText().toString();
		// The four VPN fields are required only when the VPN is on.
		if (vpnOn && (StringUtils.isEmpty(vpnIp) || StringUtils.isEmpty(vpnPort)
				|| StringUtils.isEmpty(vpnUser) || StringUtils.isEmpty(vpnKey))) {
			showToast(R.string.ui_setting_vpn_empty);
			return;
		}

		OaSetInfo info = Global.getInstance().getSettinfo();
		// Computed before the setters below overwrite the stored values. Null stored values
		// compare as empty strings, except the IP, where a null never equals the input. The VPN
		// fields count only when the VPN is on, so with it off, editing the VPN user alone gives
		// no change.
		boolean changed = !ip.equals(info.getIp()) || port != info.getPort()
				|| !ecid.equals(StringUtils.defaultString(info.getEcid()))
				|| !String.valueOf(vpnOn).equals(info.getVpnsangforis())
				|| (vpnOn && (!vpnIp.equals(StringUtils.defaultString(info.getVpnsangforIp()))
						|| !vpnPort.equals(StringUtils.defaultString(info.getVpnsangforPort()))
						|| !vpnUser.equals(StringUtils.defaultString(info.getVpnsangforUsername()))
						|| !vpnKey.equals(StringUtils.defaultString(info.getVpnsangforKey()))));
		info.setIp(ip);
		info.setPort(port);
		info.setEcid(ecid);
		info.setVpnsangforis(String.valueOf(vpnOn));
		// The VPN fields are stored even when the VPN is off, so they are kept for later use.
		info.setVpnsangforIp(vpnIp);
		info.setVpnsangforPort(vpnPort);
		info.setVpnsangforUsername(vpnUser);
		info.setVpnsangforKey(vpnKey);
		showToast(R.string.ui_setting_saved);

		if (isFromWelcomAct) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (changed) {
			// With no change the caller gets the default canceled result and so does not log out.
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
