/*
 * Runs the main screen of a safety app: a twelve-cell grid of emergency actions, a record-call
 * button, a title image and a bottom image. Most cells work only when the flag isPay is set. The
 * flag comes from stored preferences, a server query or a payment result. Location fixes, shake
 * detection, payment outcomes, dialog results and delayed calls all arrive as Messages on one
 * Handler and are dispatched by handleMessage. The field select remembers the last chosen action,
 * so a successful payment can replay it through goToSelect.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.belredor.office.http.AjaxCallBack;
import com.belredor.office.http.AjaxParams;
import com.belredor.office.http.FinalHttp;
import com.belredor.office.http.entryhandler.HttpResult;
import com.belredor.wosafe.R;
import com.belredor.wosafe.bean.Contacts;
import com.belredor.wosafe.common.Config;
import com.belredor.wosafe.common.MyLocationListener;
import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.util.APNUtil;
import com.belredor.wosafe.util.DeviceUtil;
import com.belredor.wosafe.util.DialogUtil;
import com.belredor.wosafe.util.FileUtil;
import com.belredor.wosafe.util.SPHelper;
import com.belredor.wosafe.util.TimeUtil;
import com.belredor.wosafe.util.VersionUtil;
import com.belredor.wosafe.util.recorder.ContactsListActivity;
import com.belredor.wosafe.util.recorder.RecordService;
import com.belredor.wosafe.util.recorder.SMSSendResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener,Handler.Callback,View.OnClickListener,View.OnLongClickListener{
	private GridView gvMain;
	/**
	 * Index of the last chosen grid cell. initDialog reads it to pick its text, and handleMessage
	 * case 2 replays it after payment.
	 */
	private int select;
	private Toast toast;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	public LocationClient mLocClient = null;  
	private float latitude,longitude;
	private String address;
	/**
	 * In-memory copy of the stored "isPay" flag. It is set by a server reply, by payment success,
	 * or by re-reading preferences after ActiveActivity returns.
	 */
	private boolean isPay;
	private PhoneReceiver Receiver;
	private IntentFilter filter;
	/**
	 * Time of the last back press that showed the exit prompt. Zero means the first press always
	 * prompts.
	 */
	private long exitTime = 0;
	/**
	 * Created lazily and then reused, so its message is fixed by the value of select when it was
	 * first built.
	 */
	private Dialog dialog;
	private AudioManager audioManager;
	private AlipayUtil au = new AlipayUtil();
	private FinalHttp fp = new FinalHttp();
	private static final String SP_KEY_URGENT_CONTACT = "URGENT_CONTACT";
	private SMSSendResultReceiver smsSendResultReceiver;
	private SPHelper sp;
	private String imsi,regUrl = Config.url+"admin/xu/reg.php";
	/**
	 * True while a registration request is in flight. Payment success skips reporting while it is
	 * set.
	 */
	private boolean isRequest;
	private static final String urgent_contacts = "urgent_contacts";//紧急求救联系人
	/**
	 * Free-trial counters for cells 6 and 5. They are kept in files and capped at 5 by goToSelect.
	 */
	private int count_p,count_a;
	private ImageView ivRecord;
	/**
	 * Voice-call volume saved by callAndRecord before muting, and written back in onDestroy.
	 */
	private int vol;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SPHelper.make(getApplicationContext());
		String now = TimeUtil.getNowDate();
		String date = sp.getStringData("date", now);
		System.out.println(now+" - "+date);
		System.out.println("compareTo->"+(now.compareTo(date)>0));
		setContentView(R.layout.main);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); 
		vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		handler = new Handler(this);
		gvMain = (GridView)findViewById(R.id.main_gridview);
		// This array and name_str must list all 12 cells in the same order, because the loop below
		// pairs them by index.
		int[] image = new int[]{
				R.drawable.baojing,R.drawable.huojing,R.drawable.jijiu,R.drawable.trafficalarm,
				R.drawable.wateralarm,R.drawable.open_jingdi,R.drawable.police_station,R.drawable.send_mms,
				R.drawable.emergency,R.drawable.pretented_phone,R.drawable.kb_study,R.drawable.function_btn
		};
		String[] name_str = new String[]{
				getString(R.string.grid_string_1),
				getString(R.string.grid_string_2),
				getString(R.string.grid_string_3),
				getString(R.string.grid_string_4),
				getString(R.string.grid_string_5),
				getString(R.string.grid_string_6),
				getString(R.string.grid_string_7),
				getString(R.string.grid_string_8),
				getString(R.string.grid_string_9),
				getString(R.string.grid_string_10),
				getString(R.string.grid_string_11),
				getString(R.string.grid_string_12)
		};
		ArrayList<HashMap<String,Object>> lstImageItem = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<12;i++){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("ItemImage", image[i]);
			map.put("ItemText", name_str[i]);
			lstImageItem.add(map);
		}
		// Binds each map's "ItemImage" and "ItemText" keys to the views ItemImage and ItemText of
		// every cell, by array position.
		SimpleAdapter saImageItems = new SimpleAdapter(this,  
                lstImageItem,
                R.layout.grid_night_item,               
                new String[] {"ItemImage","ItemText"},   
                new int[] {R.id.ItemImage,R.id.ItemText});  
		gvMain.setAdapter(saImageItems);
		gvMain.setOnItemClickListener(this);
		findViewById(R.id.imgv_bottom).setOnClickListener(this);
		findViewById(R.id.imgv_bottom).setOnLongClickListener(this);
		ivRecord = (ImageView) findViewById(R.id.imgv_clock);
		ivRecord.setOnClickListener(this);
		startLocaltion();
		smsSendResultReceiver = new SMSSendResultReceiver();
		IntentFilter smsFilter = new IntentFilter(SMSSendResultReceiver.SENT_SMS_ACTION);
		registerReceiver(smsSendResultReceiver, smsFilter);
		imsi = new DeviceUtil().getSimCode(this);
		System.out.println("imsi->"+imsi);
		FileUtil fu = new FileUtil();
		isPay = sp.getBooleanData("isPay", false);
		System.out.println("isPay->"+isPay);
		// When not paid, asks the server with type 2 whether this SIM is already registered. A
		// matching reply sets isPay asynchronously.
		if(!isPay) sendRequest(2, "1");
		fu.createPath();
		// A missing or empty file leaves the counter at 0. Non-numeric content would make
		// Integer.valueOf throw NumberFormatException.
		String s = fu.readPayData("count_p_data.txt");
		if(s!=null&&!"".equals(s))
			count_p = Integer.valueOf(s);
		s = fu.readPayData("count_a_data.txt");
		if(s!=null&&!"".equals(s))
			count_a = Integer.valueOf(s);
		// Only a return of 1 counts as the wap connection being ready. In any other case the user
		// is warned, and the title image becomes a shortcut to APN settings.
		int wapConn = new APNUtil().checkWapOpenAndWifiClose(this);
		if(wapConn != 1){
			Toast.makeText(this, "亲爱的用户，你的网络不在移动wap连接，其点击紧急启动图标进入设置 ", Toast.LENGTH_LONG).show();
			findViewById(R.id.imgv_title).setOnClickListener(this);
		}
	}
	/**
	 * 发送请求
	 * @param which
	 * @param num
	 */
	private void sendRequest(final int which,final String num){
		// Sends a GET to regUrl carrying the app version code, num, the SIM code and the request
		// type. which is also passed as the last argument to fp.get and read back as result.which,
		// so the reply can be handled per type.
		System.out.println("imsi->"+imsi);
		// Without a SIM code nothing is sent and isRequest stays false.
		if (imsi==null||"".equals(imsi)) {
			Toast.makeText(this, "请先插入手机sim卡 ", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		int code = VersionUtil.getCurrentVersionCode("com.belredor.wosafe",
				getApplicationContext());
		params.put("code", code+"");
		params.put("num", num);
		params.put("imei", imsi);
		params.put("type", which+"");
		isRequest = true;
		fp.get(regUrl, params, new AjaxCallBack<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				    System.out.println("result->"+result.baseJson);
					isRequest = false;
					JSONObject json = null;
					try {
						json = new JSONObject(result.baseJson);
					} catch(JSONException e){
						e.printStackTrace();
						return;
					}
					// A resultcode of 1 marks the device paid. For type 1 the server's "result" is
					// saved as "no". For type 2 the reply is accepted only if its "num" contains
					// "1"; for example "1" is accepted and "0" is ignored. A resultcode of -2
					// closes the screen. Any other code shows the server's msg, but only for type
					// 1.
					if(json.optInt("resultcode")==1)
					{
						if (result.which==1) {
							isPay = true;
							sp.setStringData("num", num);
							sp.setStringData("no", json.optString("result"));
							sp.setBooleanData("isPay", true);
						}else if(result.which==2){
							if (json.optString("num")!=null&&!"".equals(json.optString("num"))&&json.optString("num").contains("1")) {
								sp.setStringData("num", json.optString("num"));
								sp.setStringData("no", json.optString("no"));
								isPay = true;
								sp.setBooleanData("isPay", true);
							}
						}
					}else if(json.optInt("resultcode")==-2){
						finish();
					}else if(result.which==1)
						Toast.makeText(MainActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
					}

				@Override
				public void onFailure(int which,Throwable t) {
					// A failure only clears the in-flight flag and leaves isPay unchanged.
					isRequest = false;
				}
			}, which);
		
	}
    /**
     * 封装Toast对象
     */
    public void showToast(Context context,String msg){
    	// One Toast is reused, so the repeating location message replaces its text instead of
    	// queueing new toasts. The first show is short and later shows are long.
    	if(toast==null)
    		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		else{
			toast.setView(toast.getView());
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);       
		}
    	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);     
		toast.show();
    }
    /**
     * Starts RecordService when a PHONE_STATE broadcast arrives. Other actions in its filter reach
     * onReceive but are ignored.
     */
    public class PhoneReceiver extends BroadcastReceiver{
    	final String tel = "android.intent.action.PHONE_STATE";
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("in->"+(intent==null));
			if(intent!=null){
				System.out.println("PhoneReceiver action->"+intent.getAction());
				if (intent.getAction().equals(tel)) {
					Intent service = new Intent(context, RecordService.class);
					context.startService(service);
				}
			}
			return;
		}
    }
	@Override
	protected void onResume() {
		// Stops the every-2000 ms location toast loop that takePhone started.
		handler.removeMessages(0);
		if(toast!=null)	toast.cancel();
		if(sensorManager != null){
			sensorManager.registerListener(sensorEventListener,
		    		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL); 
		}
		// Config.isStart is a shared static flag. When it is set on return, recording is stopped
		// and the phone receiver is released.
		if(Config.isStart){
			Config.isStart = false;
			Intent service = new Intent(this, RecordService.class);
			stopService(service);
			unregisterReceiver(Receiver);
			Receiver = null;
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The accelerometer is only listened to while this screen is in the foreground.
		if(sensorManager !=null)
	    	sensorManager.unregisterListener(sensorEventListener);  
	}
	public BDLocationListener myListener;
	private void startLocaltion() { 
	    LocationClientOption option;
		System.out.println("开始定位");
		// handleMessage's case -1 expects a BDLocation in msg.obj.
		myListener = new MyLocationListener(this, handler);
	    mLocClient = new LocationClient(getApplicationContext());     //声明LocationClient类  
	    mLocClient.registerLocationListener( myListener ); //注册监听函数  
	    option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式  
	    option.setOpenGps(true);//打开Gps  
	    option.setCoorType("bd09ll");//设置坐标类型  
	    // Requests a fix every 5000 ms until handleMessage stops the client once a non-empty
	    // address arrives.
	    option.setScanSpan(5000); 
	    option.setIsNeedAddress(true);
	    mLocClient.setLocOption(option);  
	    mLocClient.start();  
	}  
    
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			// Threshold in m/s² per axis, roughly twice gravity. For example, x = 20 triggers the
			// alarm. Every qualifying event vibrates and posts what 1 again, so one shake can fire
			// several times.
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
				vibrator.vibrate(200);
				Message msg =new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("select->"+position);
		select = position;
		goToSelect(select);
	}
	
	private void goToSelect(int select) {
		// Cells 0–3 dial directly with no payment check. Cell 11 opens FunctionActivity. All other
		// cells fall back to the payment dialog when unpaid.
		switch (select) {
		case 0:
			takePhone("110");
			break;
		case 1:
			takePhone("119");
			break;
		case 2:
			takePhone("120");
			break;
		case 3:
			takePhone("122");
			break;
		case 4:
			if (isPay) {
				takePhone("01065292218"); break;
			}
			if (null == dialog) {
				initDialog();
			}
			dialog.show(); break;
		case 5:
			if (isPay) {
				Intent alarm = new Intent(this, AlarmActivity.class);
				startActivity(alarm); break;
		}
			// Five free uses: the first use moves count_a from 0 to 1, saves it, and reports 1
			// used and 4 left. Once it reaches 5, the payment dialog is shown instead.
			if (count_a<5) {
				count_a ++;
				new FileUtil().savePayData("count_a_data.txt", count_a+"");
				String msg = "亲！你已经免费试用"+count_a+"次，还有"+(5-count_a)+"次机会，为了更好的对您进行全方位防护，请付款。付款后就有获得苹果平板电脑的机会哦！";
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				Intent alarm = new Intent(this, AlarmActivity.class);
				startActivity(alarm);
				break;
			}
			if (null == dialog) {
				initDialog();
			}
			dialog.show(); break;
		case 6:
			if (isPay) {
				// The location client is stopped before MapActivity opens.
				if (mLocClient.isStarted()) {
					mLocClient.unRegisterLocationListener(myListener);  
					mLocClient.stop();  
				}
				Intent polic = new Intent(this, MapActivity.class);
				startActivity(polic); break; 
		}
				if (count_p <5) {
					count_p ++;
					new FileUtil().savePayData("count_p_data.txt", count_p+"");
					String msg = "亲！你已经免费试用"+count_p+"次，还有"+(5-count_p)+"次机会，为了更好的对您进行全方位防护，请付款。付款后就有获得苹果平板电脑的机会哦！";
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					if (mLocClient.isStarted()) {
						mLocClient.unRegisterLocationListener(myListener);  
						mLocClient.stop();  
					}
					Intent polic = new Intent(this, MapActivity.class);
					startActivity(polic);
					break; 
				}
				if (null == dialog) {
					initDialog();
			}
				dialog.show(); break;
		case 7:			
			if (isPay){
				Intent intent = new Intent(this, SendSMSActivity.class);
				startActivity(intent); break;
		}
			if (null == dialog) {
				initDialog();
			}
			dialog.show();
			break;
		case 8:
			// Unpaid users get the dialog. The return here has the same effect as break.
			if(!isPay){
				if (null == dialog) {
					initDialog();
				}
				dialog.show();
				return;							
			}
			int wapConn = new APNUtil().checkWapOpenAndWifiClose(this);
			if (wapConn==1){
				goTouUrgent(); break;
			}
			Intent intent = new Intent(this, APNActivity.class);
			startActivity(intent); break;
		case 9:
			if (isPay) {
				Intent pretend = new Intent();
				pretend.setClass(this, FlageCallActivity.class);
				startActivity(pretend); break;
		}
			if (null == dialog) {
				initDialog();
				}
			dialog.show(); break;
		case 10:
			if (isPay) {
				Intent book = new Intent();
				book.setClass(this, MyBookActivity.class);
				startActivity(book); break;
		}
		if (null == dialog) {
			initDialog();
			}
		dialog.show(); break;
		case 11:
			Intent explain = new Intent();
			explain.setClass(this, FunctionActivity.class);
			startActivity(explain); break;
		default:
			break;
		}
	}
	private void initDialog() {
		String content = "您未付款不能使用该功能，为了更好的对您进行全方位防护，请付款。付款后就有获得苹果平板电脑的机会哦！";
		// Because the dialog is cached, this trial-limit wording appears only if cell 5 or 6
		// caused the first build.
		if (select == 6 || select == 5) {
			content = "您的试用次数已大于5次，为了更好的对您进行全方位防护，请付款。付款后就有获得苹果平板电脑的机会哦！";
		}
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("温馨提示：").setMessage(content).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// handleMessage treats what 2 as payment success and what 3 as failure.
				au.doPay(imsi, MainActivity.this, handler);
				dialog.dismiss();
				Toast.makeText(MainActivity.this, "进入支付,请稍等", Toast.LENGTH_SHORT).show();
			}
		});
		dialog = alertBuilder.create();
	}
    /**
     * 电话呼叫并录音
     * @param telPhone 电话号码
     */
    private void callAndRecord(String telPhone) {
    	// Switches audio to in-call mode, saves the voice volume and mutes it, then posts what 4
    	// after 200 ms so handleMessage places the call.
    	audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setMode(AudioManager.MODE_IN_CALL);
    	vol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    	audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_PLAY_SOUND);
    	Message msg = new Message();
    	msg.what = 4;
    	msg.obj = telPhone;
    	handler.sendMessageDelayed(msg, 200);
    }
    
	private void takePhone(String phoneNumber) {
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
				.parse("tel:" + phoneNumber));
		startActivity(phoneIntent);
		Toast.makeText(this, "正在拨打电话…", Toast.LENGTH_SHORT).show();
		// Starts the location toast loop: case 0 shows the toast and re-posts itself every 2000 ms
		// until onResume removes it.
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		System.out.println("what->"+msg.what);
		switch (msg.what) {
		// Negative codes cover closing the screen (-2), location results (-1) and a one-off
		// location request (-3). Non-negative codes come from this class's own sends and from the
		// payment and dialog helpers.
		case -2:
			finish();
			break;
		case -1:
			BDLocation locData=(BDLocation) msg.obj;
			System.out.println("locData->"+(null==locData));
			if(null!=locData) {
				latitude = (float) locData.getLatitude();
				longitude = (float) locData.getLongitude();
				address = locData.getAddrStr();
				System.out.println("address->"+address);
				System.out.println("latitude->"+latitude);
				System.out.println("longitude->"+longitude);
				sp.setStringData("address", address);
				sp.setFloatData("latitude", latitude);
				sp.setFloatData("longitude", longitude);
				sp.setStringData("mmstitle", "紧急求救信息");
				// The stored coordinates, address and this SOS text are read back from preferences
				// by other screens.
				sp.setStringData("mmscontent", "我的生命正受到严重侵害，请速帮我报警,我的位置：北纬:"+latitude+"度,东经:"+longitude+"度,"+address);
				// Updates stop only once an address is known. Fixes with an empty address keep the
				// client running.
				if(null!=address&&!"".equals(address))
					{mLocClient.unRegisterLocationListener(myListener); mLocClient.stop();}
			}
			break;
		case -3:
			mLocClient.requestLocation(); break;
		case 0:
			showToast(this, "我的位置  :\n"+address+"\n北纬:"+latitude+"度\n东经:"+longitude+"度");
			handler.sendEmptyMessageDelayed(0, 2000);
			break;
		case 1:
			// Shake alarm behaves like cell 8. Setting select to 8 lets a later payment success
			// replay it.
			select = 8;
			if (isPay) {
				int wapConn = new APNUtil().checkWapOpenAndWifiClose(this);
				if (wapConn==1){
					goTouUrgent(); break;
			}
				Intent intent = new Intent(this, APNActivity.class);
				startActivity(intent);
				break;
		}
			if (null == dialog) {
				initDialog();
			}
			dialog.show(); break;
		case 2:
			Toast.makeText(getApplicationContext(), "支付成功",  Toast.LENGTH_SHORT).show();
			isPay = true;
			sp.setBooleanData("isPay", true);
			// Reports the payment to the server with type 1 unless a request is already pending,
			// then resumes the action that was interrupted.
			if(!isRequest)
				sendRequest(1, "1");
			System.out.println("pay and select->"+select);
			goToSelect(select);
			break;
		case 3:
			Toast.makeText(getApplicationContext(), "支付失败",  Toast.LENGTH_SHORT).show(); break;
		case 4:
			Uri uri = Uri.parse("tel:"+msg.obj);
			Intent in = new Intent("android.intent.action.CALL", uri);
			startActivity(in);break;
		default:
			break;
		}
		// Returning false leaves the message unconsumed for the Handler itself.
		return false;
	}
	private void goTouUrgent() {
		// Without saved contacts the contact picker opens with type 3; otherwise CameraActivity
		// opens.
		String contactsJson = sp.getStringData(urgent_contacts, "");
		if (TextUtils.isEmpty(contactsJson)){
			Intent intentList = new Intent(this, ContactsListActivity.class);
			intentList.putExtra(ContactsListActivity.EXTRA_TYPE, 3);
			startActivity(intentList);
		}else {
			Intent urgent = new Intent();
			urgent.setClass(this, CameraActivity.class);
			startActivity(urgent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_bottom:
			new DialogUtil().sureDialog(this, handler);
			break;
		case R.id.imgv_clock:
			// The receiver is created once and reused for later clicks.
			if(isPay){
				if (Receiver==null) {
					Receiver = new PhoneReceiver();
					filter = new IntentFilter();
					filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
					filter.addAction("android.intent.action.PHONE_STATE");
					filter.addAction("android.intent.action.CAL");
				}
				registerReceiver(Receiver, filter);
				String strCallNumJson = sp.getStringData(SP_KEY_URGENT_CONTACT, "");
				// An empty string or the literal "null" both count as having no saved contact.
				if (TextUtils.isEmpty(strCallNumJson)||"null".equals(strCallNumJson)){
					Intent intent = new Intent(this, ContactsListActivity.class);
					intent.putExtra(ContactsListActivity.EXTRA_TYPE, ContactsListActivity.TYPE_TAKE_CALL);
					// Request code 112 is matched in onActivityResult, which saves the picked
					// contact and calls it.
					startActivityForResult(intent, 112);
				}else{
					Gson gsonCall = new Gson();
					Contacts item = gsonCall.fromJson(strCallNumJson, Contacts.class);
					callAndRecord(item.getStrNum());
				}
			}else{
				// Resets select to 0, so payment success replays cell 0's call rather than this
				// button.
				select =0;
				if (null == dialog) {
					initDialog();
				}
				dialog.show();
			}
			break;
		case R.id.imgv_title:
			Intent APN = new Intent(this, APNActivity.class);
			startActivity(APN);
			break;
		}
	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean handled = true;
			// Back presses are handled by exit, and false is returned for them.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			     exit();
			     handled = false;
			   }else{
				   handled = super.onKeyDown(keyCode, event);
			   }
			   
			   return handled;
	    }
	    public void exit() {
			// Two presses within 2000 ms exit. For example, a press at t and another at t+1500
			// finishes the screen, while one at t+2500 only prompts again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}

		}
	@Override
	protected void onDestroy() {
		if (smsSendResultReceiver != null) {
			unregisterReceiver(smsSendResultReceiver);
		}
		if (Receiver != null) {
			unregisterReceiver(Receiver);
		}
		// Stops location updates, which may still be running if no address was ever received.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		
		//设置通话音量为原来
		if (audioManager!=null) {
			// Restores the voice volume muted by callAndRecord. The field is nulled so the saved
			// volume is written back at most once.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, AudioManager.FLAG_PLAY_SOUND);
			audioManager=null;
		}
		System.out.println("main onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked contact is saved as JSON, so later record clicks call it without asking
		// again.
		if(requestCode == 112&&resultCode==RESULT_OK){
 			Contacts contact = (Contacts) data.getSerializableExtra(ContactsListActivity.RESULT_CONTACT_FOR_CALL);
 			if(contact!=null){
 				Gson gson = new Gson();
 				String json = gson.toJson(contact);
 				if(sp==null) sp = SPHelper.make(this);
 				sp.setStringData(MainActivity.SP_KEY_URGENT_CONTACT, json);
 				callAndRecord(contact.getStrNum());
 			}
		}else if(requestCode==0){
			// Request code 0 comes from ActiveActivity, opened by a long press, so the paid flag
			// is re-read from storage.
			isPay = sp.getBooleanData("isPay", false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onLongClick(View v) {
		// The "isPay" extra is added only when paid.
		Intent in = new Intent(this,ActiveActivity.class);
		if(isPay)
			in.putExtra("isPay", isPay);
		startActivityForResult(in, 0);
		// Returning true consumes the long press, so the plain click handler does not also fire.
		return true;
	}
	
}
