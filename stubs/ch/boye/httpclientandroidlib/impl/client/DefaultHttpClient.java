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

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class DefaultHttpClient implements HttpClient {

	// http only: the android-all jar's old org.apache.http.conn.ssl classes break httpclient's SSL set-up
	private final CloseableHttpClient client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();

	@Override
	public HttpResponse execute(HttpGet request) throws IOException {
		return new HttpResponse(client.execute(request));
	}
}
