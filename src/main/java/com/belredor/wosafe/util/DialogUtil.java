/*
 * Builds the exit confirmation dialog. Cancel only dismisses it. Confirm dismisses it and sends
 * empty message -2 to the given Handler, whose owner carries out the exit.
 */
package com.belredor.wosafe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * @desc 对话框
 */
public class DialogUtil {

	/**
	 * 确认退出：确定发消息-2给handler，取消只关闭对话框
	 */
	public void sureDialog(Activity activity, final Handler handler) {
		new AlertDialog.Builder(activity).setTitle("温馨提示：").setMessage("确定要退出沃安全吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The message is queued and handled on the Handler's thread after this
						// click callback returns.
						handler.sendEmptyMessage(-2);
					}
				}).show();
	}
}
