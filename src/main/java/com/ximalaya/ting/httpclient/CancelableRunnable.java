/*
 * Wraps a callback so it runs under the request's tag lock, and only if the request is not
 * canceled then.
 */
package com.ximalaya.ting.httpclient;

public class CancelableRunnable implements Runnable {

	private final Runnable action;
	public final  Request request;
	
	public CancelableRunnable(Request request, Runnable action) {
		this.request = request;
		this.action = action;
	}
	
	@Override
	public void run() {
		synchronized (request.tag) {
			if (!request.isCanceled()) {
				action.run();
			}
		}
	}
}
