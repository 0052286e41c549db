/*
 * Records microphone audio during a phone call while the service runs. onCreate sets
 * Config.isStart and registers PhoneListener for call-state changes. On the first off-hook event
 * the listener starts a MediaRecorder writing to a new file, and onDestroy stops and releases it
 * and unregisters the listener. The service cannot be bound.
 */
package com.belredor.wosafe.util.recorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belredor.wosafe.common.Config;

import java.io.File;

public class RecordService extends Service {

	private MediaRecorder mediaRecorder;
	private File file;
	private boolean isRecord;
	/**
	 * The same instance must be passed with LISTEN_NONE in onDestroy to unregister it.
	 */
	private PhoneListener phoneListener = new PhoneListener();
    private Vibrator vibrator = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate...");
		Config.isStart = true;
		super.onCreate();
		// 为获取电话通讯服务
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//创建一个通话状态监听器
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        vibrator   = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
	}



	@Override
	public void onDestroy() {
		Config.isStart = false;
		System.out.println("RecordService onDestroy->");
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (null != mediaRecorder) {
			// stop can throw, for example when no valid audio was captured; catching it lets
			// release still run.
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mediaRecorder.release();
			mediaRecorder = null;
			// The toast and vibration happen only when a recorder existed.
			Toast.makeText(getApplicationContext(), "电话已挂断，录音停止。", Toast.LENGTH_SHORT).show();
			vibrator.vibrate(100);
		}
		super.onDestroy();
	}

	private final class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			System.out.println("state->"+state);
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING://当电话打进来时的通话状
					System.out.println("来电->");
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://当电话接通时的通话状
					System.out.println("isRecord->"+isRecord);
					// isRecord is reset only when setup fails, so one service instance records at
					// most one call.
					if(!isRecord){
						isRecord = true;
						// The name is the time in whole seconds: 1234567890 ms gives 1234567.amr.
						// Any exception from file creation or recorder setup goes to the catch
						// below.
						file = new File(Environment.getExternalStorageDirectory()+ "/wosafe/sound_recorder/",(System.currentTimeMillis() / 1000) +".amr");
						if (!file.exists()) {
							System.out.println("file.exists");
							file.createNewFile();
						}
						System.out.println("来电->");
		                // MediaRecorder needs this order: source, format, encoder, output file,
		                // then prepare before start.
		                mediaRecorder = new MediaRecorder();
		                //设置录音来源为麦克风
		                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		                //设置保存录音的文件的输出格式
		                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		                //设置音频文件的编码
		                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		                //设置保存录音的文件名
		                mediaRecorder.setOutputFile(file.getAbsolutePath());
		                //开始录音
		                mediaRecorder.prepare();
		                mediaRecorder.start();
		                Toast.makeText(getApplicationContext(), "电话已接通，开始录音。", Toast.LENGTH_SHORT).show();
		                vibrator.vibrate(100);
		                System.out.println("电话已接通，开始录音->");
					}
					break;
				// Hang-up only logs; the recording keeps going until onDestroy stops it.
				case TelephonyManager.CALL_STATE_IDLE://当电话挂断时的通话状
					System.out.println("挂断->");
					
					break;
				}
			} catch (Exception e) {
				// A setup failure frees the recorder and clears isRecord, so the next off-hook
				// event tries again.
				e.printStackTrace();
				isRecord = false;
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
				Toast.makeText(getApplicationContext(), "录音失败。", Toast.LENGTH_SHORT).show();
			}

		}
	}



}
