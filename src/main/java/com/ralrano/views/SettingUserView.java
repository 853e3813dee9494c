/*
 * Shows the signed-in user's profile and lets the user edit the head picture, email, phone,
 * password and a set of extra attributes defined by the server. The constructor inflates the
 * layout and starts an async fetch of attribute edit definitions into mArray. It then fills the
 * fixed rows from Preferences and shows or hides rows by app package. setUserAppendAttributes adds
 * one row per visible attribute; tapping an editable row stores its index in editPositon and opens
 * a dialog picked by the definition's type, whose confirm calls doChangeAttrRequest. Email and
 * phone changes run a GET existence check, then a PUT; the password change encrypts both values
 * and POSTs them. Dialogs and response callbacks share the fields sigleChoice, choicItem,
 * edit_year/month/date and editPositon, so only one attribute edit should be in flight at a time.
 */
package com.ralrano.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles all the fixed rows by comparing the clicked view by identity; appended
 * attribute rows get their own anonymous listeners instead.
 */
public class SettingUserView extends RelativeLayout implements android.view.View.OnClickListener {
	/**
	 * Name passed to AppConfig.getRequestHelper, so every request in this view goes through one
	 * helper that the wait dialog's cancel can cancel.
	 */
	private static final String TAG = "SettingMoreView";

	/**
	 * Name used to draw the text header when there is no icon URL; read once at construction.
	 */
	private String mShowName;
	private View mTitleLayout;
	private ImageView mTitleLeftBtn;
	private TextView mTitleCenterText;
	private Context mContext;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	private RoundedImageView mHeadIcon;
	private TextView mHeadDefaultIcon;
	private RelativeLayout mHeadArea;
	private RelativeLayout mEmailArea;
	private RelativeLayout mPhoneArea;
	private RelativeLayout mPasswordArea;

	private TextView mEmailTv;
	private TextView mPhoneTv;
	private TextView mPasswordTv;
	private TextView mAccountTv;
	private TextView mUsernameTv;
	private TextView mCompanyTv;

	private OnUserComponentClickListener mListener;

	private RelativeLayout mUpdateUserInfoBtn;

	private LinearLayout mAttrAppendLayout;

	private LayoutInflater mInflater;

	/**
	 * Content TextViews of the appended attribute rows, in the order the rows were added;
	 * doChangeAttrRequest uses editPositon as an index into this list to show the saved value.
	 */
	private ArrayList<TextView> mTextList = new ArrayList<TextView>();
	/**
	 * Stays -1 until an editable row is tapped; the row's click handler sets it before opening the
	 * edit dialog.
	 */
	private int editPositon = -1;

	/**
	 * Edit definitions from the user_modifible endpoint; each row's "attribute_id" is matched
	 * against a definition's "id", and the definition's "type" and "options" drive the edit
	 * dialog.
	 */
	private JSONArray mArray;

	/**
	 * Implemented by the host to react to the title bar's back button; a null listener makes that
	 * button do nothing.
	 */
	public interface OnUserComponentClickListener {
		public void onBackClick();
	}

	/**
	 * Request codes; PHOTOHRAPH is the one this view passes when it starts the camera.
	 */
	public static final int PHOTOHRAPH = 0;// 拍照
	public static final int PHOTOCROP = 1;// 缩放
	public static final int PHOTORESULT = 2;// 结果

	/**
	 * Static so that the host can read it through getPhotoUri when the camera returns; each camera
	 * launch overwrites it with a new file URI.
	 */
	private static Uri mPhotoUri;

	public static Uri getPhotoUri() {
		return mPhotoUri;
	}

	public void setOnUserComponentClickListener(OnUserComponentClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * All three constructors chain down to initComponent, so inflating from XML and creating in
	 * code build the view the same way.
	 */
	public SettingUserView(Context context) {
		this(context, null);
	}

	public SettingUserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initComponent(context);
	}

	@SuppressWarnings("unchecked")
	private void getAppendUserAttributesEdit() {
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				// Dismissed in both callbacks so the wait dialog cannot stay up whichever way the
				// request ends.
				mDialog.dismiss();
				if (json != null) {
					GeneralTools.dazhi("附件编辑属性----" + json.toString());
					JSONArray results = json.optJSONArray("results");
					if (results != null) {
						setUserAppendAttributesEdit(results);
					}
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);

					}
				}
			}
		};
		// Endpoint that lists the attributes the user may modify, with their edit types and
		// options.
		String url = AppConfig.getHost() + "user/attribute/user_modifible/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * mRequestHelper and mDialog must exist before getAppendUserAttributesEdit runs, because its
	 * callbacks use both. The request is async, so the findViewById calls after it still finish
	 * before any callback arrives.
	 */
	private void initComponent(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.v4_setting_user, this, true);

		mContext = context;

		mShowName = AppConfig.getShowName();
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog is cancellable; cancelling it cancels this helper's pending requests,
		// and then neither callback updates the UI.
		mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		getAppendUserAttributesEdit();

		// title bar
		mTitleLayout = findViewById(R.id.setting_user_titlebar);

		mTitleLeftBtn = (ImageView) findViewById(R.id.setting_user_title_leftbtn);
		mTitleCenterText = (TextView) findViewById(R.id.setting_user_title_centertext);

		mHeadIcon = (RoundedImageView) findViewById(R.id.setting_head);
		mHeadDefaultIcon = (TextView) findViewById(R.id.setting_head_default);
		mHeadArea = (RelativeLayout) findViewById(R.id.setting_head_layout);

		mEmailArea = (RelativeLayout) findViewById(R.id.setting_email_layout);
		mPhoneArea = (RelativeLayout) findViewById(R.id.setting_mobile_layout);
		mPasswordArea = (RelativeLayout) findViewById(R.id.setting_password_layout);

		mEmailTv = (TextView) findViewById(R.id.setting_email);
		mPhoneTv = (TextView) findViewById(R.id.setting_mobile);
		mPasswordTv = (TextView) findViewById(R.id.setting_password);
		mAccountTv = (TextView) findViewById(R.id.setting_account);
		mUsernameTv = (TextView) findViewById(R.id.setting_realname);
		mCompanyTv = (TextView) findViewById(R.id.setting_department);

		mUpdateUserInfoBtn = (RelativeLayout) findViewById(R.id.kooko_change_userinfo_btn);

		mAttrAppendLayout = (LinearLayout) findViewById(R.id.user_attr_append_layout);

		mTitleLeftBtn.setOnClickListener(this);
		mHeadArea.setOnClickListener(this);
		mEmailArea.setOnClickListener(this);
		mPhoneArea.setOnClickListener(this);
		mPasswordArea.setOnClickListener(this);
		mUpdateUserInfoBtn.setOnClickListener(this);

		if ((AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage()))) {
			mPasswordArea.setVisibility(View.GONE);
		} else {
			mPasswordArea.setVisibility(View.VISIBLE);
		}
		mTitleCenterText.setText(ralrano.core.R.string.setting_user_info);

		// An empty icon makes setUserHeader draw the text header from mShowName instead of loading
		// an image.
		String icon = Preferences.getString("icon", "");
		setUserHeader(icon);

		String email = Preferences.getString("email", "");
		mEmailTv.setText(email);

		String phone = Preferences.getString("phone", "");
		mPhoneTv.setText(phone);

		// The password is shown as one asterisk per stored character, so a stored value of 5
		// characters shows "*****" and an empty one shows nothing.
		String pwd = Preferences.getString("password", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pwd.length(); i++) {
			sb.append("*");
		}
		mPasswordTv.setText(sb.toString());

		String accountName = Preferences.getString("account_name", "");
		mAccountTv.setText(accountName);

		String realName = Preferences.getString("real_name", "");
		mUsernameTv.setText(realName);

		String companyName = Preferences.getString("company_name", "");
		mCompanyTv.setText(companyName);

		// For this package the email, phone and password rows are hidden and a single button opens
		// a web page for profile changes instead.
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			mUpdateUserInfoBtn.setVisibility(View.VISIBLE);
			mEmailArea.setVisibility(View.GONE);
			mPhoneArea.setVisibility(View.GONE);
			mPasswordArea.setVisibility(View.GONE);
		} else {
			mUpdateUserInfoBtn.setVisibility(View.GONE);
			mEmailArea.setVisibility(View.VISIBLE);
			mPhoneArea.setVisibility(View.VISIBLE);
			mPasswordArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only stores the definitions and builds no rows; setUserAppendAttributes reads them when it
	 * wires click handlers, so they need to be set first for rows to open an edit dialog.
	 */
	public void setUserAppendAttributesEdit(JSONArray array) {
		mArray = array;
	}

	/**
	 * Writes the key "user_org_name", which is not the "company_name" key initComponent reads for
	 * this TextView.
	 */
	public void setUserOrganization(String name) {
		mCompanyTv.setText(name);
		Preferences.putString("user_org_name", name);
	}

	/**
	 * Adds one row per attribute whose "is_user_visible" is true to mAttrAppendLayout and
	 * mTextList; nothing already there is cleared first. A null or empty array adds nothing, and
	 * any exception stops the loop while keeping the rows added so far.
	 */
	public void setUserAppendAttributes(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				// Counts only rows that are actually added, so pos matches the row's index in
				// mTextList even when attributes are skipped.
				int ind = -1;
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					String attrName = obj.optString("attribute");

					// Under the VW package the attribute with this name is dropped before the
					// visibility check.
					if (AppConfig.getPackage().equals(AppConfig.VW_PACKAGE) && "性别".equals(attrName)) {
						continue;
					}

					if (obj.optBoolean("is_user_visible")) {
						// Names over 8 characters are cut, so a 10-character name shows its first
						// 8 characters followed by "..." (11 characters in all).
						if (attrName.length() > 8) {
							attrName = attrName.substring(0, 8) + "...";
						}
						JSONArray content = obj.optJSONArray("content");
						// The gender attribute gets no row; the comparison runs on the name after
						// truncation.
						if (!mContext.getString(ralrano.core.R.string.setting_user_gender).equals(attrName)) {
							View v = mInflater.inflate(R.layout.v4_setting_user_append_item, null);
							TextView tv = (TextView) v.findViewById(R.id.setting_append_name);
							TextView tv2 = (TextView) v.findViewById(R.id.setting_append_content);
							ImageView ivArrow = (ImageView) v.findViewById(R.id.setting_attr_arrow);
							mTextList.add(tv2);

							++ind;
							final int pos = ind;

							tv.setText(attrName);
							StringBuilder sb = new StringBuilder("");
							// An array value is joined with "+", e.g. ["a","b","c"] gives "a+b+c";
							// the trailing "+" added by the loop is removed, and an empty array
							// gives "".
							if (content != null) {
								for (int j = 0; j < content.length(); j++) {
									sb.append((String) content.opt(j) + "+");
								}
								if (sb.length() > 0) {
									sb.deleteCharAt(sb.length() - 1);
								}
								tv2.setText(sb.toString());
							} else {
								tv.setText(attrName);
								if (!TextUtils.isEmpty(obj.optString("content")) && !obj.optString("content").equals("null"))
									tv2.setText(obj.optString("content"));
							}
							mAttrAppendLayout.addView(v);

							// Only rows marked modifiable show the arrow and get a click handler;
							// the rest are read-only.
							if (obj.optBoolean("is_user_modifible")) {
								final String arrID = obj.optString("attribute_id");
								final String itemID = obj.optString("id");
								final JSONObject jsonObj;
								ivArrow.setVisibility(View.VISIBLE);
								// edit definition whose id matches this attribute, null if none
								JSONObject jo = null;
								// Linear search where the first matching definition wins; with
								// mArray still null, jo stays null and a tap later shows the "DATA
								// ERROR!" toast.
								for (int j = 0; mArray != null && j < mArray.length(); j++) {
									JSONObject candidate = mArray.optJSONObject(j);
									if (candidate.optString("id").equals(arrID)) {
										jo = candidate;
										break;
									}
								}
								// For date definitions, a value longer than 10 characters keeps
								// only its first 10, so a "yyyy-MM-dd HH:mm:ss" value shows just
								// its "yyyy-MM-dd" part.
								if (jo != null && jo.optInt("type") == 2 && obj.optString("content").length() > 10) {
									tv2.setText(obj.optString("content").substring(0, 10));
								}
								jsonObj = jo;
								// The click records pos before opening the dialog, so the success
								// callback in doChangeAttrRequest knows which row to update.
								v.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										editPositon = pos;
										editData(itemID, arrID, jsonObj);
									}
								});
							} else {
								ivArrow.setVisibility(View.GONE);
							}
						}

					}
				}
				// Only the last appended row has its background cleared to transparent.
				if (mAttrAppendLayout != null && mAttrAppendLayout.getChildCount() > 0) {
					mAttrAppendLayout.getChildAt(mAttrAppendLayout.getChildCount() - 1).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the dialog by the definition's "type": 0 single choice, 1 multiple choice, 2 date, 3
	 * free text; any other type does nothing and a null definition shows a toast.
	 */
	private void editData(String itemID, String arrid, JSONObject obj) {
		try {
			if (obj != null) {
				int type = obj.optInt("type");
				if (type == 0) {
					showSingleAlertDialog(obj, itemID);
				} else if (type == 1) {
					showMutilAlertDialog(obj, itemID);
				} else if (type == 2) {
					showTimeDialog(obj, itemID);
				} else if (type == 3) {
					showEditDialog(obj, itemID);
				}
			} else {
				Toast.makeText(mContext, "DATA ERROR!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept in a field so the button handlers can dismiss it; sigleChoice is also read by
	 * doChangeAttrRequest's success callback to show the chosen option's text.
	 */
	AlertDialog alertDialog2 = null;
	int sigleChoice = 0;

	/**
	 * Requires a non-empty "options" array, otherwise shows a toast. The first option is
	 * preselected on every open, and OK sends the chosen option's "id" as a one-element "select"
	 * array.
	 */
	public void showSingleAlertDialog(JSONObject obj, String itemID) {
		final JSONArray mjson = obj.optJSONArray("options");
		if (mjson != null && mjson.length() != 0) {
			String[] items = new String[mjson.length()];
			try {
				for (int j = 0; j < mjson.length(); j++) {
					items[j] = ((JSONObject) mjson.get(j)).optString("text");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String id = itemID;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle(obj.optString("name"));
			// Reset on every open so a choice left over from an earlier dialog is not sent when
			// the user presses OK without tapping.
			sigleChoice = 0;
			alertDialog.setSingleChoiceItems(items, sigleChoice, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sigleChoice = which;
				}
			});
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// With options [{id:7,text:"A"},{id:9,text:"B"}] and the second tapped,
						// "select" is [9] and the row shows "B" after success.
						JSONObject objson = (JSONObject) mjson.get(sigleChoice);
						JSONArray array = new JSONArray();
						array.put(objson.optInt("id"));
						doChangeAttrRequest(id, 0, array, null, mjson);
					} catch (Exception e) {
						e.printStackTrace();
					}
					alertDialog2.dismiss();
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog2.dismiss();
				}
			});
			alertDialog2 = alertDialog.create();
			alertDialog2.show();
		} else {
			Toast.makeText(mContext, "No Items!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Indices of the checked options in the order they were checked; cleared when the multi-choice
	 * dialog opens and after a successful save.
	 */
	ArrayList<Integer> choicItem = new ArrayList<Integer>();

	private AlertDialog alertDialog3;

	/**
	 * Nothing is pre-checked; OK with no option checked closes the dialog without sending a
	 * request.
	 */
	public void showMutilAlertDialog(JSONObject obj, String itemID) {
		final JSONArray mjson = obj.optJSONArray("options");
		choicItem.clear();
		String[] items = new String[mjson.length()];
		try {
			for (int j = 0; j < mjson.length(); j++) {
				items[j] = ((JSONObject) mjson.get(j)).optString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String id = itemID;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(obj.optString("name"));
		alertDialog.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					choicItem.add(which);
				} else {
					// Integer.valueOf makes this remove by value; remove(int) would remove by
					// position and drop the wrong entry.
					choicItem.remove(Integer.valueOf(which));
				}
			}
		});
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (choicItem.size() > 0) {
						JSONArray array = new JSONArray();
						for (int i = 0; i < choicItem.size(); i++) {
							// Ids are sent in tap order: checking option 2 and then option 0 sends
							// their ids in that order, and the row later shows "C+A" for texts A,
							// B, C.
							JSONObject objson = (JSONObject) mjson.get(choicItem.get(i));
							array.put(objson.optInt("id"));
						}
						doChangeAttrRequest(id, 1, array, null, mjson);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				alertDialog3.dismiss();
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog3.dismiss();
			}
		});
		alertDialog3 = alertDialog.create();
		alertDialog3.show();
	}

	/**
	 * Free-text edit that reuses the email dialog layout with its label hidden. The hint comes
	 * from "marked_words" unless that is empty or "null", and empty input shows a toast and leaves
	 * the dialog open because the return comes before dismiss.
	 */
	private void showEditDialog(JSONObject obj, final String itemID) {
		String marked_words = obj.optString("marked_words");
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_email_dialog, null);
		final EditText emailEdit = (EditText) view.findViewById(R.id.change_user_name);
		if (!GeneralTools.isEmpty(marked_words) && !marked_words.equals("null"))
			emailEdit.setHint(marked_words);
		TextView tv_change_name = (TextView) view.findViewById(R.id.change_arrt_name);
		tv_change_name.setVisibility(View.GONE);

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
		builder.setTitle(obj.opt("name"));
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				String name = emailEdit.getText().toString().trim();
				if (GeneralTools.isEmpty(name)) {
					GeneralTools.showToast(mContext, "请输入数据！");
					return;
				}

				doChangeAttrRequest(itemID, 3, null, name, null);
				dialog.dismiss();
			}
		});

		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * These persist across openings, so the picker reopens on the last date picked; month is
	 * zero-based as DatePicker uses it, so the start is the first of January 1990.
	 */
	int edit_year = 1990;
	int edit_month = 0;
	int edit_date = 1;

	private void showTimeDialog(JSONObject obj, final String itemID) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_time_dialog, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		datePicker.init(edit_year,// 初始年份
				edit_month,// 初始月份
				edit_date,// 初始日期
				new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						edit_year = year;
						edit_month = monthOfYear;
						edit_date = dayOfMonth;
						GeneralTools.dazhi("year == " + year);
						GeneralTools.dazhi("month == " + monthOfYear);
						GeneralTools.dazhi("day == " + dayOfMonth);
					}
				});

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
		builder.setTitle(obj.opt("name"));
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The Date constructor takes years since 1900 and a zero-based month and gives
				// local midnight, so year 1990, month 2, day 5 formats with MM 03, dd 05 and time
				// 00:00:00.
				Date date = new Date(edit_year - 1900, edit_month, edit_date);

				doChangeAttrRequest(itemID, 2, null, formatter.format(date), null);
				dialog.dismiss();
			}
		});

		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The argument named time carries the value for both type 2 (timestamp) and type 3 (text), and
	 * the request key is chosen by type. On success the row at editPositon in mTextList shows the
	 * new value, read from shared dialog state; a null body leaves the row as it was.
	 */
	private void doChangeAttrRequest(String item_id, final int type, final JSONArray array, final String time, final JSONArray mjson) {
		mDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("item_id", item_id);
		if (type == 0 || type == 1) {
			params.put("select", array);
		} else if (type == 2) {
			params.put("timestamp", time);
		} else if (type == 3) {
			params.put("text", time);
		}

		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (json != null) {
					try {
						if (type == 0) {
							// sigleChoice is read when the response arrives, so it still holds the
							// option that was selected when OK was pressed unless another
							// single-choice dialog opened in between.
							JSONObject jo = (JSONObject) mjson.get(sigleChoice);
							mTextList.get(editPositon).setText(jo.optString("text"));
						} else if (type == 1) {
							String string = "";
							for (int i = 0; i < choicItem.size(); i++) {
								JSONObject jo = (JSONObject) mjson.get(choicItem.get(i));
								if (i == 0) {
									string = jo.optString("text");
								} else {
									string = string + "+" + jo.optString("text");
								}
							}
							mTextList.get(editPositon).setText(string);
							// Cleared only after a successful save; the next multi-choice dialog
							// clears it again when it opens.
							choicItem.clear();
						} else if (type == 2) {
							mTextList.get(editPositon).setText(time);
						} else if (type == 3) {
							mTextList.get(editPositon).setText(time);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				GeneralTools.dazhi("修改后的shibai");
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);

					}
				}
			}
		};
		// Endpoint that saves one attribute item, identified by item_id.
		String url = AppConfig.getHost() + "user/account/user/item/modify/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/*********************************** 下面是用户信息的编辑 *********************************************/

	@Override
	public void onClick(View v) {
		// Taps that GKUtils counts as fast double clicks are dropped, so a second tap cannot open
		// a second dialog.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			if (mListener != null) {
				mListener.onBackClick();
			}
		} else if (v == mHeadArea) {
			showChangeHeadDialog();
		} else if (v == mEmailArea) {
			showChangeEmailDialog();
		} else if (v == mPhoneArea) {
			showChangePhoneDialog();
		} else if (v == mPasswordArea) {
			showChangePasswordDialog();
		} else if (v == mUpdateUserInfoBtn) {
			// Opens the profile web page in an activity, with flags asking that the token be
			// appended to the URL but not the access token.
			Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
			String url = "http://portal.example/21c/site/member/index";
			intent.putExtra("html_url", url);
			intent.putExtra("html_append_token", true);
			intent.putExtra("html_append_accesstoken", false);
			mContext.startActivity(intent);
		}
	}

	/**
	 * A non-empty URL is loaded into the round image, with the default icon used while loading and
	 * on failure; otherwise a text header is drawn from mShowName.
	 */
	public void setUserHeader(String url) {
		if (!GeneralTools.isEmpty(url)) {
			mHeadIcon.setVisibility(View.VISIBLE);
			mHeadDefaultIcon.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(url, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			mHeadIcon.setVisibility(View.GONE);
			mHeadDefaultIcon.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(mHeadDefaultIcon, mShowName, true);
		}
	}

	/**
	 * The dialog is shown before the click handlers are attached; they are set on views inside its
	 * custom layout, and each one dismisses the dialog before leaving for the gallery or camera.
	 */
	private void showChangeHeadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_head_dialog, null);
		TextView ivGallery = (TextView) view.findViewById(R.id.from_gallery_btn);
		TextView ivCamera = (TextView) view.findViewById(R.id.from_camare_btn);

		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(mContext);
		builder.setTitle(ralrano.core.R.string.setting_user_selecte_head_photo);
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.alert_no1, null);
		final MPSCustom1BDialog dialog = builder.create();
		dialog.show();

		ivGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				dialog.dismiss();
				// Request code 1 is what the host receives back for the gallery pick.
				GeneralTools.getPicFromGallery(mContext, 1);
			}
		});
		ivCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPicFromCamera(mContext, dialog);
			}
		});
	}

	/**
	 * Static so other screens can start the camera the same way. The photo file URI is stored
	 * before the camera starts so the host can read it through getPhotoUri afterwards.
	 */
	public static void getPicFromCamera(Context context, MPSCustom1BDialog dialog) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		// The file name is the current time to the second, e.g. pattern yyyyMMddHHmmss plus
		// ".jpg"; two launches within one second get the same name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String filename = "/" + formatter.format(System.currentTimeMillis()) + ".jpg";

		mPhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));

		GeneralTools.getPicFromCamera(context, mPhotoUri, PHOTOHRAPH);
	}

	/**
	 * The field is prefilled with the stored email; empty or badly formed input shows a toast and
	 * keeps the dialog open, and valid input closes it and starts the existence check.
	 */
	private void showChangeEmailDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_email_dialog, null);
		final EditText emailEdit = (EditText) view.findViewById(R.id.change_user_name);
		emailEdit.setText(Preferences.getString("email", ""));

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_email);
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				String email = emailEdit.getText().toString().trim();
				if (GeneralTools.isEmpty(email)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_email_empty);
					return;
				}
				if (!GeneralTools.isEmailFormat(email)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.edit_user_email_invalid);
					return;
				}
				dialog.dismiss();
				checkEmailIsExisted(email);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The wait dialog shown here stays up through both requests when the email is free;
	 * doChangeEmailRequest's callbacks dismiss it, which is why that method does not show it
	 * again.
	 */
	private void checkEmailIsExisted(final String newEmail) {
		mDialog.show();
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (json != null) {
					int count = json.optInt("count");
					// A count of 0 means no account uses the email yet; any other count shows the
					// already-exists alert.
					if (count == 0) { // email 可用, 进行修改操作
						doChangeEmailRequest(newEmail);
					} else { // email 已存在
						mDialog.dismiss();
						showAlertDialog(mContext, ralrano.core.R.string.edit_user_email_exist);
					}
				} else {
					mDialog.dismiss();
					showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
			}
		};
		// Uri.encode escapes characters such as "@" as "%40" and "+" as "%2B", so the address
		// reaches the query parameter intact.
		String url = AppConfig.getHost() + "user/userex/check/" + "?email=" + Uri.encode(newEmail);
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * PUTs the new email to the account identified by the stored "ue_id"; the value saved and
	 * shown is the email from the response, not the typed one.
	 */
	private void doChangeEmailRequest(final String email) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (json != null) {
					String newEmail = json.optString("email");
					Preferences.putString("email", newEmail);
					mEmailTv.setText(newEmail);
					showAlertDialog(mContext, ralrano.core.R.string.change_email_success);
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_email_failed);
			}
		};
		String url = AppConfig.getHost() + "user/account/flat/" + Preferences.getString("ue_id", "") + "/";
		mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * Same flow as the email change: prefill, check for empty input and phone format, then close
	 * and run the existence check.
	 */
	private void showChangePhoneDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_phone_dialog, null);
		final EditText phoneEdit = (EditText) view.findViewById(R.id.change_user_name);
		phoneEdit.setText(Preferences.getString("phone", ""));

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_phone);
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				String phone = phoneEdit.getText().toString().trim();
				if (GeneralTools.isEmpty(phone)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_phone_empty);
					return;
				}
				if (!isMobileNO(phone)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.setting_user_input_correct_phone);
					return;
				}
				dialog.dismiss();
				checkPhoneIsExisted(phone);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Accepts exactly 11 characters: "1", one character from the class, then nine digits;
	 * "13812345678" matches, while the 10-character "1381234567" and anything with a "+" prefix do
	 * not.
	 */
	private boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1[3|4|5|7|6|8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Mirrors checkEmailIsExisted: the wait dialog stays up through doChangePhoneRequest when the
	 * count is 0.
	 */
	private void checkPhoneIsExisted(final String newPhone) {
		mDialog.show();
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				if (json != null) {
					int count = json.optInt("count");
					if (count == 0) { // phone 可用, 进行修改操作
						doChangePhoneRequest(newPhone);
					} else { // phone 已存在
						mDialog.dismiss();
						showAlertDialog(mContext, ralrano.core.R.string.edit_user_phone_exist);
					}
				} else {
					mDialog.dismiss();
					showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
			}
		};
		String url = AppConfig.getHost() + "user/userex/check/" + "?phone=" + newPhone;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * PUTs to the same account endpoint as the email change; the phone from the response is what
	 * gets saved and shown.
	 */
	private void doChangePhoneRequest(final String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (json != null) {
					String newPhone = json.optString("phone");
					Preferences.putString("phone", newPhone);
					mPhoneTv.setText(newPhone);
					showAlertDialog(mContext, ralrano.core.R.string.change_phone_success);
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_phone_failed);
			}
		};
		String url = AppConfig.getHost() + "user/account/flat/" + Preferences.getString("ue_id", "") + "/";
		mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * All three fields are required, and the new password must equal the repeat after trimming;
	 * either failure shows a toast and keeps the dialog open.
	 */
	private void showChangePasswordDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.v4_change_password_dialog, null);
		final EditText oldPsd = (EditText) view.findViewById(R.id.old_pwd);
		final EditText newPsd = (EditText) view.findViewById(R.id.new_pwd);
		final EditText rePsd = (EditText) view.findViewById(R.id.re_pwd);

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
		builder.setTitle(ralrano.core.R.string.edit_user_modify_password);
		builder.setCustomView(view);

		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				String old = oldPsd.getText().toString().trim();
				String newOne = newPsd.getText().toString().trim();
				String reTwo = rePsd.getText().toString().trim();
				if (GeneralTools.isAnyEmpty(old, newOne, reTwo)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_empty);
					return;
				}
				if (!newOne.equals(reTwo)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_not_equal);
					return;
				}
				dialog.dismiss();
				doChangePasswordRequest(old, newOne);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Both passwords are encrypted with EncryptUtil.buildECBString under a key built from the
	 * account name, so the key depends on the stored "account_name".
	 */
	private void doChangePasswordRequest(String oldPsd, final String newPsd) {
		mDialog.show();
		String account = Preferences.getString("account_name", "");
		// The key is the account name followed by a fixed suffix.
		String mPsdDesKey = account + "DES_KEY_SUFFIX_PLACEHOLDER";
		oldPsd = EncryptUtil.buildECBString(mPsdDesKey, oldPsd);
		String newPsdEncode = EncryptUtil.buildECBString(mPsdDesKey, newPsd);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old", oldPsd);
		params.put("new", newPsdEncode);
		Response.Listener<JSONObject> mOkListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (json != null) {
					String detail = json.optString("detail");
					// Only a "detail" of exactly "Success" counts; any other body shows the
					// failure alert. On success the new password is stored and masked the same way
					// initComponent does.
					if ("Success".equals(detail)) {
						Preferences.putString("password", newPsd);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < newPsd.length(); i++) {
							sb.append("*");
						}
						mPasswordTv.setText(sb.toString());
						showAlertDialog(mContext, ralrano.core.R.string.change_password_success);
					} else {
						showAlertDialog(mContext, ralrano.core.R.string.change_password_failed);
					}
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				showAlertDialog(mContext, ralrano.core.R.string.change_password_failed);
			}
		};
		String url = AppConfig.getHost() + "user/new-password/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, mOkListener, mErrorListener);
	}

	/**
	 * One-button message dialog used for every success and failure message in this view.
	 */
	private void showAlertDialog(Context context, int msgID) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msgID);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Lets a host that supplies its own title bar hide this view's title bar.
	 */
	public void showTitle(boolean showTitle) {
		if (showTitle) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
	}
}
