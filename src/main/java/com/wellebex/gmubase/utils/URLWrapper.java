/*
 * Builds a configured but unconnected URLConnection for a stored URL string. Method and redirect
 * settings apply only to HttpURLConnection, and the socket factory and hostname verifier only to
 * HttpsURLConnection, so other schemes ignore them.
 */
package com.wellebex.gmubase.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class URLWrapper {

	private final String mUrl;

	public URLWrapper(String url) {
		mUrl = url;
	}

	/**
	 * A connection to the url, not yet connected; the settings given as null are left as they
	 * are. Null when the url can't be opened.
	 */
	public URLConnection openConnection(Proxy proxy, int timeout, String method, Map<String, String> headers,
			String userAgent, boolean followRedirects, String cookie, SSLSocketFactory sslSocketFactory,
			HostnameVerifier hostnameVerifier) {
		try {
			URL url = new URL(mUrl);
			// A null proxy leaves the platform's default proxy choice in place.
			URLConnection conn = proxy == null ? url.openConnection() : url.openConnection(proxy);
			// The same value, in milliseconds, serves as the connect and read timeout; 0 means no
			// timeout.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Map headers are set first, so a non-null userAgent or cookie argument
					// replaces a "User-Agent" or "Cookie" entry from the map.
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setInstanceFollowRedirects(followRedirects);
				// An unknown method makes setRequestMethod throw ProtocolException, an
				// IOException, so the result is then null.
				if (method != null) {
					((HttpURLConnection) conn).setRequestMethod(method);
				}
			}
			if (conn instanceof HttpsURLConnection) {
				if (sslSocketFactory != null) {
					((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
				}
				if (hostnameVerifier != null) {
					((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				}
			}
			// The caller still has to connect or read from the connection.
			return conn;
		} catch (IOException e) {
			// Also reached for a malformed URL, since MalformedURLException is an IOException.
			return null;
		}
	}
}
