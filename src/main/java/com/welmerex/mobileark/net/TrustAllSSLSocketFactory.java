/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS context, which accepts any server
 * certificate chain and, through the host name verifier, any host name. It is handed to the
 * client's scheme registry by HttpUtil.doHttps.
 */
package com.welmerex.mobileark.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that accepts every server certificate and host name (the servers use
 * self-signed certificates).
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Field initializers run before the constructor body, so this context exists when the body
	 * calls init; getInstance may throw, which is why the constructor declares Exception.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSSLSocketFactory() throws Exception {
		// The parent constructor needs a trust store; an empty one loaded with null input and
		// password serves, since sockets are created from sslContext instead.
		super(emptyKeyStore());
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			// An empty body throws nothing, so every chain passes, whatever its issuer.
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// No key managers means no client certificate is offered; a null SecureRandom makes the
		// provider use its default.
		sslContext.init(null, new TrustManager[] { trustAll }, null);
		setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	private static KeyStore emptyKeyStore() throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		return store;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// The layered call, which wraps an existing socket, for example one already connected
		// through a proxy, also goes through the permissive context.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
