/*
 * Takes an emergency photo. onCreate asks the system camera to write into a new file named by the
 * time under the wosafe folder on external storage. When the result returns, the photo path, or an
 * empty list if nothing was written, goes to MMSActivity as listPath, and this screen finishes.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.belredor.wosafe.R;

import java.io.File;
import java.util.ArrayList;

/**
 * @desc 紧急启动拍照：相机返回后（拍到与否）把照片交给MMSActivity发紧急彩信
 */
public class CameraActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		File dir = new File(Environment.getExternalStorageDirectory(), "wosafe");
		dir.mkdirs();
		// The name is the current time in milliseconds, so repeated runs do not overwrite earlier
		// photos.
		photo = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked: a cancelled shot still goes on to MMSActivity, which
		// then sends the message without a picture.
		if (requestCode == REQUEST_CAMERA) {
			ArrayList<String> listPath = new ArrayList<String>();
			// 系统在打开相机前会先建好空文件，有内容才算拍到了照片
			if (photo.length() > 0) {
				listPath.add(photo.getAbsolutePath());
			}
			Intent mms = new Intent(this, MMSActivity.class);
			mms.putStringArrayListExtra("listPath", listPath);
			startActivity(mms);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
