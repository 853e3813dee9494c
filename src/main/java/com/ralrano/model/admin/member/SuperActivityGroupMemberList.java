/*
 * Lists the members of one group. The group comes in as a JSON string with "name" and "id", and
 * the list shows the first 50 accounts the server returns for that group id. Pull-to-refresh and a
 * successful edit from the add-member screen both reload the list. Swiping a row and confirming
 * sends a bulk update that keeps every other listed member and removes that one, then reloads. All
 * requests go through one helper whose wait dialog can cancel them.
 */
package com.ralrano.model.admin.member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserGroupMembersAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.SwipeListeners;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.swipemenulistview.PullToRefreshSwipeListView;
import ralrano.core.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperActivityGroupMemberList extends BaseActivity implements
		View.OnClickListener, SwipeListeners.OnSwipeMenuClickListener {
	public static final String TAG = "SuperActivityGroupMemberList";
	/**
	 * Request code for the add-member screen; only a RESULT_OK coming back under it triggers a
	 * reload.
	 */
	private static final int EDIT_GROUP_OK = 1;
	private ImageView backImv, addMemberImv;
	private TextView groupNameTv;
	/**
	 * Rows for the adapter; reloads clear and refill this same list.
	 */
	private ArrayList<JSONObject> adapterData;
	private SuperUserGroupMembersAdapter<JSONObject> adapter;
	private PullToRefreshSwipeListView pullToRefreshListView;
	public  SwipeMenuListView listView;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Group passed by the caller; it stays null if the "data" extra is missing or does not parse,
	 * and then getNetData does nothing.
	 */
	private JSONObject inComingJsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_activity_group_members_old);
		// Views are looked up first, init then builds the dialog and adapter, bindView attaches
		// them, and only then is the first fetch made.
		initViews();
		init();
		bindView();
		getNetData(this,true);
	}

	private void init() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		try {
			String incomingData = getIntent().getStringExtra("data");
			inComingJsonObject = new JSONObject(incomingData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapterData = new ArrayList<JSONObject>();
		adapter = new SuperUserGroupMembersAdapter<JSONObject>(this, adapterData);
		adapter.setmOnSwipeMenuClickListener(this);
	}

	private void initViews() {
		backImv = (ImageView) findViewById(R.id.back_imv);
		addMemberImv = (ImageView) findViewById(R.id.right_imv);
		groupNameTv = (TextView) findViewById(com.vhall.lss.R.id.title);
		pullToRefreshListView =  (PullToRefreshSwipeListView) findViewById(R.id.listView);
		listView = pullToRefreshListView.getRefreshableView();
	}

	private void bindView() {
		if(inComingJsonObject != null){
			String name = inComingJsonObject.optString("name");
			groupNameTv.setText(name);
		}
		listView.setAdapter(adapter);
		backImv.setOnClickListener(this);
		addMemberImv.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNetData(SuperActivityGroupMemberList.this,false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_GROUP_OK:
			if(resultCode == RESULT_OK){
				getNetData(this,true);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back_imv:
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			break;
		case R.id.right_imv:
			// Passes the group JSON, plus each current member as a full JSON string under "data2",
			// to the editing screen.
			Intent addMember=new Intent(SuperActivityGroupMemberList.this,SuperActivityEditGroupMembers.class);
			addMember.putExtra("data", inComingJsonObject.toString());
			ArrayList<String> members=new ArrayList<String>();
			for (JSONObject jsonObject : adapterData) {
				members.add(jsonObject.toString());
			}
			addMember.putExtra("data2",members);
			startActivityForResult(addMember, EDIT_GROUP_OK);
			overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			break;
		}
	}

	/**
	 * Returns early, stopping the refresh spinner, when there is no group or no network. Otherwise
	 * it fetches up to 50 members and replaces the rows; no further pages are requested.
	 */
	private void getNetData(final Context context, boolean showDialog) {
		if (inComingJsonObject == null) {
			pullToRefreshListView.onRefreshComplete();
			return;
		}
		if (!GeneralTools.isNetworkConnected()) {
			pullToRefreshListView.onRefreshComplete();
			GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
			return;
		}
		// Restarts the dialog so overlapping loads do not stack it.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if(showDialog){
			mDialog.show();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pullToRefreshListView.onRefreshComplete();
				if (response != null) {
					adapterData.clear();
					adapterData.addAll(dealNetData(response));
				} else {
					setFailedEmptyView();	
				}
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				// A 401 or 403 shows the token-expired alert, other HTTP codes do nothing, and
				// failures without a network response leave the rows and redraw them.
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								context);
					}
				} else {
					setFailedEmptyView();
					adapter.notifyDataSetChanged();
				}
			}
		};

		String mUrl = AppConfig.getHostV3() + "user/account/quickstart/?count=50&group_id="+inComingJsonObject.optInt("id");
		mRequestHelper.getJSONObject4Get(mUrl, AppConfig.HTTP_TIMEOUT,true, listener, errorListener);
	}

	protected void setFailedEmptyView() {
	}

	/**
	 * Copies the "results" array in order. A missing array gives an empty list, and entries that
	 * are not objects come through as null from optJSONObject.
	 */
	protected ArrayList<JSONObject> dealNetData(JSONObject response) {
		ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
		JSONArray users = response.optJSONArray("results");
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				datas.add(users.optJSONObject(i));
			}
		}
		return datas;
	}

	@Override
	public void onClick(View v, final int position) {
		switch (v.getId()) {
		case R.id.delete_imv:
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.delete_member);
			builder.setOnPositiveClickListener(ralrano.core.R.string.confirm,
					new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							// The position from the swipe is used unchanged when the user
							// confirms.
							postDeleteGroup(SuperActivityGroupMemberList.this, position);
						}
					});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
					null);
			MPSAlert2BDialog dialog = builder.create();
			dialog.show();
			break;
		}
	}

	/**
	 * With listed ids [7,9,12] and position 1, the body is group_id from the group, add [7,12],
	 * delete [9]. Code 0 shows a toast and reloads with the dialog; any other code reports that
	 * the delete failed.
	 */
	protected void postDeleteGroup(final Context context, final int position) {
		if (GeneralTools.isNetworkConnected()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mDialog.dismiss();
					if (response != null) {
						if (response.optInt("code") == 0) {
							Toast.makeText(context,getString(ralrano.core.R.string.delete_ok),Toast.LENGTH_SHORT).show();
							getNetData(context,true);
						}else {
							Toast.makeText(context,getString(ralrano.core.R.string.delete_member_failed),Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(context,getString(ralrano.core.R.string.get_data_fail),Toast.LENGTH_SHORT).show();
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					// A 401 or 403 shows the alert, other HTTP codes show nothing, and failures
					// without a network response toast a fetch failure.
					if (error != null && error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						if (code == 401 || code == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(
									context);
						}
					} else {
						Toast.makeText(context,getString(ralrano.core.R.string.get_data_fail),Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Every other member stays in the group, the chosen one is removed
			JSONArray add = new JSONArray();
			JSONArray delete = new JSONArray();
			for (int i = 0; i < adapterData.size(); i++) {
				int id = adapterData.get(i).optInt("id");
				if(i==position){
					delete.put(id);
				}else {
					add.put(id);
				}
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("group_id", inComingJsonObject.optInt("id"));
			params.put("add", add);
			params.put("delete", delete);
			String url = AppConfig.getHostV3() + "user/group/bulkupdate/";
			mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
					AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		} else {
			GeneralTools
					.showToast(this, ralrano.core.R.string.common_network_disable);
		}
	}
}
