/*
 * Fetches a document's .gkp JSON description with Volley, caches it in the default
 * SharedPreferences under pdfId, and opens MPSPDFImgPager with the parsed PDFGkp. If the response
 * is null, it falls back to the cached JSON, and an empty cache gives an invalid-URL toast. A
 * network error other than 401 or 403 hands off to PDFOpenHelper.openDocument.
 */
package com.ralrano.model.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;
import com.ralrano.oem.controller.AppConfig;

public class PDFImageOpenHelper {

	public static void openIMGDocument(final Context mContext, final MPSWaitDialog mDialog,
			final VolleyRequestHelper helper, final String taskId, final boolean isFireTask, final String pdfId,
			final String baseUrl, final int currentRatio, final boolean needUpdate) {

		// Either value missing shows a dialog and sends no request.
		if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
			return;
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Both listeners dismiss mDialog first, so it closes whether the request succeeds
				// or fails.
				mDialog.dismiss();
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				/** json为null时，使用缓存的json */
				if (null != response) {
					// Each successful fetch overwrites the cached JSON; commit writes it
					// synchronously before the viewer starts.
					preferences.edit()
							.putString(pdfId, response.toString()).commit();
					PDFGkp gkp = new Gson().fromJson(response.toString(), PDFGkp.class);
					GeneralTools.dazhi("pdf------" + response.toString());
					Intent intent = new Intent(mContext, MPSPDFImgPager.class);
					intent.putExtra("pdf_task_id", taskId);
					intent.putExtra("pdf_task_is_fire", isFireTask);
					intent.putExtra("pdf_id", pdfId);
					intent.putExtra("pdf_gkp", gkp);
					intent.putExtra("pdf_update_ratio_flag", needUpdate);
					intent.putExtra("pdf_current_ratio", currentRatio);
					intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
					mContext.startActivity(intent);
				} else {
					String strJSON = preferences.getString(pdfId, "");
					/** 缓存json为空时，提示地址无效 */
					if (!TextUtils.isEmpty(strJSON)) {
						PDFGkp gkp = new Gson().fromJson(strJSON, PDFGkp.class);
						Intent intent = new Intent(mContext, MPSPDFImgPager.class);
						intent.putExtra("pdf_task_id", taskId);
						intent.putExtra("pdf_task_is_fire", isFireTask);
						intent.putExtra("pdf_id", pdfId);
						intent.putExtra("pdf_gkp", gkp);
						// The cached fallback always asks the viewer to update the ratio, whatever
						// needUpdate was.
						intent.putExtra("pdf_update_ratio_flag", true);
						intent.putExtra("pdf_current_ratio", currentRatio);
						intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
						mContext.startActivity(intent);
					} else {
						GeneralTools.showToast(mContext, R.string.invalid_url);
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
					// Both 401 and 403 are treated as an expired token and show the token alert
					// instead of any fallback.
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				// Other failures, including ones with no networkResponse such as timeouts, reopen
				// the document through PDFOpenHelper with no slide direction.
				PDFParams para = new PDFParams(baseUrl, null, taskId, isFireTask, pdfId, true, false);
				para.setCurrentRatio(currentRatio);
				PDFOpenHelper.openDocument(mContext, para, false, null, PDFConfig.Direct.None);
			}
		};
		// The request URL is baseUrl with ".gkp" added, using the app-wide HTTP timeout.
		helper.getJSONObject4Get(baseUrl + ".gkp", AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
	}
}
