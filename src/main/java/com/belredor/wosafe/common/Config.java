package com.belredor.wosafe.common;

import android.os.Environment;

/**
 * @desc 全局配置
 */
public class Config {
	/** 注册服务器地址，以"/"结尾 */
	public static final String url = "http://127.0.0.1/";
	/** 录音服务是否在运行 */
	public static boolean isStart = false;
	/** 语音文件夹，即FileUtil.createPath建的vioce目录 */
	public static final String save_path = Environment.getExternalStorageDirectory() + "/wosafe/vioce/";
}
