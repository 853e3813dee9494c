/*
 * Shows a paged, pull-to-refresh list of user groups loaded as JSON from the server, in one of two
 * modes chosen by the "user_select_flag" argument. In browse mode, tapping a group opens its
 * member screen and the add button opens a group editor, and a RESULT_OK from either reloads the
 * first page. In select mode, taps toggle a group in the adapter's selection and mirror it as
 * type-1 entries in the member list of a hosting SuperCreateAddMemberPager, while a bottom bar
 * shows member and group counts. Every load goes through getListDatas, whose callbacks clear
 * mIsLoading and hand the JSON to dealWithHttpResponse, which replaces or extends mListDatas and
 * keeps the next-page URL for the last-item listener.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserGroupListAdapter;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.modules.SuperMemberEntity;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the search, add, select-all and done views itself; onClick tells them apart
 * by comparing against the fields that initViews assigns.
 */
public class SuperUserGroupFragment extends Fragment implements
		View.OnClickListener {
	public final static String TAG = "SuperUserGroupFragment";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: EDIT_GROUP and
	 * ADD_GROUP reload the first page on RESULT_OK, and SELECTED_REQUEST syncs the selection
	 * returned by the search screen.
	 */
	private static final int EDIT_GROUP = 0;
	private static final int ADD_GROUP = 1;
	private static final int SELECTED_REQUEST = 2;

	private PullToRefreshListView mPullRefreshView;
	/**
	 * Backing list shared with the adapter; the instance is never replaced, only cleared or
	 * appended to, so the adapter keeps seeing the same rows after notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	private MPSWaitDialog mDialog;
	private SuperUserGroupListAdapter mListAdapter;

	private VolleyRequestHelper mRequestHelper;
	private LinearLayout mMoreView;
	private TextView mEmptyTv;

	/**
	 * The "next" URL from the latest response; an empty string or the text "null" means there are
	 * no more pages.
	 */
	private String mNextPageUrl;
	/**
	 * True while a refresh or next-page request is outstanding; both response callbacks and
	 * onPause clear it so later loads are not blocked.
	 */
	private boolean mIsLoading;
	private boolean mIsMemberSelect = false;

	private LinearLayout mSearchBtn;
	private LinearLayout mAddBtn;
	private LinearLayout mCheckBtn;
	private ImageView mCheckImg;
	private TextView mCheckText;
	private TextView mGroupCountText;
	private RelativeLayout mCheckBottomLayout;
	private Button mCheckCompleteBtn;
	private TextView mCheckCountTv;
	/**
	 * The member count is pushed in by setSelectMemberCount, and the group count is rewritten by
	 * every showSelectedCount call.
	 */
	private int mSelectedMemberCount = 0;
	private int mSelectedGroupCount = 0;

	/**
	 * The server's "count" field, shown in the header and used as the group count when select-all
	 * is switched on.
	 */
	private int mTotalGroupCount;

	public SuperUserGroupFragment() {
		super();
	}

	public int getSelectedGroupCount() {
		return this.mSelectedGroupCount;
	}

	/**
	 * Keeps the current group count and only replaces the member half of the label; it needs
	 * initViews to have run, since showSelectedCount writes to mCheckCountTv.
	 */
	public void setSelectMemberCount(int count) {
		this.mSelectedMemberCount = count;
		this.showSelectedCount(this.mSelectedMemberCount,
				this.mSelectedGroupCount);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		// Without arguments the fragment stays in browse mode.
		if (bundle != null)
			this.mIsMemberSelect = bundle.getBoolean("user_select_flag", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.v4_super_user_group_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.initViews();

		// Loads the first page of 10 groups; this must follow initViews, because getListDatas uses
		// mDialog, mRequestHelper and the list views created there.
		this.getListDatas(AppConfig.getHostV3() + "user/group/?count=10", false,
				false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The in-flight request is cancelled and the loading state is reset here so that the
		// guards in the refresh and last-item listeners do not stay blocked after the cancel.
		this.mRequestHelper.cancelRequest();
		this.mIsLoading = false;
		this.mMoreView.setVisibility(View.GONE);
		this.mPullRefreshView.onRefreshComplete();
	}

	private void initViews() {
		// The helper is tagged with TAG, and cancelRequest is used both by the wait dialog's
		// cancel action and by onPause.
		this.mRequestHelper = AppConfig.getRequestHelper(TAG);
		this.mDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		this.mSearchBtn = (LinearLayout) this.getView().findViewById(
				R.id.super_user_group_search_layout);
		this.mAddBtn = (LinearLayout) this.getView().findViewById(
				R.id.super_user_group_add_layout);
		this.mCheckBtn = (LinearLayout) this.getView().findViewById(
				R.id.super_user_group_select_layout);
		this.mCheckImg = (ImageView) this.getView().findViewById(
				R.id.group_select_check_img);
		this.mGroupCountText = (TextView) this.getView().findViewById(
				R.id.super_user_group_count_tv);
		this.mCheckText = (TextView) this.getView().findViewById(
				R.id.group_select_check_text);
		this.mCheckBottomLayout = (RelativeLayout) this.getView().findViewById(
				R.id.group_select_result_layout);
		this.mCheckCompleteBtn = (Button) this.getView().findViewById(
				R.id.group_select_complete_btn);
		this.mCheckCountTv = (TextView) this.getView().findViewById(
				R.id.group_select_count_tv);

		// Select mode hides the add button and shows the bottom bar with counts starting at zero;
		// the select-all view is hidden in both modes.
		if (this.mIsMemberSelect) {
			this.mAddBtn.setVisibility(View.GONE);
			this.mCheckBtn.setVisibility(View.GONE);
			this.mCheckBottomLayout.setVisibility(View.VISIBLE);
			this.showSelectedCount(0, 0);
		} else {
			this.mAddBtn.setVisibility(View.VISIBLE);
			this.mCheckBtn.setVisibility(View.GONE);
			this.mCheckBottomLayout.setVisibility(View.GONE);
		}

		this.mSearchBtn.setOnClickListener(this);
		this.mAddBtn.setOnClickListener(this);
		this.mCheckBtn.setOnClickListener(this);
		this.mCheckCompleteBtn.setOnClickListener(this);

		// Footer spinner for next-page loads; it stays hidden until the last-item listener starts
		// a request.
		this.mMoreView = (LinearLayout) this.getActivity().getLayoutInflater()
				.inflate(ralrano.core.R.layout.mps_list_footer, null);
		this.mMoreView.setVisibility(View.GONE);
		this.mEmptyTv = (TextView) this.getView()
				.findViewById(R.id.empty_tv);
		this.mPullRefreshView = (PullToRefreshListView) this.getView()
				.findViewById(R.id.super_user_group_refresh_list);
		ListView listView = this.mPullRefreshView.getRefreshableView();
		listView.addFooterView(mMoreView);

		// A SuperCreateAddMemberPager host shares its current member list with the adapter and
		// seeds the counts from it; for example, members of types 0, 0 and 1 show 2 members and 1
		// group.
		if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
			List<SuperMemberEntity> members = ((SuperCreateAddMemberPager) getActivity()).getMembers();
			this.mListAdapter = new SuperUserGroupListAdapter(getActivity(),
					this.mListDatas, this.mIsMemberSelect, members);

			// type 0 is a single member, type 1 is a group
			int memberCount = 0, groupCount = 0;
			for (SuperMemberEntity member : members) {
				if (member.getMemberType() == 0)
					memberCount++;
				if (member.getMemberType() == 1)
					groupCount++;
			}
			this.showSelectedCount(memberCount, groupCount);
		} else {
			this.mListAdapter = new SuperUserGroupListAdapter(getActivity(),
					this.mListDatas, this.mIsMemberSelect, null);
		}
		this.mPullRefreshView.setAdapter(mListAdapter);

		this.mPullRefreshView.setEmptyView(mEmptyTv);
		// The empty view stays invisible until a load finishes, so the empty or failed text does
		// not appear before the first response.
		this.mEmptyTv.setVisibility(View.INVISIBLE);
		this.mPullRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull refresh is ignored while a load is already running. It reloads
						// from the first page and sets mIsLoading so no next page starts meanwhile.
						if (mIsLoading)
							return;
						mIsLoading = true;
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						mPullRefreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getListDatas(AppConfig.getHostV3() + "user/group/?count=10",
								false, false);
					}
				});

		this.mPullRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// With no next page the footer is hidden and nothing is requested.
						if (GeneralTools.isEmpty(mNextPageUrl)
								|| "null".equals(mNextPageUrl)) {
							mMoreView.setVisibility(View.GONE);
							return;
						}
						if (mIsLoading)
							return;
						// The flag is set before the request so that repeated last-item callbacks
						// while scrolling do not start duplicate page loads.
						mIsLoading = true;
						mMoreView.setVisibility(View.VISIBLE);

						getListDatas(mNextPageUrl, false, true);
					}
				});

		this.mPullRefreshView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JSONObject obj = (JSONObject) parent
								.getItemAtPosition(position);

						if (mIsMemberSelect) {
							try {
								// Single taps are ignored while select-all mode is on.
								if (mListAdapter.getSelectAllMode()) return;
								String groupId = obj.optString("id");
								// After clickPosition, isSelectedAtPosition gives the new state: a
								// selected group is added to the host as a type-1 entity holding
								// its full JSON, and a deselected one is removed by type 1 and id.
								mListAdapter.clickPosition(groupId);

								if (mListAdapter.isSelectedAtPosition(groupId)) {
									SuperMemberEntity entity = new SuperMemberEntity();
									entity.setMemberType(1);
									entity.setMemberId(groupId);
									entity.setMemberJson(obj.toString());

									if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
										((SuperCreateAddMemberPager) getActivity()).addMember(entity);
									}

								} else {
									if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
										((SuperCreateAddMemberPager) getActivity()).removeMember(1, groupId);
									}
								}

								// The group half of the label comes from the adapter's selection,
								// and the member half from the last setSelectMemberCount value.
								int selectCount = mListAdapter.getSelectCount();
								showSelectedCount(mSelectedMemberCount, selectCount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Browse mode passes the group JSON to the member screen, and a
							// RESULT_OK from it reloads the list.
							Intent intent = new Intent(getActivity(),
									SuperUserGroupMemberPager.class);
							intent.putExtra("data", obj.toString());
							startActivityForResult(intent, EDIT_GROUP);
							getActivity().overridePendingTransition(
									R.anim.v4_anim_right_in_3s,
									R.anim.v4_anim_zoomout_95p_3s);
						}
					}
				});
	}

	/**
	 * Storing the group count here keeps getSelectedGroupCount in step with what the label shows;
	 * the member count is not stored.
	 */
	private void showSelectedCount(int memberCount, int groupCount) {
		this.mSelectedGroupCount = groupCount;

		this.mCheckCountTv.setText(getString(
				ralrano.core.R.string.super_user_select_double_count, memberCount,
				groupCount));
	}

	private void getListDatas(String urlString, boolean isShowDialog,
			final boolean isMore) {
		// Every call in this class passes isShowDialog false, so the dialog is only dismissed
		// here, never shown.
		if (this.mDialog.isShowing())
			this.mDialog.dismiss();
		if (isShowDialog) {
			this.mDialog.show();
		}
		// The dialog, loading flag and refresh spinner are reset before the attachment check, so
		// they clear even if the fragment has gone; dealWithHttpResponse runs only while attached,
		// because it calls getString.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				if (getActivity() == null || getActivity().isFinishing()
						|| !isAdded()) {
					return;
				}
				dealWithHttpResponse(response, isMore);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError errors) {
				mDialog.dismiss();
				mIsLoading = false;
				// The failure text is shown only when no rows exist, so a failed next-page load
				// keeps the rows already shown.
				if (mListDatas.size() == 0) {
					setFailedEmptyView(false);
				}
				mPullRefreshView.onRefreshComplete();

				// Volley leaves networkResponse null for timeouts and lost connections, so only
				// HTTP status failures reach the token check.
				if (errors != null && errors.networkResponse != null) {
					int code = errors.networkResponse.statusCode;
					if (code == 401
							|| code == 403) {// 401或者403认证失败
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(urlString,
				AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	private void dealWithHttpResponse(JSONObject response, boolean isMore) {
		try {
			if (response != null) {
				// A first-page load replaces the rows and a next-page load appends them; with a
				// count of 25 and 10 per page, three requests fill the list, and the third one's
				// "next" ends paging.
				if (!isMore) {
					mListDatas.clear();
				}
				// optString yields an empty string when "next" is missing, which the last-item
				// listener treats as the end.
				this.mNextPageUrl = response.optString("next");
				this.mTotalGroupCount = response.optInt("count");
				List<JSONObject> beans = GeneralTools.getResponseList(response,
						null);
				mListDatas.addAll(beans);
				// The empty text appears only when the merged list is still empty, not merely when
				// one page is.
				if (mListDatas.size() == 0) {
					setFailedEmptyView(true);
				}
			} else {
				setFailedEmptyView(false);
			}

			// The header updates even after a null response and then shows the last stored total,
			// which starts at 0.
			this.mGroupCountText.setText(String.format(
					getString(ralrano.core.R.string.user_search_group_cout),
					this.mTotalGroupCount));

			mListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFailedEmptyView(boolean isEmptyData) {
		if (isEmptyData) {
			mEmptyTv.setText(ralrano.core.R.string.group_load_empty);
		} else {
			mEmptyTv.setText(ralrano.core.R.string.group_load_failed);
		}
		mEmptyTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped so a screen is not opened twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == this.mSearchBtn) {
			Intent intent = new Intent(getActivity(),
					SuperUserSearchPager.class);
			intent.setFlags(SuperUserSearchPager.SEARCH_TYPE_GROUP);
			// The search screen gets the selection mode and the ids the adapter currently holds as
			// selected, and it returns an updated id list that is handled under SELECTED_REQUEST.
			intent.putExtra("selecte_mode", this.mIsMemberSelect);
			intent.putStringArrayListExtra("selected_ids",
					(ArrayList<String>) this.mListAdapter.getmSelectedItems());
			startActivityForResult(intent, SELECTED_REQUEST);
			getActivity().overridePendingTransition(R.anim.v4_anim_bottom_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == this.mAddBtn) {
			Intent intent = new Intent(getActivity(),
					SuperUserEditGroupMembersPager.class);
			// The group editor receives every loaded group as a JSON string.
			ArrayList<String> members = new ArrayList<String>();
			for (int i = 0; i < mListDatas.size(); ++i) {
				JSONObject obj = mListDatas.get(i);
				members.add(obj.toString());
			}
			intent.putExtra("data", members);
			startActivityForResult(intent, ADD_GROUP);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == this.mCheckBtn) {
			// The old mode is read before flipping it; switching off shows 0 groups and removes
			// all type-1 entries from the host, while switching on shows mTotalGroupCount, e.g. 25
			// even if only 10 groups are loaded, without adding any entities to the host.
			boolean isSelectAllMode = mListAdapter.getSelectAllMode();
			this.mListAdapter.setSelectAllMode(!isSelectAllMode);
			if (isSelectAllMode) {
				this.mCheckImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
				this.mCheckText
						.setText(getString(ralrano.core.R.string.super_user_select_all));
				this.mCheckText.setTextColor(Color.parseColor("#313131"));
				this.showSelectedCount(mSelectedMemberCount, 0);
				if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
					((SuperCreateAddMemberPager) getActivity()).removeAllMembers(1);
				}
			} else {
				this.mCheckImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
				this.mCheckText.setText(getString(ralrano.core.R.string.super_user_select_revert));
				this.mCheckText.setTextColor(Color.parseColor("#F56F0E"));
				this.showSelectedCount(mSelectedMemberCount,
						this.mTotalGroupCount);
			}
		} else if (v == this.mCheckCompleteBtn) {
			// The host's member list is returned as the result only when the host is a
			// SuperCreateAddMemberPager; the activity finishes in either case.
			List<SuperMemberEntity> selectedMembers = null;
			if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
				selectedMembers = ((SuperCreateAddMemberPager) getActivity()).getMembers();
			}

			if (selectedMembers != null) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("selected_members",
						(ArrayList<SuperMemberEntity>) selectedMembers);

				getActivity().setResult(Activity.RESULT_OK, intent);
			}
			getActivity().finish();
			getActivity().overridePendingTransition(
					R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_GROUP:
			// After an edit or an add, the list reloads from the first page, which replaces the
			// current rows.
			if (resultCode == Activity.RESULT_OK) {
				getListDatas(AppConfig.getHostV3() + "user/group/?count=10",
						false, false);
			}
			break;
		case ADD_GROUP:
			if (resultCode == Activity.RESULT_OK) {
				getListDatas(AppConfig.getHostV3() + "user/group/?count=10",
						false, false);
			}
			break;
		case SELECTED_REQUEST:
			if (data != null) {
				ArrayList<String> selectedIds = data
						.getStringArrayListExtra("selected_ids");
				// The adapter's selection is replaced wholesale by the ids returned from the
				// search.
				this.mListAdapter.getmSelectedItems().clear();
				this.mListAdapter.getmSelectedItems().addAll(selectedIds);
				this.mListAdapter.notifyDataSetChanged();

				int selectCount = mListAdapter.getSelectCount();
				this.showSelectedCount(mSelectedMemberCount, selectCount);

				// replace all selected groups with the ones returned by the search
				final ArrayList<SuperMemberEntity> members = (ArrayList<SuperMemberEntity>) ((SuperCreateAddMemberPager) getActivity()).getMembers();
				// Type-1 entries are gathered first and removed afterwards in one call, because
				// removing them inside the for-each loop would change the list while it is being
				// iterated.
				ArrayList<SuperMemberEntity> tmpMembers = new ArrayList<SuperMemberEntity>();
				for (SuperMemberEntity entity : members) {
					if (entity.getMemberType() == 1)
						tmpMembers.add(entity);
				}
				members.removeAll(tmpMembers);

				// Each returned id is re-added as a type-1 entity whose JSON holds only its id,
				// not the full group data that a direct tap stores.
				for (int i = 0; i < selectedIds.size(); i++) {
					SuperMemberEntity entity = new SuperMemberEntity();
					entity.setMemberType(1);
					entity.setMemberId(selectedIds.get(i));
					JSONObject obj = new JSONObject();
					try {
						obj.put("id", selectedIds.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					entity.setMemberJson(obj.toString());

					if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
						((SuperCreateAddMemberPager) getActivity()).addMember(entity);
					}
				}
			}
			break;
		default:
			break;
		}
		// The superclass call runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
