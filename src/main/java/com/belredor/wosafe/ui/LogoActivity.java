/*
 * Shows a swipeable set of images before the main screen and lets the user in only once a paid
 * flag is stored in SPHelper. On start it either jumps to MainActivity when "isPay" is already
 * true or asks the server, with request type 2, whether this SIM is already registered. Tapping
 * the logo on the last page starts an AlipayUtil payment, and its handler messages arrive in
 * handleMessage. A success message stores the flag and sends a type 1 registration. The isRequest
 * flag is set in sendRequest and cleared in both callbacks, so taps and payment results cannot
 * start a second request while one is in flight.
 */
package com.belredor.wosafe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belredor.office.http.AjaxCallBack;
import com.belredor.office.http.AjaxParams;
import com.belredor.office.http.FinalHttp;
import com.belredor.office.http.entryhandler.HttpResult;
import com.belredor.wosafe.R;
import com.belredor.wosafe.adapter.MyViewPagerAdapter;
import com.belredor.wosafe.common.BaseActivity;
import com.belredor.wosafe.common.Config;
import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.util.APNUtil;
import com.belredor.wosafe.util.DeviceUtil;
import com.belredor.wosafe.util.SPHelper;
import com.belredor.wosafe.util.VersionUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Server endpoint used both for the type 1 request after payment and for the type 2 status
	 * check.
	 */
	private String regUrl = Config.url + "admin/xu/reg.php";
	private FinalHttp fp = new FinalHttp();
	private SPHelper sp;
	private ViewPager mPager;// 页卡内容
	private PageIndicator mIndicator;
	private Handler handler;
	private String imsi;
	private int wapConn;
	private MyViewPagerAdapter mAdapter;
	private boolean isPay;
	/**
	 * True from just before a request is sent until its success or failure callback runs; onClick
	 * and the payment-success branch do nothing while it is set.
	 */
	private boolean isRequest;
	/**
	 * Five image pages; initData appends a sixth page holding the clickable logo.
	 */
	private int[] adImages = { R.drawable.logo_1, R.drawable.logo_2,
			R.drawable.logo_3, R.drawable.logo_4, R.drawable.logo_5 };
	private List<View> list = new ArrayList<View>();
	private AlipayUtil au = new AlipayUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		sp = SPHelper.make(getApplicationContext());
		// The asset date is copied into preferences only on a launch where no "date" value is
		// stored yet.
		if (sp.getStringData("date", null) == null) {
			String date = getFromAssets("date.txt");
			System.out.println("date->" + date + "-");
			sp.setStringData("date", date);
		}
		imsi = new DeviceUtil().getSimCode(this);
		System.out.println("imsi->" + imsi);
		handler = new Handler(this);
		// Even when this branch finishes the activity, the rest of onCreate still runs and builds
		// the pager.
		if (!sp.getBooleanData("isPay", false)) {
			sendRequest(2, "1");
		} else {
			Intent intent = new Intent(LogoActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		initData();
		mAdapter = new MyViewPagerAdapter(list);
		mPager = (ViewPager) findViewById(R.id.login_vp_img);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.login_cpi_indicator);
		mIndicator.setViewPager(mPager);

	}

	private void initData() {
		for (int i = 0; i < adImages.length; i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(adImages[i]);
			list.add(image);
		}
		View v = getLayoutInflater().inflate(R.layout.logo_item, null);
		// The activity itself is the click listener, so taps on the logo reach onClick below.
		v.findViewById(R.id.logo).setOnClickListener(this);
		list.add(v);
	}

	/**
	 * Reads an asset as text and joins its lines with no separator, so lines "a" and "b" become
	 * "ab"; an empty file gives "" and any exception gives null.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";

			while ((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo:
			if (!isRequest) {
				if (!sp.getBooleanData("isPay", false)) {

					// The handler is passed along so that payment results come back through
					// handleMessage.
					au.doPay(imsi, this, handler);
					Toast.makeText(LogoActivity.this, "进入支付,请稍等", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(LogoActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
			break;

		default:
			break;
		}
		// Runs for every click, including the logo.
		super.onClick(v);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Sets wapConn, then moves on only if a network is available; otherwise the user stays
			// on this screen.
			wapConn = 1;
			if (APNUtil.isNetworkAvailable(LogoActivity.this)) {
				Intent intent = new Intent(LogoActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(LogoActivity.this, "请打开网络", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case 2:
			Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT)
					.show();
			// The paid flag is stored before the server registration, so even if the type 1
			// request fails, the next launch goes straight to MainActivity.
			sp.setBooleanData("isPay", true);
			if (!isRequest) {
				sendRequest(1, "1");
			}
			break;
		case 3:
			Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * 注册
	 */
	private void sendRequest(final int which, final String num) {
		System.out.println("imsi->" + imsi);
		// A missing SIM code stops here, before isRequest or the loading view is touched, so there
		// is nothing to undo.
		if (imsi == null || "".equals(imsi)) {
			Toast.makeText(LogoActivity.this, "请先插入手机sim卡 ", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		AjaxParams params = new AjaxParams();
		int code = VersionUtil.getCurrentVersionCode("com.belredor.wosafe",
				getApplicationContext());
		// The version code and the type are sent as decimal strings, and the SIM code is sent
		// under the key "imei".
		params.put("code", code + "");
		params.put("num", num);
		params.put("imei", imsi);
		params.put("type", which + "");
		showLoading();
		isRequest = true;
		// which is also passed to get, and onSuccess checks t.which to tell the registration apart
		// from the status check.
		fp.get(regUrl, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("result->" + t.baseJson);
				// The flag and the loading view are cleared before parsing, so unparseable JSON
				// just returns and leaves the screen usable.
				isRequest = false;
				dismissLoading();
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 1) {
					if (t.which == 1) {
						// 成功
						isPay = true;
						sp.setStringData("num", num);
						sp.setStringData("no", obj.optString("result"));
						sp.setBooleanData("isPay", true);
						Intent intent = new Intent(LogoActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else if (t.which == 2) {
						// The status check treats the user as paid only if the returned num
						// contains a "1", so "1" or "10" passes while "" or "0" does not.
						if (!"".equals(obj.optString("num"))
								&& obj.optString("num").contains("1")) {
							sp.setStringData("num", obj.optString("num"));
							sp.setStringData("no", obj.optString("no"));
							isPay = true;
							sp.setBooleanData("isPay", true);
							Intent intent = new Intent(LogoActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} else if (obj.optInt("resultcode") == -2) {
					// A resultcode of -2 closes this screen without a message.
					finish();
				} else {
					// Other codes show the server's msg only for type 1; a failed status check
					// shows nothing.
					if (t.which == 1) {
						Toast.makeText(LogoActivity.this, obj.optString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// Clears the guard so the logo can be tapped again after a network error.
				isRequest = false;
				dismissLoading();
				Toast.makeText(LogoActivity.this, "网络有误", Toast.LENGTH_SHORT)
						.show();
			}

		}, which);
	}

}
