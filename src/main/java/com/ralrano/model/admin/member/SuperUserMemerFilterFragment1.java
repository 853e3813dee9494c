/*
 * Shows a member filter screen: a pull-to-refresh expandable list of user attributes loaded from
 * the server, topped by an organization entry that opens org selection instead of expanding. The
 * flow is onViewCreated to initViews, then getAttributeDatas, whose response reaches
 * dealWithHttpResponse; that calls convertAttributeJson and refills the list the adapter was built
 * with. The host activity is either MPSSuperPager, reached through its SuperTabUserFragment, or
 * SuperCreateAddMemberPager. Both are handled the same way for switching pages, org selection,
 * applying and resetting filters. Pausing cancels the request, and resuming reloads only if
 * nothing was loaded.
 */
package com.ralrano.model.admin.member;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserMemberFilterExpandListAdapter;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the three title bar buttons, which onClick tells apart by
 * identity.
 */
public class SuperUserMemerFilterFragment1 extends Fragment implements View.OnClickListener {
	
	public static final String TAG = "SuperUserMemerFilterFragment1";
	
	private VolleyRequestHelper mRequestHelper;
	
	private TextView mTitleLeftBtn, mTitleRightBtn, mTitleResetBtn;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mExpandableList;
	private SuperUserMemberFilterExpandListAdapter mListAdapter;
	
	/**
	 * Group rows for the adapter, with group position equal to list index; it is cleared and
	 * refilled in place and never reassigned.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	
	private MPSWaitDialog mDialog;
	
	/** 暂停时取消了首次加载，恢复时需重新加载 */
	private boolean mReloadOnResume = false;
	
	
	/** 记录上一次被点击的分类 */
	private int mLastClickGroupPos = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated without a parent, and the fragment's view is returned as is.
		return inflater.inflate(R.layout.v4_super_user_member_filter_frg1, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews();
		
		// Must follow initViews, because getAttributeDatas uses mDialog, mRequestHelper and
		// mRefreshExpandListView, which are created there.
		getAttributeDatas(true);
	}
	
	protected void initViews() {
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog also cancels the pending request, so its listeners should not
		// fire afterwards.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		/* regist widget */
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mTitleResetBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn2);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mTitleResetBtn.setOnClickListener(this);
		
		/* regist list event */
		mRefreshExpandListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.filter_attr_refresh_expand_list);
		mExpandableList = mRefreshExpandListView.getRefreshableView();
		
		mListAdapter = new SuperUserMemberFilterExpandListAdapter(getActivity(), mListDatas);
		
		mExpandableList.setAdapter(mListAdapter);
		
		mRefreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// 下拉刷新
				
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// All groups are collapsed before reloading, because the rebuilt list may have
				// different groups at the same positions.
				for (int i = 0; i < mListDatas.size(); ++i) {
					mExpandableList.collapseGroup(i);
				}
				
				// No wait dialog on pull refresh, since the pull indicator already shows progress.
				getAttributeDatas(false);
			}
		});
			
		mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				try {
					JSONObject object = mListDatas.get(groupPosition);
					// Type -100 marks the organization row that dealWithHttpResponse inserts at
					// index 0.
					if (object.optInt("type") == -100) {
						// 跳转到部门选择界面
						if (getActivity() != null) {
							if (getActivity() instanceof MPSSuperPager) {
								SuperTabUserFragment fragment = ((MPSSuperPager)getActivity()).getUserFragment();
								if (fragment != null) {
									fragment.goToOrgSelectPager();
								}
							} else if (getActivity() instanceof SuperCreateAddMemberPager) {
								((SuperCreateAddMemberPager)getActivity()).goToOrgSelectPager();
							}
						}
						return true;
					}
					
					// Keeps at most one group opened by clicks: expanding a new group first
					// collapses the one recorded in mLastClickGroupPos, which starts at -1.
					if (mExpandableList.isGroupExpanded(groupPosition))
						mExpandableList.collapseGroup(groupPosition);
					else {
						// 手动伸展指定分区前，须先自动收缩上一次点击的分区
						if (mLastClickGroupPos != groupPosition 
								&& mExpandableList.isGroupExpanded(mLastClickGroupPos))
							mExpandableList.collapseGroup(mLastClickGroupPos);
						
						// Newer platforms get an animated expand; older ones expand without
						// animation and then scroll the group into view with setSelection.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							mExpandableList.expandGroup(groupPosition, true);
						else {
							mExpandableList.expandGroup(groupPosition);
							mExpandableList.setSelection(groupPosition);
						}
					}
					
					// Recorded on both expand and collapse, so the next click compares against
					// this group.
					mLastClickGroupPos = groupPosition;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 返回true，消耗掉该事件
				return true;
			}
		});
	}
	
	/** 获取属性信息 */
	private void getAttributeDatas(boolean isShowDlg) {
		// Any showing dialog is dismissed first, so a refresh with isShowDlg false never leaves an
		// earlier dialog up.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (isShowDlg) {
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Dialog and pull indicator are cleared before the lifecycle check, so progress
				// stops even when the fragment is gone.
				mDialog.dismiss();
				mRefreshExpandListView.onRefreshComplete();
				
				// A response arriving after the fragment was detached is dropped, since
				// getActivity and getString would fail.
				if (getActivity() == null || getActivity().isFinishing()
						|| false == isAdded()) {
					return;
				}
				
				if (response == null) {
					Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
					return;
				}

				dealWithHttpResponse(response);
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mRefreshExpandListView.onRefreshComplete();
				// Only 401 and 403 are handled, as token expiry. Other HTTP statuses show nothing,
				// and failures without a network response show a toast.
				if (null != error && null != error.networkResponse) {
					int status = error.networkResponse.statusCode;
					// token过期
					if (status == 401 || status == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error,
									   Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		};
		
		// Only this single response is used. Its next and previous values are copied by
		// convertAttributeJson but never requested.
		String url = AppConfig.getHost() + "user/attribute/?sys=2&exclude_type=3&count=100";
		mRequestHelper.getJSONObject4Get(url,
									AppConfig.HTTP_TIMEOUT, true, listener,
									errorListener);
	}
	
	/**
	   * 处理网络响应结果
	   * @param response
	   */
	private void dealWithHttpResponse(JSONObject response) {
		// Pull-to-refresh is turned off once a response is processed, so later pulls do nothing.
		mRefreshExpandListView.setMode(PullToRefreshBase.Mode.DISABLED);
		try {
			// Rebuilt from scratch each time, so the organization row is always group 0 and
			// attributes start at group 1.
			mListDatas.clear();
			JSONObject parentNode = new JSONObject();
			parentNode.put("id", -100);
			parentNode.put("type", -100);
			parentNode.put("name", getString(ralrano.core.R.string.super_user_organization));
			mListDatas.add(parentNode);
			
			// Never null here, because the listener returns early on a null response.
			JSONObject finalObj = convertAttributeJson(response);
			
			JSONArray jsonArray = finalObj.optJSONArray("results");
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject object = jsonArray.optJSONObject(i);
					mListDatas.add(object);
				}
			}
			
			mListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a trimmed copy of the response. Each attribute keeps only name, type, id and
	 * is_optional, plus an options array. Type 2 gets a single option with an empty id and empty
	 * text. Every other type gets an "unlimited" option with id -101, followed by the server's
	 * options in order; for example, server options with ids 5 and 6 become -101, 5, 6. An
	 * exception midway returns whatever was built so far.
	 */
	private JSONObject convertAttributeJson(JSONObject responseObj) {
		
		if (null == responseObj) {
			return null;
		}
		
		JSONObject finalObj = new JSONObject();
		try {
			
			// optString yields an empty string when the key is missing.
			finalObj.put("next", responseObj.optString("next"));
			finalObj.put("previous", responseObj.optString("previous"));
			finalObj.put("count", responseObj.optInt("count"));
			
			JSONArray resultsArray = new JSONArray();
			JSONArray remoteResultsArr = responseObj.optJSONArray("results");
			if (null != remoteResultsArr) {
				for (int i = 0; i < remoteResultsArr.length(); ++i) {
					
					JSONObject singleObj = new JSONObject();
					singleObj.put("name", remoteResultsArr.optJSONObject(i).optString("name"));
					singleObj.put("type", remoteResultsArr.optJSONObject(i).optInt("type"));
					singleObj.put("id", remoteResultsArr.optJSONObject(i).optInt("id"));
					singleObj.put("is_optional", remoteResultsArr.optJSONObject(i).optBoolean("is_optional"));
					
					JSONArray optionsArray = new JSONArray();
					if (remoteResultsArr.optJSONObject(i).optInt("type") == 2) {
						// 类型为 2 时只需放空字符
						JSONObject optionObj = new JSONObject();
						optionObj.put("id", "");
						optionObj.put("text", "");
						optionsArray.put(optionObj);
					} else {
						// 不限预设id为 -101
						JSONObject optionObj = new JSONObject();
						optionObj.put("id", -101);
						optionObj.put("text", getString(ralrano.core.R.string.super_user_attr_type_unlimit));
						optionsArray.put(optionObj);
						
						JSONArray optionsRemoteArray = remoteResultsArr.optJSONObject(i).optJSONArray("options");
						if (null != optionsRemoteArray) {
							for (int k = 0; k < optionsRemoteArray.length(); ++k) {
								JSONObject optionObj2 = optionsRemoteArray.optJSONObject(k);
								optionsArray.put(optionObj2);
							}
						}
					}
					
					singleObj.put("options", optionsArray);
					
					resultsArray.put(singleObj);
				}
			}
			finalObj.put("results", resultsArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return finalObj;
	}
	
	/** 更改部门标签 */
	public void changeOrgNameLabel(String orgName) {
		// The label is stored in the adapter, and the refresh makes the organization row redraw
		// with it.
		mListAdapter.setOrgNameLable(orgName);
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/** 获取用户选择的筛选条件 */
	public JSONArray getFilterConditions() {
		return mListAdapter.getFilterConditions();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The pending request is cancelled on pause. If no attributes are loaded yet, they are reloaded on resume.
		mReloadOnResume = mListDatas.isEmpty();
		// Pending work is cancelled after the flag is computed, so a load cut short before any
		// data arrived is retried in onResume.
		mRequestHelper.cancelRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mReloadOnResume) {
			// Cleared before reloading, so a second resume does not start another request unless
			// the next pause finds the list still empty.
			mReloadOnResume = false;
			getAttributeDatas(true);
		}
	}

	@Override
	public void onClick(View view) {
		
		// Rapid repeat clicks are ignored for all three buttons.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		
		// Back returns the host to its page 0 without applying anything.
		if (view == mTitleLeftBtn) {
			
			if (getActivity() == null) {
				return;
			}
			
			if (getActivity() instanceof MPSSuperPager) {
				SuperTabUserFragment fragment = ((MPSSuperPager)getActivity()).getUserFragment();
				if (fragment != null) {
					fragment.switchToFragment(0);
				}
			} else if (getActivity() instanceof SuperCreateAddMemberPager) {
				((SuperCreateAddMemberPager)getActivity()).switchToFragment(0);
			}
		} else if (view == mTitleRightBtn) {
			// 目前只解析部门id数组和选项id数组，格式：
			// {"orgs":[3,4,5,6], "conditions":[{"id":10008, "options":[5, 6]}, 
			// {"id":10009, "options":[7, 8]}]}
			JSONObject filterObj = null;
			// Apply collects attribute and organization conditions from the host, not from this
			// adapter directly.
			try {
				
				if (getActivity() != null) {
					
					JSONArray payloadArray = null;
					JSONArray orgsPayloadArray = null;
					
					if (getActivity() instanceof MPSSuperPager) {
						SuperTabUserFragment fragment = ((MPSSuperPager)getActivity()).getUserFragment();
						if (null != fragment) {
							payloadArray = fragment.getFilterConditions();
							orgsPayloadArray = fragment.getOrgFilterConditions();
						}
					} else if (getActivity() instanceof SuperCreateAddMemberPager) {
						payloadArray = ((SuperCreateAddMemberPager)getActivity()).getFilterConditions();
						orgsPayloadArray = ((SuperCreateAddMemberPager)getActivity()).getOrgFilterConditions();
					}
					// When both arrays are missing or empty, filterObj stays null and the host is
					// given null.
					if ((payloadArray == null || payloadArray.length() == 0)
							&& (orgsPayloadArray == null || orgsPayloadArray.length() == 0)) {
						
					} else {
						filterObj = new JSONObject();
						
						try {
							// Each key is added only when its array has entries; for example, orgs
							// [3] with no conditions sends {"orgs":[3]}.
							if (orgsPayloadArray != null && orgsPayloadArray.length() > 0) {
								filterObj.put("orgs", orgsPayloadArray);
							}
							
							if (payloadArray != null && payloadArray.length() > 0) {
								filterObj.put("conditions", payloadArray);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The host switches to page 0 before filterRefreshList runs with the filter
					// JSON string.
					if (getActivity() instanceof MPSSuperPager) {
						SuperTabUserFragment fragment = ((MPSSuperPager)getActivity()).getUserFragment();
						if (fragment != null) {
							fragment.switchToFragment(0);
							// 调用筛选刷新列表
							fragment.filterRefreshList(filterObj != null ? filterObj.toString() : null);
						}
					} else if (getActivity() instanceof SuperCreateAddMemberPager) {
						((SuperCreateAddMemberPager)getActivity()).switchToFragment(0);
						((SuperCreateAddMemberPager)getActivity()).filterRefreshList(filterObj != null ? filterObj.toString() : null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == mTitleResetBtn) {
			// Reset clears the host's organization selection first, then the attribute choices
			// held by the adapter.
			if (getActivity() instanceof MPSSuperPager) {
				SuperTabUserFragment fragment = ((MPSSuperPager)getActivity()).getUserFragment();
				if (fragment != null) {
					fragment.resetOrgSelectPager();
				}
			} else if (getActivity() instanceof SuperCreateAddMemberPager) {
				((SuperCreateAddMemberPager)getActivity()).resetOrgSelectPager();
			}
			mListAdapter.resetFilterConditions();
		}
	}
	
}
