/* Stand-in for xUtils' HttpRequest (com.lidroid.xutils, not served on Maven Central): an Apache request whose query string and multipart body come from RequestParams. */
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBackHandler;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class HttpRequest extends HttpEntityEnclosingRequestBase {

	/**
	 * Only GET and POST exist here; xUtils's HttpMethod also has PUT, DELETE, HEAD and the other
	 * standard methods.
	 */
	public enum HttpMethod {
		GET, POST
	}

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return method.name();
	}

	/** Adds the query string parameters to the URI and sends the body parameters as multipart, telling handler the progress. */
	public void setRequestParams(RequestParams params, final RequestCallBackHandler handler) {
		try {
			setURI(new URIBuilder(getURI()).addParameters(params.getQueryStringParams()).build());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
		if (params.getBodyParams().isEmpty()) {
			return;
		}
		// Body parameters always go as multipart here, even when no file is among them; xUtils
		// sends text-only bodies as a url-encoded form.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		for (Map.Entry<String, Object> param : params.getBodyParams().entrySet()) {
			if (param.getValue() instanceof File) {
				File file = (File) param.getValue();
				builder.addBinaryBody(param.getKey(), file, ContentType.DEFAULT_BINARY, file.getName());
			} else {
				builder.addTextBody(param.getKey(), String.valueOf(param.getValue()), ContentType.create("text/plain", StandardCharsets.UTF_8));
			}
		}
		final HttpEntity entity = builder.build();
		setEntity(handler == null ? entity : new HttpEntityWrapper(entity) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				final long total = getContentLength();
				entity.writeTo(new FilterOutputStream(out) {
					long current;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						current += len;
						handler.updateProgress(total, current);
					}
				});
			}
		});
	}
}
