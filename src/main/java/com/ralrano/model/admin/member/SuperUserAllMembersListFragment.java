/*
 * Shows an admin's list of organization members from the server. Each member is sorted by the
 * pinyin of the first character of their real name and placed in one of three groups: not
 * activated, activated with a score of 7 or less, or activated with a higher score. An "all" view
 * holds every member. onResume and pull-to-refresh call getNetData. Its Volley success callback
 * hands the response to DealNetDataAsynTask. That task sorts and buckets the entries off the UI
 * thread in adjustNetData, then updates the header counts and refills adapterData with the bucket
 * for the current filterMode. The header icons switch between stored buckets without a request.
 * Swipe-menu actions (delete, admin toggle, re-invite) post to the server using positions in
 * adapterData and share one wait dialog and request helper.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserAllMembersAdapter;
import com.ralrano.listeners.SwipeListeners;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;

import ralrano.core.component.AlphabetScrollBar;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.swipemenulistview.PullToRefreshSwipeListView;
import ralrano.core.swipemenulistview.SwipeMenuListView;
import ralrano.core.utils.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe-menu clicks arrive through onClick(View, int), and header icon clicks arrive through
 * onClick(View).
 */
public class SuperUserAllMembersListFragment extends Fragment implements
		SwipeListeners.OnSwipeMenuClickListener, View.OnClickListener {

	/**
	 * Also passed to AppConfig.getRequestHelper, so requests made here are grouped under this tag.
	 */
	public static final String TAG = SuperUserAllMembersListFragment.class
			.getSimpleName();
	/**
	 * Activated members with activity_score strictly above this go to the active bucket. A score
	 * of 8 is active, while a score of exactly 7 stays general.
	 */
	public final static int ACTIVE_THRESHOLD = 7;

	private LinearLayout headView;
	private TextView allSizeTv;
	private TextView activeSizeTv;
	private TextView generalSizeTv;
	private TextView unactiveSizeTv;
	private ImageView allTypeImv;
	private ImageView activeTypeImv;
	private ImageView generalTypeImv;
	private ImageView unactiveTypeImv;
	// 列表项定位控件
	private AlphabetScrollBar alphabetScrollBar;
	// 列表项提示文字
	private TextView alphabetScrollBarIndexTv;

	/**
	 * The adapter holds the same list object as adapterData, so every refill below clears and adds
	 * in place, then calls notifyDataSetChanged.
	 */
	private SuperUserAllMembersAdapter<JSONObject> adapter;
	private ArrayList<JSONObject> adapterData;
	private PullToRefreshSwipeListView pullToRefreshSwipeListView;
	private SwipeMenuListView listView;
	private VolleyRequestHelper mRequestHelper;
	// 加载网络数据时menu（等待提示框）
	private MPSWaitDialog mDialog;
	/**
	 * Four slots written by adjustNetData from the bucket sizes of the latest load.
	 */
	private int[] typePostionAtList;
	/**
	 * Set by each swipe-menu click. A successful delete removes this index from adapterData.
	 */
	private int currentClickItemIndex = -1;

	/**
	 * Chooses which bucket adapterData shows. It persists across reloads, so adjustNetData returns
	 * the same bucket again after a refresh.
	 */
	private enum FILETER_MODE {
		ALL, UNACTIVE, GENERAL, ACTIVE
	}

	private FILETER_MODE filterMode = FILETER_MODE.ALL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_user_all_members_frame, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first, because bindView attaches listeners to the views it finds. init
		// must create adapterData and the adapter before bindView sets that adapter on the list.
		initView();
		init();
		bindView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every return to the screen reloads the list with the wait dialog shown.
		getNetData(true);
	}

	private void initView() {

		alphabetScrollBar = (AlphabetScrollBar) getView().findViewById(
				R.id.scrollbar);
		alphabetScrollBarIndexTv = (TextView) getView().findViewById(
				R.id.members_letter);
		// The scroll bar writes the letter currently touched into this TextView.
		alphabetScrollBar.setTextView(alphabetScrollBarIndexTv);

		headView = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.v4_super_members_list_header, null);

		// 全部
		allSizeTv = (TextView) headView
				.findViewById(R.id.all_size_tv);
		// 活跃
		activeSizeTv = (TextView) headView
				.findViewById(R.id.active_size_tv);
		// 不活跃
		generalSizeTv = (TextView) headView
				.findViewById(R.id.general_size_tv);
		// 未激活
		unactiveSizeTv = (TextView) headView
				.findViewById(R.id.unactive_size_tv);

		allTypeImv = (ImageView) headView
						.findViewById(R.id.all_icon);
		activeTypeImv = (ImageView) headView
						.findViewById(R.id.active_icon);
		generalTypeImv = (ImageView) headView
						.findViewById(R.id.general_icon);
		unactiveTypeImv = (ImageView) headView
						.findViewById(R.id.unactive_icon);
		// Starts with the "all" entry selected, matching the default filterMode.
		allSizeTv.setSelected(true);
		allTypeImv.setSelected(true);
		
		
		
		pullToRefreshSwipeListView = (PullToRefreshSwipeListView) getView()
				.findViewById(R.id.pull_refresh_listview);

		listView = pullToRefreshSwipeListView.getRefreshableView();
		// The header is added as not selectable. It shifts list positions by getHeaderViewsCount,
		// which item clicks subtract and letter jumps add.
		listView.addHeaderView(headView, null, false);
	}

	private void init() {
		typePostionAtList = new int[] { 0, 0, 0, 0 };
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Dismissing the wait dialog by cancel also cancels this helper's pending request.
		mDialog = new MPSWaitDialog(getActivity(),
				R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		// adapterData has to exist before the adapter is built, because the adapter receives this
		// reference.
		getLocalData();
		adapter = new SuperUserAllMembersAdapter<JSONObject>(getActivity(),
				adapterData);
	}

	private void bindView() {
		
		allTypeImv.setOnClickListener(this);
		activeTypeImv.setOnClickListener(this);
		generalTypeImv.setOnClickListener(this);
		unactiveTypeImv.setOnClickListener(this);
		listView.setAdapter(adapter);

		// Swipe-menu buttons report to onClick(View, int) with the row's index in adapterData.
		adapter.setmOnSwipeMenuClickListener(this);

		pullToRefreshSwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {
						// Pull-to-refresh passes false, so the pull indicator shows progress
						// instead of the wait dialog.
						getNetData(false);
					}
				});

		alphabetScrollBar
				.setOnTouchBarListener(new AlphabetScrollBar.OnTouchBarListener() {

					@Override
					public void onTouch(String key) {
						// indexSearch returns an adapterData index, so the header count is added
						// to get the list position. A result of -1 leaves the scroll position
						// unchanged.
						int position = indexSearch(key);

						if (-1 != position) {
							listView.setSelection(position
									+ listView.getHeaderViewsCount());
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SuperUserMemberDetailPager.class);
				// Subtracting the header count turns the list position into an adapterData index.
				// The member is passed to the detail screen as a JSON string.
				intent.putExtra("data",
						adapterData
								.get(position
										- listView
												.getHeaderViewsCount())
								.toString());
				// The request code is checked in onActivityResult, which reloads the list when the
				// detail screen finishes with RESULT_OK.
				startActivityForResult(intent, DELETE_MEMBER_OK);
				getActivity()
						.overridePendingTransition(R.anim.v4_anim_right_in_3s,
								R.anim.v4_anim_zoomout_95p_3s);
			}
		});

	}

	/**
	 * Linear scan for the first member whose name's first character has a pinyin initial equal to
	 * key, ignoring case. Members with empty names are skipped. Because adjustNetData sorts by the
	 * same pinyin, the first match is the top of that letter's block. For example, with key "W",
	 * the first member whose name's first character romanizes to W is returned.
	 */
	protected int indexSearch(String key) {
		for (int i = 0; i < adapterData.size(); i++) {
			String name = adapterData.get(i)
					.optString("real_name");
			if (name.length() == 0) {
				continue;
			}
			String cataLog = PinYin
					.getPinYin(name.substring(0, 1))
					.toUpperCase().substring(0, 1);

			int res = cataLog.compareToIgnoreCase(key);
			if (0 == res) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获取本地数据
	 */
	private void getLocalData() {
		// Starts with an empty list. Entries only come from the network load.
		adapterData = new ArrayList<JSONObject>();
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData(final boolean isShowLoadingComplete) {

		if (GeneralTools.isNetworkConnected()) {
			// 避免多次点击弹出多个菜单
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (isShowLoadingComplete) {
				mDialog.show();
			}
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					// The pull indicator is stopped even if the fragment is gone, before the
					// attachment check.
					pullToRefreshSwipeListView.onRefreshComplete();

					// Callbacks can arrive after the fragment is detached or its activity is
					// finishing. UI work is then skipped.
					if (null != getActivity()
							&& !getActivity().isFinishing() && isAdded()) {
						if (result != null) {
							// The wait dialog stays up here. DealNetDataAsynTask dismisses it in
							// onPostExecute.
							dealNetData(result);
						} else {
							setFailedEmptyView();
							adapter.notifyDataSetChanged();

							mDialog.dismiss();
						}
					}
				}

			};

			Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					pullToRefreshSwipeListView.onRefreshComplete();
					// A 401 or 403 response is treated as an expired token and shows the re-login
					// alert. Unlike the action handlers below, this handler then goes on to
					// refresh the list view.
					if (null != error
							&& null != error.networkResponse) {
						// token过期
						if (error.networkResponse.statusCode == 401
								|| error.networkResponse.statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
						}
					}
					setFailedEmptyView();
					adapter.notifyDataSetChanged();
				}
			};
			// The count parameter asks the server for up to 50 members.
			String url = AppConfig.getHostV3() + "user/account/quickstart/?count=50";
			mRequestHelper.getJSONObject4Get(url,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					myReqErrorListener);
		} else {
			pullToRefreshSwipeListView.onRefreshComplete();
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * 处理网络数据
	 */
	protected void dealNetData(JSONObject result) {
		// Parsing, sorting and bucketing run off the UI thread. Only onPostExecute touches views.
		new DealNetDataAsynTask().execute(result);

	}

	class DealNetDataAsynTask extends
			AsyncTask<JSONObject, List<JSONObject>, List<JSONObject>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<JSONObject> doInBackground(JSONObject... result) {
			ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
			// A response without a "results" array yields an empty list, which clears the screen
			// and sets every count to 0.
			JSONArray array = result[0].optJSONArray("results");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					tempList.add(array.optJSONObject(i));
				}
			}
			return adjustNetData(tempList);
		}

		@Override
		protected void onPostExecute(List<JSONObject> result) {
			// Counts come from the four bucket fields that adjustNetData filled on the background
			// thread, not from result.
			updateHeadNumber(allDataList.size(), unActiveDataList.size(),
					generalDataList.size(), activeDataList.size());
			// Refilled in place so the adapter, which holds this same list, sees the new rows.
			adapterData.clear();
			adapterData.addAll(result);
			adapter.notifyDataSetChanged();

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Bucket lists kept between loads so the filter icons can switch views without a request. They
	 * are rebuilt inside synchronized(this), and onClick(View) is synchronized on the same
	 * fragment, so a filter tap cannot read a half-rebuilt list.
	 */
	public ArrayList<JSONObject> allDataList = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> unActiveDataList = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> generalDataList = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> activeDataList = new ArrayList<JSONObject>();

	/**
	 * The current user's role_id is written to Preferences at most once per fragment instance.
	 * Later reloads skip the check.
	 */
	private boolean hasGetAdmin = false;
	/**
	 * Role ids stay -1 until getRoleID finds them by name. After that they are cached for later
	 * admin toggles.
	 */
	private int adminRoleID = -1;
	private int memberRoleID = -1;

	private ArrayList<JSONObject> adjustNetData(
			ArrayList<JSONObject> netDataList) {

		// Sorting first means each bucket, filled in loop order, is already in name order too.
		Collections.sort(netDataList, new ComparatorName());
		ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
		ArrayList<JSONObject> unactiveList = new ArrayList<JSONObject>();
		ArrayList<JSONObject> generalList = new ArrayList<JSONObject>();
		ArrayList<JSONObject> activeList = new ArrayList<JSONObject>();

		for (int j = 0; j < netDataList.size(); j++) {
			JSONObject v2Json = netDataList.get(j);
			// 记录当前登录用户的角色
			if (!hasGetAdmin
					&& Preferences.getString("u_id", "").equals(
							v2Json.optString("user", ""))) {
				Preferences.putString("role_id",
						v2Json.optString("role_id", ""));
				hasGetAdmin = true;
			}

			boolean isActive = v2Json.optBoolean("activate_status");
			int score = v2Json.optInt("activity_score");
			// activate_status true with score 8 goes to active, and true with score 7 goes to
			// general. false goes to unactive whatever the score. A missing status reads as false
			// and a missing score as 0.
			if (isActive) {
				if (score > ACTIVE_THRESHOLD)
					activeList.add(v2Json);
				else
					generalList.add(v2Json);
			} else {
				unactiveList.add(v2Json);
			}

		}
		// 加到全部列表里
		tempList.addAll(netDataList);
		// For 3 unactive, 5 general and 2 active members, the array becomes {0, 8, 3, 0}. Slot 1
		// becomes 0 when there are no active members.
		typePostionAtList[3] = 0;
		typePostionAtList[0] = 0;
		typePostionAtList[2] = unactiveList.size();
		if (activeList.size() == 0) {
			typePostionAtList[1] = 0;
		} else {
			typePostionAtList[1] = unactiveList.size() + generalList.size();
		}
		synchronized (this) {
			allDataList.clear();
			unActiveDataList.clear();
			activeDataList.clear();
			generalDataList.clear();
			unActiveDataList.addAll(unactiveList);

			allDataList.addAll(tempList);
			activeDataList.addAll(activeList);
			generalDataList.addAll(generalList);
		}
		// These temporaries were already copied into the bucket fields, so clearing them does not
		// empty the fields.
		unactiveList.clear();
		generalList.clear();
		activeList.clear();
		// Returns the bucket for the current filter. ALL returns tempList, a separate copy of the
		// sorted list, and onPostExecute copies the returned list into adapterData.
		switch (filterMode) {
		case UNACTIVE:
			return unActiveDataList;
		case GENERAL:
			return generalDataList;
		case ACTIVE:
			return activeDataList;
		default:
			break;
		}
		return tempList;

	}

	/**
	 * Counts above 9 get the oval background sized for two or more digits, and smaller counts get
	 * the circle. Counts above 999 show "..." instead of the number. For example, 12 shows an oval
	 * with "12", and 1500 shows an oval with "...".
	 */
	private void updateHeadNumber(int alldata, int unactive, int generalData,
			int activeData) {
		if (alldata > 9) {
			allSizeTv.setBackgroundResource(R.drawable.v4_oval_red_gray);
		} else {
			allSizeTv
					.setBackgroundResource(R.drawable.text_circle_container_red_gry);
		}
		if (unactive > 9) {
			unactiveSizeTv.setBackgroundResource(R.drawable.v4_oval_red_gray);
		} else {
			unactiveSizeTv
					.setBackgroundResource(R.drawable.text_circle_container_red_gry);
		}
		if (generalData > 9) {
			generalSizeTv.setBackgroundResource(R.drawable.v4_oval_red_gray);
		} else {
			generalSizeTv
					.setBackgroundResource(R.drawable.text_circle_container_red_gry);
		}
		if (activeData > 9) {
			activeSizeTv.setBackgroundResource(R.drawable.v4_oval_red_gray);
		} else {
			activeSizeTv
					.setBackgroundResource(R.drawable.text_circle_container_red_gry);
		}
		if (alldata > 999) {
			allSizeTv.setText("...");
		} else {
			allSizeTv.setText(String.valueOf(alldata));
		}
		if (unactive > 999) {
			unactiveSizeTv.setText("...");
		} else {
			unactiveSizeTv.setText(String.valueOf(unactive));
		}
		if (generalData > 999) {
			generalSizeTv.setText("...");
		} else {
			generalSizeTv.setText(String.valueOf(generalData));
		}
		if (activeData > 999) {
			activeSizeTv.setText("...");
		} else {
			activeSizeTv.setText(String.valueOf(activeData));
		}
	}

	protected void setFailedEmptyView() {
	}

	@Override
	public void onClick(View view, final int position) {
		// Taps that GKUtils counts as fast double clicks are dropped before anything is recorded.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		currentClickItemIndex = position;
		switch (view.getId()) {
		case R.id.delete_lay:
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
					getActivity());
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage(R.string.delete_this_member);
			builder.setOnPositiveClickListener(R.string.confirm,
					new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							// position is the value captured at the swipe click, so the delete
							// targets the row that opened this dialog.
							postDeleteMember(getActivity(), position);
						}
					});
			builder.setOnNegativeClickListener(R.string.dialog_btn_cancel,
					null);
			builder.create().show();
			break;
		case R.id.set_admin_tv:
			// The button's tag holds a Boolean. Its negation becomes setAdmin, so a tag of false
			// requests the admin role and a tag of true requests the member role.
			boolean need = (Boolean) view.getTag();
			getRoleID(getActivity(), position, !need);
			

			break;

		case R.id.invite_again_tv:
			postInviteAgainMember(getActivity(), position);

			break;

		default:
			break;
		}

	}

	/**
	 * Called only after getRoleID has filled the role id cache. A response code of 0 counts as
	 * success and triggers a full reload. Any other code, a null body, or a Volley error shows the
	 * failure text for the direction requested.
	 */
	private void postChageAdmin(final Context context, final int position,
			final boolean setAdmin) {
		if (GeneralTools.isNetworkConnected()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();

			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {           
				@Override
				public void onResponse(JSONObject result) {
					if (null != getActivity()
							&& !getActivity().isFinishing() && isAdded()) {
						if (result != null) {
							if (result.optInt("code") == 0) {
								if (setAdmin) {
									Toast.makeText(
											context,
											getString(R.string.set_admin_ok),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											getString(R.string.cancel_admin_ok),
											Toast.LENGTH_SHORT).show();
								}
								getNetData(true);
							} else {
								if (setAdmin) {
									Toast.makeText(
											context,
											getString(R.string.set_admin_failed),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											getString(R.string.cancel_admin_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(context,
									getString(R.string.get_data_fail),
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					} else {
						mDialog.dismiss();
					}
				}
			};
			Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if (null != error
							&& null != error.networkResponse) {
						// token过期
						if (error.networkResponse.statusCode == 401
								|| error.networkResponse.statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
							// After the expired-token alert, the failure toast is skipped.
							return;
						}
					}

					if (setAdmin) {
						Toast.makeText(
								context,
								getString(R.string.set_admin_failed),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								context,
								getString(R.string.cancel_admin_failed),
								Toast.LENGTH_SHORT).show();
					}

				}

			};

			// position indexes adapterData, meaning the currently filtered view, not the full
			// list.
			JSONObject obj = adapterData.get(position);

			JSONArray orgIds = new JSONArray();
			orgIds.put(obj.optInt("organization"));
			JSONArray userIds = new JSONArray();
			userIds.put(obj.optInt("user"));
			JSONArray roleIds = new JSONArray();
			int roleID;
			// Takes the cached id for the requested direction. It is still -1 if getRoleID found
			// no role with the matching name.
			if (setAdmin) {
				roleID = adminRoleID;
			} else {
				roleID = memberRoleID;
			}

			roleIds.put(roleID);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("org_ids", orgIds);
			params.put("role_id", roleID);
			params.put("user_ids", userIds);

			String path = AppConfig.getHost() + "user/role/change/";

			mRequestHelper.getJSONObject4PostWithJsonParam(path, params,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					myReqErrorListener);
		} else {
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * Fetches the role list (count=100000 asks for all of it) and fills each cached id from the
	 * first entry with the matching name, but only while that id is still -1. It then chains to
	 * postChageAdmin with the same arguments. An empty or missing role list shows the failure
	 * toast and posts nothing.
	 */
	private void getRoleID(final Context context, final int position,
			final boolean setAdmin) {
		if (GeneralTools.isNetworkConnected()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();

			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					if (null != getActivity()
							&& !getActivity().isFinishing() && isAdded()) {
						if (result != null) {

							JSONArray array = result.optJSONArray("results");

							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.optJSONObject(i);
									String name = json.optString("name");
									if (memberRoleID == -1
											&& name.equals("学员")) {
										memberRoleID = json.optInt("id");
									}
									if (adminRoleID == -1
											&& name.equals("顶级管理员")) {
										adminRoleID = json.optInt("id");
									}
								}
								postChageAdmin(context, position, setAdmin);
							} else {
								if (setAdmin) {
									Toast.makeText(
											context,
											getString(R.string.set_admin_failed),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											getString(R.string.cancel_admin_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(context,
									getString(R.string.get_data_fail),
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					} else {
						mDialog.dismiss();
					}
				}
			};
			Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					// The pull indicator is also reset here, though this request was started from
					// a swipe action.
					pullToRefreshSwipeListView.onRefreshComplete();
					if (null != error
							&& null != error.networkResponse) {
						// token过期
						if (error.networkResponse.statusCode == 401
								|| error.networkResponse.statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
					// 提示获取失败
					Toast.makeText(context,
							getString(R.string.get_data_fail),
							Toast.LENGTH_SHORT).show();
				}

			};

			String path = AppConfig.getHost()
					+ "user/account-role/?count=100000&order=create_time";

			mRequestHelper.getJSONObject4Get(path,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					myReqErrorListener);
		} else {
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * Posts the member's id for a new invitation. On code 0, the response's detail object gets a
	 * "code" field set to the app domain and is passed, with the member's name and phone, to
	 * GeneralTools.dealNetData.
	 */
	private void postInviteAgainMember(final Context context, final int position) {
		if (GeneralTools.isNetworkConnected()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();

			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					if (null != getActivity()
							&& !getActivity().isFinishing() && isAdded()) {
						if (result != null) {
							int code = result.optInt("code");
							try {
								// getJSONObject throws when "detail" is missing, even for non-zero
								// codes, and that path shows the contact-failed toast.
								JSONObject detail = result.getJSONObject("detail");
								detail.put("code", AppConfig.getDomain());
								if (code == 0) {
									String[] infoString = new String[] { "",
											"" };
									// Name and phone are read from adapterData at the captured
									// position, so both come from the row that was swiped.
									infoString[0] = adapterData.get(
											position).optString("real_name");
									infoString[1] = adapterData.get(
											position).optString("phone");
									GeneralTools.dealNetData(detail,
											infoString, getActivity());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										context,
										getString(R.string.get_contact_failed),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(context,
									getString(R.string.add_member_failed),
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					} else {
						mDialog.dismiss();
					}
				}
			};
			Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if (null != error
							&& null != error.networkResponse) {
						// token过期
						if (error.networkResponse.statusCode == 401
								|| error.networkResponse.statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
					Toast.makeText(context,
							getString(R.string.add_member_failed),
							Toast.LENGTH_SHORT).show();
				}

			};
			// The invite endpoint takes the id as an int under "user". The delete endpoint takes
			// it as a string under "userex".
			int id = adapterData.get(position).optInt("id");

			Map<String, Object> params = new HashMap<String, Object>();

			params.put("user", id);

			String path = AppConfig.getHostV3() + "user/invite/";

			mRequestHelper.getJSONObject4PostWithJsonParam(path, params,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					myReqErrorListener);
		} else {
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * On code 0, the row is removed from adapterData and the adapter is refreshed. The bucket
	 * lists are left as they are until the next reload.
	 */
	private void postDeleteMember(final Context context, int position) {
		if (GeneralTools.isNetworkConnected()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					if (null != getActivity()
							&& !getActivity().isFinishing() && isAdded()) {
						if (result != null && result.optInt("code") == 0) {
							// currentClickItemIndex was set by the same swipe click that opened
							// the confirm dialog, so it equals the position the delete was posted
							// for.
							adapterData.remove(currentClickItemIndex);
							Toast.makeText(context,
									getString(R.string.delete_ok),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									getString(R.string.get_data_fail),
									Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						mDialog.dismiss();
					} else {
						mDialog.dismiss();
					}

				}
			};

			Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if (null != error
							&& null != error.networkResponse) {
						// token过期
						if (error.networkResponse.statusCode == 401
								|| error.networkResponse.statusCode == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
							return;
						}
					}

					Toast.makeText(context,
							getString(R.string.get_data_fail),
							Toast.LENGTH_SHORT).show();

				}
			};
			String id = adapterData.get(position).optString("id");

			Map<String, Object> params = new HashMap<String, Object>();

			params.put("userex", id);

			String path = AppConfig.getHostV3() + "user/bulkdeleteusers/";

			mRequestHelper.getJSONObject4PostWithJsonParam(path, params,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					myReqErrorListener);
		} else {
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * Request code for the member detail screen.
	 */
	private static final int DELETE_MEMBER_OK = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the detail screen triggers a reload. A back press without changes
		// keeps the list as it is.
		if (requestCode == DELETE_MEMBER_OK && resultCode == Activity.RESULT_OK) {
			getNetData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the live list the adapter displays, not a copy.
	 */
	public ArrayList<JSONObject> getAdapterData() {
		return adapterData;
	}

	/**
	 * Only replaces this field. The adapter created in init keeps the list it was given.
	 */
	public void setAdapterData(ArrayList<JSONObject> adapterData) {
		this.adapterData = adapterData;
	}

	/**
	 * Compares only the pinyin of the first character of real_name, ignoring case. Names sharing a
	 * first character compare equal, and because Collections.sort is stable, they keep their
	 * server order.
	 */
	private class ComparatorName implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject json1, JSONObject json2) {
			// An empty real_name sorts first. If either name cannot otherwise be processed, the
			// pair counts as equal instead of aborting the sort.
			try {
				String name1 = json1.optString("real_name");
				String name2 = json2.optString("real_name");
				String pinyin1 = name1.length() == 0 ? "" : PinYin.getPinYin(name1
						.substring(0, 1));
				String pinyin2 = name2.length() == 0 ? "" : PinYin.getPinYin(name2
						.substring(0, 1));

				return pinyin1.compareToIgnoreCase(pinyin2);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	@Override
	public synchronized void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == allTypeImv) {
			allSizeTv.setSelected(true);

			unactiveSizeTv.setSelected(false);

			generalSizeTv.setSelected(false);

			activeSizeTv.setSelected(false);
			allTypeImv.setSelected(true);

			unactiveTypeImv.setSelected(false);

			generalTypeImv.setSelected(false);

			activeTypeImv.setSelected(false);

			// Recording the mode makes the next reload return this same bucket from adjustNetData.
			filterMode = FILETER_MODE.ALL;
			adapterData.clear();
			adapterData.addAll(allDataList);
			adapter.notifyDataSetChanged();
		} else if (v == activeTypeImv) {
			allSizeTv.setSelected(false);

			unactiveSizeTv.setSelected(false);

			generalSizeTv.setSelected(false);

			activeSizeTv.setSelected(true);
			allTypeImv.setSelected(false);

			unactiveTypeImv.setSelected(false);

			generalTypeImv.setSelected(false);

			activeTypeImv.setSelected(true);

			filterMode = FILETER_MODE.ACTIVE;
			adapterData.clear();
			adapterData.addAll(activeDataList);
			adapter.notifyDataSetChanged();
		} else if (v == unactiveTypeImv) {
			allSizeTv.setSelected(false);

			unactiveSizeTv.setSelected(true);

			generalSizeTv.setSelected(false);

			activeSizeTv.setSelected(false);
			allTypeImv.setSelected(false);

			unactiveTypeImv.setSelected(true);

			generalTypeImv.setSelected(false);

			activeTypeImv.setSelected(false);

			filterMode = FILETER_MODE.UNACTIVE;
			adapterData.clear();
			adapterData.addAll(unActiveDataList);
			adapter.notifyDataSetChanged();
		} else if (v == generalTypeImv) {
			allSizeTv.setSelected(false);

			unactiveSizeTv.setSelected(false);

			generalSizeTv.setSelected(true);

			activeSizeTv.setSelected(false);
			allTypeImv.setSelected(false);

			unactiveTypeImv.setSelected(false);

			generalTypeImv.setSelected(true);

			activeTypeImv.setSelected(false);

			filterMode = FILETER_MODE.GENERAL;
			adapterData.clear();
			adapterData.addAll(generalDataList);
			adapter.notifyDataSetChanged();

		}
	}

}
