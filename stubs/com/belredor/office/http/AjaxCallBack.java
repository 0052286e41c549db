/*
 * Stand-in for the maker's HTTP library (com.belredor.office.http, not served; see README, stubs/):
 * the answer to a request, called on the main thread.
 */
package com.belredor.office.http;

public interface AjaxCallBack<T> {
	void onSuccess(T t);

	void onFailure(int which, Throwable throwable);
}
