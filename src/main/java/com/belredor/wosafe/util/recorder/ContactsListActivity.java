/*
 * Lets the user pick emergency contacts from the device address book and hand them on, with the
 * mode set by the "type" extra. onCreate builds the list and starts GetContactsTask, which reads
 * contacts off the main thread and fills the shared contacts list the adapter draws from. Taps
 * toggle each Contacts object's check flag, tracked in selectedContact for type 1 or selectedList
 * for types 2 and 3. The ok button then returns one contact, returns the list as a result, or
 * saves it as JSON and opens CameraActivity, depending on the type.
 */
package com.belredor.wosafe.util.recorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.wosafe.R;
import com.belredor.wosafe.bean.Contacts;
import com.belredor.wosafe.ui.CameraActivity;
import com.belredor.wosafe.util.SPHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static final int TYPE_TAKE_CALL = 1;
	public static final int TYPE_SEND_SMS = 2;

	public static final String EXTRA_TYPE = "type";
	public static final String RESULT_CONTACT_FOR_CALL = "RESULT_CONTACT_FOR_CALL";
	public static final String RESULT_CONTACTS_FOR_SMS = "RESULT_CONTACTS_FOR_SMS";

	private int nType = TYPE_TAKE_CALL;

	private ListView lv;
	private List<Contacts> contacts;
	/**
	 * Created only for types 2 and 3, so it stays null in type 1, where neither onItemClick nor
	 * the ok button reads it.
	 */
	private List<Contacts> selectedList;
	private Contacts selectedContact;
	private ContactsAdapter adapter;

	private GetContactsTask getContactsTask;

	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_activity);
		// Cancelable dialog shown before the load; cancelling it stops a running load and closes
		// the screen.
		proDialog = ProgressDialog.show(this, "loading", "loading", true, true);
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getContactsTask != null
						&& getContactsTask.getStatus() != AsyncTask.Status.FINISHED) {
					getContactsTask.cancel(true);
				}
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		contacts = new ArrayList<Contacts>();
		adapter = new ContactsAdapter(this, contacts);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// A missing extra falls back to the multi-select SMS mode, not the field's initial call
		// mode. Any other type leaves taps and the ok button doing nothing.
		nType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SEND_SMS);
		switch (nType) {
		case TYPE_SEND_SMS:
		case 3:
			selectedList = new ArrayList<Contacts>();
			break;
		}
		getContacts();
	}

	/**
	 * Dispatches by view id: ok acts on the current selection for the type and shows a toast
	 * instead when nothing is chosen; cancel closes without setting a result.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:

			switch (nType) {
			case TYPE_TAKE_CALL:
				if (selectedContact != null) {
					Intent callData = new Intent();
					callData.putExtra(RESULT_CONTACT_FOR_CALL, selectedContact);
					setResult(Activity.RESULT_OK, callData);
					finish();
				} else {
					Toast.makeText(this, "请选择紧急联系人", Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_SEND_SMS:
				if (selectedList != null && selectedList.size() > 0) {
					Intent smsData = new Intent();
					// The cast holds because selectedList is always created as an ArrayList, which
					// is Serializable.
					smsData.putExtra(RESULT_CONTACTS_FOR_SMS,
							(Serializable) selectedList);
					setResult(Activity.RESULT_OK, smsData);
					finish();
				} else {
					Toast.makeText(this, "至少要选择一个紧急联系人", Toast.LENGTH_SHORT)
							.show();

				}
				break;
			case 3:
				if (selectedList != null && selectedList.size() > 0) {
					Gson gson = new Gson();
					// Stored as JSON under urgent_contacts; this path sets no result and opens
					// CameraActivity instead of returning to the caller.
					String json = gson.toJson(selectedList);
					SPHelper.make(this).setStringData("urgent_contacts", json);
					Intent urgent = new Intent();
					urgent.setClass(this, CameraActivity.class);
					startActivity(urgent);
					finish();
				} else {
					Toast.makeText(this, "至少要选择一个紧急联系人", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			}

			break;

		case R.id.bt_cancel:
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (nType) {
		case TYPE_TAKE_CALL:
			// Tapping a row toggles it. Unchecking it clears the single choice; checking it
			// unchecks the row chosen before.
			Contacts itemCall = contacts.get(position);
			if (itemCall.getIsCheck()) {
				itemCall.setIsCheck(false);
				selectedContact = null;
			} else {
				if (selectedContact != null) {
					selectedContact.setIsCheck(false);
				}
				itemCall.setIsCheck(true);
				selectedContact = itemCall;

			}
			adapter.notifyDataSetChanged();
			break;
		case TYPE_SEND_SMS:
		case 3:
			Contacts item = contacts.get(position);
			if (item.getIsCheck()) {
				item.setIsCheck(false);
				selectedList.remove(item);
			} else {
				// Caps the multi-select at five: with five checked, a sixth tap only shows a toast
				// and leaves the row unchecked.
				if (selectedList.size() < 5) {
					item.setIsCheck(true);
					selectedList.add(item);
				} else {
					Toast.makeText(this, "最多选择5个", Toast.LENGTH_SHORT).show();

				}

			}
			adapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Cancels a load still running before starting a new one, so only the newest task's result
	 * reaches onPostExecute.
	 */
	private void getContacts() {
		if (getContactsTask != null
				&& getContactsTask.getStatus() != AsyncTask.Status.FINISHED) {
			getContactsTask.cancel(true);
		}
		getContactsTask = new GetContactsTask();
		getContactsTask.execute();
	}

	/**
	 * Draws rows straight from the activity's contacts list, so changes there show after
	 * notifyDataSetChanged; each row's check icon comes from the item's check flag.
	 */
	public class ContactsAdapter extends BaseAdapter {

		private Context mContext;

		private List<Contacts> data;

		private LayoutInflater inflater;

		public ContactsAdapter(Context mContext, List<Contacts> data) {
			super();
			this.mContext = mContext;
			this.data = data;
			inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// holder kept in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contacts, null);
				holder = new ViewHolder();
				holder.cb = (ImageView) convertView.findViewById(R.id.cb);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_phone);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Contacts item = data.get(position);

			if (item.getIsCheck()) {
				holder.cb.setImageResource(R.drawable.ic_select_p);
			} else {
				holder.cb.setImageResource(R.drawable.ic_select);

			}
			holder.tvName.setText(item.getStrName());
			holder.tvNum.setText(item.getStrNum());
			return convertView;
		}

		private class ViewHolder {
			ImageView cb;
			TextView tvName;
			TextView tvNum;

		}

	}

	class GetContactsTask extends AsyncTask<Integer, Intent, List<Contacts>> {
		@Override
		protected List<Contacts> doInBackground(Integer... params) {
			return getAllContacts();
		}

		@Override
		protected void onPreExecute() {
			// On the first load the dialog is already showing from onCreate; this brings it back
			// for any later load.
			proDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Contacts> result) {
			// Runs on the main thread and replaces the contents in place, so the adapter keeps the
			// same list object. A cancelled task does not reach this method.
			contacts.clear();
			contacts.addAll(result);
			// ok is enabled here only when at least one contact loaded; with an empty address book
			// it keeps whatever state the layout gave it.
			if (contacts != null && contacts.size() > 0) {
				findViewById(R.id.bt_ok).setEnabled(true);
			}
			adapter.notifyDataSetChanged();
			proDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Called on the background thread. Returns contacts sorted by display name, one entry per
	 * contact, including those without a phone number, whose number stays unset; an empty address
	 * book gives an empty list.
	 */
	private List<Contacts> getAllContacts() {
		Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, "display_name COLLATE LOCALIZED ASC");
		List<Contacts> tempList = new ArrayList<Contacts>();

		if (cur.moveToFirst()) {

			do {
				Contacts contact = new Contacts();
				int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
				int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contactId = cur.getString(idColumn);

				String disPlayName = cur.getString(displayNameColumn);
				contact.setStrId(contactId);
				contact.setStrName(disPlayName);

				int phoneCount = cur.getInt(cur
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				if (phoneCount > 0) {
					// Phone rows are queried only for contacts flagged as having a number,
					// filtered by this contact's id.
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
							null, null);

					if (phones.moveToFirst()) {

						// Each phone row overwrites the number, so the last one wins: numbers A
						// then B leave B.
						do {
							String phoneNumber = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							contact.setStrNum(phoneNumber);
						} while (phones.moveToNext());

					}

					phones.close();

				}
				tempList.add(contact);
			} while (cur.moveToNext());

		}
		cur.close();
		return tempList;
	}

}
