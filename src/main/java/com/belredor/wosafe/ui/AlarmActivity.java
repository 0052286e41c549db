/*
 * On every resume, raises the alarm stream to its maximum volume and starts an emergency tone on a
 * new ToneGenerator. onPause and the close button both go through stopSiren, which stops and
 * releases the generator and clears the field.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;

import com.belredor.wosafe.R;

/**
 * @desc 警笛：在闹钟音量最大时循环鸣响，按"关闭警笛"或离开界面时停止
 */
public class AlarmActivity extends Activity implements View.OnClickListener {
	private ToneGenerator toneGenerator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		findViewById(R.id.bt_close_alarm).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		// A new generator is made on each resume because the one from the previous resume was
		// released in onPause.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		toneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
	}

	@Override
	protected void onPause() {
		stopSiren();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		stopSiren();
		finish();
	}

	private void stopSiren() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			// Clearing the field makes a second stopSiren call do nothing, for example the onPause
			// that follows the onClick and finish.
			toneGenerator = null;
		}
	}
}
