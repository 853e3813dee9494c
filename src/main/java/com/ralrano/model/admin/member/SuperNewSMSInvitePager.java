/*
 * Lets the user pick one phone number from the device contacts and returns it to the caller.
 * onCreate builds the views and listeners, then starts a background task that queries phone rows,
 * merges rows that share a contact ID into one entry and sorts the entries by pinyin. The task's
 * result goes into mListDatas, the same list the adapter displays. Tapping an entry finishes with
 * RESULT_OK and "name" and "phone" extras, and a dialog asks which number to use if there are
 * several. The alphabet bar jumps to the first entry whose first spell matches the touched letter.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.adapters.SIMContactAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SIMContact;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.InviteTools;

import ralrano.core.component.AlphabetScrollBar;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperNewSMSInvitePager extends BaseActivity
{
	public static final String TAG = SuperNewSMSInvitePager.class.getSimpleName();

	private ImageView mBackBtn;
	private TextView mLetter;
	private AlphabetScrollBar mScrollBar;
	private MPSWaitDialog mDialog;
	private MPSCustom1BDialog mCustomDialog;
	/**
	 * getContacts looks up each of these columns by name with getColumnIndex, so any column it
	 * reads must stay in this projection.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private ListView mListView;
	/**
	 * The adapter is built on this same list, so appending to it and calling notifyDataSetChanged
	 * refreshes the view, and indexSearch positions are list-view positions.
	 */
	private List<SIMContact> mListDatas;
	private SIMContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_invite_pager);
		initViews();
		initListeners();
		// Started only after initViews, because onPreExecute shows mDialog and onPostExecute
		// writes mListDatas and mAdapter.
		new LoadContactsThread().execute();
	}

	class LoadContactsThread extends AsyncTask<Void, List<SIMContact>, List<SIMContact>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected List<SIMContact> doInBackground(Void... params)
		{
			// The query runs off the UI thread, and only onPostExecute touches views.
			return getContacts();
		}

		@Override
		protected void onPostExecute(List<SIMContact> result)
		{
			super.onPostExecute(result);
			mDialog.dismiss();
			mListDatas.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initViews()
	{
		mDialog = new MPSWaitDialog(SuperNewSMSInvitePager.this, ralrano.core.R.string.aq_wait_msg, false, null);
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		mListView = (ListView) findViewById(R.id.contacts_list);
		mScrollBar = (AlphabetScrollBar) findViewById(R.id.scrollbar);
		mLetter = (TextView) findViewById(R.id.contact_letter);
		mListDatas = new ArrayList<SIMContact>();
		mAdapter = new SIMContactAdapter(this, mListDatas);
		mListView.setAdapter(mAdapter);
	}

	private void initListeners()
	{
		mScrollBar.setOnTouchBarListener(new ScrollBarListener());
		mScrollBar.setTextView(mLetter);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				finish();
			}
		});

		// 选中联系人后返回其姓名和号码；有多个号码时先让用户选择
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try {
					SIMContact contact = (SIMContact) parent.getItemAtPosition(position);
					List<String> phones = contact.getPhones();
					// Every entry from getContacts has at least one non-empty number, so the else
					// branch can read phones.get(0). Any exception is only printed and the screen
					// stays open.
					if (phones.size() > 1) {
						View diag = getLayoutInflater().inflate(R.layout.sms_invite_custom_dialog, null);
						ListView listView = (ListView) diag.findViewById(R.id.contact_phone_list);
						listView.setAdapter(new PhoneAdapter(SuperNewSMSInvitePager.this, phones));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								if (mCustomDialog != null) {
									mCustomDialog.dismiss();
								}
								String phone = (String) parent.getItemAtPosition(position);
								// A null or empty number raises an alert instead of returning a
								// result.
								if (phone != null && !phone.equals("")) {
									Intent intent = new Intent();
									intent.putExtra("name", contact.getName());
									intent.putExtra("phone", phone);
									setResult(Activity.RESULT_OK, intent);
									finish();
								} else {
									InviteTools.showAlertDialog(ralrano.core.R.string.invite_phone_invalid, SuperNewSMSInvitePager.this);
								}
							}
						});
						MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(SuperNewSMSInvitePager.this);
						builder.setTitle(ralrano.core.R.string.invite_choose_phone);
						builder.setCustomView(diag);
						builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
						// Kept in a field so the inner list's click handler can dismiss it before
						// finishing.
						mCustomDialog = builder.create();
						mCustomDialog.show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("name", contact.getName());
						intent.putExtra("phone", phones.get(0));
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	class PhoneAdapter extends ArrayAdapter<String>
	{
		public PhoneAdapter(Context context, List<String> datas)
		{
			// The layout id is 0 because getView inflates sim_phone_item itself.
			super(context, 0, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			String phone = getItem(position);
			View view = null;
			// A recycled row reuses the ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.sim_phone_item, null);
				viewHolder.phonenum = (TextView) view.findViewById(R.id.contact_phone_num);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.phonenum.setText(phone);
			return view;
		}

		private class ViewHolder {
			TextView phonenum;
		}
	}

	/**
	 * Linear scan that returns the first index whose first spell equals key ignoring case, or -1.
	 * For example, key "b" matches an entry with first spell "B".
	 */
	public int indexSearch(String key)
	{
		for (int i = 0; i < mListDatas.size(); i++) {
			SIMContact contact = mListDatas.get(i);
			if (contact.getFirstSpell().compareToIgnoreCase(key) == 0) {
				return i;
			}
		}
		return -1;
	}

	private List<SIMContact> getContacts()
	{
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		List<SIMContact> list = new ArrayList<SIMContact>();
		// With a null or empty cursor the method returns an empty, unsorted list.
		if (cursor != null && cursor.getCount() > 0) {
			// 联系人ID -> 在列表中的位置，用于合并同一联系人的多个号码
			Map<Long, Integer> map = new HashMap<Long, Integer>();
			// Always equals list.size(), so it is the index the next new contact receives.
			int count = 0;
			while (cursor.moveToNext()) {
				String phoneNum = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// Rows without a number are skipped, so a contact is created only from a row that
				// has one.
				if (GeneralTools.isEmpty(phoneNum)) {
					continue;
				}
				Long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
				// A repeated contact ID appends its number to the existing entry: rows (7, "111")
				// and (7, "222") yield one contact whose phones are ["111", "222"].
				if (map.containsKey(contactId)) {
					int index = map.get(contactId);
					SIMContact contact = list.get(index);
					List<String> phones = contact.getPhones();
					phones.add(phoneNum);
					continue;
				} else {
					String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					Long photo_id = cursor.getLong(cursor.getColumnIndex(Photo.PHOTO_ID));
					SIMContact contact = new SIMContact();
					List<String> phones = new ArrayList<String>();
					phones.add(phoneNum);
					contact.setId(contactId);
					contact.setPhones(phones);
					contact.setName(name);
					// The stored URI is the contact's own URI built from contactId, set only when
					// the row has a photo ID above zero.
					if (photo_id > 0) {
						Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
						contact.setPhotoUri(uri);
					}
					// The full pinyin drives sorting and the first spell drives alphabet-bar
					// lookup.
					String py = PinYin.getPinYin(name);
					String ziMu = PinYin.getFirstSpell(name);
					contact.setPinyin(py);
					contact.setFirstSpell(ziMu);
					list.add(contact);
					map.put(contactId, count);
					count++;
				}
			}
			// Sorting comes after the loop because the map holds insertion indices, which a sort
			// would invalidate.
			Collections.sort(list, new ComparatorPY());
		}
		// The cursor is also closed when it returned no rows.
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/* 排序比较器（按名字拼音） */
	private class ComparatorPY implements Comparator<SIMContact>
	{
		@Override
		public int compare(SIMContact object1, SIMContact object2)
		{
			// Orders by the whole pinyin string, ignoring case.
			return object1.getPinyin().compareToIgnoreCase(object2.getPinyin());
		}
	}

	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener
	{
		@Override
		public void onTouch(String letter)
		{
			// When no entry starts with the letter, the list keeps its current position.
			int start = indexSearch(letter);
			if (start != -1) {
				mListView.setSelection(start);
			}
		}
	}
}
