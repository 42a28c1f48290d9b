package com.welmerex.mobileark.export;

import android.content.Context;

/**
 * Entry point of the MDM part: holds the app Context, the MDM working directory, the server
 * settings and login result handed to the agent, and the MdmAgent.
 */
public class MAEngineManager {

	public static Context mContext;

	private static MAEngineManager instance;

	private String projectPath;
	private SettingInfo settingInfo;
	private LoginResultInfo loginResultInfo;
	private MdmAgent mdmAgent;

	public static synchronized MAEngineManager getInstance() {
		if (instance == null) {
			instance = new MAEngineManager();
		}
		return instance;
	}

	/** rootPath: the app's file root; the MDM files go to its "mdm/" directory. */
	public void setMdmProjectName(Context context, String rootPath) {
		projectPath = rootPath + "mdm/";
	}

	public void initContext(Context context) {
		mContext = context;
		mdmAgent = new MdmAgent(context);
	}

	public void init(Context context, SettingInfo setting) {
		settingInfo = setting;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	public void setLoginResultInfo(LoginResultInfo loginResultInfo) {
		this.loginResultInfo = loginResultInfo;
	}

	public LoginResultInfo getLoginResultInfo() {
		return loginResultInfo;
	}

	public MdmAgent getMdmAgent() {
		return mdmAgent;
	}

	public String getdmLogfilePath() {
		return projectPath + "mdm.log";
	}
}
