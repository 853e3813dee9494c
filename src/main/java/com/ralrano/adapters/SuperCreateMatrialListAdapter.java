/*
 * Shows material items (JSON objects) in a list whose row layout depends on a type fixed at
 * construction, with an optional check icon per row whose state is kept as a list of material ids.
 * Tapping a row's thumbnail opens the item according to its own "type" field: a PDF viewer, an
 * HTML viewer, a video player, or, for type 500, a downloaded plan-task config handed to a preview
 * screen. That download shares one wait dialog with the caller's request helper: cancelling the
 * dialog calls the helper's cancelRequest, and both the success and error callbacks dismiss it.
 * clickPosition, removeAllCheck and isSelectedAtPosition manage the selection by id.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.media.MPSPDFPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.ralrano.oem.controller.AppConfig;

public class SuperCreateMatrialListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;
	/**
	 * Chooses the row layout in getView; for a value outside 0 to 4 no branch matches, so only the
	 * check icon and click listener are set.
	 */
	private int mType = -1;
	private List<String> mSelectedItems = new ArrayList<String>();
	/**
	 * When false, getView hides the check icon, although clickPosition still records ids.
	 */
	private boolean mIsChoose;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	public SuperCreateMatrialListAdapter(Context context, List<JSONObject> objects, int type, VolleyRequestHelper requestHelper, boolean isChoose) {
		super(context, 0, objects);
		this.mContext = context;
		this.mType = type;
		this.mRequestHelper = requestHelper;
		// Cancelling the wait dialog calls cancelRequest on the same helper that openPlanTask uses
		// for its download.
		this.mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		this.mIsChoose = isChoose;
	}
	
	/**
	 * Same as the first constructor, but it also pre-checks every given material by its
	 * getMatrialId; a null list leaves nothing checked.
	 */
	public SuperCreateMatrialListAdapter(Context context, List<JSONObject> objects, int type, List<SuperMatrialEntity> select, VolleyRequestHelper requestHelper, boolean isChoose) {
		super(context, 0, objects);
		this.mContext = context;
		this.mType = type;
		this.mRequestHelper = requestHelper;
		this.mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		if (select != null) {
			for (int i = 0; i < select.size(); i++) {
				mSelectedItems.add(select.get(i).getMatrialId());
			}
		}
		this.mIsChoose = isChoose;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final JSONObject jsonObj = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_create_add_matrial_item, null);
			holder.thumb = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.matrial_thumb);
			holder.check = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.matrial_check);
			holder.title = (TextView) convertView.findViewById(com.ralrano.phone.R.id.matrial_title);
			holder.size = (TextView) convertView.findViewById(com.ralrano.phone.R.id.matrial_size);
			holder.time = (TextView) convertView.findViewById(com.ralrano.phone.R.id.matrial_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (jsonObj != null) {
			// 0: pdf, 1: video, 2: mobile task, 3: all, 4: light app
			if (mType == 0) {
				holder.thumb.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_pdf);
				holder.title.setText(jsonObj.optString("title"));
				holder.size.setText(GeneralTools.getFormatFileSize(jsonObj.optLong("size")));
				holder.time.setText(GKUtils.getFormatDate(mContext, jsonObj.optString("last_update_time")));
			} else if (mType == 1) {
				// The thumbnail is fetched from the item's url with a fixed query suffix appended,
				// via MPSImageLoader without animation.
				MPSImageLoader.showHttpImageNotAnim(jsonObj.optString("url") + "?vframe/jpg/offset/1/w/120/h/80", holder.thumb);
				holder.title.setText(jsonObj.optString("title"));
				holder.size.setText(GeneralTools.getFormatFileSize(jsonObj.optLong("size")));
				holder.time.setText(GKUtils.getFormatDate(mContext, jsonObj.optString("last_update_time")));
			} else if (mType == 2) {
				// The icon is drawn as the background with the overlay selector as the image,
				// padded by 8 dp converted to pixels so the overlay sits inside the icon.
				holder.thumb.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_super_plantask);
				holder.thumb.setImageResource(com.ralrano.phone.R.drawable.v4_super_mobiletask_overlay_selector);
				int padding = GeneralTools.dip2px(mContext, 8);
				holder.thumb.setPadding(padding, padding, padding, padding);
				holder.title.setText(jsonObj.optString("title"));
				holder.size.setText(jsonObj.optString("owner_name"));
				holder.time.setText(GKUtils.getFormatDate(mContext, jsonObj.optString("last_update_time")));
			} else if (mType == 3) {
				holder.title.setText(jsonObj.optString("title"));
				holder.size.setText(GeneralTools.getFormatFileSize(jsonObj.optLong("size")));
				holder.time.setText(GKUtils.getFormatDate(mContext, jsonObj.optString("last_update_time")));
				int matrialType = jsonObj.optInt("type");
				// Background and padding are reset first because a recycled row may still carry
				// the type-500 styling of an earlier item; the non-500 branches below rely on this
				// reset.
				holder.thumb.setBackgroundResource(0);
				holder.thumb.setPadding(0, 0, 0, 0);
				// Type 500 gets the same icon, overlay and padding as rows shown in mode 2.
				if (matrialType == 500) {
					holder.thumb.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_super_plantask);
					holder.thumb.setImageResource(com.ralrano.phone.R.drawable.v4_super_mobiletask_overlay_selector);
					int padding = GeneralTools.dip2px(mContext, 8);
					holder.thumb.setPadding(padding, padding, padding, padding);
				} else if (matrialType == 1) {
					holder.thumb.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_pdf);
				} else if (matrialType == 17) {
					holder.thumb.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_lightapp);
				} else {
					// Any other type falls back to the url thumbnail used by video rows.
					MPSImageLoader.showHttpImageNotAnim(jsonObj.optString("url") + "?vframe/jpg/offset/1/w/120/h/80", holder.thumb);
				}
			} else if (mType == 4) {
				holder.thumb.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_lightapp);
				holder.title.setText(jsonObj.optString("title"));
				holder.size.setText(jsonObj.optString("owner_name"));
				holder.time.setText(GKUtils.getFormatDate(mContext, jsonObj.optString("last_update_time")));
			}
			if (mIsChoose) {
				holder.check.setVisibility(View.VISIBLE);
				String id = jsonObj.optString("id");
				if (mSelectedItems.contains(id)) {
					holder.check.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
				} else {
					holder.check.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
				}
			} else {
				holder.check.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind so it captures this row's JSON object and
			// replaces the one left on a recycled view.
			holder.thumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rapid repeat taps are dropped, so one tap opens one screen.
					if (GKUtils.isFastDoubleClick()) {
						return;
					}
					// The action follows the item's own "type", not mType, so a row shown in any
					// mode opens the same way. For example, an item without a "type" field gives 0
					// from optInt, falls to the last branch and opens as a video.
					int matrialType = jsonObj.optInt("type");
					if (matrialType == 500) {
						String configJsonUrl = jsonObj.optString("url");
						openPlanTask(configJsonUrl);
					} else if (matrialType == 1) {
						// The PDF viewer is started with ACTION_VIEW, the browsable category and
						// the item url as the intent data.
						Intent intent = new Intent(mContext, MPSPDFPager.class);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
				        intent.setAction(Intent.ACTION_VIEW);
				        Uri uri = Uri.parse(jsonObj.optString("url"));
				        intent.setData(uri);
				        mContext.startActivity(intent);
					} else if (matrialType == 17) {
						// The HTML viewer receives the title and url, with sharing turned off.
						Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
						intent.putExtra("html_title", jsonObj.optString("title"));
						intent.putExtra("html_url", jsonObj.optString("url"));
						intent.putExtra("html_shareable", false);
						mContext.startActivity(intent);
					} else {
						String videoUrl = jsonObj.optString("url");
						openVideo(videoUrl);
					}
				}
			});
			
		}
		return convertView;
	}
	
	
	/**
	 * This clears the ids without calling notifyDataSetChanged, so visible rows keep their old
	 * check icons until the list is next redrawn.
	 */
	public void removeAllCheck() {
		if (mSelectedItems != null) {
			mSelectedItems.clear();
		}
	}
	
	/**
	 * Despite the name, this toggles by material id and then redraws the visible rows.
	 */
	public void clickPosition(String id) {
		try {
			if (mSelectedItems.contains(id)) {
				mSelectedItems.remove(id);
			} else {
				mSelectedItems.add(id);
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSelectedAtPosition(String id){
		return mSelectedItems.contains(id);
	}
	
	final class ViewHolder {
		private ImageView thumb, check;
		private TextView title, size, time;
	}
	
	/**
	 * Shows the wait dialog, then GETs the config url as a string using AppConfig.HTTP_TIMEOUT. On
	 * success the raw response text is passed to the preview screen as "net_conf"; a null response
	 * shows an invalid-config toast instead.
	 */
	private void openPlanTask(String planConfigJsonUrl){
		mDialog.show();
		
		Response.Listener planLis = new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				if(response!=null) {
					Intent intent = new Intent(mContext,
							MobileTaskNewPreviewPager.class);
					intent.putExtra("title_res_id", R.string.plantask_see_title);
					intent.putExtra("net_conf", response);
					mContext.startActivity(intent);
				} else {
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
				}
				
			}
		};
		
		Response.ErrorListener errorLis = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A 401 or 403 status shows the token-expired alert and returns. Any other status,
				// or an error with no network response, falls through to the invalid-config toast.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if(statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
				GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
			}
		};
		
		mRequestHelper.getStringObject4Get(planConfigJsonUrl, AppConfig.HTTP_TIMEOUT, false, 
				planLis, errorLis);
	}
	
	/**
	 * Starts the video player on the given url with the play type set to network and the three
	 * flags set to false.
	 */
	private void openVideo(String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("video_url", url);
		bundle.putString("play_type", "network");
		bundle.putBoolean("task_is_fire", false);
		bundle.putBoolean("update_ratio_able", false);
		intent.putExtras(bundle);
		intent.setClass(mContext, MPSVideoPlayerPager.class);
		mContext.startActivity(intent);
	}

}
