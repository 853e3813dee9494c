/*
 * Shows the first entry of a JSON array as one card with a date, cover image, star rating and
 * comment line, or an empty-state view when there is nothing to show. Tapping the card fetches
 * text from the entry's conf_url and opens MobileTaskNewPreviewPager with it. The layout is
 * inflated once in onCreate and handed back by onCreateView, so the views and the wait dialog
 * exist before refreshList fills them. Requests go through one helper, which is cancelled on pause
 * or when the wait dialog is cancelled.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileTaskMineFragment extends Fragment implements OnClickListener {

	private static final String TAG = "MobileTaskMineFragment";
	/**
	 * mRootLayout is inflated once and reused each time the fragment's view is created again.
	 */
	private LinearLayout mRootLayout,mEmptylLayout;

	private RelativeLayout mMineLayout;
	private RoundedImageView mrRoundedImageView;
	private RatingBar mRatingBar;
	/**
	 * First entry of the last non-empty array passed to refreshList; an empty array does not clear
	 * it but hides the card instead.
	 */
	private JSONObject jsonObj;
	private TextView mCreatetime,mCredit;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent in onCreate, so init can look up child views before onCreateView
		// runs.
		mRootLayout = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.mobiletask_mine_frame, null);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The kept layout may still be attached to an earlier container; Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if(parent != null){
        	parent.removeView(mRootLayout);
        }
        return mRootLayout;
	}

	private void init() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mMineLayout = (RelativeLayout) mRootLayout.findViewById(R.id.rl_mine);
        mMineLayout.setOnClickListener(this);
		mCreatetime = (TextView) mRootLayout.findViewById(R.id.plantask_createtime);
		mCredit = (TextView) mRootLayout.findViewById(R.id.plantask_credit);
		mrRoundedImageView = (RoundedImageView) mRootLayout.findViewById(R.id.plantask_mediaicon);
		mRatingBar = (RatingBar) mRootLayout.findViewById(R.id.plantask_ratingbar);
		mEmptylLayout = (LinearLayout) mRootLayout.findViewById(R.id.plantask_good_empty);

        // Cancelling the wait dialog also cancels the helper's pending request.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
    }
	
	@Override
	public void onPause() {
		// Cancels requests made through the helper and hides the dialog when the fragment leaves
		// the foreground.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
		super.onPause();
	}

	
	/**
	 * A null or empty array shows the empty layout; otherwise only element 0 is used and the rest
	 * are ignored.
	 */
	public void refreshList(JSONArray array) {
		if (array != null && array.length() > 0) {
			mEmptylLayout.setVisibility(View.GONE);
			mMineLayout.setVisibility(View.VISIBLE);
			jsonObj = array.optJSONObject(0);
	        String create_time = jsonObj.optString("create_time");
			mCreatetime.setText(GKUtils.getFormatDate(getActivity(),create_time));
			String big_cover = jsonObj.optString("big_cover");
			// The image is loaded only when big_cover is non-empty; otherwise the view keeps
			// whatever it showed before.
			if(!GeneralTools.isEmpty(big_cover)){
				MPSImageLoader.showHttpImage(big_cover,mrRoundedImageView, 0, 0);
			}
			// optInt gives 0 when the key is missing, which shows zero stars.
			int scored = jsonObj.optInt("scored");
			mRatingBar.setRating(scored);
			String comment = jsonObj.optString("comment");
			// org.json's optString turns a JSON null into the text "null", so that text is treated
			// as no comment.
			if(!GeneralTools.isEmpty(comment) && !"null".equals(comment)) {
				String contentStr = getActivity().getString(ralrano.core.R.string.plantask_comment_content_suffix);
				SpannableStringBuilder style = new SpannableStringBuilder(contentStr + comment);
				if(GeneralTools.isZh(getActivity())) {
		     		// The red span covers only the leading prefix characters: 0 to 3 when
		     		// GeneralTools.isZh holds, 0 to 8 otherwise, so the appended comment keeps the
		     		// default colour.
		     		style.setSpan(new ForegroundColorSpan(Color.parseColor("#d0021b")), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#d0021b")), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				mCredit.setText(style);
			} else {
				// With no usable comment, a fixed placeholder string is shown.
				mCredit.setText(ralrano.core.R.string.learn_record_marking_task);
			}
		} else {
			mEmptylLayout.setVisibility(View.VISIBLE);
			mMineLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
      public void onClick(View v) {
        //防双击
        if(GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == mMineLayout) {
        	// jsonObj stays null until refreshList has received a non-empty array, so a tap before
        	// that does nothing.
        	if(jsonObj != null) {
        		String url = jsonObj.optString("conf_url");
        		if(!GeneralTools.isEmpty(url) && !"null".equals(url)) {
        	        mDialog.show();
        			Listener<String> successListener = new Listener<String>() {
        				@Override
        				public void onResponse(String response) {
        					Log.v("sample", "get conf content:" + response);
        					mDialog.dismiss();
        					// A non-null body is passed whole as the net_conf extra, together with
        					// a title resource id.
        					if(response!=null){
        						//实例化一个Intent，目标为预览Activity
        						Intent taskIntent = new Intent(getActivity(), MobileTaskNewPreviewPager.class);
        						//传递配置文件的内容
        						taskIntent.putExtra("net_conf", response);
                                GeneralTools.dazhi("net_conf----" + response.toString());
        						//传递标题的字符串资源 id
        						taskIntent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
        						
        						startActivity(taskIntent);
        					} else {
        	                      GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
        					}
        				}
        			};
        			ErrorListener errorListener = new ErrorListener() {
        				@Override
        				public void onErrorResponse(VolleyError error) {
        					mDialog.dismiss();
        					// A 401 or 403 shows the token-expired alert and skips the toast; any
        					// other status, or an error with no networkResponse, shows the
        					// invalid-conf toast.
        					if(error != null && error.networkResponse != null) {
        						int statusCode = error.networkResponse.statusCode;
        						if (statusCode == 401 || statusCode == 403) {
        							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
        							return;
        						}
        					}
                            GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
        				}
        			};
        			// Sends a GET with AppConfig.HTTP_TIMEOUT; only one of the two listeners above
        			// handles the outcome, and each of them dismisses the dialog.
        			mRequestHelper.getStringObject4Get(url, AppConfig.HTTP_TIMEOUT, false, successListener,errorListener);
        		} else {
                GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
        		}
        	}
        }
      }
}
