/*
 * Builds request headers, parses XML result replies and derives device and push-server identifiers
 * for the push client. setCommonHeader fills a caller's map from the shared Global device fields
 * and the package name. getChildElementText builds on getXmlNodeText to read tag text, and
 * parseResultMsg turns a reply into a ResultMsg or null. getTCPPushclientID uses telephony data
 * and falls back to getDeviceMac. getTCPPushPNSHost reads the static Services.pushPNSUrl, filling
 * it from shared preferences when it is empty.
 */
package com.welmerex.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.welmerex.pushsdk.event.ResultMsg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Common {
	public static final String tag = "Common";
	public static void setCommonHeader(LinkedHashMap<String, String> headers,Context context) {
		String imsi = Global.getGlobal().imsi_;
		// With no IMSI known and a phone model containing "sdk" in any case, a fixed IMSI is used;
		// otherwise the null or empty value is put into the map as it is.
		if (imsi==null||imsi.length() == 0) {
			if(Global.getGlobal()!=null&&Global.getGlobal().phoneModel_!=null&&Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) 
			imsi = "100000000000004";
		}
		headers.put("imsi", imsi);
		String esn = Global.getGlobal().imei_;
		// The esn key is added only for a non-empty IMEI.
		if(esn!=null&&esn.length()>0) headers.put("esn", esn);
		String packageName=context.getPackageName();
		Log.d("PackageName = " +packageName);
		headers.put("maxdocid", "0");
		headers.put("Content-Type", "text/xml;charset=UTF-8");
		headers.put("applicationid", packageName);
		headers.put("ostype", "android");
	}

	public static String getXmlNodeText(Element node) {
		// Only direct text children are joined, so nested element text is left out:
		// <a>x<b>y</b>z</a> gives "xz".
		NodeList nodeList = node.getChildNodes();
		int nodeListLength = nodeList.getLength();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodeListLength; i++) {
			if (nodeList.item(i).getNodeType() == Node.TEXT_NODE) {
				sb.append(nodeList.item(i).getNodeValue());
			}
		}
		return sb.toString();
	}

	/**
	 * @param parent
	 *            父节点
	 * @param eleName
	 *            标签名称
	 * @param defaultVal
	 *            默认值
	 * @return 对应标签和值
	 */
	public static String getChildElementText(Element parent, String eleName,
			String defaultVal) {
		// Matches descendants at any depth and concatenates the text of every match, so "id" on
		// <r><id>1</id><s><id>2</id></s></r> gives "12"; defaultVal is returned only when nothing
		// matches.
		NodeList ele = parent.getElementsByTagName(eleName);
		if (ele == null || ele.getLength() == 0) {
			return defaultVal;
		} else {
			int nodeListLength = ele.getLength();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nodeListLength; i++) {
				if (ele.item(i).getNodeType() == Node.ELEMENT_NODE) {
					sb.append(getXmlNodeText((Element) ele.item(i)));
				} else {
					sb.append(defaultVal);
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Returns null when the text is not well-formed XML, or when the first resultcode or msg is
	 * missing, empty or not an integer; <r><resultcode>0</resultcode><msg>ok</msg></r> yields code
	 * 0 and msg "ok".
	 */
	public static ResultMsg parseResultMsg(String xml) {
		ResultMsg result = new ResultMsg();
		Element root;
		String resultCode = "1";
		try {
			xml = xml.trim();
			InputStream inputstream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			// refuse DOCTYPE declarations where the parser supports it
			try {
				// Parsers that lack this feature throw, and the empty catch lets parsing continue
				// without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		} catch (Exception e) {
			android.util.Log.e("xml", "Parse xml fail:" + xml);
			return null;
		}
		try {
			resultCode = root.getElementsByTagName("resultcode").item(0).getFirstChild().getNodeValue();
			result.msg = root.getElementsByTagName("msg").item(0).getFirstChild().getNodeValue();
			result.resultCode = Integer.parseInt(resultCode);
		} catch (Exception e) {
			android.util.Log.e("xml", "Parse resultcode fail:" + resultCode);
			result = null;
		}
		return result;
	}

	/**
	 * Joins six fields with "|": IMEI, IMSI, an always empty phone number, package name, then the
	 * fixed "wifi" and "cmcc"; IMEI "123", no IMSI and package "com.app" give
	 * "123|||com.app|wifi|cmcc".
	 */
	public static String getTCPPushclientID(Context context) {

		TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei_ = tmManager.getDeviceId();
		if (imei_ == null || imei_.length() == 0) {
			String mac = getDeviceMac(context);
			// Without a device ID, the first 15 characters of the MAC's md5 string take its place.
			imei_ = Utils.md5(mac).substring(0, 15);
		}
		if(imei_==null)imei_ = "";
		String phoneNum_ = "";
		String imsi_ = tmManager.getSubscriberId();
		if(imsi_==null)imsi_ = "";
		String packageName = context.getPackageName();
		Log.d("PackageName = "+packageName);
		String pushclientID_ = imei_+"|"+imsi_+"|"+phoneNum_+"|"
				+packageName+"|"+"wifi"+"|"+"cmcc";
		return pushclientID_;

	}

	public static String getTCPPushPNSHost(Context context){
		String pnsHost = "";
		// The URL is read from the preferences file named after the package and kept in the static
		// field, so later calls skip the lookup.
		if (Services.pushPNSUrl == null ||Services.pushPNSUrl.length() <= 0)  {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			Services.pushPNSUrl = sp.getString("pushPNSUrl", "");
		}
		if ( Services.pushPNSUrl == null ||  Services.pushPNSUrl.length() <= 0)
			pnsHost = "";
		else {
			int startPos =  Services.pushPNSUrl.indexOf("//");
			String str =  Services.pushPNSUrl.substring(startPos+2);
			int endPos =  str.indexOf(":");
			if (endPos < 0) endPos = str.indexOf("/");
			if (endPos < 0) endPos = str.length();
			pnsHost =  str.substring(0, endPos);
		}
		return pnsHost;
	}

	public static String getDeviceMac(Context context) {
		String deviceMac_ = null;

		// A null context gives null, while a missing MAC gives "".
		if (context != null) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			deviceMac_ = info.getMacAddress();
			if(deviceMac_==null)deviceMac_="";
		}
		return deviceMac_;
	}

}
