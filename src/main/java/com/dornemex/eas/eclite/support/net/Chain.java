/*
 * Runs a list of request/response links strictly in sequence on one new thread per start; each
 * request waits until the previous link's onResponse has returned true.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 一串依次执行的请求：在一个后台线程里按顺序发送，每一环的 onResponse 返回 false 或链被取消时停止。
 */
public class Chain {
	private final List<Link> links = new ArrayList<Link>();
	private volatile boolean canceled = false;

	public static abstract class Link {
		public abstract Request request();

		public abstract Response response();

		/**
		 * 收到本环响应后调用（后台线程）；返回 false 停止后续各环。
		 */
		public abstract boolean onResponse(Response resp);
	}

	public Chain add(Link link) {
		links.add(link);
		return this;
	}

	public Chain start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Link link : links) {
					if (canceled) {
						return;
					}
					Response resp = link.response();
					HttpRemoter.doRemote(link.request(), resp);
					// Checked again after the request, so a chain canceled mid-request skips
					// onResponse; cancel never interrupts a request already sent.
					if (canceled || !link.onResponse(resp)) {
						return;
					}
				}
			}
		}, "Chain").start();
		return this;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
