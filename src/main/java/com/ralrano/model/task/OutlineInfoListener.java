/*
 * Click handler that loads a course by id from the v2 API and shows its outline in a custom
 * dialog. The caller supplies the context, a shared wait dialog and request helper, the thumbnail
 * URL and the course id. Each click shows the wait dialog, GETs course/{id}/, and then builds the
 * outline dialog or shows a one-button failure alert. A 401 or 403 response shows the
 * token-expired alert instead of the failure alert.
 */
package com.ralrano.model.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OutlineInfoListener implements View.OnClickListener {

	private String mCourseId;
	/**
	 * Image URL shown at the top of the dialog. It comes from the caller, not from the course
	 * response.
	 */
	private String mThumb;
	private Context mContext;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * context must be an Activity, because showOutlineDialog casts it to Activity to read the
	 * screen height.
	 */
	public OutlineInfoListener(Context context, MPSWaitDialog dialog, VolleyRequestHelper volleyRequestHelper,
			String thumb, String courseId) {
		mContext = context;
		mDialog = dialog;
		mRequestHelper = volleyRequestHelper;
		mThumb = thumb;
		mCourseId = courseId;
	}
	
	@Override
	public void onClick(View v) {

        // Rapid repeat clicks are dropped before the wait dialog opens, so one tap burst sends a
        // single request.
        if( GKUtils.isFastDoubleClick()){
            return;
        }
		
		mDialog.show();
		// /v2/course/{id}/ get
		Response.Listener<JSONObject> onRes = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// hide loading view...
				mDialog.dismiss();

				// A null response gets the same failure alert as a network error.
				if(response == null) {
					// show error dialog...
					MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_general_title);
					builder.setMessage(R.string.common_get_data_failed);
					builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
					builder.create().show();
					return;
				}

				showOutlineDialog(response);
			}
		};

		Response.ErrorListener onErr = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();

				// 401 and 403 return early, so only the token-expired alert appears. Any other
				// status, or an error with no network response, falls through to the generic
				// alert.
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					switch (responseCode) {
					case 401:
					case 403:
						LogicUtils logicUtils = LogicUtils.getInstance();
						logicUtils.showAlertAfterTokenExpired(mContext);
						return;
					default:
						break;
					}
				}

				// show error dialog...
				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
				builder.setTitle(R.string.dialog_general_title);
				builder.setMessage(R.string.common_get_data_failed);
				builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
				builder.create().show();
			}
		};

		String url = AppConfig.getHostV2() + "course/" + mCourseId + "/";
		mRequestHelper.getJSONObject4Get(url,
				AppConfig.HTTP_TIMEOUT, true, onRes, onErr);
	}
	
	/**
	 * The header uses the constructor's thumbnail plus name and description from the response.
	 * Each entry of "sections" becomes one chapter row added to the outline layout.
	 */
	private void showOutlineDialog(JSONObject response) {
		if (response == null) {
			return;
		}
		
		View outlineDialogView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_outline_dialog, null);
		ImageView thumb = (ImageView) outlineDialogView.findViewById(com.ralrano.phone.R.id.outline_image);
		TextView textViewTitle = (TextView) outlineDialogView.findViewById(com.ralrano.phone.R.id.outline_name);
		TextView textViewDesc = (TextView) outlineDialogView.findViewById(com.ralrano.phone.R.id.outline_description);
		
		LinearLayout layoutOutline = (LinearLayout) outlineDialogView.findViewById(com.ralrano.phone.R.id.outline_layout);
		
		MPSImageLoader.showHttpImage(mThumb, thumb, true);
		textViewTitle.setText(response.optString("name"));
		textViewDesc.setText(response.optString("description"));
		
		JSONArray sections = response.optJSONArray("sections");

		// The null check is in the loop condition, so a response without "sections" gives a dialog
		// with no chapter rows.
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject chapter = sections.optJSONObject(i);
			View outlineItem = View.inflate(mContext, com.ralrano.phone.R.layout.v4_outline_dialog_chapter, null);

			TextView itemTitle = (TextView) outlineItem.findViewById(com.ralrano.phone.R.id.outline_item_title);
			TextView itemDescription = (TextView) outlineItem.findViewById(com.ralrano.phone.R.id.outline_item_description);

			// The displayed number is order plus one, placed between the di and chapter strings,
			// so order 0 is shown as 1. A missing title or description is shown as nothing after
			// its label.
			itemTitle.setText(mContext.getString(R.string.di) + (chapter.optInt("order") + 1)
					+ mContext.getString(R.string.chapter) + " : " + chapter.optString("title", ""));
			itemDescription.setText(mContext.getString(R.string.chapter_about) + "  "
					+ chapter.optString("description", ""));
			
			layoutOutline.addView(outlineItem);
		}
		
		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(mContext);
		builder.setCustomView(outlineDialogView);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		MPSCustom1BDialog dialog = builder.create();
		dialog.show();
		// The height is set after show: the screen height minus 400 pixels, so a 1920-pixel screen
		// gives 1520.
		dialog.setCustomViewHeight(GeneralTools.getScreenHeight((Activity) mContext)-400);
	}
}
