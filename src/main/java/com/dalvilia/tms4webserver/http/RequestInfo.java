/*
 * Mutable holder for a request's method, path, host name and content type; every field stays null
 * until set, and each setter returns this so calls can be chained.
 */
package com.dalvilia.tms4webserver.http;

public class RequestInfo {
	private String requestMethod;
	private String requestPath;
	private String hostName;
	private String contentType;

	/**
	 * Setters may run in any order, and none checks or normalizes the value it stores.
	 */
	public RequestInfo setRequestPath(String requestPath) {
		this.requestPath = requestPath;
		return this;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public RequestInfo setRequestMethod(final String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public String getRequestPath() {
		return requestPath;
	}

	public RequestInfo setHostName(String hostName) {
		this.hostName = hostName;
		return this;
	}

	public String getHostName() {
		return hostName;
	}

	public RequestInfo setContentType(String type) {
		this.contentType = type;
		return this;
	}

	public String getContentType() {
		return contentType;
	}
}
