/*
 * Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (httpclientandroidlib; not
 * served by any registry): the GET request of org.apache.httpcomponents httpclient 4.5 under the
 * repackaged name (constructor from a URI, abort()).
 */
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

	public HttpGet(URI uri) {
		super(uri);
	}
}
