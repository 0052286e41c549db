/*
 * A pretend incoming call. onCreate starts the default ringtone and a looping vibration. Either
 * button stops both through stopRing: answering shows a fixed in-call text and hides the answer
 * button, and hanging up finishes. onDestroy stops them again for any other way the screen closes.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.belredor.wosafe.R;

/**
 * @desc 假装来电：响铃并振动，接听后显示通话中，挂断后关闭
 */
public class FlageCallActivity extends Activity implements View.OnClickListener {
	private Ringtone ringtone;
	private Vibrator vibrator;
	private TextView tvState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flage_call_activity);
		tvState = (TextView) findViewById(R.id.tv_call_state);
		findViewById(R.id.bt_answer).setOnClickListener(this);
		findViewById(R.id.bt_hangup).setOnClickListener(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		// The ringtone can be null when none resolves, so play and stop are both guarded; the
		// vibrator is not.
		if (ringtone != null) {
			ringtone.play();
		}
		// The pattern is 0 ms wait, 1000 ms on, 1000 ms off. Repeat index 0 loops the whole
		// pattern until cancel is called.
		vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
	}

	@Override
	public void onClick(View v) {
		stopRing();
		switch (v.getId()) {
		case R.id.bt_answer:
			// The call time shown is fixed text and never advances.
			tvState.setText("通话中 00:00");
			v.setVisibility(View.GONE);
			break;
		case R.id.bt_hangup:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		stopRing();
		super.onDestroy();
	}

	private void stopRing() {
		if (ringtone != null) {
			ringtone.stop();
		}
		vibrator.cancel();
	}
}
