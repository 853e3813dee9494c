/*
 * Lets an admin choose which user groups one member belongs to. It loads the group list from the
 * server in pages of 10, replacing it on first load and pull-to-refresh and appending when the
 * last row scrolls into view and a next-page URL exists. Tapping a group sends a single
 * bulk-update request that adds or removes this member. Only after the server returns code 0 is
 * the local list of the member's group ids changed and the adapter redrawn. On leaving, that list
 * is compared with a snapshot taken at start, and RESULT_OK is set if they differ.
 */
package com.ralrano.model.admin.member;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperEditMemberGroupsAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperActivityEditMemberGroup extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "SuperActivityEditMemberGroup";
	private ImageView backImv;
	private PullToRefreshListView mPullRefreshView;
	private LinearLayout mMoreView;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Group rows shown by the list; the same instance goes to the adapter, so responses fill it in
	 * place and it is never reassigned.
	 */
	private List<JSONObject> mGroupDatas = new ArrayList<JSONObject>();
	private SuperEditMemberGroupsAdapter mGroupAdapter;
	/**
	 * URL from the last response's "next" field; empty, or the text "null" that optString returns
	 * for a JSON null, means there are no more pages.
	 */
	private String mNextPageUrl;
	/**
	 * Set true only when a next-page load starts; every response path resets it, and
	 * pull-to-refresh is skipped while it is true.
	 */
	private boolean mIsLoading;
	private int memberId;
	private List<String> memberGroups = new ArrayList<String>();
	/**
	 * Copy of the member's group ids at start. Comparing with List.equals is order-sensitive:
	 * starting from ["3","5"], adding and then removing "7" compares equal, but removing and
	 * re-adding "3" gives ["5","3"], which does not.
	 */
	private List<String> memberGroupsBack = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_activity_edit_member_groups);
		// initData must run first, because initViews hands memberGroups to the adapter and
		// getAllGroups needs mRequestHelper and mDialog.
		initData();
		initViews();
		getAllGroups(true);
	}

	private void initData() {
		// The caller passes the member's current group ids as strings under "data2". addAll on the
		// next line requires this extra to be present.
		memberGroups = getIntent().getStringArrayListExtra("data2");

		memberGroupsBack.addAll(memberGroups);

		// Member id sent in every bulk update; it falls back to -1 when the extra is absent.
		memberId = getIntent().getIntExtra("data", -1);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						// Cancelling the wait dialog aborts the requests pending on this
						// activity's helper.
						mRequestHelper.cancelRequest();
					}
				});
	}

	protected void initViews() {
		backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setOnClickListener(this);
		// Footer spinner, hidden until a next-page load is in flight.
		mMoreView = (LinearLayout) getLayoutInflater().inflate(
				ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.super_user_group_refresh_list);
		mPullRefreshView.getRefreshableView()
				.addFooterView(mMoreView);
		mGroupAdapter = new SuperEditMemberGroupsAdapter(this, mGroupDatas,memberGroups);
		mPullRefreshView.setAdapter(mGroupAdapter);
		mPullRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (mIsLoading) {
							return;
						}
						String label = DateUtils.formatDateTime(
								SuperActivityEditMemberGroup.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						mPullRefreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Refresh shows no wait dialog; its response clears the rows and reloads
						// from the first page.
						getAllGroups(false);
					}
				});
		mPullRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// On the last page, hide the footer and fetch nothing.
						if (GeneralTools.isEmpty(mNextPageUrl)
								|| "null".equals(mNextPageUrl)) {
							mMoreView.setVisibility(View.GONE);
							return;
						}
						if (mIsLoading) {
							return;
						}
						mIsLoading = true;
						mMoreView.setVisibility(View.VISIBLE);
						loadMoreDatas();
					}
				});
		mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows carry no data, so tapping them yields null and is
				// ignored.
				JSONObject jsonView = (JSONObject) parent
						.getItemAtPosition(position);
				if (jsonView == null) {
					return;
				}
				try {
					String jsonId = jsonView.optString("id");
					boolean isSelected = mGroupAdapter
							.isSelectedAtPosition(jsonId);
					// A tap toggles membership: a selected group becomes a removal, an unselected
					// one an addition.
					editGroup(!isSelected, jsonId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Fetches the page at mNextPageUrl and appends it to the rows. A 401 or 403 shows the
	 * token-expired alert; any other failure only hides the footer.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				mPullRefreshView.onRefreshComplete();
				dealWithHttpResponse(response, true);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				mPullRefreshView.onRefreshComplete();
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(
										SuperActivityEditMemberGroup.this);
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextPageUrl,
				AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Posts to user/group/bulkupdate/ with this member in exactly one of the arrays. With memberId
	 * 12, groupId "4" and isAdd true the body is group_id 4, add [12], delete []. A non-zero code
	 * dismisses the dialog without changing anything. Integer.parseInt throws on a non-numeric id,
	 * which the item-click handler catches.
	 */
	protected void editGroup(final boolean isAdd, final String groupId) {
		// Dismissing first means a second tap restarts the dialog rather than stacking it.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (response.optInt("code") == 0) {
						if (isAdd) {
							// Avoids adding the same id twice, which would keep it selected after
							// a single removal.
							if (!memberGroups.contains(groupId)) {
								memberGroups.add(groupId);
							}
						} else {
							// remove(Object) drops the first equal string id.
							memberGroups.remove(groupId);
							
						}
						mGroupAdapter.notifyDataSetChanged();
						Toast.makeText(SuperActivityEditMemberGroup.this,
								getString(ralrano.core.R.string.edit_member_groups_ok),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SuperActivityEditMemberGroup.this,
							getString(ralrano.core.R.string.get_data_fail),
							Toast.LENGTH_SHORT).show();
				}

				mDialog.dismiss();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(
										SuperActivityEditMemberGroup.this);
						return;
					}
				}
				Toast.makeText(SuperActivityEditMemberGroup.this,
						getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT)
						.show();
			}
		};
		JSONArray add = new JSONArray();
		JSONArray delete = new JSONArray();
		if (isAdd) {
			add.put(memberId);
		} else {
			delete.put(memberId);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("group_id", Integer.parseInt(groupId));
		params.put("add", add);
		params.put("delete", delete);
		String url = AppConfig.getHostV3() + "user/group/bulkupdate/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
				AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	@Override
	protected void onDestroy() {
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}

	/**
	 * appendToLast false clears the rows before adding, so one method serves both first load and
	 * paging. A parse error is only logged and leaves the rows as they were.
	 */
	private void dealWithHttpResponse(JSONObject response,
			boolean appendToLast) {
		if (response != null) {
			try {
				mNextPageUrl = response.optString("next");
				if (!appendToLast) {
					mGroupDatas.clear();
				}
				ArrayList<JSONObject> datas = GeneralTools.getResponseList(
						response, null);
				mGroupDatas.addAll(datas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mGroupDatas.size() == 0) {
			setFailedEmptyView();
		}
		mGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the first page of 10 groups and replaces the rows. Errors other than 401 or 403
	 * just stop the dialog and the refresh spinner.
	 */
	private void getAllGroups(boolean showWaitDialog) {
		if (showWaitDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				dealWithHttpResponse(response, false);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(
										SuperActivityEditMemberGroup.this);
						return;
					}
				}
			}
		};
		String url = AppConfig.getHostV3() + "user/group/?count=10";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
				true, listener, errorListener);
	}

	private void setFailedEmptyView() {
	}

	@Override
	public void onClick(View v) {
		// A second tap within the short window is ignored, so the screen is not finished twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == backImv) {
			if(!memberGroupsBack.equals(memberGroups)){//有变化，返回RESULT_OK。
				setResult(RESULT_OK);
			}
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			
		}
	}

	@Override
	public void onBackPressed() {
		if(!memberGroupsBack.equals(memberGroups)){//有变化，返回RESULT_OK。
			setResult(RESULT_OK);
		}
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
