/*
 * Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (httpclientandroidlib; not served
 * by any registry): the client interface, with the one call ImageUitls makes. Implemented by the
 * stand-in DefaultHttpClient over org.apache.httpcomponents httpclient 4.5.
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.IOException;

public interface HttpClient {

	HttpResponse execute(HttpGet request) throws IOException;
}
