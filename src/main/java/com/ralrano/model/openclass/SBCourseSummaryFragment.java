/*
 * Shows a course outline (name, description and one inflated row per section) inside a host
 * activity that supplies the course JSON through CourseDetailBundle. The course id in that JSON
 * sets both the request URL and a per-course cache key. On start, any cached outline is drawn at
 * once and the course is fetched again anyway, with the response redrawing the views. The latest
 * response is written to the cache on destroy, and requests under this fragment's tag are
 * cancelled on pause.
 */
package com.ralrano.model.openclass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCourseSummaryFragment extends Fragment {

    public static final String TAG = SBCourseSummaryFragment.class.getSimpleName();
    private VolleyRequestHelper mRequestHelper;
    private TextView mOutlineName, mOutlineDesc;
    private LinearLayout mSectionLayout;
    private SBCourseCatalogFragment.CourseDetailBundle mBundleAction;
    /**
     * onAttach adds the course id to this key; for example, course 42 gives course_summar_42.
     */
    private String CACHE_KEY = "course_summar_";
    private ACache mCache = null;
    private String mCourseId;
    /**
     * Last network response. Only this, not the data read from the cache, is saved in onDestroy.
     */
    private JSONObject mObject;

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the interface fails with a ClassCastException whose
            // message names the interface.
            mBundleAction = (SBCourseCatalogFragment.CourseDetailBundle) activity;

            if (mBundleAction != null && mBundleAction.getData() != null){
                mCourseId = mBundleAction.getData().optString("id");
                CACHE_KEY = CACHE_KEY +mCourseId;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CourseDetailBundle");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_sb_course_detail_summary_frg, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache and views are set up before the cache is read, because UIAttend writes into
        // the views.
        mCache = ACache.get(getActivity());
        initViews();
        JSONObject cacheData = getCacheTaskDatas();
        if (cacheData == null){
            getOutlineInfos(mCourseId);
        }else {
            UIAttend(cacheData);
            getOutlineInfos(mCourseId);
        }
    }

    private JSONObject getCacheTaskDatas() {
       return mCache.getAsJSONObject(CACHE_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the requests queued under this helper's tag, so a response arriving after pause
        // is not delivered.
        mRequestHelper.cancelRequest();
    }

    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mOutlineName = (TextView) getView().findViewById(R.id.outline_name);
        mOutlineDesc = (TextView) getView().findViewById(R.id.outline_desc);
        mSectionLayout = (LinearLayout) getView().findViewById(R.id.outline_layout);
    }


    /**
     * Sends a GET to the v2 host at course/<id>/. A success is stored and drawn, a 401 or 403
     * shows the expired-token alert, and other errors leave the cached or blank view as it is.
     */
    private void getOutlineInfos(String courseId){
        // response listener
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    mObject = response;
                    UIAttend(response);
                }
            }
        };
        // error listener
        Response.ErrorListener mErrorListen = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null){
                    int statueCode = error.networkResponse.statusCode;
                    if (statueCode == 401 || statueCode ==403){
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        StringBuilder url = new StringBuilder(AppConfig.getHostV2())
                .append("course/").append(courseId).append("/");
        mRequestHelper.getJSONObject4Get(url.toString(), AppConfig.HTTP_TIMEOUT, true,mListener, mErrorListen);
    }

    /**
     * Draws the outline from a course JSON object. A missing name or description becomes empty
     * text through optString, and a missing sections array leaves the section list empty.
     */
    protected void UIAttend(JSONObject response) {
        String name = response.optString("name");
        String desc = response.optString("description");
        JSONArray sections = response.optJSONArray("sections");
        mOutlineName.setText(name);
        mOutlineDesc.setText(desc);
        // Old rows are removed first, because the cached data and the fresh response each draw the
        // outline once.
        mSectionLayout.removeAllViews();
        if(sections != null){
            for (int i = 0; i < sections.length(); i++) {
                JSONObject object = sections.optJSONObject(i);
                View view = View.inflate(getActivity(), R.layout.v4_sb_course_outline_item, null);
                TextView title = (TextView) view.findViewById(R.id.outline_item_title);
                TextView description = (TextView) view.findViewById(R.id.outline_item_description);
                int order = object.optInt("order");
                // The order field counts from zero, so order 0 gives "第1章   <title>", and a
                // missing order also reads as 0.
                title.setText("第" + (order + 1) + "章" + "   " + object.optString("title", ""));
                description.setText("章节介绍:  " + object.optString("description", ""));
                mSectionLayout.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        cacheCurrentData();
        super.onDestroy();
    }

    private void cacheCurrentData(){
        // When no response arrived, nothing is written and any existing cache entry stays.
        if (mObject != null){
            mCache.put(CACHE_KEY, mObject);
        }
    }
}
