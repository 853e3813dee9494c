/*
 * Shows a two-part course screen: a list of category icons and a paged list of courses, both
 * filled from JSON fetched through a shared Volley request helper. Creating the view, and each
 * pull-to-refresh, requests the categories and page one of the courses, and page one replaces the
 * course list. Scrolling to the bottom fetches the URL held in mNextUrl and appends that page. The
 * course rows live in two parallel lists, parsed entities for the adapter and raw JSON for the
 * detail screen, which must stay index-aligned. A generation counter keeps a slow next-page reply
 * from being appended after page one has been reloaded.
 */
package com.ralrano.model.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.openclass.SBCourseDetailPager;
import com.ralrano.model.openclass.SBCourseListAdapter;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshScrollView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category taps are passed to an optional host listener as raw JSON. Course taps open the detail
 * pager and, on return, bump that row's view count locally.
 */
public class CategoryFragment extends Fragment {
    public static final String TAG = "CategoryFragment";
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * Category rows; the same list object is handed to CategoryItemAdapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<JSONObject> mList=new ArrayList<>();

    private CategoryItemAdapter mCategoryItemAdapter;
    private ListView mCategoryListView;
    private OnItemClickListener mOnItemClickListener;
    private PullToRefreshScrollView mRefreshScrollView;
    private ListView mItemListView;
    /**
     * Added as a list footer and shown only while a next-page request is in flight.
     */
    private LinearLayout mFooterView;
    /**
     * Shown when the server answers with an empty results array; on failure it is hidden and
     * mEmptyRootView shows the error instead.
     */
    private LinearLayout mEmptyView;


    private View mEmptyRootView;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    /**
     * Parsed course rows backing mCourseListAdapter; index i here and in mJsonObjects describe the
     * same course.
     */
    private List<SBCollectEntity.CollectResults> mListDatas;
    /**
     * Raw JSON of each course, in the same order as mListDatas, sent to the detail screen as a
     * string extra.
     */
    private List<JSONObject> mJsonObjects =new ArrayList<>();
    private SBCourseListAdapter mCourseListAdapter;
    private SBCollectEntity sbCollectEntity;
    /**
     * True while a next-page request is outstanding, so repeated scroll events at the bottom start
     * only one request; both load-more callbacks reset it.
     */
    private boolean mIsLoading;
    /**
     * Incremented each time page one replaces the course list, so a next-page response begun
     * before that is not appended.
     */
    private int mListGeneration;
    /**
     * Next-page URL from the last response; empty or the literal text "null" means there are no
     * more pages.
     */
    private String mNextUrl;
    private boolean mIsActive;
    /**
     * Position of the course last opened, or -1 when none; onResume consumes and resets it.
     */
    private int clickPosition = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListDatas=new ArrayList<>();
        mRequestHelper= AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the pending request through the fragment's request
        // helper.
        mDialog=new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scrollView);
        mCategoryListView= (ListView) view.findViewById(R.id.category_list_view);
        mItemListView= (ListView) view.findViewById(R.id.list_view);
        // Inflated without a parent and used below as the course list's empty view, showing the
        // network-error icon and text.
        mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon= (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes= (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sb_list_footer, null);
        mEmptyView= (LinearLayout) getView().findViewById(R.id.ll_empty);
        mFooterView.setVisibility(View.GONE);
        mRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Builds an abbreviated date-and-time label for the moment of this
                        // refresh.
                        String label = DateUtils.formatDateTime(
                                getActivity(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        mRefreshScrollView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // A refresh reloads both lists; passing false skips the blocking wait
                        // dialog because the pull-to-refresh header already shows progress.
                        getCategoryListDatas();
                        getListDatas(false);
                    }
                });
        mRefreshScrollView.setOnScrollChanged(new PullToRefreshScrollView.OnScrollChanged() {

            @Override
            public void onScroll(int l, int t) {
                // The scroll view's only child holds all the content, so its height is the full
                // scrollable height.
                View view = mRefreshScrollView
                        .getRefreshableView().getChildAt(0);
                if (null != view) {
                    // At the bottom when scrollY reaches content height minus viewport height; for
                    // example, content 2000 px and viewport 800 px trigger once scrollY is 1200 or
                    // more.
                    boolean sign = mRefreshScrollView
                            .getRefreshableView().getScrollY() >= (view
                            .getHeight() - mRefreshScrollView.getHeight());
                    if (sign) {
                        // The footer is made visible before the request so the user sees loading
                        // while the next page is fetched.
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
                            mIsLoading = true;
                            mFooterView.setVisibility(View.VISIBLE);
                            loadMoreDatas();
                        }
                    }
                }
            }
        });
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("点击","pos "+ position);
               JSONObject item= mList.get(position);
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });
        // Created after the listeners are set but before the first load, so responses always find
        // an adapter to notify.
        mCategoryItemAdapter=new CategoryItemAdapter(getActivity(), mList);
        mCategoryListView.setAdapter(mCategoryItemAdapter);
        // The footer is added before setAdapter so the ListView wraps the adapter to include it.
        mItemListView.addFooterView(mFooterView);
        mItemListView.setEmptyView(mEmptyRootView);
        mCourseListAdapter = new SBCourseListAdapter(getActivity(),mListDatas);
        mItemListView.setAdapter(mCourseListAdapter);
        mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no course behind it
                if (position >= mJsonObjects.size()) {
                    return;
                }
                clickPosition = position;
                Intent intent = new Intent(getActivity(), SBCourseDetailPager.class);
                intent.putExtra("data", mJsonObjects.get(position).toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
                        R.anim.v4_anim_zoomout_95p_3s);
               
            }
        });
        // The first load shows the wait dialog, unlike the refresh path.
        getCategoryListDatas();
        getListDatas(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the detail screen, the opened course's view count is raised by one
        // in memory and the row redrawn, without another request.
        if (clickPosition != -1) {
            try {
                // If a refresh has shrunk the list meanwhile, get throws for an out-of-range
                // index; the catch below only prints it.
                SBCollectEntity.CollectResults courseResult = mListDatas.get(clickPosition);
                int countBefore = courseResult.getViewCount();
                courseResult.setViewCount(countBefore + 1);
                mCourseListAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        clickPosition = -1;
    }

    /**
     * Used for both a null body and a request error, so the list area shows the error state
     * instead of the server-empty message.
     */
    private void setFailedEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    /**
     * Optional; when no listener is set, category taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener=listener;
    }
    /**
     * Renders each category as its icon image; the name is written into the title but the title
     * and cover view are then hidden.
     */
    private static class CategoryItemAdapter extends ArrayAdapter<JSONObject>{
        private Context mContext;
        public CategoryItemAdapter(Context context, List<JSONObject> objects) {
            super(context, 0, objects);
            mContext=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryFragment.CategoryItemAdapter.ViewHolder viewHolder;
            View rootView;
            // Reuses a recycled row through its ViewHolder tag, otherwise inflates a new row and
            // stores its views in a fresh holder.
            if(convertView==null){
                viewHolder=new CategoryFragment.CategoryItemAdapter.ViewHolder();
                rootView= LayoutInflater.from(mContext).inflate(R.layout.item_category_list, parent,false);
                viewHolder.title= (TextView) rootView.findViewById(com.vhall.lss.R.id.title);
                viewHolder.bgImg= (ImageView) rootView.findViewById(R.id.bg_img);
                viewHolder.coverView= rootView.findViewById(R.id.cover_view);
                rootView.setTag(viewHolder);
            }else{
                viewHolder= (CategoryFragment.CategoryItemAdapter.ViewHolder) convertView.getTag();
                rootView=convertView;
            }
            final JSONObject item= getItem(position);
            viewHolder.title.setText(item.optString("name"));
            viewHolder.coverView.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.GONE);
            // Loads the icon URL without a fade, showing the loading placeholder until it arrives.
            MPSImageLoader.showHttpImageNotAnim(item.optString("icon"),viewHolder.bgImg,R.drawable.display_image_onloading_large);
            return rootView;
        }
        private static class ViewHolder {
            TextView title;
            ImageView bgImg;
            View coverView;
        }
    }
    /**
     * Receives the tapped category's raw JSON object, as returned in the category "results" array.
     */
    public interface OnItemClickListener{
        void onItemClick(JSONObject object);
    }

    private void getCategoryListDatas(){
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.e("分类",String.valueOf(json));
                // The list is cleared before the null check, so a null body also leaves no
                // categories shown.
                mList.clear();
                if(json!=null){
                   JSONArray array= json.optJSONArray("results");
                   for(int i=0;i<array.length();i++){
                       mList.add(array.optJSONObject(i));
                   }
                    mCategoryItemAdapter.notifyDataSetChanged();
                    // An empty results array shows the "no data" view; any reply with a body hides
                    // the error view.
                    if (array.length() == 0){
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else{
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mEmptyRootView.setVisibility(View.GONE);
                }else{
                    mEmptyView.setVisibility(View.GONE);
                    setFailedEmptyView();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEmptyView.setVisibility(View.GONE);
                setFailedEmptyView();
                // Only HTTP 401 and 403 lead to the expired-token alert; other failures just show
                // the error state.
                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403://token过期
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());

                            break;
                    }
                }
            }
        };


        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppConfig.getCustomHost());
        urlBuilder.append("course/class/category/icon/");
        final int timeoutMs = AppConfig.HTTP_TIMEOUT;
        mRequestHelper.getJSONObject4Get(urlBuilder.toString(),
                timeoutMs, true, listener, errorListener);
    }

    /**
     * Fetches page one of the courses, 8 per page, newest first by create_time; isShow controls
     * whether the wait dialog brackets the request.
     */
    private void getListDatas(final boolean isShow) {
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isShow) {
                    mDialog.dismiss();
                }
                // Ends the pull-to-refresh animation whether or not a refresh started this
                // request.
                mRefreshScrollView.onRefreshComplete();
                if (jsonObject != null) {
                    GeneralTools.dazhi("course-----"
                            + jsonObject.toString());
                    sbCollectEntity = GeneralTools.convertJsonToObject(
                            jsonObject.toString(), SBCollectEntity.class);
                    // Stored before the lists are rebuilt, so the next bottom scroll continues
                    // from this fresh page one.
                    mNextUrl = sbCollectEntity.getNext();
                    //隐藏下一页
                    mFooterView.setVisibility(View.GONE);
                    // Bumping the generation before the lists are cleared makes any next-page
                    // reply already in flight discard itself instead of appending to the new list.
                    mListGeneration++;
                    mListDatas.clear();
                    mJsonObjects.clear();
                    // mListDatas is filled from the parsed entity and mJsonObjects from the raw
                    // array of the same response, which keeps both lists in the same order.
                    mListDatas.addAll(sbCollectEntity.getResults());
                    mCourseListAdapter.notifyDataSetChanged();
                    if (sbCollectEntity.getResults().size() == 0){
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else{
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mEmptyRootView.setVisibility(View.GONE);
                    JSONArray array=jsonObject.optJSONArray("results");
                    if (array.length()>0){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1=array.optJSONObject(i);
                            mJsonObjects.add(jsonObject1);
                        }
                    }
                }else{
                    mEmptyView.setVisibility(View.GONE);
                    setFailedEmptyView();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isShow) {
                    mDialog.dismiss();
                }
                mRefreshScrollView.onRefreshComplete();
                // On failure the server-empty view is hidden in favour of the error view; existing
                // rows are left in place.
                mEmptyView.setVisibility(View.GONE);
                setFailedEmptyView();
                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403://token过期
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());

                            break;
                    }
                }
            }
        };
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppConfig.getCustomHost());
        urlBuilder.append("course/starbucks/class/");
        urlBuilder.append("?page=").append(1);
        urlBuilder.append("&count=").append(8);
        urlBuilder.append("&order=-create_time");

        final int timeoutMs = AppConfig.HTTP_TIMEOUT;

        if (isShow) {
            mDialog.show();
        }

        mRequestHelper.getJSONObject4Get(urlBuilder.toString(), timeoutMs,
                true, listener, errorListener);

    }

    /**
     * Requests the page at mNextUrl and appends it to both course lists; the caller has already
     * set mIsLoading and shown the footer.
     */
    private void loadMoreDatas() {
        // Captured when the request starts and compared in the reply to detect a page-one reload
        // in between.
        final int generation = mListGeneration;
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared before the checks, so a null body or a discarded stale reply still
                // allows the next bottom scroll to try again.
                mIsLoading = false;
                if (jsonObject != null && generation == mListGeneration) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(
                            jsonObject.toString(), SBCollectEntity.class);
                    mNextUrl = sbCollectEntity.getNext();
                    // 隐藏下一页
                    mFooterView.setVisibility(View.GONE);
                    // Appends rather than replaces: for example, 8 rows plus a next page of 8
                    // gives 16 rows, and indices 8 to 15 in mJsonObjects match the new rows.
                    mListDatas.addAll(sbCollectEntity.getResults());
                    mCourseListAdapter.notifyDataSetChanged();
                    JSONArray array=jsonObject.optJSONArray("results");
                    if (array.length()>0){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j=array.optJSONObject(i);
                            mJsonObjects.add(j);
                        }
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page leaves mNextUrl unchanged, so scrolling to the bottom again
                // retries the same URL.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);

                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403://token过期
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());

                            break;
                    }
                }
            }
        };

        final int timeoutMs = AppConfig.HTTP_TIMEOUT;

        mRequestHelper.getJSONObject4Get(mNextUrl, timeoutMs, true, listener,
                errorListener);

    }
}
