/* Stand-in for xUtils' HttpHandler (com.lidroid.xutils, not served on Maven Central): runs one request on its own thread, a plain one (body as String) or a download to a file (resumed with Range), and hands its callbacks to the main thread; cancel() aborts it and no callback follows. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHandler<T> implements Runnable, RequestCallBackHandler {
	/**
	 * Progress goes to the main thread at most every 100 ms here; xUtils's RequestCallBack holds
	 * this rate itself, one second by default, and lets the caller change it.
	 */
	private static final long PROGRESS_MILLIS = 100;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpClient client;
	private final HttpRequest request;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private long lastProgress;

	/** target null: the body is the result; else the body is saved there and the File is the result. */
	public HttpHandler(HttpClient client, HttpRequest request, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public HttpHandler<T> start() {
		deliver(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(this, "HttpHandler").start();
		return this;
	}

	/**
	 * Cancelling gives no callback at all here, whereas xUtils's handler reports it through
	 * RequestCallBack.onCancelled.
	 */
	public void cancel() {
		cancelled = true;
		request.abort();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			final T result = (T) (target == null ? send() : download());
			deliver(new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} catch (final Exception e) {
			deliver(new Runnable() {
				public void run() {
					HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					callBack.onFailure(error, error.getMessage());
				}
			});
		}
	}

	public void updateProgress(long total, long current) {
		progress(total, current, true);
	}

	private String send() throws Exception {
		HttpResponse response = client.execute(request);
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		check(response);
		return body;
	}

	private File download() throws Exception {
		File file = new File(target);
		long start = autoResume && file.isFile() ? file.length() : 0;
		if (start > 0) {
			request.setHeader("Range", "bytes=" + start + "-");
		}
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		if (status == 416 && start > 0) {
			EntityUtils.consume(entity);
			return file;
		}
		if (status >= 300) {
			EntityUtils.consume(entity);
			check(response);
		}
		boolean append = status == 206;
		long current = append ? start : 0;
		long total = current + entity.getContentLength();
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				progress(total, current, false);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	private static void check(HttpResponse response) throws HttpException {
		int status = response.getStatusLine().getStatusCode();
		if (status >= 300) {
			throw new HttpException(status, response.getStatusLine().getReasonPhrase());
		}
	}

	private void progress(final long total, final long current, final boolean isUploading) {
		long now = SystemClock.uptimeMillis();
		if (current < total && now - lastProgress < PROGRESS_MILLIS) {
			return;
		}
		lastProgress = now;
		deliver(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private void deliver(final Runnable callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					callback.run();
				}
			}
		});
	}
}
