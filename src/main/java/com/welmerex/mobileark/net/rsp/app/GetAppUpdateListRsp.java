/*
 * Parses the server's update-check response (message number 1003) into several app lists, a
 * placeholder map and a list of app modules. When resultcode is "0", init reads "upgradeapps"
 * through parseUpdateApp, then "installapps", "uninstallapps" and "mustinstallapps" through
 * parseIntallApp, then "params" and "appmodules". Each section has its own try, so a bad section
 * loses only its own result. A list or map is created only when its array is present and
 * non-empty, so each getter returns null rather than an empty collection otherwise. Callers read
 * the getters after init.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.L;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateListRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	private ArrayList<AppDataInfo> updateAppList;
	private ArrayList<AppDataInfo>installAppList;
	private ArrayList<AppDataInfo> uninstallApps;
	private ArrayList<AppModule> modules;
	
	private HashMap<String,String> paramsMap;
	
	private ArrayList<AppDataInfo> mustinstallApps;

	public GetAppUpdateListRsp() {
		super();
		setMsgno(1003);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d(GetAppUpdateListRsp.class.getSimpleName(), strResult);
		if (isOK()) {
			try {
				JSONArray upgradeapps = jso.getJSONArray("upgradeapps");
				int length = upgradeapps.length();
				// The list is created only for a non-empty array, so getUpdateAppList returns null
				// when there are no upgrades. An element that is not an object stops the loop, and
				// earlier entries are kept.
				if(length > 0){
					updateAppList = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = upgradeapps.getJSONObject(j);                                                                   
						AppDataInfo app = parseUpdateApp(json);
						updateAppList.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONArray installapps = jso.getJSONArray("installapps");
				int length = installapps.length();
				if(length > 0){
					installAppList = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = installapps.getJSONObject(j);
						// Install entries go through parseIntallApp, whose key names ("appversion"
						// for the version) differ from the upgrade ones.
						AppDataInfo app = parseIntallApp(json);
						installAppList.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONArray uninstallapps = jso.getJSONArray("uninstallapps");
				int length = uninstallapps.length();
				if(length > 0){
					uninstallApps = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = uninstallapps.getJSONObject(j);
						// Uninstall entries share the install parser, so they get the same fields
						// and the same package-name copy.
						AppDataInfo app = parseIntallApp(json);
						uninstallApps.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
			    // Errors in this section are swallowed without a stack trace, unlike the sections
			    // above; the list stays null or partly filled.
			    JSONArray mustinstallapps = jso.getJSONArray("mustinstallapps");
			    int length = mustinstallapps.length();
			    if(length > 0){
			    	mustinstallApps = new ArrayList<AppDataInfo>();
			    	for (int j = 0; j < length; j++) {
			    		JSONObject json = mustinstallapps.getJSONObject(j);
			    		AppDataInfo app = parseIntallApp(json);
			    		mustinstallApps.add(app);
			    	}
			    }
			} catch (JSONException e) {
			}
			
			try {
				// The has check makes an absent "params" key a silent no-op instead of a logged
				// JSONException.
				if(jso.has("params")){
				    JSONArray params = jso.getJSONArray("params");
					int len = params.length();
					if(len>0){
					   paramsMap =  new HashMap<String,String>();
						for (int j = 0; j < len; j++) {
							JSONObject json = params.getJSONObject(j);
							// The inner try skips just one bad entry; an element that is not an
							// object still ends the loop through the outer catch.
							try{
								String key = json.getString("paramkey");
								String value = json.getString("paramvalue");
								if(StringUtils.isNotEmpty(key)&&StringUtils.isNotEmpty(value)){
									// Keys are stored as placeholders: paramkey "host" with value
									// "demo" becomes "${host}" -> "demo". Entries with an empty
									// key or value are dropped, and a repeated key keeps the last
									// value.
									paramsMap.put("${"+key+"}", value);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// "appmodules" is optional. Any exception here is swallowed, leaving modules with
				// whatever was added before it.
				if (jso.has("appmodules")) {
					JSONArray appmodulesJa = jso.getJSONArray("appmodules");
					int len = appmodulesJa.length();
					if (len > 0) {
						modules = new ArrayList<AppModule>();
						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = appmodulesJa
									.getJSONObject(i);
							AppModule parseModuel = parseModuel(jsonObject);
							modules.add(parseModuel);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	

	/**
	 * Returns null only for a null argument; otherwise a missing key just skips its setter, and
	 * the other fields are still read.
	 */
	private AppModule parseModuel(JSONObject json) {
		AppModule appM = null;
		if (json != null) {
			appM = new AppModule();
			try {
				String applicationid = json.getString("applicationid");
				appM.setApplicationid(applicationid);
			} catch (Exception e) {
			}
			try {
				String apptype = json.getString("apptype");
				appM.setApptype(apptype);
			} catch (Exception e) {
			}
			// modulemd5
			try {
				String modulemd5 = json.getString("modulemd5");
				appM.setModulemd5(modulemd5);
			} catch (Exception e) {
			}
			// appversion
			try {
				String appversion = json.getString("appversion");
				appM.setAppversion(appversion);
			} catch (Exception e) {
			}
			// appmoduleurl
			try {
				String appmoduleurl = json.getString("appmoduleurl");
				appM.setAppmoduleurl(appmoduleurl);
				
			} catch (Exception e) {
			}
		}
		return appM;
	}



	/**
	 * Upgrade entries use "applicationid", "applicationname" and "latestversion" in place of the
	 * list keys, and the update text goes into description_.
	 */
	private AppDataInfo parseUpdateApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();

		try {
			result.appid_ = json.getString("applicationid");
		} catch (JSONException e) {
		}
		
		try {
			result.name_ = json.getString("applicationname");
		} catch (JSONException e) {
		}
		
		try {
			result.serversion_ = json.getString("latestversion");
		} catch (JSONException e) {
		}
		
		try {
			String appsize = json.getString("filesize");
			if (appsize.equals("0.0"))
				result.appSizeDescription_ = "";
			else
				result.appSizeDescription_ = appsize;

			if ((result.appSizeDescription_ != null)
					&& (result.appSizeDescription_.length() > 0)) {
				float appSize = Utils.parseToFloat(
						result.appSizeDescription_, 0.0f);
				// Truncating cast: a filesize of "10.9" gives appSize_ 10, while the description
				// is formatted from the full parsed float.
				result.appSize_ = (int) appSize;

				String netSize = Utils.parseNetSize(appSize);
				result.appSizeDescription_ = netSize;
			}
		} catch (JSONException e) {
		}
		
		try {
			result.description_ = json.getString("updatescription");
		} catch (JSONException e) {
		}
		
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
		}
		
		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (JSONException e) {
		}

		try {
			result.updateflag = json.getString("updateflag");
		} catch (JSONException e) {
		}
		
		try {
			result.apptype = json.getString("apptype");
		} catch (JSONException e) {
		}
		
		try {
			// Accepts 1 or "1"; a non-integer value leaves update_State unchanged through the
			// NumberFormatException catch.
			result.update_State = Integer.parseInt(json.get("isdiffupgrade").toString());
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		
		try {
			// Any non-empty value, "0.0" included, is parsed to a float (0.0f on failure) and
			// replaced by parseNetSize's text.
			result.difffilesize = json.get("difffilesize").toString();
			if(StringUtils.isNotEmpty(result.difffilesize)){
			float difffilesize = Utils.parseToFloat(
					result.difffilesize, 0.0f);
			result.difffilesize = Utils.parseNetSize(difffilesize);
			}
		} catch (JSONException e) {
		}
		
		return result;
	}

	private AppDataInfo parseIntallApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();

		try {
			result.appid_ = json.getString("applicationid");
			// The application id doubles as the package name, and this is set only when
			// "applicationid" is present.
			result.apppackage = result.appid_;
		} catch (JSONException e) {
		}
		
		try {
			result.name_ = json.getString("applicationname");
		} catch (JSONException e) {
		}
		
		try {
			result.serversion_ = json.getString("appversion");
		} catch (JSONException e) {
		}
		
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
		}
		
		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (JSONException e) {
		}
		
		try {
			result.apptype = json.getString("apptype");
		} catch (JSONException e) {
		}
		
		try {
			String appsize = json.getString("filesize");
			if (appsize.equals("0.0"))
				result.appSizeDescription_ = "";
			else
				result.appSizeDescription_ = appsize;

			if ((result.appSizeDescription_ != null)
					&& (result.appSizeDescription_.length() > 0)) {
				float appSize = Utils.parseToFloat(
						result.appSizeDescription_, 0.0f);
				result.appSize_ = (int) appSize;

				String netSize = Utils.parseNetSize(appSize);
				result.appSizeDescription_ = netSize;
			}
		} catch (JSONException e) {
		}
		// Only when isAndroid holds does filesize keep the raw server text alongside the formatted
		// appSizeDescription_. optString gives "" instead of throwing when a key is missing.
		if(result.isAndroid()){
			result.filesize = json.optString("filesize");
			result.appactivity = json.optString("appactivity");
		}
		return result;
	}
	
	@Override
	public boolean isOK() {
		// Success means resultcode equals "0"; any other code leaves every list, the map and
		// modules null.
		return "0".equals(resultcode);
	}

	/**
	 * @return the hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}


	public ArrayList<AppDataInfo> getUpdateAppList() {
		return updateAppList;
	}

	public ArrayList<AppDataInfo> getInstallAppList() {
		return installAppList;
	}
	public ArrayList<AppDataInfo> getUninstallApps() {
		return uninstallApps;
	}
	
	/**
	 * Keys are in "${key}" form. The map is null unless "params" held at least one element.
	 */
	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}
	
	public ArrayList<AppDataInfo> getMustinstallapps() {
		return mustinstallApps;
	}

	public ArrayList<AppModule> getModules() {
		return modules;
	}

	/**
	 * Replaces the parsed module list outright; the new list is stored as given.
	 */
	public void setModules(ArrayList<AppModule> modules) {
		this.modules = modules;
	}
	

}
