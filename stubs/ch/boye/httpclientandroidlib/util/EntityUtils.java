/*
 * Stand-in for ch.boye.httpclientandroidlib.util.EntityUtils (httpclientandroidlib; not served by
 * any registry): hands on to org.apache.http.util.EntityUtils of httpcore.
 */
package ch.boye.httpclientandroidlib.util;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class EntityUtils {

	public static byte[] toByteArray(HttpEntity entity) throws IOException {
		return org.apache.http.util.EntityUtils.toByteArray(entity);
	}
}
