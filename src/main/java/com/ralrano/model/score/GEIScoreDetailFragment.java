/*
 * Shows the user's point history as a paged, pull-to-refresh list. The list can be filtered by an
 * optional start date, end date and point type. When the view is created it builds the views,
 * loads the type choices into a drop-down and loads page one. The search button reloads page one
 * with the current filters, pull-to-refresh clears the filters and reloads, and scrolling to the
 * bottom while idle fetches the next page. The click, scroll and response callbacks all share the
 * filter, page, loading and has-more fields.
 */
package com.ralrano.model.score;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.DatePickDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click and item-click listener, so onClick tells the sources apart by
 * comparing the view with the stored fields.
 */
public class GEIScoreDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "GEIScoreDetailFragment";

    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;

    private PullToRefreshListView mPullRefreshView;
    private ListView mListView;
    private ListView mScoreTypeListView;
    private ScoreListAdapter mAdapter;
    private ScoreTypeAdapter mScoreTypeAdapter;

    private TextView mStartTimeInput;
    private TextView mEndTimeInput;
    private TextView mTypeInput;
    private ImageView mTypeInputIndicator;
    private View mSearchBtn;

    private LinearLayout mFooterView;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    /**
     * True while a points-detail request is pending; pull-to-refresh and the scroll listener check
     * it so they do not issue a second request on top of it.
     */
    private boolean mIsLoading;
    /**
     * Recomputed on every scroll event; true when the last adapter row, counting the footer, is on
     * screen.
     */
    private boolean mLastItemVisible;
    /**
     * One-based page last requested from the detail endpoint; reset to 1 on each refresh and
     * stepped back when a next-page load fails.
     */
    private int mCurrentPage;

    /**
     * Backing list of the detail adapter; responses change it in place, so the adapter shows new
     * rows after notifyDataSetChanged.
     */
    private List<JSONObject> mScoreList = new ArrayList<>();
    /**
     * True when the server's count exceeds the rows loaded so far; gates both the scroll-triggered
     * load and the request inside getScoreInfo.
     */
    private boolean hasMore = false;
    /**
     * Type choices for the drop-down; init puts the 'all' entry, with an empty id, at index 0
     * before any server types are appended.
     */
    private List<HashMap<String, String>> mScoreTypeList = new ArrayList<>();

    /**
     * Filter dates in the text form built by showDatePicker, or null when unset; they only take
     * effect on the next search.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Id of the chosen point type; null or empty means no type filter is sent.
     */
    private String mScoreType;

    private View mEmptyRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gei_score_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first, because both requests below write into the adapters and views it
        // creates.
        init(view);
        getScoreType();
        getScoreInfo(true);
    }

    private void init(View v) {
        // The wait dialog's cancel goes through this same helper, so cancelling it cancels the
        // pending request.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(),
                ralrano.core.R.string.aq_wait_msg,
                true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mStartTimeInput = (TextView) v.findViewById(R.id.score_start_date_input);
        mEndTimeInput = (TextView) v.findViewById(R.id.score_end_date_input);
        mTypeInput = (TextView) v.findViewById(R.id.score_type_input);
        mTypeInputIndicator = (ImageView) v.findViewById(R.id.score_type_indicator);
        mSearchBtn = v.findViewById(R.id.score_search_btn);
        mScoreTypeListView = (ListView) v.findViewById(R.id.score_type_list);

        mStartTimeInput.setOnClickListener(this);
        mEndTimeInput.setOnClickListener(this);
        mTypeInput.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mScoreTypeListView.setOnItemClickListener(this);

        mEmptyRootView = v.findViewById(R.id.layout_empty_layout);
        // The footer is inflated without a parent and stays hidden until a response reports more
        // rows than are loaded.
        mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        mEmptyViewIcon = (ImageView) v.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) v.findViewById(R.id.emptyViewDes);

        mPullRefreshView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_listview);
        mListView = mPullRefreshView.getRefreshableView();
        // The list shows this layout when the adapter has no rows; the success and failure helpers
        // below set its icon and text.
        mListView.setEmptyView(mEmptyRootView);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a load is pending starts nothing new; the pending request's
                // callbacks end the refresh indicator.
                if (mIsLoading) {
                    return;
                }

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-to-refresh clears all three filters and restores the placeholder labels and
                // the 'all' type before reloading page one.
                mStartTimeInput.setText(R.string.score_start_date);
                mEndTimeInput.setText(R.string.score_end_date);
                mStartDate = null;
                mEndDate = null;
                mTypeInput.setText(R.string.score_type_all);
                mScoreType = null;
                mScoreTypeListView.setSelection(0);

                getScoreInfo(true);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling settles with the last row
                // visible, more rows on the server and no request pending.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible && hasMore && !mIsLoading) {
                    getScoreInfo(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem
                // 14 and 7 rows visible, 14 + 7 >= 21 marks the end as reached.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        mAdapter = new ScoreListAdapter(getActivity(), mScoreList);
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(mFooterView);

        // The 'all' choice has an empty id, which getScoreInfo treats as no type filter.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("id", "");
        item.put("name", getString(R.string.score_type_all));
        mScoreTypeList.clear();
        mScoreTypeList.add(item);
        mScoreTypeAdapter = new ScoreTypeAdapter(getActivity(), mScoreTypeList);
        mScoreTypeListView.setAdapter(mScoreTypeAdapter);
    }

    /**
     * Fetches point types as a JSON object whose keys are type ids and whose values are display
     * names, and appends each pair after the 'all' entry.
     */
    private void getScoreType() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    Iterator<String> it = obj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = obj.optString(key);
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("id", key);
                        item.put("name", value);
                        mScoreTypeList.add(item);
                    }
                }
                mScoreTypeAdapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = null;

        String urlStr = AppConfig.getHost() + "statistic/points/type/";
        mRequestHelper.getJSONObject4Get(urlStr, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Loads one page of point detail: true starts over at page 1 and replaces the list, false asks
     * for the next page and appends to it.
     */
    private void getScoreInfo(final boolean isRefresh) {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // Each response clears the loading flag and ends the pull indicator; only
                // refreshes show the wait dialog, so only they dismiss it.
                mIsLoading = false;
                if (isRefresh) {
                    mDialog.dismiss();
                }
                mPullRefreshView.onRefreshComplete();

                try {
                    if (isRefresh) {
                        // The list is cleared only once the new page has arrived, so old rows stay
                        // on screen while a refresh is pending.
                        mScoreList.clear();
                    }

                    // Reset first, so a zero count or a null body leaves paging switched off.
                    hasMore = false;

                    if (jsonObj != null) {
                        int count = jsonObj.optInt("count");
                        // A count of 0 means nothing matches, and the success-style empty view is
                        // shown rather than the error one.
                        if (0 == count) {
                            setMineSuccessEmptyView();
                        } else {
                            JSONArray jsonArray = jsonObj.optJSONArray("results");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    mScoreList.add(item);
                                }
                            }

                            // Paging stops once the loaded rows reach the server total. With count
                            // 45 and 20 rows per page, page 1 leaves 20 < 45 and shows the footer,
                            // page 2 reaches 40, and page 3 reaches 45 and hides it.
                            if (count <= mScoreList.size()) {
                                hasMore = false;
                                mFooterView.setVisibility(View.GONE);
                            } else {
                                hasMore = true;
                                mFooterView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (mScoreList.size() > 0) {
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
                mIsLoading = false;
                if (!isRefresh) {
                    // A failed next page rolls the counter back, so the next scroll asks for the
                    // same page again.
                    mCurrentPage--;
                }
                if (isRefresh) {
                    mDialog.dismiss();
                }
                mPullRefreshView.onRefreshComplete();

                // Switches the empty layout to the sad icon and the network-error text.
                setMineFailedEmptyView();
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    // Status 401 or 403 is treated as an expired login and handed to the shared
                    // alert.
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // The user id comes from stored preferences, and each request asks for 20 rows per page.
        String userId = Preferences.getString("u_id", "");
        String urlStr = AppConfig.getHost() + "statistic/points/detail/" + "?count=20&user=" + userId;
        if (!TextUtils.isEmpty(mScoreType)) {
            urlStr += "&type=" + mScoreType;
        }
        // A date is left out when it is null, empty or still equal to its placeholder label.
        if (!TextUtils.isEmpty(mStartDate) && !getString(R.string.score_start_date).equals(mStartDate)) {
            urlStr += "&create_time_start=" + mStartDate;
        }
        if (!TextUtils.isEmpty(mEndDate) && !getString(R.string.score_end_date).equals(mEndDate)) {
            urlStr += "&create_time_end=" + mEndDate;
        }

        // A refresh resets to page 1 behind the blocking dialog; a next-page load only advances
        // the counter.
        if (isRefresh) {
            mCurrentPage = 1;
            mDialog.show();
        } else {
            mCurrentPage++;
        }

        // Page 1 is always fetched, and later pages only while hasMore is set; otherwise no
        // request is made and the footer is hidden.
        if (1 == mCurrentPage || hasMore) {
            mIsLoading = true;
            urlStr += "&page=" + mCurrentPage;
            mRequestHelper.getJSONObject4Get(urlStr, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-layout state for a successful query with no rows.
     */
    private void setMineSuccessEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);

        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText(R.string.score_no_data);
    }

    /**
     * Empty-layout state for a failed request.
     */
    private void setMineFailedEmptyView() {
        mEmptyRootView.setVisibility(View.VISIBLE);

        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    @Override
    public void onClick(View v) {
        // Search reloads page one with whatever filters are set; picking a date or a type does not
        // reload on its own.
        if (v == mSearchBtn) {
            getScoreInfo(true);
        } else if (v == mStartTimeInput) {
            showDatePicker(new OnDatePickListener() {

                @Override
                public void onResult(String dateTime) {
                    mStartDate = dateTime;
                    mStartTimeInput.setText(mStartDate);
                }
            });
        } else if (v == mEndTimeInput) {
            showDatePicker(new OnDatePickListener() {

                @Override
                public void onResult(String dateTime) {
                    mEndDate = dateTime;
                    mEndTimeInput.setText(mEndDate);
                }
            });
        } else if (v == mTypeInput) {
            // The type field toggles the drop-down and flips the arrow to match its new state.
            if (mScoreTypeListView.getVisibility() == View.VISIBLE) {
                mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
                mScoreTypeListView.setVisibility(View.GONE);
            } else {
                mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
                mScoreTypeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the 'all' entry, whose empty id clears the type filter.
        HashMap<String, String> item = mScoreTypeAdapter.getItem(position);
        mScoreType = item.get("id");
        mTypeInput.setText(item.get("name"));

        mTypeInputIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
        mScoreTypeListView.setVisibility(View.GONE);
    }

    /**
     * Opens the date dialog. On confirm it passes the date as a zero-padded four-digit year,
     * two-digit month and two-digit day joined by dashes; cancel does nothing.
     */
    private void showDatePicker(final OnDatePickListener listener) {
        DatePickDialog.DatePickDialogListener datePickDiaListener = new DatePickDialog.DatePickDialogListener() {

            @Override
            public void confirm(int year, int month, int day) {
                if (null != listener) {
                    listener.onResult(String.format("%04d-%02d-%02d", year, month, day));
                }
            }

            @Override
            public void cancel() {
            }
        };
        new DatePickDialog(getActivity(), datePickDiaListener).show();
    }

    /**
     * Receives the date string built by showDatePicker.
     */
    public interface OnDatePickListener {
        public void onResult(String dateTime);
    }

    /**
     * Renders one point record per row and reuses row views through a ViewHolder stored as the
     * view tag.
     */
    private static class ScoreListAdapter extends ArrayAdapter<JSONObject> {
        private Context mContext;

        /**
         * Positive values get an explicit plus and negative ones a minus, with at most two
         * decimals: 5 shows as +5, -2.5 as -2.5 and 1.234 as +1.23.
         */
        private DecimalFormat mScoreFormat = new DecimalFormat("+0.##;-0.##");

        public ScoreListAdapter(Context context, List<JSONObject> list) {
            super(context, 0, list);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.layout_score_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.score_title_tv);
                holder.value = (TextView) convertView.findViewById(R.id.score_value_tv);
                holder.time = (TextView) convertView.findViewById(R.id.score_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (null != item) {
                try {
                    String type = item.optString("type");
                    String detail = item.optString("detail");
                    // A non-empty detail is added in parentheses: type Bonus with detail Login
                    // shows Bonus(Login).
                    if (!TextUtils.isEmpty(detail)) {
                        type = String.format("%s(%s)", type, detail);
                    }
                    holder.title.setText(type);

                    // optDouble gives NaN when point is missing or not numeric.
                    double value = item.optDouble("point");
                    holder.value.setText(formatScoreValue(value));

                    // create_time
                    holder.time.setText(item.optString("create_time"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        private String formatScoreValue(double score) {
            return mScoreFormat.format(score);
        }

        private static class ViewHolder {
            TextView title;
            TextView value;
            TextView time;
        }
    }

    /**
     * Renders the type choices by name, storing the row's TextView as the view tag so recycled
     * rows skip findViewById.
     */
    private static class ScoreTypeAdapter extends ArrayAdapter<HashMap<String, String>> {
        public ScoreTypeAdapter(Context context, List<HashMap<String, String>> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_score_type_list_item, null);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }

            HashMap<String, String> item = getItem(position);
            nameTv.setText(item.get("name"));
            return convertView;
        }
    }
}
