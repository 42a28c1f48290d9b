/*
 * Sends a request event through a shared Apache HttpClient and fills the ResponseMsg with either
 * the server reply or an internal error number and message. sendMessage chooses the body and the
 * HTTP verb from the request and response types. requestURL lets HttpUtil.doHttps prepare the
 * client, builds an HttpPost or HttpGet and encodes some headers. doResponse sends the request and
 * maps status codes and exceptions to error numbers. Failures are reported through the response
 * object, except a session timeout, which is raised as CusHttpException(900).
 */
package com.welmerex.mobileark.net;

import android.content.Context;
import android.util.Log;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.GetHttpRequest;
import com.welmerex.mobileark.net.event.more.LogFileUploadEvent;
import com.welmerex.mobileark.net.event.more.ModifyFaviconEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;
import com.welmerex.util.ApnManager;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;

public class HttpHandler {
	private static final String TAG = HttpHandler.class.getSimpleName();

	/**
	 * Created once per handler by HttpUtil.createHttpClient and reused for every request this
	 * handler sends.
	 */
	private DefaultHttpClient httpclient;
	private Context context;

	boolean isFirst = true;
	/**
	 * SSL socket工厂
	 */
	private static TrustAllSSLSocketFactory socketFactory = null;

	public HttpHandler(Context context) {
		this.context = context;

		httpclient = HttpUtil.createHttpClient(this.context);
	}

	/**
	 * The favicon branch tests the response type but casts the request, so a ModifyFaviconRsp must
	 * come with a ModifyFaviconEvent or the cast throws ClassCastException.
	 */
	public void sendMessage(BaseRequest request, ResponseMsg response)
			throws CusHttpException {
		String url = request.getUrl();
		Log.d(getClass().getName(), "------------"
				+ request.getClass().getSimpleName() + "---------");
		Log.d("ReqUrl", "-------------------" + url + "-------------------");

		ArrayList<Header> headers = request.getHttpReqHead();
		String httpReqBody = request.getHttpReqBody();
		// 异常的请求处理（ 文件上传下载等)
		if (response instanceof ModifyFaviconRsp) {
			ModifyFaviconEvent rsp = (ModifyFaviconEvent) request;
			requestURL(url, request.getPort(), headers, rsp.getFileEntity(),
					response, true, true);
		}else if (request instanceof GetHttpRequest) {
				// GET requests use getGetHttpUrl instead of getUrl and send no body, because
				// isPostHttp is false.
				GetHttpRequest req = (GetHttpRequest) request;
				String getHttpUrl  = req.getGetHttpUrl();
				Log.d("getHttpUrl", "-------------------" + getHttpUrl + "-------------------");
				requestURL(getHttpUrl, request.getPort(), headers, null,
						response, false, true);
		}else if (request instanceof LogFileUploadEvent) { // 上传日志
			requestURL(url, request.getPort(), headers,
					((LogFileUploadEvent) request).getFileEntity(), response,
					true, true);
		}else{
			// 一般的请求处理
			ByteArrayEntity reqBody = new ByteArrayEntity(httpReqBody.getBytes());
			Log.d(getClass().getName(), "Http Body:" + httpReqBody);
			// Other requests post the body string as bytes in the platform default charset.
			requestURL(url, request.getPort(), headers, reqBody, response, true, true);
		}
		
	}

	/**
	 * Builds and sends one request; the result and any error number are stored in response, not
	 * returned.
	 */
	public void requestURL(String url, int port, ArrayList<Header> headers, HttpEntity httpbody,
			ResponseMsg response, boolean isPostHttp, boolean first) throws CusHttpException {
		HttpHost target = null;
		HttpHost proxy = null;
		HttpUriRequest postMethod = null;
		HttpResponse httpResponse=null;
		
		// target and proxy are locals set to null, and Java passes them by value, so doHttps
		// cannot change them and doResponse always gets a null target.
		ApnManager apnManager = HttpUtil.doHttps(this.context, url, port,
				httpclient, socketFactory, target, proxy, response);
		
		try {
			if (isPostHttp) {
				postMethod = new HttpPost(url);
			} else {
				postMethod = new HttpGet(url);
			}
		} catch (IllegalArgumentException e) {
			// An unparseable URL makes the HttpPost or HttpGet constructor throw; this is reported
			// as error 1005 and nothing is sent.
			e.printStackTrace();
			response.setInteralErrorNo(1005);
			response.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(1005)));
			return;
		}
		// Headers named url or filename are renamed and Base64-encoded first; a null list gives no
		// headers at all.
		ArrayList<Header> header = base64EncodeHttpHeader(headers);
		postMethod.setHeaders(header.toArray(new Header[header.size()]));// 会覆盖原来同名的setHeader
		// Only POST requests carry an entity; for a GET, httpbody is ignored.
		if (isPostHttp && httpbody != null && postMethod instanceof HttpPost) {
			HttpPost hp = (HttpPost) postMethod;
			hp.setEntity(httpbody);
		}
		doResponse(response, httpResponse, apnManager, postMethod, target);

	}

	private void doResponse(ResponseMsg response, HttpResponse httpResponse,
			ApnManager apnManager, HttpUriRequest postMethod,HttpHost target)
			throws CusHttpException {
		try {
			httpclient.setCookieStore(null);
			HttpResponse serverResponse = null;
			if (target != null)
				serverResponse = httpclient.execute(target, postMethod);
			else
				serverResponse = httpclient.execute(postMethod);
			// Only 200 counts as success and goes to response.init; every other status sets an
			// error number below.
			int statusCode = serverResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // 请求成功
				response.init(serverResponse);
				if(response instanceof BaseJsonResponseMsg) {
					BaseJsonResponseMsg baseRes = (BaseJsonResponseMsg) response;
					// isNeedAutoLogin always returns false, so a session timeout always ends in
					// CusHttpException(900), never a re-login.
					if (baseRes.isSessionTimeOut()) {
						Log.d(TAG, "isSessionTimeOut");
						if (isNeedAutoLogin()) {         // 需要重新登录
							Log.d(TAG, "isNeedAutoLogin");
							doLoginAgain();              // 重新登录
						} else {
							Log.d(TAG, "forward LoginActivity");
							throw new CusHttpException(900);
						}
					}
				}
			} else {
				Log.e(TAG, "response error status code:" + serverResponse.getStatusLine().getReasonPhrase());
				// 如果不成功 则返回错误信息
				if (statusCode == 502) {
					// A 502 gives error 502 on any APN; for a 403 below, only the 3GWAP APN gives
					// 502 and any other gives 1008.
					if ((apnManager.getApn() != null) && apnManager.getApn().equals("3GWAP")) {
						response.setInteralErrorNo(502);
						response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(502)));
					} else {
						response.setInteralErrorNo(502);
						response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(502)));
					}
				} else if (statusCode == 403) {
					if ((apnManager.getApn() != null) && apnManager.getApn().equals("3GWAP")) {
						response.setInteralErrorNo(502);
						response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(502)));
					} else {
						response.setInteralErrorNo(1008);
						response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1008)));
					}
				}else {
					// For any other status, the body is read in 1024-byte chunks and decoded as
					// UTF-8 only for the log, and the caller gets error 1003.
					InputStream is = serverResponse.getEntity().getContent();
					byte data[] = new byte[1024];
					final ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					int receivedlength = 0;
					int count = 0;
					while ((count = is.read(data)) != -1) {
						buf.append(data, 0, count);
						receivedlength += count;
					}
					byte[] strByte = buf.toByteArray();
					String rsp = new String(strByte, "UTF-8");					
					Log.d(getClass().getName(), postMethod.getURI() + "\n"+ rsp);
					response.setInteralErrorNo(1003);
					response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1003)));
				}
				// Consumes what is left of the entity so the client can release the connection for
				// reuse.
				HttpEntity entity = serverResponse.getEntity();
				if (entity != null) {
					entity.consumeContent();
				}
			}
		} catch (CusHttpException e) {
			// Rethrown unchanged so the session-timeout signal is not caught by the general
			// Exception handler below.
			e.printStackTrace();
			throw e;   
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			response.setInteralErrorNo(1002);
			response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1002)));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Network failures are split by NetworkUtil.isNetworkAvailable: 1001 when a network is
			// up, 1006 when it is not.
			if (NetworkUtil.isNetworkAvailable(context)) {
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1001)));
			} else {
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1006)));
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException and SocketTimeoutException are subclasses of
			// InterruptedIOException, so these handlers must stay above it, or timeouts would be
			// reported as 1007.
			e.printStackTrace();
			if (NetworkUtil.isNetworkAvailable(context)) {
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1001)));
			} else {
				// Unlike the UnknownHostException case, this path also sets setNetError when no
				// network is available.
				response.setNetError(true);
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1006)));
			}
		} catch (SocketTimeoutException se) {
			se.printStackTrace();
			// On the 3GWAP APN a read timeout is reported like a gateway error (502); on other
			// APNs it is 1002, or 1006 with no network.
			if ((apnManager.getApn() != null)
					&& apnManager.getApn().equals("3GWAP")) {
				response.setInteralErrorNo(502);
				response.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(502)));
			} else {
				if (NetworkUtil.isNetworkAvailable(context)) {
					response.setInteralErrorNo(1002);
					response.setResultmessage(Utils
							.getString(HttpUtil
									.getToastMsg(1002)));
				} else {
					response.setNetError(true);
					response.setInteralErrorNo(1006);
					response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1006)));
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			if (NetworkUtil.isNetworkAvailable(context)) {		
				response.setInteralErrorNo(1001);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1001)));
			} else {
				response.setNetError(true);
				response.setInteralErrorNo(1006);
				response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(1006)));
			}
		} catch (ClientProtocolException ce) {
			ce.printStackTrace();
			response.setInteralErrorNo(600);
			response.setResultmessage(Utils.getString(HttpUtil.getToastMsg(600)));
			return;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			response.setInteralErrorNo(1007);     // 取消某个网络请求操作
			response.setResultmessage(Utils.getString(HttpUtil
					.getToastMsg(1007)));
		} catch (Exception e) {
			// Any other failure, including an I/O error while reading an error body, becomes 1003.
			e.printStackTrace();
			response.setInteralErrorNo(1003);
			response.setResultmessage(Utils.getString(HttpUtil
					.getToastMsg(1003)));
		} finally {
			// Runs on every outcome, so a default proxy set on the shared client's params does not
			// carry over to the next request.
			httpclient.getParams().removeParameter("http.route.default-proxy");
		}
	}
	private boolean isNeedAutoLogin() {
			return false;
		}
	private void doLoginAgain() {
		
	}
	/**
	 * 对某些HTTPHEAD进行Base64编码
	 */	
	private ArrayList<Header> base64EncodeHttpHeader (ArrayList<Header> headers){
		// Returns a new list and leaves the caller's list as it is: a header url: /a becomes $url
		// with the value Utils.base64Encode("/a"), and other headers are copied unchanged.
		ArrayList<Header> results = new ArrayList<Header>();
		if(headers == null){
			return results;
		}
		Iterator<Header> iter = headers.iterator();
		while(iter.hasNext()){
			Header header = iter.next();
			String name = header.getName();  
			String value = header.getValue();
			if("url".equals(name)
					|| "filename".equals(name)){
				name = "$" +name;
				value = Utils.base64Encode(value);		
				results.add(new BasicHeader(name,value));			
			}else{
				results.add(header);	
			}
		}
		return results;
	}
}
