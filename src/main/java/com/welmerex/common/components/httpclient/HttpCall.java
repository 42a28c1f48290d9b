/*
 * Sends a request's byte body as one HTTP POST through an Apache HttpClient and collects the whole
 * reply into a Response. execute sets timeouts on the client and wraps the body in a
 * ByteArrayEntity that reports upload progress. It then reads the response through toByteArray,
 * which reports download progress. Both streams are kept in fields so that closeStream can close
 * them.
 */
package com.welmerex.common.components.httpclient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;

public class HttpCall {
	/**
	 * Download progress is reported only after more than this many new bytes have arrived since
	 * the last report.
	 */
	private static final int NOTIFY_MIN_BYTES = 100 * 1024; // 100K bytes

	Request req;
	HttpClient client;
	OkHttpClient okHttpClient;
	InputStream mDownlinkStream;
	ByteArrayEntity mUplinkStream;
	

	HttpCall(OkHttpClient client,Request req) {
		this.okHttpClient = client;
		this.req = req;
		this.mDownlinkStream = null;
		this.mUplinkStream = null;
	}
	
	/**
	 * Each close has its own try block, so a null or failing uplink does not skip the downlink.
	 */
	public void closeStream() {
		try {
			this.mUplinkStream.close();
		}catch(Exception e) {
			
		}
		this.mUplinkStream = null;
		try {
			this.mDownlinkStream.close();
		}catch(Exception e) {
			
		}
		this.mDownlinkStream = null;
	}

	public Response execute() throws IOException {
		return this.execute(null,null);
	}
	public Response execute(TransferProcessListener uplinkListener, TransferProcessListener downlinkListener)
			throws IOException {
		try {
			client = this.okHttpClient.getClient();
			// The request timeouts are in seconds and are converted to milliseconds; for example,
			// a connectTimeout of 15 becomes 15000.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, req.connectTimeout * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, req.readTimeout * 1000);
			
			HttpPost request = new HttpPost(req.url);
			// Turns off Expect: 100-continue, so the body is sent without waiting for an interim
			// reply.
			request.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			this.mUplinkStream = new ByteArrayEntity(req.body.content,uplinkListener);
			if (req.body.mime!=null && req.body.mime.length()>0) {
				this.mUplinkStream .setContentType(req.body.mime);
			}
			request.setEntity(this.mUplinkStream);
			HttpResponse response = client.execute(request);
			Response rsp = new Response();
			rsp.httpcode = response.getStatusLine().getStatusCode();
			rsp.httpmsg = response.getStatusLine().getReasonPhrase();
			rsp.body = new ResponseBody();

			HttpEntity entity = response.getEntity();
			rsp.body.content = toByteArray(entity,downlinkListener);
			return rsp;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 使用字节数组，将httpEntity内容以流的方式输出
	 * 
	 * @throws IOException
	 */
	private byte[] toByteArray(final HttpEntity entity,TransferProcessListener downlinkListener) throws IOException {

		if (entity == null) {
			return null;
		}
		InputStream instream = entity.getContent();
		this.mDownlinkStream = instream;
		if (instream == null) {
			return null;
		}
		ByteArrayBuffer buffer = null;
		try {
			// An unknown length (negative) falls back to a 4096-byte initial capacity, and the
			// buffer grows as needed.
			int i = (int) entity.getContentLength();
			if (i < 0) {
				i = 4096;
			}
			buffer = new ByteArrayBuffer(i);
			byte[] tmp = new byte[4096];
			int l, s = 0,nt=0;
			while ((l = instream.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
				s += l;
				if (downlinkListener != null) {
					// If every read fills tmp, the first report comes at 106496 bytes: after 25
					// reads s − nt equals 102400, which is not greater than the limit.
					if (s - nt > NOTIFY_MIN_BYTES) {
						downlinkListener.onTransferd(s);
						nt = s;
					}
				}
			}
			return buffer.toByteArray();
		} finally {
			instream.close();
		}
	}
}
