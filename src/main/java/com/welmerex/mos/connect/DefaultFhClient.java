/*
 * Sends one MOS request per execute call on a fresh Apache HttpClient that is shut down
 * afterwards, then builds the typed answer. The steps are: an optional request.check, a form or
 * multipart body built from the text parameters, the POST, a non-200 status turned into
 * ApiException, then the JSON handed to the response class's parseReader, with the shared msg and
 * error_code fields copied on last. Any other failure is wrapped in ApiException, so callers catch
 * a single type.
 */
package com.welmerex.mos.connect;

import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.mos.connect.mapping.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the MOS API: posts a request's text parameters as a form (multipart with the files of
 * an FhUploadRequest) to the server URL and reads the JSON answer into the request's response class.
 */
public class DefaultFhClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String serverUrl;
	private final String format;
	private final boolean needCheckRequest;

	public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, boolean needCheckRequest) {
		this.serverUrl = serverUrl;
		this.format = format;
		this.needCheckRequest = needCheckRequest;
	}

	public <T extends FhContactResponse> T execute(FhContactRequest<T> request) throws ApiException {
		if (needCheckRequest) {
			request.check();
		}
		// Checked before any connection is made, so a missing address fails at once with a
		// readable message instead of a URI error.
		if (serverUrl == null || serverUrl.length() == 0) {
			throw new ApiException("no MOS server address");
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
		try {
			URI uri = URI.create(serverUrl);
			if ("https".equalsIgnoreCase(uri.getScheme())) {
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
				client.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", new TrustAllSSLSocketFactory(), port));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, String> textParams = request.getTextParams();
			// The client's format is added only when the request sets none, so a request's own
			// format wins and no key is sent twice.
			if (format != null && !textParams.containsKey("format")) {
				params.add(new BasicNameValuePair("format", format));
			}
			for (Map.Entry<String, String> entry : textParams.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost post = new HttpPost(uri);
			if (request instanceof FhUploadRequest) {
				// files go as multipart parts under their names, next to the text fields
				MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8"));
				for (NameValuePair pair : params) {
					// A null value is sent as an empty text part.
					builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(),
							ContentType.create("text/plain", "UTF-8"));
				}
				for (Map.Entry<String, File> file : ((FhUploadRequest<T>) request).getFileParams().entrySet()) {
					builder.addBinaryBody(file.getKey(), file.getValue());
				}
				post.setEntity(builder.build());
			} else {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse httpResponse = client.execute(post);
			int status = httpResponse.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			// Any status other than 200 becomes an ApiException whose code is the status number
			// and whose message is the reason phrase, e.g. code "404"; the body is then not
			// parsed.
			if (status != 200) {
				throw new ApiException(String.valueOf(status), httpResponse.getStatusLine().getReasonPhrase());
			}
			JSONObject json = new JSONObject(body);
			// The response class needs an accessible no-argument constructor; if creating it
			// fails, the general catch below wraps the error in an ApiException.
			T response = request.getResponseClass().newInstance();
			response.parseReader(new Reader(json));
			// the generic error fields of an answer
			if (json.has("msg")) {
				// These are copied after parseReader, so they win over any msg or errorCode the
				// subclass set.
				response.setMsg(json.optString("msg"));
			}
			if (json.has("error_code")) {
				response.setErrorCode(json.optString("error_code"));
			}
			return response;
		} catch (ApiException e) {
			// Rethrown as it is, so the status code is not lost by wrapping it again.
			throw e;
		} catch (Exception e) {
			throw new ApiException(e);
		} finally {
			// Runs on success and on failure, releasing the connections of this one-off client.
			client.getConnectionManager().shutdown();
		}
	}
}
