/*
 * Stand-in for the maker's HTTP library (com.belredor.office.http, not served; see README, stubs/):
 * a response body and the request's which.
 */
package com.belredor.office.http.entryhandler;

public class HttpResult {
	public String baseJson;
	public int which;
}
