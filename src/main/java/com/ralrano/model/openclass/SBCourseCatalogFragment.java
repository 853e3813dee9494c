/*
 * Shows a course's section catalog in a list, first from a local cache keyed by course id and then
 * from the server. The host activity supplies the course data and receives the collection flag.
 * onAttach builds the cache key, onActivityCreated sets up the views and loads the data, and
 * onDestroy writes the list back to the cache. The adapter and the response callback share
 * mListDatas, so the callback clears and refills that one list in place.
 */
package com.ralrano.model.openclass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCourseCatalogFragment extends Fragment implements OnCourseDetailRefreshListener {
	
	public static final String TAG = SBCourseCatalogFragment.class.getSimpleName();

	/**
	 * Static proxy shared by every instance; each fragment adds itself in initViews and removes
	 * itself in onDestroy, and onCourseDetailRefresh is reached through it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCourseDetailRefreshListener.class);
	
	// views
	private ListView mListView;
	private SBCourseCatalogListAdapter mAdapter;
	
	// controllers
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	
	// data
	private String mCourseId;
	
	// data source
	private List<JSONObject> mListDatas;
	
	private CourseDetailBundle mBundleAction;
	/**
	 * Completed in onAttach by appending the course id, so course "42" gives "course_catalog_42".
	 */
	private String CACHE_KEY = "course_catalog_";
	private ACache mCache = null;
	private boolean mReloadOnResume;
		
	public SBCourseCatalogFragment() {
		// The adapter keeps this same list, so it is refilled in place and never replaced.
		mListDatas = new ArrayList<JSONObject>();
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// A host that does not implement CourseDetailBundle fails here, and the exception is
			// rethrown with a clearer message.
			mBundleAction = (CourseDetailBundle) activity;
			mCache = ACache.get(getActivity());
			if (mBundleAction != null && mBundleAction.getData() != null) {
				mCourseId = mBundleAction.getData().optString("id");
				CACHE_KEY += mCourseId;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CourseDetailBundle" );
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_sb_course_detail_catelog_frg, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		initViews();
		// On a cache hit the cached rows show at once and a silent fetch follows; on a miss the
		// fetch shows the wait dialog.
		JSONArray array = getCacheTaskDatas();
		if (array == null) {
			getListDatas(true, mCourseId);
		} else {
			for(int i=0; i<array.length(); i++) {
				mListDatas.add(array.optJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
			getListDatas(false, mCourseId);
		}
	}

	private JSONArray getCacheTaskDatas() {
		return mCache.getAsJSONArray(CACHE_KEY);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mReloadOnResume) {
			mReloadOnResume = false;
			getListDatas(true, mCourseId);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending requests are cancelled on pause, so their callbacks do not run against a paused
		// fragment. A load cancelled while its wait dialog showed runs again on resume.
		mRequestHelper.cancelRequest();
		mReloadOnResume = mDialog.isShowing();
		mDialog.dismiss();
	}
	
	@Override
	public void onDestroy() {
		listeners.removeListener(this);
		cacheTaskDatas();
		super.onDestroy();
	}
	
	/**
	 * Description:<br>
	 * 缓存本地
	 */
	private void cacheTaskDatas() {
		// An empty list is not written, so an earlier cached array for this course stays in place.
		if (mListDatas != null && mListDatas.size() > 0) {
			JSONArray array = new JSONArray();
			for(JSONObject item: mListDatas) {
				array.put(item);
			}
			
			mCache.put(CACHE_KEY, array);
		}
	}
	
	private void initViews() {
		listeners.addListener(this);
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the dialog also cancels the pending request, so its callbacks do not run.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		// listview
		mAdapter = new SBCourseCatalogListAdapter(getActivity(), mListDatas);
		mListView = (ListView) getActivity().findViewById(R.id.course_catalog_listview);
		mListView.setAdapter(mAdapter);
	}
	
	private void getListDatas(final boolean needUIFlag, String courseId) {
        // An open dialog from an earlier load is closed first, and it is shown again only when
        // needUIFlag is true.
        if (mDialog.isShowing()) {
        	mDialog.dismiss();
        }
		if (needUIFlag) {
			mDialog.show();
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					Log.v("tbp", "catalog res:" + response);
					if (mBundleAction != null) {
						mBundleAction.setCollection(response.optBoolean("is_collect"));						
					}
					int progress_course = response.optInt("id");
					int progress_order = response.optInt("last_order");
					String bg = response.optString("big_cover");
					// The old rows are cleared even when the response has no sections, which
					// leaves the list empty.
					mListDatas.clear();
					JSONArray array = response.optJSONArray("sections");
					if (array != null && array.length() > 0) {
						int sum = 0;
						for (int i=0; i<array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							mListDatas.add(item);
							sum += item.optInt("ratio");
						}
						// Integer average of the section ratios, so 50, 100 and 75 give 225 / 3 =
						// 75; the length check above rules out division by zero.
						int ratio = sum / array.length();
						if (mBundleAction != null && mBundleAction instanceof SBCourseDetailPager) {
							((SBCourseDetailPager)mBundleAction).setLearnProcess(ratio);							
						}
					}
					// The adapter also gets the course id, the last order and the cover image,
					// together with the refilled rows.
					mAdapter.notifyDataSetChanged(progress_course, progress_order, bg);
				}
			}
		};
		
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;
					// Only 401 and 403 bring up the expired-token alert; other errors just close
					// the dialog and keep the current rows.
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		// The request URL ends with the course id and a trailing slash.
		String url = AppConfig.getCustomHost() + "course/examplebrand/class/detail/" + courseId + "/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorlistener);
	}

	@Override
	public void onCourseDetailRefresh() {
		if (mBundleAction != null && mBundleAction.getData() != null) {
			// Reads the id from the host's current data rather than from mCourseId, and reloads
			// without the wait dialog.
			getListDatas(false, mBundleAction.getData().optString("id"));
		}
	}
	
	/**
	 * Contract the host activity must implement: it provides the course JSON and is told whether
	 * the course is collected.
	 */
	public static interface CourseDetailBundle {
        public JSONObject getData();
        public void setCollection(boolean isCollected);
    }

}
