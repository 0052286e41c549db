/*
 * The activation screen shows either the paid state with the registration number or a pay button.
 * Paying passes the SIM's subscriber id, this activity and a Handler to AlipayUtil.doPay. The
 * result comes back as a message: 2 stores isPay=true and closes the screen, and 3 only shows a
 * failure toast.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.wosafe.R;
import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.util.DeviceUtil;
import com.belredor.wosafe.util.SPHelper;

/**
 * @desc 激活：显示是否已付款，未付款时可付款激活
 */
public class ActiveActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private SPHelper sp;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_activity);
		sp = SPHelper.make(getApplicationContext());
		handler = new Handler(this);
		TextView tvState = (TextView) findViewById(R.id.tv_active_state);
		View btPay = findViewById(R.id.bt_active_pay);
		// An isPay extra in the starting Intent takes priority. Without one, the stored isPay flag
		// decides, and it defaults to false.
		if (getIntent().getBooleanExtra("isPay", sp.getBooleanData("isPay", false))) {
			tvState.setText("沃安全已激活\n注册号：" + sp.getStringData("no", ""));
			btPay.setVisibility(View.GONE);
		} else {
			tvState.setText("沃安全未激活，激活后可使用全部功能");
			// The listener is set only in the unpaid branch, so on a paid screen the hidden button
			// has no action.
			btPay.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		new AlipayUtil().doPay(new DeviceUtil().getSimCode(this), this, handler);
		Toast.makeText(this, "进入支付,请稍等", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
			sp.setBooleanData("isPay", true);
			finish();
			break;
		case 3:
			Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false means the Handler also runs its own handleMessage after this callback;
		// messages other than 2 and 3 are ignored here.
		return false;
	}
}
