/*
 * Forwards each location result to a Handler: a non-null BDLocation goes as message -1 with the
 * location as obj, and a null result goes as empty message -3.
 */
package com.belredor.wosafe.common;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * @desc 定位监听：定位结果以消息-1发给handler，结果为空时发-3重新定位
 */
public class MyLocationListener implements BDLocationListener {
	private Handler handler;

	/**
	 * The context argument is not kept.
	 */
	public MyLocationListener(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			handler.sendEmptyMessage(-3);
			return;
		}
		handler.sendMessage(handler.obtainMessage(-1, location));
	}
}
