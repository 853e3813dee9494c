/*
 * Shows mobile tasks from a paged JSON endpoint in a pull-to-refresh list. getMobileTaskDatas
 * loads the first page and replaces all rows; it runs on start, on pull-down, and when the create
 * screen returns OK. Scrolling to the bottom calls loadMoreDatas, which appends the page at
 * mNextUrl. The adapter reads mListDatas directly, so each callback edits that list in place and
 * then calls notifyDataSetChanged. mIsLoading and the footer view allow only one load-more request
 * at a time; tapping a row opens its detail screen, and the title buttons close this screen or
 * open the create screen.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MobileTaskRecordAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.admin.history.SuperRecordMobileTaskPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSMobileTaskPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "MPSMobileTaskPager";
	
	/**
	 * One JSON object per row. The adapter holds this same list, so it is cleared and refilled in
	 * place and never reassigned.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	/**
	 * Taken from the "next" field of the latest response; empty or "null" means there is no
	 * further page.
	 */
	private String mNextUrl;
    /**
     * Written by onScroll and read when scrolling stops; the footer counts as an item here.
     */
    private boolean mLastItemVisible;
    /**
     * Set only by the scroll listener just before loadMoreDatas, and cleared in both of its
     * callbacks.
     */
    private boolean mIsLoading;
    
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	private MobileTaskRecordAdapter mAdapter;
	
	private ImageView mTitleLeftBtn;
	private ImageView mTitleRightBtn;
	private PullToRefreshListView mPullToRefreshList;
	private ListView mListView;
	private TextView mEmptyViewDes;
	private View mMoreView;
	private View mEmptyRootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_mobile_task_pager);
		initViews();
		getMobileTaskDatas(true);
	}
	
	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the wait dialog aborts whatever request this activity's
                        // helper is running.
                        mRequestHelper.cancelRequest();
                    }
                });
        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (ImageView) findViewById(R.id.titlebar_right_btn);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        
		mPullToRefreshList = (PullToRefreshListView)findViewById(R.id.refresh_listview);
        mListView = mPullToRefreshList.getRefreshableView();
        // The pull-to-refresh list shows this view when the adapter has no rows;
        // setSuccessEmptyView and setFailedEmptyView change its text.
        mEmptyRootView = getLayoutInflater().inflate(R.layout.v4_record_empty_view, null);
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
		mMoreView = getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        // Hidden until a load-more request starts, and hidden again when it ends.
        mMoreView.setVisibility(View.GONE);
        
		mPullToRefreshList.setEmptyView(mEmptyRootView);
        // The footer is added with null data and as not selectable, and before setAdapter, which
        // older Android versions require.
        mListView.addFooterView(mMoreView, null, false);
        
        mAdapter = new MobileTaskRecordAdapter(this, mListDatas);
        mListView.setAdapter(mAdapter);
        
        mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MPSMobileTaskPager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down skips the wait dialog because the pull header already shows progress.
                getMobileTaskDatas(false);
            }
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                    boolean hasMore = false;
                    // optString turns a JSON null into the text "null", so both that and an empty
                    // string mean no next page.
                    if (!TextUtils.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                        hasMore = true; 
                    } 
                    // A request already running blocks a second one, even if the user reaches the
                    // bottom again.
                    if (hasMore && !mIsLoading) {
                        mIsLoading = true;
                        mMoreView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    } else if (!mIsLoading) {
                        // With no more pages and no request running, this only hides the footer.
                        mIsLoading = false;
                        mMoreView.setVisibility(View.GONE);
                    }
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 4, visibleItemCount 6, totalItemCount 10 gives 4 + 6
				// >= 10, so the flag is true; a total of 0 always gives false.
				mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject mTaskInfo = (JSONObject) parent.getItemAtPosition(position);
				// The footer has null data, so tapping it arrives here and returns without opening
				// anything.
				if (mTaskInfo == null) {
					return;
				}
				String id_ = mTaskInfo.optString("id");
				// optInt gives 0 when "status" is missing or is not a number.
				int taskStatus = mTaskInfo.optInt("status");
				Intent intent = new Intent(MPSMobileTaskPager.this, SuperRecordMobileTaskPager.class);
				intent.putExtra("detail_id", id_);
				intent.putExtra("detail_status", taskStatus);
				startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
	}
	
	/**
     * 设置加载展示缺省情况,加载成功，但暂无内容
     */
    private void setSuccessEmptyView(){
    	mEmptyViewDes.setText(Html.fromHtml(getString(ralrano.core.R.string.mobiletask_empty)));
    }
    
    /**
     * 设置加载展示缺省情况,加载失败，例如网络错误
     */
    private void setFailedEmptyView(){
    	mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }
    
	/**
	 * Reloads from the first page, replacing every row and resetting mNextUrl so paging starts
	 * over. showDialog is true for the first load and after a create, and false for
	 * pull-to-refresh. Both callbacks stop the pull-to-refresh animation and dismiss the dialog.
	 */
	private void getMobileTaskDatas(boolean showDialog) {
		if (showDialog) {
            mDialog.show();
        }
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	mPullToRefreshList.onRefreshComplete();
                if (response != null) {
                	
                    // Old rows are dropped before "results" is read, so the new page replaces the
                    // list instead of adding to it.
                    mListDatas.clear();
                    mNextUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    // An empty result swaps the empty view's text to "no tasks" and refreshes the list.
                    if (jsonArray != null && jsonArray.length() == 0) {
                        setSuccessEmptyView();
                        mAdapter.notifyDataSetChanged();
                    } else if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            mListDatas.add(object);
                        }
                        mAdapter.notifyDataSetChanged();
                    }                  
                }
                mDialog.dismiss();
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mDialog.dismiss();
            	mPullToRefreshList.onRefreshComplete();
                // With no HTTP response, such as a timeout or no network, the empty view shows the
                // network error text. 401 or 403 shows the expired-login alert. Any other status
                // leaves the list and empty view unchanged.
                if (error == null || error.networkResponse == null) {
                	setFailedEmptyView();
                } else {
                    int statusCode = error.networkResponse.statusCode;
                    if(statusCode == 401 || statusCode == 403) {
                    	LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskPager.this);
                    } 
                }
            }
        };
        // Only the first page is built here; every later page URL comes from the server's "next"
        // field.
        String url = AppConfig.getHostV3()
        		+ "notification/task/?child_content_type=mobiletask&content_type=plan&order=-start_time";
        
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	/**
	 * Appends the page at mNextUrl to the existing rows. The caller must already have checked
	 * mNextUrl and set mIsLoading.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // Overwritten on each page; once it is empty or "null", the scroll listener
                    // stops asking for more.
                    mNextUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            mListDatas.add(object);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared in both callbacks, so a failed page can be retried by scrolling to the
                // bottom again.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                // On error the rows already shown stay in place and the empty view is not touched.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskPager.this);
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener,
                errorListener);
    }
	
	@Override
	public void onBackPressed() {
		// finish is called again after super so the custom exit animation below is applied.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn) {
			Intent intent = new Intent(MPSMobileTaskPager.this, SuperCreateMobileTaskPager.class);
			intent.putExtra("is_student", true);
			// Request code 111 must match the check in onActivityResult.
			startActivityForResult(intent, 111);
			overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The list is reloaded with the dialog only when the create screen returns RESULT_OK for
		// code 111; any other result is ignored.
		if(resultCode == RESULT_OK && requestCode == 111) {
			getMobileTaskDatas(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
