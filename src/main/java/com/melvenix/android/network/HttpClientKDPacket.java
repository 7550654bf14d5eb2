/*
 * Base of the API packets. It collects form parameters, builds either a GET with a query string or
 * a urlencoded POST, signs the request with an OAuth consumer when one is available, and turns the
 * response into a WeiboException or a call to the subclass's parseBody. The consumer is read from
 * HttpManager when the packet is constructed, so a later setAuthConsumer does not change an
 * existing packet. HttpManager.execute calls buildHttpRequest and then parseResponse.
 */
package com.melvenix.android.network;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发往服务器的API请求，带参数，用创建时的OAuth consumer签名。非200的响应作为 WeiboException 抛出
 */
public abstract class HttpClientKDPacket extends GJHttpBasePacket {

	protected static final int METHOD_GET = 0;
	protected static final int METHOD_POST = 1;

	private final int mMethod;
	private final String mUrl;
	/**
	 * Kept in insertion order; a repeated name is sent once for each time it was added.
	 */
	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();
	/** the auth of the user the request is made for, kept should that user log out before it is sent */
	private final OAuthConsumer mConsumer = HttpManager.getInstance().getAuthConsumer();

	protected HttpClientKDPacket(int method, String url) {
		mMethod = method;
		mUrl = url;
	}

	/** 值为null的参数不发送 */
	public void addParam(String name, String value) {
		// Only null is dropped; an empty string is still sent as name=.
		if (value != null) {
			mParams.add(new BasicNameValuePair(name, value));
		}
	}

	/** 用于签名的consumer，null时不签名 */
	protected OAuthConsumer getConsumer() {
		return mConsumer;
	}

	@Override
	public HttpUriRequest buildHttpRequest() throws AbsException {
		HttpUriRequest request;
		try {
			if (mMethod == METHOD_GET) {
				String query = URLEncodedUtils.format(mParams, "UTF-8");
				// Example: for params a=1 and b="x y", a URL ending in /list becomes
				// .../list?a=1&b=x+y. A URL that already contains '?' gets &a=1&b=x+y instead.
				// With no params, the URL is used as given.
				request = new HttpGet(query.length() == 0 ? mUrl : mUrl + (mUrl.indexOf('?') < 0 ? "?" : "&") + query);
			} else {
				HttpPost post = new HttpPost(mUrl);
				// the content type must be on the request for the form parameters to be signed
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				// The parameters travel as a UTF-8 form body, matching the Content-Type header set
				// just above.
				post.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
				request = post;
			}
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (IllegalArgumentException e) {
			// HttpGet and HttpPost throw IllegalArgumentException for a URL that is not a valid
			// URI; the message includes the URL.
			throw new AbsException("请求地址错误:" + mUrl, e);
		}
		OAuthConsumer consumer = getConsumer();
		if (consumer != null) {
			// Packets built under one login share the same consumer and run on several pool
			// threads, so signing is serialized on that consumer.
			synchronized (consumer) {
				try {
					// Any failure while signing, checked or not, is reported as AbsException.
					consumer.sign(request);
				} catch (Exception e) {
					throw new AbsException("签名失败", e);
				}
			}
		}
		return request;
	}

	@Override
	public void parseResponse(int statusCode, String body) throws AbsException {
		// Only 200 counts as success; any other status, 201 and 204 included, becomes a
		// WeiboException carrying the status and body.
		if (statusCode != 200) {
			throw new WeiboException(statusCode, body);
		}
		parseBody(body);
	}

	protected abstract void parseBody(String body) throws AbsException;

	/**
	 * A null body, as HttpManager passes when the response has no entity, makes the JSONObject
	 * constructor throw NullPointerException. That case is caught and reported like malformed
	 * JSON.
	 */
	protected static JSONObject toJSONObject(String body) throws AbsException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new WeiboException("数据解析错误", e);
		} catch (NullPointerException e) {
			throw new WeiboException("数据解析错误", e);
		}
	}
}
