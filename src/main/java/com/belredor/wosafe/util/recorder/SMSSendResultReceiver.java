/*
 * Shows a toast with the SMS send outcome for the number in the phone_num extra: RESULT_OK, as set
 * by the broadcast's sender, means success, and any other result code is reported as failure.
 */
package com.belredor.wosafe.util.recorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SMSSendResultReceiver extends BroadcastReceiver {
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";// 短信发送
	public static final String KEY_PHONENUM = "phone_num";// 手机号码

	@Override
	public void onReceive(Context _context, Intent _intent) {

		String phoneNum = _intent.getStringExtra(KEY_PHONENUM);

		switch (getResultCode()) {
		case Activity.RESULT_OK:

			Toast.makeText(_context, "成功发送给：" + phoneNum, Toast.LENGTH_SHORT)
					.show();
			break;

		default:

			Toast.makeText(_context, "发送给：" + phoneNum + "失败",
					Toast.LENGTH_SHORT).show();

			break;
		}

	}

}
