/*
 * Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (httpclientandroidlib;
 * not served by any registry): the client HttpRemoter creates, doing real HTTP through a client of
 * org.apache.httpcomponents httpclient 4.5.
 */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.IOException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class DefaultHttpClient implements HttpClient {

	private final CloseableHttpClient client = HttpClients.createDefault();

	@Override
	public HttpResponse execute(HttpGet request) throws IOException {
		return new HttpResponse(client.execute(request));
	}
}
