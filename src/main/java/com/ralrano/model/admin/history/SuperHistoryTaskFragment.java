/*
 * A fragment that shows a server-backed, paginated list of task records. It supports
 * pull-to-refresh, loads more when the last row becomes visible, and rebuilds its query from a
 * filter screen's result. initViews must run first, because it creates the request helper, wait
 * dialog, footer and adapter that every later step uses. getRecordDatas refills the shared
 * mListDatas from page one, and loadMoreDatas appends the page named by mNextUrl. mListGeneration
 * lets a page that arrives after a reload be dropped. A tap either opens a detail screen chosen by
 * child type, re-checks a pending record's status on the server first, or offers to delete a
 * record whose transcoding failed.
 */
package com.ralrano.model.admin.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSSuperRecordAdapter;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the search icon and filter text, and OnTaskRefreshListener so the
 * static proxy can mark this list stale.
 */
public class SuperHistoryTaskFragment extends Fragment implements View.OnClickListener,OnTaskRefreshListener {
    public static final String TAG = SuperHistoryTaskFragment.class.getSimpleName();

	/**
	 * Local classification of the numeric server status, produced only by checkRecordStatus.
	 */
	private enum RecordStatus {
		Published, Finished, Transcoding, Untime, Error
    }

    /**
     * Request code for the filter screen; onActivityResult applies a result only when this code
     * and RESULT_OK both match.
     */
    public static final int RECORD_FILTER = 12; // 筛选请求
    
	private ListView mListView;

	private PullToRefreshListView mPullToRefreshList;

	private ImageView mSearchIcon;

	private TextView mChoseView;

	private TextView mEmptyViewDes;

	private View mMoreView;

	/**
	 * True while a load-more request is in flight, so onLastItemVisible starts no second one. It
	 * is cleared by the load-more callbacks, by cancelling the wait dialog and by the refresh in
	 * onResume.
	 */
	private boolean mIsLoading;

	/**
	 * Incremented by every full reload; loadMoreDatas captures it so a page answering an older
	 * list is not appended to the new one.
	 */
	private int mListGeneration;

	/**
	 * The "next" value of the last response, used as a complete URL; empty or the literal text
	 * null means there is no further page.
	 */
	private String mNextUrl;

	private MPSWaitDialog mDialog;

	private View mEmptyRootView;

	/**
	 * Backing list handed to the adapter in initViews, so changes are made to this list in place:
	 * getRecordDatas clears and refills it, loadMoreDatas appends to it.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();

	private MPSSuperRecordAdapter mAdapter;

    private VolleyRequestHelper mRequestHelper;

    /**
     * Instances register in initViews and unregister in onDestroy; a call through this proxy
     * reaches onTaskRefresh.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);

    /**
     * Days filter; 0 or 100 sends no last_days parameter.
     */
    private int mLastDays = 100;  // 默认显示100天
	/**
	 * 0 or 1 is sent as expired; 2 means no filter.
	 */
	private int mExpired = 2;
	/**
	 * 0 or 1 is sent as only_mine; 2 means no filter.
	 */
	private int mMine = 2;
	/**
	 * Each string becomes its own child_content_type parameter.
	 */
	private JSONArray mContentArray = new JSONArray();
	
	/**
	 * Set by onTaskRefresh and consumed in onResume, so the reload happens once the fragment is
	 * showing again.
	 */
	private boolean mShouldRefresh = false; // 页面进来后的刷新标志
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_history_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: getRecordDatas shows mDialog and calls mRequestHelper, which initViews
		// creates.
		initViews();
		getRecordDatas(true,false);
	}
	@Override
	public void onDestroy() {
	    // Matches addListener in initViews, so the static proxy drops its reference to this
	    // fragment.
	    listeners.removeListener(this);
		super.onDestroy();
	}
	/**
	 * 初始化views
	 */
	protected void initViews() {
	    listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels this helper's requests and clears mIsLoading, so
		// scrolling to the end can start a load again.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
				mIsLoading = false;
			}
		});
		
		// 设置空页面
		mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_record_empty_view, null);
		mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

		mSearchIcon = (ImageView) getView().findViewById(R.id.search_icon);
		mChoseView = (TextView) getView().findViewById(R.id.chose);
		mSearchIcon.setOnClickListener(this);
		mChoseView.setOnClickListener(this);
        	
		mPullToRefreshList = (PullToRefreshListView) getView().findViewById(R.id.super_has_publish_listview);
		mListView = mPullToRefreshList.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// The list shows this view whenever the adapter is empty; the setters below choose its
		// text.
		mPullToRefreshList.setEmptyView(mEmptyRootView);
		mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String labe = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE |
                         DateUtils.FORMAT_ABBREV_ALL);
				mPullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(labe);
				// Reloads page one without the wait dialog, because the pull header shows
				// progress; the callbacks call onRefreshComplete to close it.
				getRecordDatas(false,false);
			}
		});
		
		mPullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            
            @Override
            public void onLastItemVisible() {
                // Example: "" or "null" gives false, and any real URL gives true.
                boolean isNext = !TextUtils.isEmpty(mNextUrl) && !"null".equals(mNextUrl) ? true : false;
                if (isNext && !mIsLoading) {
                    mIsLoading = true;
                    mMoreView.setVisibility(View.VISIBLE);
                    loadMoreDatas();
                } else if (!mIsLoading) {
                    mIsLoading = false;
                    mMoreView.setVisibility(View.GONE);
                }
            }
        });
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Going through the parent accounts for the pull-list header; the footer was added
				// as unselectable.
				final JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObject == null) {
					return;
				}
				
				final String detailId = jsonObject.optString("id");
				final int recordStatus = jsonObject.optInt("status");
                try {
                    final int detailStatus = recordStatus;
                    final int recordId = jsonObject.optInt("id");
                    // Rows come only from entries whose child_info is present, because both
                    // loaders skip the rest.
                    final String childType = jsonObject.optJSONObject("child_info").optString("child_type");
                    
                    // Error offers deletion. Transcoding and Untime ask the server for the current
                    // status, since it may have changed after the list loaded. Published and
                    // Finished open the detail screen directly.
                    RecordStatus status = checkRecordStatus(jsonObject.optInt("status"));
                    if (status == RecordStatus.Error) { // 转码失败文件
                        showTaskErrorAlert(recordId);
                    } else if ((status == RecordStatus.Transcoding) || (status == RecordStatus.Untime)) {
                        mDialog.show();
                        Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {
                            
                            @Override
                            public void onResponse(JSONObject response) {
                                mDialog.dismiss();
                                // The reply may arrive after the fragment has been detached or its
                                // activity has begun finishing.
                                if (getActivity()==null || getActivity().isFinishing() || !isAdded() || response == null) {
                                    return;
                                }
                                
                                RecordStatus status = checkRecordStatus(response.optInt("status"));
                                if (status == RecordStatus.Transcoding) {
                                    showTaskTranscodingAlert();
                                } else if (status == RecordStatus.Untime) {
                                    showTaskUntimeAlert();
                                } else if (status == RecordStatus.Error) { // 转码失败文件
                                    showTaskErrorAlert(recordId);
                                } else {
                                    // The status has since moved on, so the screen opens with the
                                    // status captured from the list row, not the new one.
                                    gotoRecordDetailPager(jsonObject, detailId, detailStatus, childType);
                                }
                            }
                            
                        };
                        
                        Response.ErrorListener onError = new Response.ErrorListener() {
                            
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.dismiss();
                                if (error!=null && error.networkResponse!=null) {
                                    int status = error.networkResponse.statusCode;
                                    // 401 and 403 are both handled as an expired login.
                                    if (status==401 || status==403) {
                                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                                    }
                                }
                            }
                        };

                        // 两个接口，一个是混合的，一个是非混合的
                        if (TextUtils.isEmpty(childType) || "null".equals(childType)) { // mixed pager
                            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/" + recordId + "/?multi=1&is_plan=1",
                                    AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
                        } else {
                            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/" + recordId + "/?multi=0&is_plan=1",
                                    AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
                        }

                    } else {
                        gotoRecordDetailPager(jsonObject, detailId, detailStatus, childType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mMoreView, null, false);
		mAdapter = new MPSSuperRecordAdapter(getActivity(), mListDatas);
		
	}

    /**
     * Example: 257 gives Error. Any unlisted value, such as 4, gives Finished, the same as 3.
     */
    private RecordStatus checkRecordStatus(int status) {
        if (status == 0) {
            return RecordStatus.Transcoding; // 转码中
        } else if (status == 1) {
            return RecordStatus.Untime; // 待发布
        } else if (status == 257) { //转码失败
            return RecordStatus.Error;
        } else if (status == 2) {
            return RecordStatus.Published;
        } else if (status == 3) {
            return RecordStatus.Finished; // 已结束
        } else {
            return RecordStatus.Finished; // 已结束
        }
    }
	
	// 转码中提示
	private void showTaskTranscodingAlert() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(ralrano.core.R.string.courseware_transcode_ongoing);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	// 待发布提示
	private void showTaskUntimeAlert() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(ralrano.core.R.string.courseware_wait_publish);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	// 转码失败
	private void showTaskErrorAlert(final int recordID) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(ralrano.core.R.string.courseware_transcode_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.courseware_delete_btn, new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
			    deleteOneRecord(recordID);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.courseware_retain_btn, null);
		builder.create().show();
	}

	/**
	 * Posts {"tasks":[id]} to the base host, not the V3 one the list uses. On success it reloads
	 * page one without the dialog.
	 */
	private void deleteOneRecord(int id) {
		mDialog.show();
		Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {
				mDialog.dismiss();
				getRecordDatas(false,false);
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error!=null && error.networkResponse!=null) {
					int status = error.networkResponse.statusCode;
					if (status==401 || status==403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
        
		// task删除
		String url = AppConfig.getHost() + "notification/task/delete/";
		JSONArray idArray = new JSONArray();
		idArray.put(id);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tasks", idArray);
		// mDialog was shown at the top of this method; both callbacks dismiss it.
		mRequestHelper.getJSONObject4PostWithJsonParam(url, param, AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
	}
	
	/**
	 * Maps childType to a screen; survey and newexam also pass ids read from child_info. Any type
	 * with no match returns without navigating, so detail_id and detail_status are added only when
	 * a screen was found.
	 */
	private void gotoRecordDetailPager(JSONObject jsonObject, String detailId, int detailStatus, String childType) {
	    Intent intent = null;
        if ("course".equals(childType)) {
            intent = new Intent(getActivity(), SuperRecordCoursePager.class);
        } else if ("mobiletask".equals(childType)) {
            intent = new Intent(getActivity(), SuperRecordMobileTaskPager.class);
        } else if ("notice".equals(childType)) {
            intent = new Intent(getActivity(), SuperRecordNoticePager.class);
        } else if ("survey".equals(childType)) { // 调查、投票统一管理
            intent = new Intent(getActivity(), SuperRecordSurveyPager.class);
            String surveyId = jsonObject.optJSONObject("child_info").optString("child_content_id");
            String surveyTaskId = jsonObject.optJSONObject("child_info").optString("child_task_id");
            intent.putExtra("survey_id", surveyId);
            intent.putExtra("survey_task_id", surveyTaskId);
        } else if ("newexam".equals(childType)) { // 测试考试统一管理
            intent = new Intent(getActivity(), SuperRecordExamPager.class);
            String examId = jsonObject.optJSONObject("child_info").optString("child_content_id");
            intent.putExtra("exam_id", examId); 
        } else if ("lightapp".equals(childType)) { // 轻应用
            intent = new Intent(getActivity(), SuperRecordHtmlPager.class);
        } else if (TextUtils.isEmpty(childType) || "null".equals(childType)) { // mixed pager
            intent = new Intent(getActivity(), SuperRecordMixedPager.class);
        }

        // 未知类型没有详情页
        if (intent == null) {
            return;
        }
        
        intent.putExtra("detail_id", detailId);
        intent.putExtra("detail_status", detailStatus);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
	}

	/**
	 * layout空布局
	 */
	private void setSuccessEmptyView() {
		mEmptyViewDes.setText(Html.fromHtml(getString(ralrano.core.R.string.super_record_not_data)));
	}
	
    /**
     * layout空布局
     */
    private void setFilterSuccessEmptyView() {
        mEmptyViewDes.setText(ralrano.core.R.string.super_fiter_record_faild);
    }
	
	/**
	 * layout空布局
	 */
	private void setFailedEmptyView() {
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}
	
	
	/**
	 * 获取详情列表
	 */
	private void getRecordDatas(boolean shouldShowDialog, final boolean isFilter) {
		mListGeneration++;
		// Dismissed first so a dialog left from an earlier call is not stacked when showing is
		// requested again.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		
		if (shouldShowDialog) {
			mDialog.show();
		}

		Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Called before the detached check so the pull header always closes.
				mPullToRefreshList.onRefreshComplete();
				if (getActivity()==null || getActivity().isFinishing() || !isAdded()) {
					return;
				}

				if (response != null) {
					try {
						// A successful response replaces the whole list; mNextUrl is reset from
						// this response.
						mListDatas.clear();
						JSONArray jsonArray = response.optJSONArray("results");
						mNextUrl = response.optString("next");
						
						int listSize = jsonArray.length();
						if (listSize == 0) {
						    // An empty list makes the empty view appear, with text that depends on
						    // whether a filter caused it.
						    mListView.setAdapter(mAdapter);
						    if (isFilter) {
						        setFilterSuccessEmptyView();
						    } else {
						        setSuccessEmptyView();
						    }

						} else {// 屏蔽掉视频会议
						    for (int i = 0; i < listSize; i++) {
						        JSONObject object = jsonArray.optJSONObject(i);
					        JSONObject childInfo = object.optJSONObject("child_info");
					        if (childInfo == null) {
					            continue;
					        }
					        String childType = childInfo.optString("child_type");// 屏蔽掉报名
                            // Registration and live-course entries are never listed; loadMoreDatas
                            // applies the same rule and must stay in step with this one.
                            if (!"applysystem".equals(childType) && !"livecourse".equals(childType)) {
                                mListDatas.add(object);
                            }
						        
						    }
						    mListView.setAdapter(mAdapter);
						}					
					} catch (Exception e) {
						e.printStackTrace();
						// After a parse failure the adapter is still rebound, so the list shows
						// whatever was collected before the error.
						mListView.setAdapter(mAdapter);
					}
				} else {
					// A null body is shown as a network error.
					setFailedEmptyView();
				}

				mDialog.dismiss();
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mPullToRefreshList.onRefreshComplete();
				// On failure the old rows stay in mListDatas; only the empty text changes.
				setFailedEmptyView();
				if (error!=null && error.networkResponse!=null) {
					int status = error.networkResponse.statusCode;
					if (status==401 || status==403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// Example: last days 30, expired 0, mine 1 and types ["course","notice"] add
		// &last_days=30&expired=0&only_mine=1&child_content_type=course&child_content_type=notice.
		String url ="notification/task/new/?content_type=plan&order=-start_time";

		if ((mLastDays !=0) && (mLastDays !=100)) { // 0或100天，显示全部
			url+="&last_days="+ mLastDays;
		}
		if (mExpired<2) {// 2：全部
			url += "&expired=" + mExpired;
		}
		if (mMine<2) {// 2：所有
			url += "&only_mine=" +mMine;
		}
		try {
			// getString throws on an entry that is not a string; entries appended before it stay
			// in the URL.
			for ( int i = 0; i <mContentArray.length(); i++) {
				url += "&child_content_type=" +mContentArray.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mRequestHelper.getJSONObject4Get(AppConfig.getHostV3()+url, AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
	}

	/**
	 * 获取更多内容
	 */
	private void loadMoreDatas() {
		// Captured now and compared when the page returns; a reload in between makes them differ.
		final int generation = mListGeneration;
		Response.Listener<JSONObject> onSucess = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {
				// A full reload happened in the meantime, so this page belongs to the old list.
				if (generation != mListGeneration) {
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
					return;
				}
				JSONArray jsonArray = object.optJSONArray("results");
				mNextUrl = object.optString("next");
				int length = jsonArray.length();
				// With zero results only the footer and flag are reset; mNextUrl has still been
				// updated from this page.
				if (length > 0) {
	                for (int i = 0;i < length; i++) {
	                    JSONObject jsonObject = jsonArray.optJSONObject(i);
	                    JSONObject childInfo = jsonObject.optJSONObject("child_info");
	                    if (childInfo == null) {
	                        continue;
	                    }
	                    String childType = childInfo.optString("child_type");// 屏蔽掉报名
	                    if (!"applysystem".equals(childType) && !"livecourse".equals(childType)) {
	                        mListDatas.add(jsonObject);
	                    }
	                }
					mAdapter.notifyDataSetChanged();
				}
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error!=null && error.networkResponse!=null) {
					int status = error.networkResponse.statusCode;
					if (status==401 || status==403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		// The server's next link is already absolute, so no host prefix is added.
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, onSucess, onError);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Clears any pull or load-more state left over before reloading quietly.
		if (mShouldRefresh) {
            mShouldRefresh = false;
            mPullToRefreshList.onRefreshComplete();
            mIsLoading = false;
            mMoreView.setVisibility(View.GONE);
            getRecordDatas(false,false); 
        }
	}
	
	@Override
	public void onClick(View v) {
		
		// Ignores a second tap that comes too soon after the first.
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		
		if(getActivity()==null || getActivity().isFinishing() || !isAdded()){
			return;
		}
		
		if (v == mSearchIcon) {
			Intent intent = new Intent(getActivity(), SuperRecordSearchPager.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			
		} else if (v == mChoseView) {
			Intent intent = new Intent(getActivity(), SuperRecordFilterPager.class);
			// Current filter values go to the filter screen so it can preset them; content types
			// are sent as JSON text only when there are some.
			intent.putExtra("last_days", mLastDays);
			intent.putExtra("expired", mExpired);
			intent.putExtra("only_mine", mMine);

			if(mContentArray.length()>0){
				intent.putExtra("child_content_type", mContentArray.toString());
			}
			startActivityForResult(intent, RECORD_FILTER);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing extras default to last_days 0 (no day filter), expired 0 (sent as expired=0) and
        // only_mine 1.
        if (resultCode == Activity.RESULT_OK && requestCode == RECORD_FILTER) {
        	mLastDays = data.getIntExtra("last_days", 0);
        	mExpired = data.getIntExtra("expired", 0);
        	mMine = data.getIntExtra("only_mine", 1);
            String temp = data.getStringExtra("child_content_type");
            // Cleared before parsing; empty or malformed text leaves no content-type filter.
            mContentArray = new JSONArray();
            if(!TextUtils.isEmpty(temp)){
            	mContentArray = new JSONArray();
                try {
                	mContentArray = new JSONArray(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reloads with the dialog, and with the filter-specific empty text if nothing matches.
            getRecordDatas(true,true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onTaskRefresh() {
        // Only sets the flag; the reload waits for onResume.
        mShouldRefresh = true;
    }
    
}
