package com.welmerex.mobileark.net.obj;

import com.welmerex.util.Utils;

import java.io.File;

/**
 * An extension module of an ExMobi app, as the update list announces it. Its files live in the
 * folder "<applicationid>&&<apptype>" under the module directory.
 */
public class AppModule {
	private String applicationid;
	private String apptype;
	private String modulemd5;
	private String appversion;
	private String appmoduleurl;

	public String getApplicationid() {
		return applicationid;
	}

	public void setApplicationid(String applicationid) {
		this.applicationid = applicationid;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getModulemd5() {
		return modulemd5;
	}

	public void setModulemd5(String modulemd5) {
		this.modulemd5 = modulemd5;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getAppmoduleurl() {
		return appmoduleurl;
	}

	public void setAppmoduleurl(String appmoduleurl) {
		this.appmoduleurl = appmoduleurl;
	}

	public boolean isLocalFolderExist() {
		return new File(Utils.getModuleDirectory(null) + applicationid + "&&" + apptype).exists();
	}
}
