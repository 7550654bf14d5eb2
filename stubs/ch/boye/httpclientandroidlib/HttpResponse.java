/*
 * Stand-in for ch.boye.httpclientandroidlib.HttpResponse (httpclientandroidlib, a repackaged
 * Apache HttpClient for Android; not served by any registry). Thin wrapper over the response of
 * org.apache.httpcomponents httpclient 4.5, with the members ImageUitls calls.
 */
package ch.boye.httpclientandroidlib;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public class HttpResponse {

	private final org.apache.http.HttpResponse response;

	public HttpResponse(org.apache.http.HttpResponse response) {
		this.response = response;
	}

	public StatusLine getStatusLine() {
		return response.getStatusLine();
	}

	public HttpEntity getEntity() {
		return response.getEntity();
	}
}
