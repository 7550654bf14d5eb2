/*
 * Sends one request synchronously over HttpURLConnection and fills the given Response without ever
 * throwing, because every failure becomes resp.fail with a message. The server base comes from the
 * request type and from the endpoints stored by the setup methods, which normalize their input.
 * TYPE_URL requests skip this and use the action as the full address. openToken is sent only with
 * TYPE_EMP requests.
 */
package com.dornemex.eas.eclite.support.net;

import android.util.Log;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * 向云服务器、协同（EMP）服务器和开放服务器发送请求。doRemote 同步执行：按请求类型选出服务器地址，
 * 以表单（或 JSON）POST 到 地址/action，把返回的 JSON 交给响应解码。协同服务器的请求带上 openToken 头。
 */
public class HttpRemoter {
	private static final String TAG = "HttpRemoter";
	/**
	 * Applied to both connect and read, so each phase may take up to 30 seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public static String openToken;

	private static String cloudEndPoint;
	private static String openEndPoint;
	private static String empEndPoint;

	private static HttpRemoter cloudRemoter;

	private HttpClient httpClient;

	private HttpRemoter() {
	}

	public static void setupCloudServerEndPoint(String endPoint) {
		cloudEndPoint = normalize(endPoint);
	}

	public static void setupOpenServerEndPoint(String endPoint) {
		openEndPoint = normalize(endPoint);
	}

	public static void setupEMPServerEndPoint(String endPoint) {
		empEndPoint = normalize(endPoint);
	}

	public static void regOpenToken(String token) {
		openToken = token;
	}

	/**
	 * 建立共用的连接客户端（网络可用时调用）。
	 */
	public static synchronized void initRemoters() {
		if (cloudRemoter == null) {
			cloudRemoter = new HttpRemoter();
		}
	}

	/**
	 * 断网时丢弃共用的客户端，恢复后由 initRemoters 或下一次使用重新建立。
	 */
	public static synchronized void resetRemoter() {
		// getCloudRemoter builds a fresh one on its next call.
		cloudRemoter = null;
	}

	public static synchronized HttpRemoter getCloudRemoter() {
		initRemoters();
		return cloudRemoter;
	}

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * 在后台线程解析已配置服务器的域名，使后续请求不再等待 DNS。
	 */
	public static void checkDns() {
		// The endpoints are copied at call time, so setup calls made afterwards are not looked up
		// in this pass; lookup errors are only logged.
		final String[] endPoints = { cloudEndPoint, empEndPoint, openEndPoint };
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String endPoint : endPoints) {
					if (endPoint == null) {
						continue;
					}
					try {
						InetAddress.getByName(new URL(endPoint).getHost());
					} catch (Exception e) {
						Log.w(TAG, "checkDns " + endPoint + ": " + e.getMessage());
					}
				}
			}
		}, "checkDns").start();
	}

	public static void doRemote(Request req, Response resp) {
		String url = getUrl(req);
		if (url == null) {
			resp.fail("服务器地址未设置");
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Only TYPE_EMP requests carry the token, and only once regOpenToken has set it.
			if (req.getType() == Request.TYPE_EMP && openToken != null) {
				conn.setRequestProperty("openToken", openToken);
			}
			String json = req.getJsonBody();
			byte[] body;
			// A JSON body replaces the form parameters; getParams is not read in that case.
			if (json != null) {
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				body = json.getBytes("UTF-8");
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = encodeParams(req.getParams()).getBytes("UTF-8");
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200 fails the response without reading the body, so decode
			// never sees error pages.
			if (code != HttpURLConnection.HTTP_OK) {
				resp.fail("服务器错误(" + code + ")");
				return;
			}
			InputStream in = conn.getInputStream();
			String text = IOUtils.toString(in, "UTF-8");
			in.close();
			resp.decode(text);
		} catch (Exception e) {
			Log.w(TAG, "doRemote " + url + ": " + e.getMessage());
			resp.fail("网络连接失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String getUrl(Request req) {
		int type = req.getType();
		String action = req.getAction();
		if (type == Request.TYPE_URL) {
			return action;
		}
		// Any type other than TYPE_MCLOUD or TYPE_OPEN, including an unset -1, goes to the EMP
		// server.
		String base = type == Request.TYPE_MCLOUD ? cloudEndPoint : (type == Request.TYPE_OPEN ? openEndPoint : empEndPoint);
		if (base == null || action == null) {
			return null;
		}
		// Exactly one slash joins the parts: a base b with action "x/y" or "/x/y" gives b + "/x/y"
		// either way, since normalize leaves the base without a trailing slash.
		return action.startsWith("/") ? base + action : base + "/" + action;
	}

	static String encodeParams(Pair[] params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Pair p : params) {
				// Pairs with a null value are left out entirely. Example: a="x y", b=null, c=1
				// encode as a=x+y&c=1.
				if (p.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	public static String normalize(String endPoint) {
		if (endPoint == null || endPoint.trim().length() == 0) {
			return null;
		}
		String url = endPoint.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
