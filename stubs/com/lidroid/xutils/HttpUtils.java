/* Stand-in for xUtils' HttpUtils (com.lidroid.xutils, not served on Maven Central): sends requests and downloads files over Apache HttpClient, each on its own thread with callbacks on the main thread. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Unlike xUtils's HttpUtils, which also registers https, retries failed requests, caches GET
 * answers, asks for gzip and runs requests on a small shared pool, this one does none of these and
 * starts a thread per request.
 */
public class HttpUtils {
	private final HttpClient httpClient;

	public HttpUtils(int connTimeout) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connTimeout)
				.setConnectionRequestTimeout(connTimeout).setSocketTimeout(connTimeout).build();
		// http only: the framework's own old org.apache.http.conn.ssl classes hide those httpclient's SSL factory needs
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(10);
		httpClient = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(connections).build();
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpRequest request = new HttpRequest(method, url);
		HttpHandler<T> handler = new HttpHandler<T>(httpClient, request, null, false, callBack);
		if (params != null) {
			request.setRequestParams(params, handler);
		}
		return handler.start();
	}

	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, RequestCallBack<File> callBack) {
		HttpRequest request = new HttpRequest(method, url);
		if (params != null) {
			request.setRequestParams(params, null);
		}
		return new HttpHandler<File>(httpClient, request, target, autoResume, callBack).start();
	}
}
