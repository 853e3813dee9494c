/*
 * Edits the membership of one group. The group's JSON arrives in the "data" extra and its current
 * members as JSON strings in "data2". Those members are shown at once. Then up to 50 accounts are
 * fetched and merged behind them, the existing members flagged checked and hasBeenMember. On
 * confirm, checked ids go out as "add" and unchecked former members as "delete" in one bulk-update
 * POST. A response code of 0 returns RESULT_OK and closes the screen. onCreate's call order
 * matters because each step uses fields set by the one before.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserAddMemberToGroupAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshGridView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperActivityEditGroupMembers extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = "SuperActivityEditGroupMembers";

	private TextView cancelTv;

	private TextView confirmTv;

	private VolleyRequestHelper mRequestHelper;

	/**
	 * Shared with the adapter by reference; it is only cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing it.
	 */
	private ArrayList<JSONObject> adapterData; 

	private EditText groupEdt;

	private JSONObject inComingJSONObject;

	private MPSWaitDialog mDialog;

	/**
	 * The group's members as passed in; null when "data" is empty. dealAllMembersNetData writes
	 * flags into these same objects.
	 */
	private ArrayList<JSONObject> inComingJSONObjectList;

	private GridView gridView;
	private SuperUserAddMemberToGroupAdapter<JSONObject> adapter;
	private PullToRefreshGridView pullToRefreshGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_activity_add_member_to_group);
		initViews();
		// init must precede bindView, which builds the adapter over adapterData and reads
		// inComingJSONObject; mDialog, created in init, is needed by getNetData.
		init();
		bindView();
		// The first load shows the wait dialog; pull-to-refresh reloads without it.
		getNetData(this, true);
	}

	private void initViews() {
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		groupEdt = (EditText) findViewById(R.id.group_name_edit);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pulltorefreshGridView);
		gridView = pullToRefreshGridView.getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		try {
			adapterData = new ArrayList<JSONObject>();
			if(this.getIntent() != null){
				String dataStr = this.getIntent().getStringExtra("data");

				// With no "data" extra, the group and member list stay null and the grid starts
				// empty.
				if (!GeneralTools.isEmpty(dataStr)){
					inComingJSONObject = new JSONObject(this.getIntent().getStringExtra("data"));  //组本身
					inComingJSONObjectList = new ArrayList<JSONObject>();
					ArrayList<String> inComingList2 = (ArrayList<String>) this.getIntent().getSerializableExtra("data2");  //在组中的成员
					if(inComingList2 != null){
						for(int i=0;i<inComingList2.size(); i++){
							inComingJSONObjectList.add(new JSONObject(inComingList2.get(i)));
						}
					}
					// Shows the existing members before the network result replaces the list. A
					// JSONException below stops parsing part way and leaves whatever was added.
					adapterData.addAll(inComingJSONObjectList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						// Dismissing the dialog asks the request helper to cancel its pending
						// request.
						mRequestHelper.cancelRequest();
					}
				});
	}

	private void bindView() {
		adapter = new SuperUserAddMemberToGroupAdapter<JSONObject>(this, adapterData);
		gridView.setAdapter(adapter);
		if(inComingJSONObject != null){
			groupEdt.setText(inComingJSONObject.optString("name"));
		}
		// The name is shown read-only, yet checkInput still requires it to be non-empty, so
		// confirm does nothing for a group without a name.
		groupEdt.setEnabled(false);
		cancelTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getNetData(SuperActivityEditGroupMembers.this, false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// 防抖动
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if(v == cancelTv){
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}else if(v == confirmTv){
			if(checkInput()){
				postAddGroup(SuperActivityEditGroupMembers.this);
			}
		}
	}

	private boolean checkInput(){
		return !GeneralTools.isEmpty(groupEdt.getText().toString());
	}

	private void postAddGroup(final Context context){
		if(GeneralTools.isNetworkConnected()){
			// Dismissing first resets a dialog left open by an earlier request before showing it
			// again.
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
			mDialog.show();

			Response.Listener<JSONObject> requestListener = new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					if(response != null) {
						try {
							int code = response.optInt("code");
							String detail = response.optString("detail");
							detail = detail == null ? "" : detail;
							// The server's detail text is shown whether or not the update
							// succeeded.
							Toast.makeText(context, detail, Toast.LENGTH_SHORT).show();

							if(code == 0){
								dealNetData(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
					}
					// Runs on every response path, even after dealNetData has finished the
					// activity.
					adapter.notifyDataSetChanged();
					mDialog.dismiss();
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError responseError) {
					mDialog.dismiss();
					if(responseError != null && responseError.networkResponse != null){
						int errorStatus = responseError.networkResponse.statusCode;
						// Expired or refused credentials get the token alert instead of the
						// generic failure toast.
						if(errorStatus == 401 || errorStatus == 403){
							LogicUtils.getInstance().showAlertAfterTokenExpired(context);
							return;
						}
					}
					Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
				}
			};

			JSONArray addJsonArray = new JSONArray();
			JSONArray deleteJsonArray = new JSONArray();
			// Checked entries go to "add", including ones already in the group. Unchecked entries
			// go to "delete" only when their id is among the original members. Example: members 3
			// and 5; grid has 3 checked, 5 unchecked, 8 checked, 9 unchecked, giving add [3,8] and
			// delete [5].
			for(int i=0; i<adapterData.size();){
				JSONObject childJsonObject = adapterData.get(i);
				int id = childJsonObject.optInt("id");	
				if(!childJsonObject.optBoolean("checked")){

					for(JSONObject object : inComingJSONObjectList){
						if(id == object.optInt("id")){
							// An id appearing twice in the original list is put into "delete"
							// twice.
							deleteJsonArray.put(id);
						}
					}
				}else{
					addJsonArray.put(childJsonObject.optInt("id"));
				}
				i++;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("group_id", inComingJSONObject.optInt("id"));
			map.put("add", addJsonArray);
			map.put("delete",deleteJsonArray);
			// The map is sent as a JSON body; the group id comes from the object passed in the
			// "data" extra.
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3()+"user/group/bulkupdate/", map, AppConfig.HTTP_TIMEOUT, true, requestListener, errorListener);
		}else{
			GeneralTools.showToast(SuperActivityEditGroupMembers.this,ralrano.core.R.string.common_network_disable);
		}
	}

	protected void dealNetData(JSONObject response) {
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	private void getNetData(final Context context,boolean isShowDialog) {
		if(GeneralTools.isNetworkConnected()){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
			if(isShowDialog)
				mDialog.show();

			Response.Listener<JSONObject> requestListener = new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					// Stops the pull-to-refresh indicator whether or not a response body arrived.
					pullToRefreshGridView.onRefreshComplete();
					if(response != null) {
						adapterData.clear();                
						adapterData.addAll(dealAllMembersNetData(response)); 
					}else
						setFailedEmptyView();
					adapter.notifyDataSetChanged();
					mDialog.dismiss();
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError responseError) {
					mDialog.dismiss();
					pullToRefreshGridView.onRefreshComplete();
					if(responseError != null && responseError.networkResponse != null){
						int errorStatus = responseError.networkResponse.statusCode;
						// Other HTTP error codes only dismiss the dialog; the empty-view hook runs
						// only when there is no network response at all.
						if(errorStatus == 401 || errorStatus == 403){
							LogicUtils.getInstance().showAlertAfterTokenExpired(context);
						}
					}else{
						setFailedEmptyView();
						adapter.notifyDataSetChanged();
					}
				}
			};
			// A fixed first page of 50 accounts with no paging, so a refresh reloads the same
			// page.
			mRequestHelper.getJSONObject4Get(AppConfig.getHostV3()+"user/account/quickstart/?count=50", AppConfig.HTTP_TIMEOUT, true, requestListener, errorListener);
		}else{
			pullToRefreshGridView.onRefreshComplete();
			GeneralTools.showToast(SuperActivityEditGroupMembers.this,ralrano.core.R.string.common_network_disable);
		}
	}

	/**
	 * Original members come first, each set to checked and hasBeenMember. Every fetched account
	 * whose id is not already present is appended. Example: members 3,5 and results 5,8,9 give
	 * [3,5,8,9], with 5 being the flagged original. Because the flags are written into the
	 * original objects, each reload marks those members checked again.
	 */
	protected ArrayList<JSONObject> dealAllMembersNetData(JSONObject response) {
		ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		if(inComingJSONObjectList != null){
			for(JSONObject jsonObject:inComingJSONObjectList){
				try {
					jsonObject.put("checked", true);
					jsonObject.put("hasBeenMember", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result.addAll(inComingJSONObjectList);
		}
		JSONArray childJsonArray = response.optJSONArray("results");
		if(childJsonArray != null){
			for(int i=0; i<childJsonArray.length(); i++){
				JSONObject childJsonObject = childJsonArray.optJSONObject(i);
				boolean isInArray = false;

				for(JSONObject obj : result){
					if(obj.optInt("id") == childJsonObject.optInt("id")){
						isInArray = true;
					}
				}
				if(!isInArray)
					result.add(childJsonObject);
			}
		}

		return  adjustNetData(result);
	}

	protected void setFailedEmptyView() {

	}

	/**
	 * Returns the list unchanged; the last step of dealAllMembersNetData passes its result through
	 * here.
	 */
	private ArrayList<JSONObject> adjustNetData(ArrayList<JSONObject> list) {
		return list;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the exit animation matches the cancel button's.
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

}
