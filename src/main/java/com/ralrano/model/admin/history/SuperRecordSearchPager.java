/*
 * Runs a keyword search over plan notification tasks for the super admin and lists the results
 * with paging. The title-bar button calls searchRecords, which replaces the list with the first
 * page. Scrolling to the bottom calls loadMoreDatas, which follows the server's "next" URL and
 * appends rows. Both paths drop items that have no child_info or whose child_type is applysystem
 * or livecourse. mListDatas, mNextUrl, mIsLoading and mSearchGeneration are shared between the two
 * paths and the scroll listener. Tapping a row opens a detail screen chosen by its child_type.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSSuperRecordAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 超级管理员查询页
 * 
 *
 */
public class SuperRecordSearchPager extends BaseActivity implements View.OnClickListener, TextWatcher{
	private static final String TAG = SuperRecordSearchPager.class.getSimpleName();
	private ImageView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private EditText mInputEdit;
	private ListView mRecordList;
	/**
	 * Backing list given to the adapter; a search response clears and refills it, page loads
	 * append to it, and each change is followed by notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas;
	private MPSSuperRecordAdapter mAdapter;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Set when the scroll listener starts a page load and cleared by that load's response or
	 * error, so only one page request is in flight; searchRecords also clears it.
	 */
	private boolean mIsLoading;
	/**
	 * Incremented by each search and captured by loadMoreDatas; e.g. a page request made under
	 * generation 1 whose reply arrives after a new search (now 2) is ignored, so old rows never
	 * join new results.
	 */
	private int mSearchGeneration;
	private boolean mLastItemVisible;
	private View mMoreView;
	/**
	 * The "next" field of the latest response; an empty value or the literal text "null" means
	 * there is no further page.
	 */
	private String mNextUrl;
	private TextView mEmptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_history_search_pager);
		initViews();
	}
	
	protected void initViews(){
		mRequestHelper = AppConfig.getRequestHelper(TAG); 
		// The wait dialog is cancellable, and cancelling it aborts this helper's pending requests.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, 
				new MPSWaitDialog.OnDialogCancelListener() {
					
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mInputEdit = (EditText) findViewById(R.id.titlebar_input_edit); 
		mInputEdit.addTextChangedListener(this);
		
		mEmptyView = (TextView) findViewById(R.id.empty_tv);
		mEmptyView.setText(ralrano.core.R.string.user_search_empty);
		mEmptyView.setVisibility(View.GONE);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		
		mRecordList = (ListView) findViewById(R.id.matrial_list);
		mMoreView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		// The footer is not selectable, so it gets no item clicks. It is hidden until a page load
		// starts, and it is added before setAdapter.
		mRecordList.addFooterView(mMoreView, null, false);
		
		mListDatas = new ArrayList<JSONObject>();
		mAdapter = new MPSSuperRecordAdapter(this, mListDatas);
		mRecordList.setAdapter(mAdapter);
		
		mRecordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page loads only after scrolling stops with the last row on screen.
				if(scrollState==SCROLL_STATE_IDLE && mLastItemVisible){
					// Paging needs a real next URL; a JSON null read through optString comes back
					// as the text "null".
					boolean isHaveNextUrl = !GeneralTools.isEmpty(mNextUrl) && !("null").equals(mNextUrl);
					if(isHaveNextUrl && !mIsLoading){
						mIsLoading = true;
						mMoreView.setVisibility(View.VISIBLE);
						loadMoreDatas();
					} else if(!mIsLoading){
						mIsLoading = false;
						mMoreView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount; e.g. first 10, visible 6, total 16 gives 16
				// >= 16, so the last row is on screen.
				mLastItemVisible = (totalItemCount > 0)
	                    && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
		
		mRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				JSONObject item = (JSONObject) parent.getItemAtPosition(position);
				String id = item.optString("id");
				int status = item.optInt("status");
				Intent intent = null;
				// child_type picks the detail screen; "survey" and "newexam" also pass
				// child_content_id, and a survey also passes child_task_id.
				String childType = item.optJSONObject("child_info").optString("child_type");
		        if ("course".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordCoursePager.class);
		        } else if ("mobiletask".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordMobileTaskPager.class);
		        } else if ("notice".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordNoticePager.class);
		        } else if ("survey".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordSurveyPager.class);
		            String surveyId = item.optJSONObject("child_info").optString("child_content_id");
		            String childTaskId = item.optJSONObject("child_info").optString("child_task_id");
		            intent.putExtra("survey_id", surveyId);
		            intent.putExtra("survey_task_id", childTaskId);
		        } else if ("newexam".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordExamPager.class);
		            String examId = item.optJSONObject("child_info").optString("child_content_id");
		            intent.putExtra("exam_id", examId);
		        } else if ("lightapp".equals(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordHtmlPager.class);
		        } else if (TextUtils.isEmpty(childType)) {
		            intent = new Intent(SuperRecordSearchPager.this, SuperRecordMixedPager.class);
		        }
		        // unknown child types have no detail page
		        if (intent == null) {
		        	return;
		        }
				// Every detail screen gets the row's id and status (optInt gives 0 when status is
				// missing).
				intent.putExtra("detail_id", id);
				intent.putExtra("detail_status", status);
				SuperRecordSearchPager.this.startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Ignores a second tap that comes too soon, so a search or finish is not triggered twice.
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if(v == mTitleLeftBtn){
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}else if(v == mTitleRightBtn){
			// The search button is only enabled while the trimmed text is non-empty (see
			// afterTextChanged), so the trimmed keyword is normally non-empty here.
			String name = mInputEdit.getText().toString().trim();
			searchRecords(name);
		}
	}
	
	/**
	 * Fetches the first page for a keyword; it shows the wait dialog and replaces the list when
	 * "results" comes back.
	 */
	private void searchRecords(String name){
		// Bumping the generation and clearing the loading state means a page reply still pending
		// from the last search is dropped, and the new results can be paged at once.
		mSearchGeneration++;
		mIsLoading = false;
		mMoreView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// mNextUrl is updated whenever a response arrives, but the list is only replaced
				// when "results" is an array; otherwise the old rows stay.
				if(response != null){
					JSONArray array = response.optJSONArray("results");
					mNextUrl = response.optString("next");
					if(array != null){
						mListDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject tempItem = array.optJSONObject(i);
							JSONObject childInfo = tempItem.optJSONObject("child_info");
							if (childInfo == null) {
								continue;
							}
							String childType = childInfo.optString("child_type");
							if ("applysystem".equals(childType) || "livecourse".equals(childType)) {
								continue;
							}
							mListDatas.add(tempItem);
						}
						
						// The empty view follows the filtered list, so it shows even when the
						// server returned items that were all filtered out.
						if (mListDatas.size() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							mEmptyView.setVisibility(View.GONE);
						}
						
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Only 401 or 403 gets an alert, for an expired token; other failures just close
				// the dialog.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSearchPager.this);
					}
				}
			}
		};
		// If encoding fails, the raw keyword is sent as it is.
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(name.length() == 0){
			name = "";
		}
		
		// The query asks for plan tasks, newest start_time first, filtered by the encoded keyword.
		String url = AppConfig.getHostV3()+"notification/task/new/?content_type=plan&order=-start_time&q="+name;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	/**
	 * Requests the page at mNextUrl and appends its kept items. It is only called from the scroll
	 * listener, with mIsLoading already set.
	 */
	private void loadMoreDatas(){
		final int generation = mSearchGeneration;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A reply to a search that has since been replaced is discarded and leaves the
				// loading flag alone, since searchRecords already reset it.
				if(generation != mSearchGeneration){
					return;
				}
				if(response != null){
					mNextUrl = response.optString("next");
					JSONArray array = response.optJSONArray("results");
					// An empty page appends nothing, but mNextUrl is still updated, which can end
					// paging.
					if(array != null && array.length() > 0){
						int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject tempItem = array.optJSONObject(i);
                            JSONObject childInfo = tempItem.optJSONObject("child_info");
                            if (childInfo == null) {
                                continue;
                            }
                            String childType = childInfo.optString("child_type");
                            if ("applysystem".equals(childType) || "livecourse".equals(childType)) {
                            	continue;
                            }
                            mListDatas.add(tempItem);
                        }
					}
					mAdapter.notifyDataSetChanged();
				}
				// The flag and footer are reset after every response for the current search,
				// including a null one, so paging cannot stay blocked.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(generation != mSearchGeneration){
					return;
				}
				// An error also frees paging and hides the footer, so scrolling to the end again
				// retries the same mNextUrl.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSearchPager.this);
					}
				}
			}
		};
		// mNextUrl is used as the full request URL, as the server sent it.
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The button is enabled, in orange, only when the trimmed text is non-empty; whitespace
		// alone disables it and greys it out.
		String keyWord = s.toString().trim();
		if(keyWord.length() > 0){
			mTitleRightBtn.setEnabled(true);
			mTitleRightBtn.setTextColor(Color.parseColor("#F56F0E"));
		} else{
			mTitleRightBtn.setEnabled(false);
			mTitleRightBtn.setTextColor(Color.parseColor("#808080"));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
