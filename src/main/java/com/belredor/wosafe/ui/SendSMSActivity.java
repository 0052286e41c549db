/*
 * Sends one text message to each of several phone numbers. The numbers come from a
 * semicolon-separated field, which is prefilled with the last saved list or filled from
 * ContactsListActivity. The message comes from a template dialog or typed text, and the stored
 * address and coordinates are appended to it. On send, sendSMS saves the list, fixes the text into
 * msgcontent and queues one delayed Handler message per number, one second apart, then a final -1
 * message. handleMessage turns each queued message into a sendMsg call, which prefixes the 1-based
 * order and sends through SmsManager with a per-number sent receipt.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belredor.wosafe.R;
import com.belredor.wosafe.bean.Contacts;
import com.belredor.wosafe.util.SPHelper;
import com.belredor.wosafe.util.recorder.ContactsListActivity;
import com.belredor.wosafe.util.recorder.SMSSendResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 发送短信
 */
public class SendSMSActivity extends Activity implements View.OnClickListener,
		Handler.Callback {
	private Button btCancel;
	private Button btSend;
	private ImageButton ibtContacts;
	private EditText etContacts;
	private EditText etContent;

	/**
	 * SharedPreferences key holding the raw contact text from the last send; initData reads it
	 * back into the contacts field.
	 */
	private static final String SP_KEY_SENDSMS_CONTACT_LIST = "SENDSMS_CONTACT_LIST";
	/**
	 * Each template ends with a comma so the location text can be appended straight after it.
	 */
	private String[] smsModelList = { "我的身体突感不适，速帮我叫救护车，",
			"我的病情已稳定，请安心工作，", "我迷路了，速来接我或报警，", "我车坏了，速来接我，", "我钱丢了，速来接我或帮我报警，" };
	/**
	 * Runs on the main looper with this activity as callback, so queued sends reach handleMessage
	 * in delay order.
	 */
	private Handler handler;
	private SmsManager smsManager;
	/**
	 * Set in sendSMS before any send is queued and read by every later sendMsg, so all queued
	 * numbers get the same text unless Send is pressed again first.
	 */
	private String msgcontent;
	private SPHelper sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		// Must be assigned before initData runs, because initData reads the saved contact list
		// through it.
		sp = SPHelper.make(getApplicationContext());
		setContentView(R.layout.send_sms_activity);
		initViews();
		initData();
	}

	private void initViews() {
		btCancel = (Button) findViewById(R.id.bt_cancel);
		btSend = (Button) findViewById(R.id.bt_send);
		ibtContacts = (ImageButton) findViewById(R.id.ibt_contacts);
		etContacts = (EditText) findViewById(R.id.et_contacts);
		etContent = (EditText) findViewById(R.id.et_content);
		setListener();
	}

	private void setListener() {
		btCancel.setOnClickListener(this);
		btSend.setOnClickListener(this);
		ibtContacts.setOnClickListener(this);
		etContent.setOnClickListener(this);
	}

	private void initData() {
		String defContacts = sp.getStringData(SP_KEY_SENDSMS_CONTACT_LIST, "");
		// An empty value or the literal text "null" leaves the field blank instead of showing it.
		if (!TextUtils.isEmpty(defContacts) && !"null".equals(defContacts)) {
			etContacts.setText(defContacts);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 111 here must match the check in onActivityResult.
		case R.id.ibt_contacts:
			Intent intent = new Intent(SendSMSActivity.this,
					ContactsListActivity.class);
			intent.putExtra(ContactsListActivity.EXTRA_TYPE, ContactsListActivity.TYPE_SEND_SMS);
			startActivityForResult(intent, 111);
			break;
		// A tap on the content field opens the template list; picking one replaces the whole text.
		case R.id.et_content:
			AlertDialog.Builder builder = new AlertDialog.Builder(
		                SendSMSActivity.this);
			builder.setTitle("请选择短信模板");
			builder.setItems(smsModelList, new DialogInterface.OnClickListener() {
		
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
					// With nothing stored this gives "地址：未知,经度：0.0,纬度：0.0", because the float
					// defaults print as 0.0.
					String locstr="地址："+sp.getStringData("address", "未知")+","+"经度："+sp.getFloatData("longitude", 0f)+","+"纬度："+sp.getFloatData("latitude", 0f);
					etContent.setText(smsModelList[which]+locstr);
					dialog.dismiss();
		        }
		    }).show();
			
			break;
		case R.id.bt_send:
			sendSMS(etContacts.getText().toString().trim(), etContent.getText()
					.toString().trim());
			break;
		case R.id.bt_cancel:
			finish();
			break;
		}
	}

	public void sendSMS(String strContacts, String content) {
		if (TextUtils.isEmpty(strContacts)) {
			Toast.makeText(SendSMSActivity.this, "请填写或选择联系人", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(SendSMSActivity.this, "请填写或选择短信内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			// split drops trailing empty strings, so a picker result such as "123;456;" yields two
			// entries; empty entries in the middle are skipped in the loop.
			String[] contacts = strContacts.split(";");
			if (contacts != null && contacts.length > 0) {
				// Saved before sending, so the list is restored on the next launch even if a send
				// later fails.
				sp.setStringData(SP_KEY_SENDSMS_CONTACT_LIST, strContacts);
				// Location is appended only if one of the three labels is missing, so a template
				// already carrying it is not doubled.
				if (!(content.contains("地址：") && content.contains("经度：") && content
						.contains("纬度："))) {
					String fixContent = "地址："
							+ sp.getStringData("address", "未知") + "," + "经度："
							+ sp.getFloatData("longitude", 0f) + "," + "纬度："
							+ sp.getFloatData("latitude", 0f);
					content = content + fixContent;
				}
				msgcontent = content;
				Toast.makeText(SendSMSActivity.this, "短信发送中", Toast.LENGTH_SHORT)
						.show();
				smsManager = SmsManager.getDefault();
				// i counts only non-empty numbers, so delays and order tags stay consecutive:
				// "123;;456" sends 123 at 0 s as what 0, 456 at 1 s as what 1, and the finish
				// notice at 2 s.
				int i = 0;
				System.out.println("length->" + contacts.length);
				for (String phone : contacts) {
					// Removes whitespace and hyphens, so "123-456 789" becomes "123456789".
					phone = phone.replaceAll("\\s", "").replaceAll("-", "");
					System.out.println("-" + phone + "-");
					// 连续的分号或只有空格的一项没有号码，跳过
					if (phone.length() == 0) {
						continue;
					}
					Message m = new Message();
					m.what = i;
					m.obj = phone;
					handler.sendMessageDelayed(m, i * 1000);
					i++;
				}
				// With no usable number, i is 0 and the finish notice shows at once without any
				// send.
				handler.sendEmptyMessageDelayed(-1, (i) * 1000);

			} else {
				Toast.makeText(SendSMSActivity.this, "联系人格式不正确，多个联系人请用分号(;)隔开",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the picker is expected to return extras holding an ArrayList of Contacts
		// under RESULT_CONTACTS_FOR_SMS.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();

			@SuppressWarnings("unchecked")
			List<Contacts> list = (ArrayList<Contacts>) extras
					.getSerializable(ContactsListActivity.RESULT_CONTACTS_FOR_SMS);
			if (list != null && list.size() > 0) {
				// Every number gets a trailing ";", e.g. "123;456;", which sendSMS's split
				// accepts.
				StringBuffer sb = new StringBuffer();
				for (Contacts c : list) {
					sb.append(c.getStrNum()).append(";");
				}
				System.out.println("sb->" + sb);
				etContacts.setText(sb.toString());
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For the -1 message obj is null; only the send cases use phone.
		String phone = (String) msg.obj;
		System.out.println(msg.what + "-phone->" + phone + "-");
		// Each what value from 0 sends, tagged with its 1-based order. -1 shows the completion
		// notice.
		switch (msg.what) {
		case 0:
			sendMsg(phone, "1");
			break;
		case 1:
			sendMsg(phone, "2");
			break;
		case 2:
			sendMsg(phone, "3");
			break;
		case 3:
			sendMsg(phone, "4");
			break;
		case 4:
			sendMsg(phone, "5");
			break;
		case -1:
			Toast.makeText(SendSMSActivity.this, "短信发送完成", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			sendMsg(phone, String.valueOf(msg.what + 1));
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	private void sendMsg(String contact, String index) {
		// 每个号码一个发送回执（请求码为序号），SMSSendResultReceiver据此报告该号码的结果
		Intent sent = new Intent(SMSSendResultReceiver.SENT_SMS_ACTION);
		sent.putExtra(SMSSendResultReceiver.KEY_PHONENUM, contact);
		// FLAG_UPDATE_CURRENT replaces the phone extra of an earlier receipt with the same request
		// code.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this,
				Integer.parseInt(index), sent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 70 characters is the single-SMS limit for UCS-2 text such as Chinese. The check counts
		// the index prefix too.
		if ((index + "-" + msgcontent).length() > 70) {
			// Every part is sent with the same sentIntent, so the receiver may get one result per
			// part for the same number.
			List<String> divideContents = smsManager.divideMessage(index + "-"
					+ msgcontent);
			for (String text : divideContents) {
				System.out.println("text->" + text);
				smsManager.sendTextMessage(contact, null, text, sentIntent, null);
			}
		} else {
			smsManager.sendTextMessage(contact, null, index + "-" + msgcontent,
					sentIntent, null);
		}
	}
}
