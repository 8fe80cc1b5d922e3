/*
 * Base class for typed response callbacks. HttpClient fills in status, body, headers and parsed
 * results, and then calls the notify and deliver methods. These forward to onSuccess, onError,
 * onException and onComplete, or to onBeforeSuccess for cached results. T1 is the success type and
 * T2 the error type, both read by reflection from the subclass's generic superclass.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

public abstract class ResponseHandler<T1, T2> {
	protected int statusCode;
	protected String body;
	protected Map<String, String> headers;
	protected T1 parsedBody;
	protected T2 parsedError;
	protected Request request;
	protected Exception exception;
	/**
	 * Set to true by HttpClient after a cached delivery; a later network result checks it to
	 * decide whether it matches the stored entry.
	 */
	protected boolean fromCache;
	
	protected void setRequest(Request request) {
		this.request = request;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	protected void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	void setBody(String body) {
		this.body = body;
	}
	
	void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	
	void setParsedBody(T1 parsedBody) {
		this.parsedBody = parsedBody;
	}
	
	void setParsedError(T2 parsedError) {
		this.parsedError = parsedError;
	}
	
	void setException(Exception e) {
		this.exception = e;
	}
	
	protected void start() {
		onStart();
	}
	
	protected void onStart() {
		
	}
	
	/**
	 * Used only for cached results; subclasses see them through onBeforeSuccess, separate from
	 * onSuccess for network results.
	 */
	protected void deliverSuccess(int code, T1 result) {
		onBeforeSuccess(code, result);
	}
	
	protected void onBeforeSuccess(int code, T1 result) {
		
	}
	
	protected void notifySuccess(int code, T1 result) {
		onSuccess(code, result);
	}
	
	protected void notifyError(int code, T2 result) {
		onError(code, result);
	}
	
	protected void notifyException(Exception exception) {
		onException(exception);
	}
	
	protected void notifyComplete() {
		onComplete();
	}
	
	protected void onComplete() {
		
	}
	
	/**
	 * Only 2xx counts: 204 is a success, while 304 takes the error path.
	 */
	public boolean isSuccess() {
		return statusCode >= 200 && statusCode < 300;
	}
	
	protected abstract void onException(Exception exception);
	
	protected abstract void onSuccess(int statusCode, T1 result);
	
	protected abstract void onError(int statusCode, T2 error);
}
