/*
 * Base for history screens that supplies a report-export request and do-nothing defaults for the
 * HistoryStatusIf callbacks. Subclasses must implement initHttpRequestHelper to set
 * mRequestHelper, and must create mDialog before exportReport runs, since both are used without
 * null checks. exportReport checks for a stored email, shows the wait dialog, sends a GET request
 * and reports the outcome in a one-button alert.
 */
package com.ralrano.model.admin.history;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;

public abstract class SuperHistoryBaseActivity extends BaseActivity implements
		HistoryStatusIf {
	protected VolleyRequestHelper mRequestHelper;
	public abstract void initHttpRequestHelper();
	protected MPSWaitDialog mDialog;

	private void showExportReportAlert(int msgId) {
		AlertHelper.show1BAlert(this, msgId,
				null, R.string.dialog_btn_confirm,
				R.string.dialog_general_title);
	}

	protected void exportReport(String taskID) {
		String email = Preferences.getString("email", null);
		// With no stored email, no request is sent and the user is asked to set one.
		if (GeneralTools.isEmpty(email)) {
			showExportReportAlert(R.string.super_record_set_email);
		} else {
			if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
			mDialog.show();
			Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					mDialog.dismiss();
					// Success needs a body with code 0. A null body or any other code shows the
					// failure alert.
					if (json != null && json.optInt("code") == 0) {
						showExportReportAlert(R.string.export_report);
					} else {
						showExportReportAlert(R.string.export_report_failed);
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();

					if (error != null && error.networkResponse != null) {
						NetworkResponse response = error.networkResponse;
						int statusCode = response.statusCode;
						// A 401 or 403 is treated as an expired token, and the token alert
						// replaces the failure alert. Any other status, such as 500, or an error
						// with no response falls through to the failure alert.
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(
											SuperHistoryBaseActivity.this);
							return;
						}
					}
					showExportReportAlert(R.string.export_report_failed);
				}
			};

			// The email is URI-encoded so that characters like + or & stay inside the email_list
			// value.
			String url = AppConfig.getHostV3()
					+ "notification/task/process/export/?" + "task_id"
					+ "=" + taskID + "&" + "email_list" + "=" + Uri.encode(email);
			mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, okListener,
					errorListener);
		}
	}

	/**
	 * Default answers for HistoryStatusIf: not expired, no detail id, and every count callback
	 * below ignores its count. Subclasses override the ones they use.
	 */
	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public String getDetailId() {
		return null;
	}

	@Override
	public void onGoingCountCallback(int count) {

	}

	@Override
	public void passedCountCallback(int count) {

	}

	@Override
	public void unPassCountCallback(int count) {

	}

	@Override
	public void unSubmitCountCallback(int count) {

	}

	@Override
	public void submitCountCallback(int count) {

	}

	@Override
	public void expireCountCallback(int count) {

	}

	@Override
	public void unReadCountCallback(int count) {

	}

	@Override
	public void hasReadCountCallback(int count) {

	}

	@Override
	public void unFinishCountCallback(int count) {

	}

	@Override
	public void finishCountCallback(int count) {

	}

	@Override
	public void unStartCountCallback(int count) {

	}

	@Override
	public void unFetchCountCallback(int count) {

	}

}
