/*
 * Stand-in for the maker's HTTP library (com.belredor.office.http, not served; see README, stubs/).
 * get() makes a real GET off the main thread; the body comes back to onSuccess, and a failure
 * (no connection, a status other than 200) to onFailure, both on the main thread.
 */
package com.belredor.office.http;

import android.os.Handler;
import android.os.Looper;

import com.belredor.office.http.entryhandler.HttpResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
	private static final int TIMEOUT_MS = 10000;
	private final Handler main = new Handler(Looper.getMainLooper());

	public void get(final String url, final AjaxParams params, final AjaxCallBack<HttpResult> callBack,
			final int which) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final HttpResult result = new HttpResult();
					result.baseJson = fetch(url + "?" + params);
					result.which = which;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(which, e);
						}
					});
				}
			}
		}).start();
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
