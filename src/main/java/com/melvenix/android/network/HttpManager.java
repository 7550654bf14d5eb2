/*
 * Process-wide singleton that runs packets synchronously over a pooled Apache HttpClient. execute
 * builds the request from the packet, sends it, reads the body as UTF-8, stores the status on the
 * packet and then lets the packet parse the result. It also holds the current OAuth consumer,
 * which new packets capture at construction, and a five-thread EngineManager for running packets
 * off the main thread.
 */
package com.melvenix.android.network;

import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 执行API请求：持有OAuth consumer 和 HTTP连接
 */
public class HttpManager {

	private static HttpManager instance;

	private OAuthConsumer mAuthConsumer;
	/**
	 * Five worker threads for concurrent requests.
	 */
	private final EngineManager mConcurrentEngineManager = new EngineManager(5);
	/**
	 * Only the http scheme is registered with this connection pool.
	 */
	private final PoolingHttpClientConnectionManager mConnections = new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
	/**
	 * Connection attempts time out after 15 s and socket reads after 30 s. Timeouts surface as
	 * IOException and are reported as a network error.
	 */
	private final CloseableHttpClient mHttpClient = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build())
			.setConnectionManager(mConnections).build();

	{
		// At most 10 connections per host and 20 in total; further requests wait for a free
		// connection.
		mConnections.setDefaultMaxPerRoute(10);
		mConnections.setMaxTotal(20);
		// 服务器关闭的空闲连接在复用前检查，避免请求落在已断开的连接上
		mConnections.setValidateAfterInactivity(100);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still get the same instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * Null until a login sets it; packets built while it is null are sent unsigned.
	 */
	public OAuthConsumer getAuthConsumer() {
		return mAuthConsumer;
	}

	public void setAuthConsumer(OAuthConsumer consumer) {
		mAuthConsumer = consumer;
	}

	public EngineManager getConcurrentEngineManager() {
		return mConcurrentEngineManager;
	}

	/** 同步执行请求，结果由 packet 解析 */
	public void execute(GJHttpBasePacket packet) throws AbsException {
		CloseableHttpResponse resp = null;
		try {
			// An AbsException from buildHttpRequest propagates as is, before any connection is
			// made.
			resp = mHttpClient.execute(packet.buildHttpRequest());
			int statusCode = resp.getStatusLine().getStatusCode();
			HttpEntity entity = resp.getEntity();
			// A response without an entity yields a null body, which toJSONObject turns into a
			// WeiboException.
			String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
			// The status is stored before parsing, so callers can read it even when parseResponse
			// throws.
			packet.mStatusCode = statusCode;
			packet.parseResponse(statusCode, body);
		} catch (IOException e) {
			// Only I/O failures are wrapped here; AbsException and WeiboException from the packet
			// pass through unchanged.
			throw new AbsException(ExceptionUtil.NETWORK_ERROR_MSG, e);
		} finally {
			if (resp != null) {
				try {
					// Closing returns the connection to the pool. The body has already been read,
					// so a failed close is ignored.
					resp.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
