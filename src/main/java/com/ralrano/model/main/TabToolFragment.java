/*
 * Shows a pull-to-refresh list of tools fetched from the "toolkit/tool" endpoint, pages further
 * results in when the user scrolls to the bottom, and opens a tool's web page after reporting the
 * click to the server. The root layout is inflated once in onCreate and reused, and each onResume
 * or pull-down reloads the first page. Load-more follows the "next" URL until it is empty or
 * "null". In the FORNET package build a fixed local entry is put at row 0, and tapping it opens a
 * separate plugin screen instead.
 */
package com.ralrano.model.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabToolFragment extends Fragment {
    public static final String TAG = TabToolFragment.class.getSimpleName();

    /**
     * Set only when the host activity is an MPSMainPager, otherwise it stays null.
     */
    private TabActionListener mTabActionListener;

    private View mEmptyRootView;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    private ToolListAdapter mAdapter;
    private RelativeLayout mRootLayout;
    private PullToRefreshListView mPullRefreshView;
    private ListView mListView;
    private TextView mTitle;

    /**
     * The same list instance is handed to mAdapter, so every clear or add here changes what the
     * ListView shows after notifyDataSetChanged.
     */
    private List<JSONObject> mToolListDatas;
    private LinearLayout mFooterView;
    /**
     * URL of the next page taken from the last response's "next" field; load-more stops when this
     * is empty or the literal "null" that optString returns for a JSON null.
     */
    private String mNextUrl;
    /**
     * Recomputed on every scroll callback and read when scrolling stops, so load-more fires only
     * if the user comes to rest at the end of the list.
     */
    private boolean mLastItemVisible;
    /**
     * Guards load-more only: set before loadMorDatas and cleared in both of its callbacks, and a
     * pull-to-refresh is cancelled while it is true so the two requests do not both rewrite the
     * list.
     */
    private boolean mIsLoading;
    private VolleyRequestHelper mRequestHelper;
    private boolean mIsFornet;
    /**
     * Looked up by each row's "url" to fill the row's bottom text; it is replaced by an empty
     * object whenever a non-empty first page arrives.
     */
    private JSONObject mCountJson;

    @Override
    public void onAttach(Activity activity) {
        try {
            if(activity instanceof MPSMainPager) {
                mTabActionListener = (MPSMainPager) activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_tool_content_pager, null);
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once in onCreate, so on a later view recreation it may still belong to
        // the old container and must be detached before it is returned again.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if(parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this tab always refetches the first page and
        // replaces the current rows.
        getNetworkDatas();
    }

    private void initDatas() {
        mIsFornet = false;

        // mIsFornet decides whether the local plugin entry is added to the list, whether empty
        // views are shown, and how row 0 is read in the adapter.
        if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE))
            mIsFornet = true;

        mRequestHelper = AppConfig.getRequestHelper(TAG);

        mEmptyRootView = mRootLayout.findViewById(R.id.empty_layout);
        mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mEmptyViewIcon = (ImageView) mRootLayout.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) mRootLayout.findViewById(R.id.emptyViewDes);

        mPullRefreshView = (PullToRefreshListView) mRootLayout.findViewById(R.id.pull_refresh_listview);
        mTitle = (TextView) mRootLayout.findViewById(R.id.tool_title);

        if (AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
            mTitle.setText("常用链接");
        }

        mListView = mPullRefreshView.getRefreshableView();
        // The ListView shows or hides this empty view by itself based on the adapter count; the
        // setMine*EmptyView helpers only change its icon and text.
        mListView.setEmptyView(mEmptyRootView);

        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh during load-more is ended at once, leaving the pending page request as
                // the only one writing to the list.
                if (mIsLoading) {
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getNetworkDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if (GKUtils.isFastDoubleClick()) {
                   return;
               }
               try {
                   JSONObject toolJson = (JSONObject) parent.getItemAtPosition(position);
                   // The local plugin entry is the only item carrying "is_fornet"; server items
                   // fall through to notifyServerClickItem, which opens the detail page.
                   if(mIsFornet && toolJson.optBoolean("is_fornet")) {
                       Intent fornetIntent = new Intent(getActivity(), FornetPluginPager.class);
                       startActivity(fornetIntent);
                       getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                   } else if (toolJson != null) {
                       notifyServerClickItem(toolJson);
                   }
               }catch (Exception e) {
                   e.printStackTrace();
               }

           }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acting only on SCROLL_STATE_IDLE means one request per stop at the bottom, not
                // one per scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                    if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                        mFooterView.setVisibility(View.GONE);
                        return;
                    }
                    if (!mIsLoading) {
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMorDatas();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11 give 11 >=
                // 11, so the end is visible; the total includes the footer row.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
            }
        });

        mToolListDatas = new ArrayList<JSONObject>();
        mAdapter = new ToolListAdapter(getActivity(), mToolListDatas);
        mListView.setAdapter(mAdapter);
        // The footer holds the loading indicator; it stays hidden except while a load-more request
        // is in flight.
        mListView.addFooterView(mFooterView); // 添加底部视图
    }

    /**
     * Expects server item shape {"content":[{"content":{name,url,share_able,id}}]} and reads only
     * the first element of the array; share_able defaults to false when absent.
     */
    private void clickToDetail(JSONObject toolJson) {
        JSONArray toolArray = toolJson.optJSONArray("content");
        String htmlTitle = toolArray.optJSONObject(0).optJSONObject("content").optString("name");
        String htmlUrl = toolArray.optJSONObject(0).optJSONObject("content").optString("url");
        boolean htmlShareable = toolArray.optJSONObject(0).optJSONObject("content").optBoolean("share_able", false);
        String htmlShareReportId = toolArray.optJSONObject(0).optJSONObject("content").optString("id");

        Intent htmlIntent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
        htmlIntent.putExtra("html_title", htmlTitle);
        htmlIntent.putExtra("html_url", htmlUrl);
        htmlIntent.putExtra("html_shareable", htmlShareable);
        htmlIntent.putExtra("html_tools", true);
        // The Tuanwei build also asks the HTML screen to append the user's token to the URL.
        if(AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage())) {     //如果是共青团版本要带上token
            htmlIntent.putExtra("html_append_token", true);
        }
        htmlIntent.putExtra("html_share_report_id", htmlShareReportId);
        startActivity(htmlIntent);
    }

    /**
     * Reports the click with the item's "id" (0 if missing) and opens the detail page once the
     * request ends, whether it succeeded or failed with anything other than 401 or 403.
     */
    private void notifyServerClickItem(final JSONObject jsonObj) {
        int id = jsonObj.optInt("id");

        Map<String , Object> map = new HashMap<String , Object>();
        map.put("id", id);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               // The reply can arrive after the fragment is detached, when getActivity() and
               // startActivity are no longer usable, so the callback does nothing then.
               if (!isAdded()) return;
               clickToDetail(jsonObj);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if(error != null && error.networkResponse != null) {
                    int status_code = error.networkResponse.statusCode;
                    // An auth failure shows the token-expired alert and does not open the page;
                    // other errors, including those without a network response, still open it.
                    if(status_code == 401 || status_code == 403){
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                clickToDetail(jsonObj);
            }
        };
        String url = AppConfig.getHost() + "toolkit/tool/click/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url, map, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Loads the first page and replaces the whole list. mIsLoading is neither checked nor set
     * here, so the scroll handler can still start a load-more while this request is pending.
     */
    private void getNetworkDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                mPullRefreshView.onRefreshComplete();
                try {
                    // Clearing before parsing makes a refresh replace the rows instead of
                    // appending duplicates of the first page.
                    mToolListDatas.clear();
                    if (json != null) {
                        mNextUrl = json.optString("next");
                        int count = json.optInt("count");
                        // With zero results outside FORNET the "no tools" empty view is shown; in
                        // FORNET the list still gets the plugin entry below, so it is never empty
                        // there.
                        if (count == 0 && !mIsFornet) {
                            setMineSuccessEmptyView();
                        } else {
                            mCountJson = new JSONObject();
                            JSONArray jsonArray = json.optJSONArray("results");
                            // Relies on "results" being present whenever count is non-zero; if it
                            // is absent the loop throws and the catch skips the notify for this
                            // response.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                mToolListDatas.add(jsonObj);
                            }
                        }
                    } else {
                        if(!mIsFornet)
                            setMineFailedEmptyView();
                    }
                    // The plugin entry is inserted at index 0 after the server rows, which is why
                    // the adapter treats position 0 as a flat object in FORNET mode.
                    if(mIsFornet) {
                        JSONObject fornetPlugin = new JSONObject();
                        fornetPlugin.put("name", "宜洁订单系统");
                        fornetPlugin.put("description", "自助下单系统订购店内辅料及日化产品，配送部接单后将与您确认金额。配送部分机:000");
                        fornetPlugin.put("is_fornet", true);
                        mToolListDatas.add(0, fornetPlugin);
                    }
                    // Hides the empty view that an earlier failure or empty result may have shown.
                    if(mToolListDatas.size() > 0) {
                        mEmptyRootView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullRefreshView.onRefreshComplete();
                // On failure in FORNET the list is rebuilt with only the local plugin entry; in
                // other builds the existing rows are left as they are and the failure empty view
                // is shown.
                if (mIsFornet) {
                    try {
                        mToolListDatas.clear();
                        JSONObject fornetPlugin = new JSONObject();
                        fornetPlugin.put("name", "宜洁订单系统");
                        fornetPlugin.put("description", "自助下单系统订购店内辅料及日化产品，配送部接单后将与您确认金额。配送部分机:000");
                        fornetPlugin.put("is_fornet", true);
                        mToolListDatas.add(fornetPlugin);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setMineFailedEmptyView();
                }
                if(error != null && error.networkResponse != null) {
                    int status_code = error.networkResponse.statusCode;
                    // The token-expired alert is shown in addition to the empty-view handling
                    // above, not instead of it.
                    if(status_code == 401 || status_code == 403){
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "toolkit/tool", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Fetches the page at mNextUrl and appends its results. It is called only from the scroll
     * handler, after that handler has set mIsLoading and shown the footer.
     */
    private void loadMorDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Resetting the flag and hiding the footer first lets the next scroll to the
                // bottom request the following page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (json != null) {
                    // Replacing mNextUrl with this page's "next" advances the paging; when the
                    // server returns null here, later scrolls stop at the emptiness check.
                    mNextUrl = json.optString("next");
                    JSONArray jsonArray = json.optJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        mToolListDatas.add(jsonObj);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page leaves mNextUrl unchanged, so the next stop at the bottom retries
                // the same URL.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if(error != null && error.networkResponse != null) {
                    int status_code = error.networkResponse.statusCode;
                    if(status_code == 401 || status_code == 403){
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Renders each JSONObject row, reusing recycled rows through a ViewHolder kept in the view
     * tag.
     */
    public class ToolListAdapter extends ArrayAdapter<JSONObject> {
        private Context mContext;

        public ToolListAdapter(Context context, List<JSONObject> toolList) {
            super(context, 0, toolList);
            mContext = context;
        }

        class ViewHolder {
            TextView title;
            TextView bottom;
            TextView description;
            RoundedImageView icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            JSONObject contentJson = null;
            try {
                // Row 0 in FORNET mode is the local plugin object with name and description at top
                // level; server rows keep their fields under content[0].content. Any parse error
                // leaves contentJson null.
                if (mIsFornet && position == 0)
                    contentJson = getItem(position);
                else
                contentJson = getItem(position).optJSONArray("content").optJSONObject(0).optJSONObject("content");
            }catch (Exception e) {

            }
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.tab_tool_list_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.goldfish_title_tv);
                viewHolder.bottom = (TextView) convertView.findViewById(R.id.goldfish_content_bottom);
                viewHolder.description = (TextView) convertView.findViewById(R.id.goldfish_content_tv);
                viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.img_tool_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (contentJson != null) {
                try {
                    viewHolder.title.setText(contentJson.optString("name"));
                    viewHolder.description.setText(contentJson.optString("description"));
                    String urlStr = contentJson.optString("icon");
                    // The literal "null" check covers a JSON null icon, which optString returns as
                    // "null"; both cases fall back to the default tool icon.
                    if (!TextUtils.isEmpty(urlStr) && !"null".equals(urlStr)) {
                        MPSImageLoader.showHttpImageNotAnim(urlStr, viewHolder.icon, R.drawable.ic_v5_tool_icon);
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.ic_v5_tool_icon);
                    }
                    // The row's "url" is the key into mCountJson; an empty or "null" value clears
                    // the bottom text, so a recycled row never keeps the previous row's count.
                    String valueStr = mCountJson.optString(contentJson.optString("url"));
                    if (!TextUtils.isEmpty(valueStr) && !"null".equals(valueStr)) {
                        viewHolder.bottom.setText(valueStr);
                    } else {
                        viewHolder.bottom.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without parsed content only the bottom text is reset.
                viewHolder.bottom.setText("");
            }
            return convertView;
        }
    }

    /**
     * Shown when the server reports a count of zero outside FORNET mode.
     */
    private void setMineSuccessEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText("暂无工具");
    }

    /**
     * Shown for a null first-page response or a first-page request error outside FORNET mode.
     */
    private void setMineFailedEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }
}
