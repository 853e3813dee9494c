/*
 * Searches HTML materials: the title-bar right button sends a GET request with the typed query,
 * and the "results" array fills a list. Tapping an item updates the adapter's selection by id. If
 * the item is then selected, it is wrapped as a type-3 SuperMatrialEntity and passed to a listener
 * taken from the static context of SuperCreateAddHtmlMatrialPager, and the screen closes with
 * RESULT_OK. A pending request is cancelled when the wait dialog is cancelled and when the screen
 * pauses.
 */
package com.ralrano.model.admin.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateMatrialListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 富文本工具搜索页
 * 
 */
public class SuperCreateHtmlSearchPager extends BaseActivity
		implements View.OnClickListener, TextWatcher {

	private static final String TAG = SuperCreateHtmlSearchPager.class
			.getSimpleName();

	/**
	 * This list is shared with the adapter; searches refill it in place and then notify the
	 * adapter.
	 */
	private List<JSONObject> mListDatas; // ListView数据源
	private SuperCreateMatrialListAdapter mAdapter; // ListView适配器

	private ImageView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private EditText mInputEdit;
	private TextView mEmptyView;
	private ListView mMatrialList;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Stays null when the other screen's static context is null; in that case item taps do
	 * nothing.
	 */
	private SuperCreateMatrialFragment1.OnSelectedMatrialListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_html_search_pager);

		initViews();
	}

	/**
	 * 初始化视图
	 */
	protected void initViews() {
		if (SuperCreateAddHtmlMatrialPager.mContext != null) {
			// The cast requires that context to implement the selection listener interface.
			mListener = (SuperCreateMatrialFragment1.OnSelectedMatrialListener) SuperCreateAddHtmlMatrialPager.mContext;
		}
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg,
				true, new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						// Cancelling the wait dialog aborts the search request in flight.
						mRequestHelper.cancelRequest();
					}
				});
		mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mInputEdit = (EditText) findViewById(R.id.titlebar_input_edit);
		mInputEdit.addTextChangedListener(this);
		mEmptyView = (TextView) findViewById(R.id.empty_tv);
		mEmptyView.setVisibility(View.GONE);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mMatrialList = (ListView) findViewById(R.id.matrial_list);
		mListDatas = new ArrayList<JSONObject>();
		mAdapter = new SuperCreateMatrialListAdapter(this, mListDatas,
				4, mRequestHelper, true);
		mMatrialList.setAdapter(mAdapter);
		mMatrialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null) {
					return;
				}
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj != null) {
					try {
						String matrialId = jsonObj.optString("id");
							// The adapter's selection is updated by id first. The material is
							// handed over and the screen closed only if the adapter then reports
							// that id as selected.
							mAdapter.clickPosition(matrialId);
						if (mAdapter.isSelectedAtPosition(matrialId)) {
							SuperMatrialEntity matrial = new SuperMatrialEntity();
							matrial.setMatrialType(3);
								matrial.setMatrialId(matrialId);
							matrial.setMatrialJson(jsonObj.toString());
							mListener.addMatrial(matrial);

								Intent intent = new Intent();
								SuperCreateHtmlSearchPager.this.setResult(RESULT_OK, intent);
								finish();
								SuperCreateHtmlSearchPager.this.overridePendingTransition(
										R.anim.v4_anim_zoomin_100p_3s,
										R.anim.v4_anim_right_out_3s);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Rapid repeated taps are ignored, so one double tap cannot start two searches.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (view == mTitleLeftBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		} else if (view == mTitleRightBtn) {
			// The right button is enabled only while the input is non-empty, but input of spaces
			// alone still searches with an empty query after trimming.
			String searchStr = mInputEdit.getText().toString().trim();
			searchMatrials(searchStr);
		}
	}

	private void searchMatrials(String filterStr) {
		// hide soft input
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the wait dialog appears.
		inputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);

		mDialog.show();
		/* 收到服务器回复后的回调 */
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				mDialog.dismiss();
				// A null body shows the error text. A body without "results" leaves the previous
				// list and empty-view state unchanged.
				if (jsonObj != null) {
					JSONArray resultsArr = jsonObj.optJSONArray("results");
					if (resultsArr != null) {
						// Results replace the previous list rather than being appended to it.
						mListDatas.clear();
						for (int i = 0; i < resultsArr.length(); i++) {
							mListDatas.add(resultsArr.optJSONObject(i));
						}
						if (mListDatas.size() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
							mEmptyView.setText(ralrano.core.R.string.lightapp_material_search);
						} else {
							mEmptyView.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyView.setText(ralrano.core.R.string.lightapp_material_search_error);
				}
			}
		};
		/* 请求服务器异常后的回调 */
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.setText(ralrano.core.R.string.lightapp_material_search_error);
				mDialog.dismiss();
				// A 401 or 403 status is treated as an expired token and shows the re-login alert;
				// other failures only show the error text.
				if (error != null && error.networkResponse != null) {
					int errorcode = error.networkResponse.statusCode;
					if (errorcode == 401 || errorcode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								SuperCreateHtmlSearchPager.this);
					}
				}
			}
		};

		try {
			// The query is encoded as UTF-8 for the URL, e.g. "a b" becomes "a+b". If encoding
			// throws, the raw string is used.
			filterStr = URLEncoder.encode(filterStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (filterStr.length() == 0) {
			filterStr = "";
		}
		// Requests one page of up to 99999 items, newest first, with the query appended as q.
		String url = AppConfig.getHost() + "material/?count=99999&page=1&order=-create_time&product_line=0&category=5&q=" + filterStr;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
				successListener, errorListener);
	}

	@Override
	protected void onPause() {
		// Cancelling here stops a late response from updating a screen that is leaving.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The right button is enabled, with its highlight color, only while the input is
		// non-empty; otherwise it is disabled and shown in the muted color.
		if (s.length() > 0) {
			mTitleRightBtn.setEnabled(true);
			mTitleRightBtn.setTextColor(Color.parseColor("#F56F0E"));
		} else {
			mTitleRightBtn.setEnabled(false);
			mTitleRightBtn.setTextColor(Color.parseColor("#808080"));
		}
	}
}
