/*
 * Builds the server-address XML the ECSDK needs before connecting and passes it to
 * ECDevice.initServer. Host and port pairs for the connector, LVS and file server come from
 * GlobalSet. The _vpn variants replace them when the vpn_ishidden resource is "false" and the
 * settings flag is "true". Two private helpers read a byte range from a file, using the file's
 * size when the requested length is -1.
 */
package com.welmerex.im.yuntx;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.util.L;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.io.RandomAccessFile;

public class SDKServerInitHelper {

	public static final String				SDK_SERVER_NAME	= "sdk_server_config";
	
	private static final String TAG = null;

	/**
	 * 初始化SDK服务器配置业务类
	 * 
	 * @param context
	 * @return 配置情况
	 */
	public static boolean initServer(Context context) {
		// A null context returns false without calling the SDK.
		if (context == null) {
			return false;
		}
		
		String ip_yuntx = GlobalSet.im_ipaddress;
		String port_yuntx = GlobalSet.im_port;
		
		String lvsIp_yuntx =  GlobalSet.im_lvsipaddr;
		String lvsPort_yuntx = GlobalSet.im_lvsport;
		
		String fileIp_yuntx = GlobalSet.im_fileipaddr;
		String filePort_yuntx = GlobalSet.im_fileport;
		
		// 根据VPN开关获取对面VPN后台对应的Yuntx地址信息
		Global global = Global.getInstance();
		OaSetInfo oaSet_ = global.getSettinfo();
		// Both tests must pass to use the VPN addresses: the resource string read through Global's
		// context, not the argument, must equal false ignoring case, and getVpnsangforis must be
		// exactly "true".
		if("false".equalsIgnoreCase(global.getContext().getResources().getString(R.string.vpn_ishidden))) {
			if("true".equals(oaSet_.getVpnsangforis())) {
				ip_yuntx = GlobalSet.im_ipaddress_vpn;
				port_yuntx = GlobalSet.im_port_vpn;
				
				lvsIp_yuntx = GlobalSet.im_lvsipaddr_vpn;
				lvsPort_yuntx = GlobalSet.im_lvsport_vpn;
				
				fileIp_yuntx = GlobalSet.im_fileipaddr_vpn;
				filePort_yuntx = GlobalSet.im_fileport_vpn;
			}
		}
		
		// Each value is concatenated into its element as is, so a null GlobalSet field becomes the
		// text null.
		String SERVER_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<ServerAddr version=\"2\">" +
				"<Connector>" +
				"<server>" +
				"<host>" + ip_yuntx + "</host>" +
				"<port>" + port_yuntx + "</port>" +
				"</server>" +
				"</Connector>" +
				"<LVS>" +
				"<server>" +
				"<host>" + lvsIp_yuntx + "</host>" +
				"<port>" + lvsPort_yuntx + "</port>" +
				"</server>" +
				"</LVS>" +
				"<FileServer>" +
				"<server>" +
				"<host>" + fileIp_yuntx + "</host>" +
				"<port>" + filePort_yuntx + "</port>" +
				"</server>" +
				"</FileServer>" +
				"</ServerAddr>";
		
		L.debugIMMessage(TAG + ":" + SERVER_XML);
		
		// Passes the application context and returns the SDK's own result directly.
		return ECDevice.initServer(context.getApplicationContext(), SERVER_XML);
	}


	/** 从文件指定位置读取指定长度的字节 */
	private static byte[] readFlieToByte(final String filePath, final int seek, final int length) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File f = new File(filePath);
		if (!f.exists()) {
			return null;
		}
		byte[] byteArray = null;
		int readLength = length;
		// A length of -1 means use the whole file size. For a 100-byte file, seek 0 reads 100
		// bytes, while seek 10 asks for 100 bytes from offset 10, so readFully hits end of file
		// and the result becomes null.
		if (length == -1) {
			readLength = decodeFileLength(filePath);
		}
		RandomAccessFile inputStream = null;
		try {
			inputStream = new RandomAccessFile(f, "r");
			byteArray = new byte[readLength];
			inputStream.seek(seek);
			inputStream.readFully(byteArray);
			inputStream.close();
		} catch (Exception e) {
			// Any I/O failure, a short read included, is logged and yields null.
			e.printStackTrace();
			
			L.e(TAG, "readFromFile : errMsg = " + e.getMessage());
			byteArray = null;
		}
		
		return byteArray;
	}
	
	private static int decodeFileLength(final String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return 0;
		}
		File f = new File(filePath);
		if (!f.exists()) {
			return 0;
		}

		// The long size is cast to int, keeping only its low 32 bits for files of 2 GiB or more.
		return (int) f.length();
	}
}
