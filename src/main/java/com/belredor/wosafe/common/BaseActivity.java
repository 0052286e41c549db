/*
 * A base activity that gives subclasses an empty click handler to override, plus one cancelable
 * loading dialog that is created lazily and then reused by later show and dismiss calls.
 */
package com.belredor.wosafe.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

/**
 * @desc 界面基类：点击事件和加载框
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	private ProgressDialog loading;

	@Override
	public void onClick(View v) {
	}

	public void showLoading() {
		if (loading == null) {
			// ProgressDialog.show creates and shows the dialog in one call; later calls only show
			// the same instance again.
			loading = ProgressDialog.show(this, null, "加载中...", true, true);
		} else {
			loading.show();
		}
	}

	public void dismissLoading() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
