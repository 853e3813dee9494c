/*
 * Fragment that lists task entries passed in through refreshList, and opens a preview of an entry
 * when it is tapped. The root view is inflated once in onCreate and returned again by every
 * onCreateView. The adapter shares mGoodListDatas, so refreshList fills that list in place. A tap
 * fetches the entry's conf_url as text and sends it to MobileTaskNewPreviewPager, with the wait
 * dialog covering the request; onPause cancels the request and closes the dialog.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MobileTaskGoodAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.MyListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileTaskGoodFragment extends Fragment{
	
	private static final String TAG = "MobileTaskGoodFragment";
	private LinearLayout mRootLayout;
	
	private MyListView mGoodList;
	private MobileTaskGoodAdapter mGoodAdapter;
	private List<JSONObject> mGoodListDatas = new ArrayList<JSONObject>();
	
	private MPSWaitDialog mDialog = null;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent in onCreate, so this single view survives view recreation and
		// is reused.
		mRootLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mobiletask_good_frame, null);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent. Detaching it from the old container lets the same root
		// be returned again without addView throwing IllegalStateException.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
		return mRootLayout;
	}
	
	private void init() {
		// Replaces the list from the field initializer before initDatas builds the adapter, so the
		// adapter and refreshList work on this instance.
		mGoodListDatas = new ArrayList<JSONObject>();
		
		mGoodList = (MyListView) mRootLayout.findViewById(R.id.plantask_good_list);
		mGoodList.setEmptyView(mRootLayout.findViewById(R.id.plantask_good_empty));
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
		initDatas();
	}

	protected void initDatas() {
		mGoodAdapter = new MobileTaskGoodAdapter(getActivity(), mGoodListDatas, false);
		mGoodList.setAdapter(mGoodAdapter);
		mGoodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject taskObject = (JSONObject) parent.getItemAtPosition(position);
				if (taskObject == null) {
					return;
				}
				String confUrl = taskObject.optString("conf_url");
				// optString yields "" for a missing key and "null" for a JSON null; both are
				// treated as having no configuration.
				if (GeneralTools.isEmpty(confUrl) || "null".equals(confUrl)) {
					GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
					return;
				}
				// The dialog is dismissed in both callbacks below.
				mDialog.show();
				Response.Listener<String> listener = new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                mDialog.dismiss();
		                // A non-null body is passed to the preview screen unparsed, under the
		                // "net_conf" extra.
		                if(response != null) {
		                	Intent intent = new Intent(getActivity(), MobileTaskNewPreviewPager.class);
		                    intent.putExtra("net_conf", response);
		                    intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
		                    startActivity(intent);
		                } else {
		                    GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
		                }
		            }
		        };
		        Response.ErrorListener errorListener = new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                mDialog.dismiss();
		                // Every failure other than 401 or 403 shows the same invalid-configuration
		                // toast as a missing URL.
		                if (error == null || error.networkResponse == null) {
		                    GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
		                } else {
		                    int statusCode = error.networkResponse.statusCode;
		                    if (statusCode == 401 || statusCode == 403) {
		                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
		                    } else {
		                        GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
		                    }
		                }
		            }
		        };
		        mRequestHelper.getStringObject4Get(confUrl, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
			}
		});
	}
	
	@Override
	public void onPause() {
		// Cancels a pending configuration request and closes its dialog whenever the fragment is
		// paused.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
		super.onPause();
	}

	/**
	 * Needs onCreate to have run, because mGoodAdapter is created in init. A null or empty array
	 * leaves the current rows untouched; otherwise every row is replaced. For example, an array of
	 * 3 objects replaces 5 old rows with those 3.
	 */
	public void refreshList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {		
			mGoodListDatas.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				mGoodListDatas.add(object);
	        }
			mGoodAdapter.notifyDataSetChanged();
		}
	}
}
