/*
 * Network helpers: a connectivity check, and a factory for Apache HttpClient 4.5 clients with
 * fixed timeouts. Each getHttpClient call builds a new client with its own connection pool,
 * registered for plain http only.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class NetworkImpl {

	/**
	 * Fifteen seconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static boolean isNetWorkConneted(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network. Connected means the link is up, not that any
		// server can be reached.
		return info != null && info.isConnected();
	}

	/**
	 * 带超时的HttpClient，设置了http.proxyHost/http.proxyPort时走该代理。
	 * 只注册http：Android自带的旧org.apache.http.conn.ssl类会遮住httpclient 4.5的同名类，
	 * 默认的SSLConnectionSocketFactory因此无法初始化。
	 */
	public static HttpClient getHttpClient(Context ctx) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
		String host = System.getProperty("http.proxyHost");
		if (!TextUtils.isEmpty(host)) {
			// The port defaults to 80; a non-numeric http.proxyPort throws NumberFormatException
			// from here.
			builder.setProxy(new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
		}
		return builder.build();
	}
}
