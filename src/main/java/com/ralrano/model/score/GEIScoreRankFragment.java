/*
 * Shows a points leaderboard. A single GET returns the ranks around the current user and the top
 * ranks, and each entry is inflated into a row and appended to one of two layouts. init sends the
 * request behind a blocking wait dialog whose cancel cancels it. The total user count comes from
 * the fragment arguments, not from the response.
 */
package com.ralrano.model.score;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GEIScoreRankFragment extends Fragment {
	public static final String TAG = "GEIScoreRankFragment";

	/**
	 * Kept from onCreateView so that rows can be inflated later in the response callback.
	 */
	private LayoutInflater mInflater;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	private TextView mUserCount;
	private LinearLayout myRankLayout;
	private LinearLayout topRankLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return mInflater.inflate(R.layout.fragment_gei_score_rank, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	private void init(View v) {
		// Requests go through a helper registered under this fixed tag, and the dialog's cancel
		// uses the same helper.
		mRequestHelper = AppConfig.getRequestHelper("MPSGEIPager");
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg,
				true, new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mUserCount = (TextView) v.findViewById(R.id.all_user_count);
		myRankLayout = (LinearLayout) v.findViewById(R.id.gei_mine_layout);
		topRankLayout = (LinearLayout) v.findViewById(R.id.gei_top_layout);

		getGeiRankDatas();

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Shows the label followed by total_count, or 0 when that argument is absent; with no
			// arguments the label keeps its layout text.
			mUserCount.setText(getString(R.string.goldfish_mine_gei_count) + bundle.getInt("total_count", 0));
		}

	}

	private void getGeiRankDatas() {
		mDialog.show();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				mDialog.dismiss();

				if (obj != null) {
					try {
						// Rows from around_me show the server's rank; rows from rank_detail are
						// numbered by position instead.
						JSONArray myRankArray = obj.optJSONArray("around_me");
						JSONArray topRankArray = obj.optJSONArray("rank_detail");

						if (null != myRankArray && myRankArray.length() > 0) {
							for (int i = 0, length = myRankArray.length(); i < length; i++) {
								JSONObject dataObj = myRankArray.optJSONObject(i);

								View rootView = mInflater.inflate(R.layout.v5_gei_rank_item, null);
								TextView nameTv = (TextView) rootView.findViewById(R.id.tv_name);
								TextView rankNumTv = (TextView) rootView.findViewById(R.id.tv_num);
								TextView scoreTv = (TextView) rootView.findViewById(R.id.tv_score);

								rankNumTv.setText(dataObj.optString("rank"));
								nameTv.setText(dataObj.optString("user_name"));
								// getDouble throws when score is missing or not numeric, which
								// ends the whole try block, so the remaining rows of both lists
								// are skipped.
								double score = dataObj.getDouble("score");
								// Scores always show two decimals, 12.5 as 12.50, followed by the
								// score suffix string.
								scoreTv.setText(new DecimalFormat("0.00").format(score)
										+ getString(ralrano.core.R.string.gei_user_rank_score));

								// Rows are appended without clearing the layout; init runs the
								// fetch once per created view.
								myRankLayout.addView(rootView);
							}
						}

						if (null != topRankArray && topRankArray.length() > 0) {
							for (int i = 0, length = topRankArray.length(); i < length; i++) {
								JSONObject dataObj = topRankArray.optJSONObject(i);

								View rootView = mInflater.inflate(R.layout.v5_gei_rank_item, null);
								TextView nameTv = (TextView) rootView.findViewById(R.id.tv_name);
								TextView rankNumTv = (TextView) rootView.findViewById(R.id.tv_num);
								TextView scoreTv = (TextView) rootView.findViewById(R.id.tv_score);

								// The number shown is the array index plus 1, so the server's
								// order sets the top-list numbering.
								rankNumTv.setText((i + 1) + "");
								nameTv.setText(dataObj.optString("user_name"));
								double score = dataObj.getDouble("score");
								scoreTv.setText(new DecimalFormat("0.00").format(score)
										+ getString(ralrano.core.R.string.gei_user_rank_score));

								topRankLayout.addView(rootView);
							}
						}
					} catch (Exception e) {

					}
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();

				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					// Status 401 or 403 is treated as an expired login and shows the shared alert.
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		String urlStr = AppConfig.getHost() + "statistic/points/list/";
		mRequestHelper.getJSONObject4Get(urlStr, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

}
