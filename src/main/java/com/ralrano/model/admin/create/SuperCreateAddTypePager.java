/*
 * Lists the "plan" categories fetched from the server and returns the tapped one to the caller as
 * JSON in "json_obj". The right title button toggles the adapter's edit mode and, with it, an "add
 * category" footer. Its dialog posts a new name, and a successful response is inserted at the top
 * of the list. One wait dialog serves both requests: cancelling it aborts the request, and onPause
 * cancels requests too. 401/403 errors show the token-expired alert.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateTypeAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCreateAddTypePager extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = SuperCreateAddTypePager.class
			.getSimpleName();

	/**
	 * One JSONObject per category, shared with mTypeAdapter; categories created here are inserted
	 * at index 0.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	private SuperCreateTypeAdapter mTypeAdapter;// 类型列表适配器
	private ListView mTypeList;// 类型列表
	/**
	 * Inflated once and reused; it is attached and detached as edit mode changes.
	 */
	private View mAddTypeBtn;// 添加分类按钮

	private ImageView mTitleLeftBtn;// 左上角返回按钮
	private TextView mTitleRightBtn;// 右上角编辑/完成按钮
	
	/**
	 * Taken from the "selected_id" extra, so it is null when that extra is absent. It is passed to
	 * the adapter and to each notifyDataSetChanged(String) call.
	 */
	private String mHasSelectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_add_type);
		
		mHasSelectedId = getIntent().getStringExtra("selected_id");
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this,
				ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mAddTypeBtn = getLayoutInflater().inflate(
				R.layout.v4_super_create_type_footer, null);
		mAddTypeBtn.setOnClickListener(this);

		mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mTypeList = (ListView) findViewById(R.id.type_list);
		
		mTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is added as not selectable, so item clicks come only from category
				// rows.
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("json_obj", obj.toString());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
						R.anim.v4_anim_right_out_3s);
			}
		});
		
		getAllTypes();
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (v == mTitleLeftBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn) {
			// mTypeAdapter exists only after a non-empty category list has loaded, which is also
			// the only place here that enables this button.
			try {
				if (mTypeAdapter.getEditMode()) {// 已经处于编辑模式
					mTitleRightBtn.setText(ralrano.core.R.string.super_create_edit);
					mTypeAdapter.setEditMode(false);
					mTypeAdapter.notifyDataSetChanged(mHasSelectedId);
					// The footer count checks keep the footer from being removed or added twice
					// when the mode flips.
					if (mTypeList.getFooterViewsCount() != 0) {
						mTypeList.removeFooterView(mAddTypeBtn);
					}
				} else {// 非编辑模式
					mTitleRightBtn.setText(ralrano.core.R.string.super_user_complete);
					mTypeAdapter.setEditMode(true);
					mTypeAdapter.notifyDataSetChanged(mHasSelectedId);
					if (mTypeList.getFooterViewsCount() == 0) {
						// Scrolls to the last category row so the add footer just below it comes
						// into view.
						mTypeList.addFooterView(mAddTypeBtn, null, false);
						mTypeAdapter.notifyDataSetChanged();
						mTypeList.setSelection(mTypeAdapter.getCount() - 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == mAddTypeBtn) {
			showAddNewTypeDialog();
		}
	}

	/**
	 * 添加分类按钮对应的对话框操作
	 */
	private void showAddNewTypeDialog() {
		View view = getLayoutInflater().inflate(R.layout.v4_super_new_type_dialog,
				null);

		final EditText typeEdit = (EditText) view.findViewById(R.id.new_type_name_input);

		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.add_new_type);
		builder.setCustomView(view);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						String typeName = typeEdit.getText().toString().trim();
						// A blank or whitespace-only name returns before dismiss, so the dialog
						// stays open with a hint toast.
						if (GeneralTools.isEmpty(typeName)) {
							GeneralTools.showToast(SuperCreateAddTypePager.this, ralrano.core.R.string.add_new_type_tip);
							return;
						}
						dialog.dismiss();
						doAddTypeRequest(typeName);
					}
				});

		builder.setOnNegativeClickListener(
				ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	/**
	 * 添加新分类请求
	 * 
	 * @param typeName
	 *            分类名称
	 */
	private void doAddTypeRequest(String typeName) {
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a JSON body whose content_type matches the "plan" filter used when listing.
		params.put("content_type", "plan");
		params.put("name", typeName);
		
		Response.Listener<JSONObject> reqListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (null != json) {
					// optInt gives 0 when "code" is absent, so such a response counts as success
					// and is itself added as the new category row. 4003 means a duplicate name,
					// and any other code is a failure.
					int code = json.optInt("code");
					if (0 == code) {
						mListDatas.add(0, json);
						mTypeAdapter.notifyDataSetChanged();
						
						GeneralTools.showToast(SuperCreateAddTypePager.this, ralrano.core.R.string.add_new_type_success);
					} else if (4003 == code) {
						GeneralTools.showToast(SuperCreateAddTypePager.this, ralrano.core.R.string.add_new_type_duplicate);
					} else {
						GeneralTools.showToast(SuperCreateAddTypePager.this, ralrano.core.R.string.add_new_type_failed);
					}
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Only 401 and 403 trigger the token-expired alert. Other errors, or ones with no
				// network response, just close the dialog.
				if (null != error && null != error.networkResponse) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) {// 访问令牌过期或无效
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								SuperCreateAddTypePager.this);
					}
				}
			}
		};
		String url = AppConfig.getHost() + "course/category/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, reqListener,
				errorListener);
	}

	/**
	 * Fetches up to 1000 "plan" categories in a single GET and shows the wait dialog until it
	 * answers.
	 */
	private void getAllTypes() {
		mDialog.show();
		Response.Listener<JSONObject> reqListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				mDialog.dismiss();
				if (null != json) {
					JSONArray array = json.optJSONArray("results");
					// A missing or empty "results" array leaves the list with no adapter and the
					// right button not enabled here.
					if (null != array && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							mListDatas.add(obj);
						}
						
						mTitleRightBtn.setEnabled(true);
						// The footer is added before setAdapter so the ListView wraps the adapter
						// for footers, which older Android versions require. Removing it right
						// after keeps that wrapper, so edit mode can add the footer again later.
						mTypeList.addFooterView(mAddTypeBtn, null, false);
						mTypeAdapter = new SuperCreateTypeAdapter(
								SuperCreateAddTypePager.this, mListDatas, mHasSelectedId, mRequestHelper);
						mTypeList.setAdapter(mTypeAdapter);
						mTypeList.removeFooterView(mAddTypeBtn);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (null != error && null != error.networkResponse) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) { // 访问令牌过期或无效
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								SuperCreateAddTypePager.this);
					}
				}
			}
		};
		String url = AppConfig.getHost() + "course/category/?content_type=plan&count=1000";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, reqListener,
				errorListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending requests are cancelled whenever the screen leaves the foreground, and the wait
		// dialog is closed so it is not left showing.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller receives the default RESULT_CANCELED.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}
}
