/*
 * Opens a TCP link to the push server and exchanges length-prefixed frames over it.
 * buildConnection reads the "host:port" address, connects, and sends the client id as its first
 * frame. sendMsg and MessageConfirm AES-encrypt their payloads before writing, and receiveMsg
 * reads one frame and decrypts it unless its command is A. The socket and its two streams are
 * shared state: release closes and clears them all. Send and receive failures post
 * EVENT_CONNECTION_RESET to the parent Handler so that it drops this connection.
 */
package com.welmerex.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.pushsdk.utils.Common;
import com.welmerex.pushsdk.utils.KAesUtil;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Services;
import com.welmerex.pushsdk.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TCPPushConnection {

	private Socket mSocket;

	/**
	 * Public so the event handler's receive loop can poll available() before calling receiveMsg;
	 * it is null before connecting and after release.
	 */
	public InputStream mInputStream;

	private OutputStream mOutputStream;

	/**
	 * Gets EVENT_CONNECTION_RESET whenever a send or receive fails here.
	 */
	Handler mParent;

	TCPPushConnection(Handler parent) {
		mParent = parent;
	}

	/**
	 * <p class="NormalWeb">
	 * 功能描述：创建客户端与服务器建通讯连接
	 * </p>
	 * @param context  上下文
	 * @return  boolean  连接是否成功
	 */
	public boolean buildConnection(Context context) {
		boolean bConnect = false;
		String strPnsUrl = "";
		String[] pnsHostPort = null;
		try {
			Common.getTCPPushPNSHost(context);
			strPnsUrl = TCPPushConfig.PORT + "";
			if (Services.pushPnsTCPUrl == null
					|| Services.pushPnsTCPUrl.length() <= 0) {

				String strFileName = context.getPackageName();
				SharedPreferences settings = context.getSharedPreferences(
						strFileName, Context.MODE_MULTI_PROCESS);

				// When the in-memory address is empty, it is reloaded from the package-named
				// preferences file under key pushPnsTCPUrl and cached back into Services.
				Services.pushPnsTCPUrl = settings
						.getString("pushPnsTCPUrl", "");
			}
			if (Services.pushPnsTCPUrl == null
					|| Services.pushPnsTCPUrl.trim().length() <= 0) {
				Log.debugMessagePush("pushSDK---" + "TCPPUSH===buildConnection,connect fail==2==TCP 设置读取失败！");
				return bConnect;
			}
			// The address must be "host:port", so "h:9000" yields host "h" and port 9000, with
			// 8002 passed as the fallback for the port text; with no colon, index 1 throws and the
			// generic catch below fails the connection.
			pnsHostPort = Services.pushPnsTCPUrl.split(":");
			
			String strHost = pnsHostPort[0];
			int nPort = Utils.parseToInt(pnsHostPort[1], 8002);

			if (TextUtils.isEmpty(strHost)) {
				Log.debugMessagePush("pushSDK---"
						+ "TCPPUSH===buildConnection,connect fail==1==TCP 设置读取失败！ "
						+ Services.pushPnsTCPUrl);
				return bConnect;
			}

			mSocket = new Socket();

			Log.debugMessagePush("pushSDK---" + "TCPPUSH===receiveMsg,buildConnection===="
					+ strHost + ":" + nPort);

			// parseIP turns the host name into a textual IP address before the socket address is
			// built.
			SocketAddress destAddress = new InetSocketAddress(
					parseIP(strHost), nPort);

			// The connect waits at most CONNECT_TIMEOUT ms; every failure path below releases
			// whatever was opened and returns false.
			mSocket.connect(destAddress, TCPPushConfig.CONNECT_TIMEOUT);

			// 接收缓冲区的大小
			mSocket.setReceiveBufferSize(4096);

			mInputStream = mSocket.getInputStream();// 读
			mOutputStream = mSocket.getOutputStream();// 写
			String clientId = Common.getTCPPushclientID(context);
			
			// The first frame on a new connection carries the client id under command F.
			sendMsg(clientId, "F");
			bConnect = true;
		} catch (SocketException e) {
			Log.debugMessagePush("pushSDK---"
					+ "TCPPUSH===buildConnection,connect fail====" + e.getMessage());
			release();
			bConnect = false;
		} catch (UnknownHostException e) {
			if(mSocket.getInetAddress() != null)
			{
				Log.debugMessagePush("pushSDK---"+mSocket.getInetAddress().getHostAddress()+
						 " TCPPUSH===buildConnection,connect fail====" + e.getMessage());
			}
			else {
				Log.debugMessagePush("pushSDK---" +
						" TCPPUSH===buildConnection,connect fail====" + e.getMessage());
			}
			release();
			bConnect = false;
		} catch (Exception e) {
			Log.debugMessagePush("pushSDK---" + "TCPPUSH===buildConnection,connect fail "
					+ e.getClass().getName() + "====" + e.getMessage());
			release();
			bConnect = false;
		}
		return bConnect;
	}

	/**
	 * Alive means a socket exists and is not closed; release makes this false by nulling the
	 * socket.
	 */
	public boolean islive() {
		return mSocket != null && !mSocket.isClosed();
	}

	/**
	 * <p class="NormalWeb">
	 * 功能描述：向服务器端发送请求消息
	 * </p>
	 * @param msg  请求信息
	 * @param cmdCode 请求命令
	 */
	public synchronized void sendMsg(String msg, String cmdCode) {
		// Synchronized so frames written from different threads cannot interleave; before
		// connecting or after release this is a no-op.
		if (mOutputStream == null) {
			return;
		}
		byte[] line = null;
		
		try {
			
			// A null cipher result is handled like a broken link: the connection is released and
			// the parent is told to reset.
			line = KAesUtil.encrypt(
					"YOUR_AES_KEY_16B".getBytes("UTF-8"),
					msg.getBytes("UTF-8"));
					
			if(null == line){
				Log.debugMessagePush("sendMsg null == line");
				release();
				mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		try {
			// Frame layout: 2-byte big-endian total length that counts the 3 header bytes, one
			// command byte (only the first byte of cmdCode), then the cipher text; 32 cipher bytes
			// give cont 35, sent as 0x00 0x23 'F'.
			int cont = 3 + line.length;// 请求的长度
			byte[] contByte = int2Byte(cont);
			byte[] cmdCodeByte = cmdCode.getBytes(); // 命令码
			byte[] destByte = new byte[cont];
			destByte[0] = contByte[0];// 存入请求的长度
			destByte[1] = contByte[1];
			destByte[2] = cmdCodeByte[0];
			for (int i = 0; i < (cont - 3); i++) {
				destByte[i + 3] = line[i];
			}

			mOutputStream.write(destByte);
			mOutputStream.flush();
			Log.debugMessagePush("pushSDK---" + "TCPPUSH===sendMsg,sendMsgCMD====" + cmdCode);
		} catch (Exception e) {
			Log.debugMessagePush("sendMsg " + e.getMessage());
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
		}
	}

	/**
	 * <p class="NormalWeb">
	 * 功能描述：关闭所有连接
	 * </p>
	 */
	public void release() {
		 // Closes the input stream, then the output stream, then the socket, ignoring any
		 // exception; the finally block always nulls all three, so islive turns false and later
		 // sends do nothing.
		 try {
			if(mInputStream != null)
			{
				mInputStream.close();
			}
			if(mOutputStream != null)
			{
				mOutputStream.close();
			}
			if(mSocket != null)
			{
				mSocket.close();
			}
		} catch (Exception e) {
		}
		finally{
			mSocket = null;
			mInputStream = null;
			mOutputStream = null;
		}
	}

	/**
	 * <p class="NormalWeb">
	 * 功能描述：接收服务器端回应内容
	 * </p>
	 * @return  String[]  内容与命令码，失败时为null
	 */
	public String[] receiveMsg() {
		String data = null;
		String[] datas = new String[2];
		// A missing stream or a closed or unconnected socket is treated as a lost link: release,
		// post the reset, return null.
		if (mInputStream == null || mSocket.isClosed() || !mSocket.isConnected()) {
			Log.debugMessagePush("sendMsg mInputStream " + (mInputStream==null)+"  mSocket "+mSocket.isClosed()+" mSocket.isConnected() "+mSocket.isConnected());
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
			return null;
		}
		try {
			DataInputStream sis = new DataInputStream(mInputStream);
			// Reads the same layout sendMsg writes; a length below 3 cannot hold the header and is
			// rejected as an IOException handled below.
			int tempDataLength = sis.readUnsignedShort(); // 发送长度
			if (tempDataLength < 3) {
				throw new IOException("invalid length " + tempDataLength);
			}
			byte[] cmdCode = { sis.readByte() }; // 发送命令
			byte[] byteAll = new byte[tempDataLength - 3];
			// readFully blocks until the whole body has arrived; if the stream ends first it
			// throws, and the link is reset.
			sis.readFully(byteAll, 0, tempDataLength - 3);
			String cmd = new String(cmdCode, "UTF-8");
			// Command A bodies arrive as plain UTF-8 text; every other command's body is decrypted
			// first.
			if ("A".equalsIgnoreCase(cmd)) {
				datas[0] = new String(byteAll, "UTF-8");
				datas[1] = new String(cmdCode, "UTF-8");
				Log.debugMessagePush("不解密，服务器端返回过来的是: " + datas[0]);
				Log.debugMessagePush("不解密，服务器端返回命令码: "
						+ new String(cmdCode, "UTF-8"));
			} else {
				data = new String(KAesUtil.decrypt(
						"YOUR_AES_KEY_16B".getBytes("UTF-8"),
						byteAll), "UTF-8");
				datas[0] = data;
				datas[1] = new String(cmdCode, "UTF-8");
				Log.debugMessagePush("服务器端返回过来的是: " + data);
				Log.debugMessagePush("服务器端返回过来的命令码: "
						+ new String(cmdCode, "UTF-8"));
			}
		} catch (SocketTimeoutException timeout) {

			Log.debugMessagePush("pushSDK---" + "TCPPUSH===receiveMsg,Read fail====SocketTimeoutException" + timeout.getMessage());
			
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
			return null;
		} catch (Exception e) {
			Log.debugMessagePush("pushSDK---" + "TCPPUSH===receiveMsg,Read fail "
					+ e.getClass().getName() + "====" + e.getMessage());
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
			return null;
		}
		// datas[0] is the body text and datas[1] the one-letter command.
		return datas;
	}

	/**
	 * @功能描述：将整形转换成字节形式
	 * @参数描述： @param num 需要转换的整形
	 * @参数描述： @return 转换后的字节
	 */
	public byte[] intToNByte(int num, int lenth) {
		// Little-endian: byte i holds bits 8i to 8i+7, so num 0x0102 with lenth 2 gives {0x02,
		// 0x01}.
		byte[] destByte = new byte[lenth];
		for (int i = 0; i < lenth; i++) {
			int offset = i;
			destByte[offset] = (byte) ((num >> (offset * 8)) & (0xff));
		}
		return destByte;
	}

	/**
	 * @功能描述：将整形转换成字节形式
	 * @参数描述： @param num 需要转换的整形
	 * @参数描述： @return 转换后的字节
	 */
	public byte[] int2Byte(int num) {
		// Big-endian over two bytes, high byte first: 300 gives {0x01, 0x2C}; only the low 16 bits
		// survive, so 70000 (0x11170) gives {0x11, 0x70}.
		byte[] destByte = new byte[2];
		int byteNum = (destByte.length - 1) * 8;
		for (int i = 0; i < destByte.length; i++) {
			int offset = byteNum - i * 8;
			destByte[i] = (byte) ((num >> offset) & 0xff);
		}
		return destByte;
	}

	/**
	 * Acknowledges a pushed message by sending "$" plus msgID under command C in the same framing.
	 * Returns true only once write and flush succeed; unlike sendMsg, a failure just returns false
	 * and neither releases nor posts a reset.
	 */
	public boolean MessageConfirm(String msgID) {
		String line = null;
		boolean bRet = false;
		if (mOutputStream != null) {
			byte[] tempLine = null;
			line = "$" + msgID;
			try {
                
				tempLine = KAesUtil.encrypt(
						"YOUR_AES_KEY_16B".getBytes("UTF-8"),
						line.getBytes("UTF-8"));

				if(null == tempLine){
					return bRet;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return bRet;
			} catch (Exception e) {
				e.printStackTrace();
				return bRet;
			}
			try {
				int cont = 3 + tempLine.length;// 请求的长度
				byte[] contByte = int2Byte(cont);
				byte[] cmdCodeByte = "C".getBytes(); // 命令码
				byte[] destByte = new byte[cont];
				destByte[0] = contByte[0];// 存入请求的长度
				destByte[1] = contByte[1];
				destByte[2] = cmdCodeByte[0];
				for (int i = 0; i < (cont - 3); i++) {
					destByte[i + 3] = tempLine[i];
				}
				Log.debugMessagePush("pushSDK---" + "TCPPUSH===MessageConfirm====" + line);
				mOutputStream.write(destByte);
				mOutputStream.flush();
				bRet = true;
			} catch (Exception e) {

			}
		}
		return bRet;
	}

	/**
	 * Resolves through InetAddress; if resolution fails, the name is returned unchanged and the
	 * later connect reports UnknownHostException.
	 */
	private String parseIP(String oldip) {
		InetAddress ia = null;
		try {
			ia = InetAddress.getByName(oldip);
			oldip = ia.getHostAddress();
			System.out.println(oldip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return oldip;
	}

}
