/*
 * Shows whether the preferred APN is a wap one and whether WiFi is on, and closes itself once both
 * are right. The button turns WiFi off and opens the system APN settings. Coming back runs
 * onResume, which checks again and finishes when checkWapOpenAndWifiClose returns 1.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belredor.wosafe.R;
import com.belredor.wosafe.util.APNUtil;

/**
 * @desc 紧急彩信的网络设置：wap接入点开启且WiFi关闭后自动关闭
 */
public class APNActivity extends Activity implements View.OnClickListener {
	private TextView tvState;
	private WifiManager wifiManager;
	private APNUtil apnUtil = new APNUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apn_activity);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		tvState = (TextView) findViewById(R.id.tv_apn_state);
		findViewById(R.id.bt_apn_set).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs in onResume, not onCreate, so the state is read again each time the user
		// comes back from the APN settings screen.
		if (apnUtil.checkWapOpenAndWifiClose(this) == 1) {
			finish();
			return;
		}
		tvState.setText("wap接入点：" + (apnUtil.isWapApn(this) ? "已开启" : "未开启，请选择wap接入点")
				+ "\nWiFi：" + (wifiManager.isWifiEnabled() ? "已开启，请关闭" : "已关闭"));
	}

	@Override
	public void onClick(View v) {
		// WiFi is switched off before the settings open, so only the APN choice is left for the
		// user to make.
		wifiManager.setWifiEnabled(false);
		startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
	}
}
