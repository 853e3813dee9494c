/*
 * Shows one level of an organization tree as a checkable list and writes each entry's id, name,
 * virtual flag and selection status into a shared root fragment, which it gets from the host
 * activity. The parentId and virtual arguments choose the level; when parentId is null and virtual
 * is -1, the top level is requested. Loading starts once the view exists. Each successful response
 * clears and refills the list. A pause cancels the pending request, and resume reloads if nothing
 * had loaded. Tapping an entry's text asks the root fragment to open a deeper level, and tapping
 * its checkbox updates the single-choice selection.
 */
package com.ralrano.model.admin.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserMemberFilterListAdapter;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperUserMemberOrgFragment extends Fragment {
	public static final String TAG = "SuperUserMemberOrgFragment";
	private ListView mOrgaList;
	private String mParentId;
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	private SuperUserMemberFilterListAdapter mListAdapter;
	/**
	 * Holds the tree's shared selection state. It stays null when the host activity is none of the
	 * four handled types, and then every status update in this class is skipped.
	 */
	private SuperUserMemerFilterFragment2 mRootFragment;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * -1 means no virtual argument was given. Together with a null mParentId, it selects the
	 * top-level request and the top-level response handling.
	 */
	private int mVirtual = -1;
	/** 暂停时取消了首次加载，恢复时需重新加载 */
	private boolean mReloadOnResume = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		if(bundle != null){
			mParentId = bundle.getString("parentId");
			mVirtual = bundle.getInt("virtual", -1);
		}
		
		// Each host activity type exposes the root fragment in its own way. From the main pager it
		// is reached through the user tab fragment, which may itself be null.
		if(getActivity() != null){
			if(getActivity() instanceof MPSSuperPager){
				SuperTabUserFragment userFragment = ((MPSSuperPager)getActivity()).getUserFragment();
				if(userFragment != null){
					mRootFragment = userFragment.getOrgParentFragment();
				}
			}else if(getActivity() instanceof SuperCreateAddMemberPager){
				mRootFragment = ((SuperCreateAddMemberPager)getActivity()).getOrgParentFragment();
			}else if(getActivity() instanceof SuperUserConditionsFilterPager){
				mRootFragment = ((SuperUserConditionsFilterPager)getActivity()).getOrgParentFragment();
			}else if(getActivity() instanceof SuperUserAddMemberOrgPager){
				mRootFragment = ((SuperUserAddMemberOrgPager)getActivity()).getOrgParentFragment();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_user_member_org_frg, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Must run before the first load, because it creates mDialog and mRequestHelper, which the
		// load uses. onResume and onPause also rely on the adapter and helper created here.
		initViews();
		
		getOrganizationDatas(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter was given mRootFragment, so redrawing makes the rows show the statuses
		// stored there now.
		mListAdapter.notifyDataSetChanged();
		
		if (mReloadOnResume) {
			mReloadOnResume = false;
			getOrganizationDatas(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Drops the pending request so a response cannot arrive for a paused page. If this level
		// is not loaded yet, it is reloaded on resume.
		mReloadOnResume = mListDatas.isEmpty();
		mRequestHelper.cancelRequest();
	};
	
	private void initViews(){

		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog cancels the request, so no response arrives and the list
		// keeps its previous contents.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		mOrgaList = (ListView) getView().findViewById(R.id.filter_member_orga_list);
		
		// The adapter is given mListDatas itself, so clearing and refilling that list and then
		// notifying is how the rows are updated.
		mListAdapter = new SuperUserMemberFilterListAdapter(getActivity(), mListDatas, mRootFragment, new SuperUserMemberFilterListAdapter.OnOrgaLayoutClickListener() {

			@Override
			public void onOrgaTextClick(JSONObject orgaJson) {
				if (mRootFragment != null) {
					String id = orgaJson.optString("id");
					int virtual = orgaJson.optInt("virtual");
					String name = orgaJson.optString("name");
					// Passing both id and virtual lets the root fragment open the child level with
					// the same two arguments this fragment reads in onCreate.
					mRootFragment.addMoreOrgLevel(id, virtual);
					
					mRootFragment.addLevelTabLabel(name, id);
				}
			}

			@Override
			public void onOrgaCheckboxClick(JSONObject orgaJson) {
				String id = orgaJson.optString("id");
				// The adapter handles the click first. Afterwards, the id's status in the root
				// fragment decides the outcome: SELECT makes it the single-choice id, and any
				// other status clears the choice to null.
				mListAdapter.clickPosition(id);
				//单选条件中, 如果用户没有选择组织机构, 再次组织机构去重选择将id清空
				if (mRootFragment != null) {
					if(mRootFragment.getLevelIdStatus(id) == SuperUserMemerFilterFragment2.IdStatus.SELECT){
						//当日选择的是此项时, 更改选择id
						mRootFragment.setCheckedIdInSingleChoiceMode(id);
					}else{
						mRootFragment.setCheckedIdInSingleChoiceMode(null);
					}
				}
			}
		});
		
		mOrgaList.setAdapter(mListAdapter);
	}
	
	//请求当前层的数据
	private void getOrganizationDatas(final boolean showDialog){
		// Dismissing first keeps a single dialog on screen. reset passes false, so that reload
		// runs with no dialog at all.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		if (showDialog) {
			mDialog.show();
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				
				mDialog.dismiss();
				
				// The dialog is dismissed even if the fragment has been detached. The data is
				// dropped in that case because getString and the list need an attached fragment.
				if(getActivity() == null || getActivity().isFinishing() || !isAdded()){
					return;
				}
				
				if(jsonObject == null){
					return;
				}
				
				dealWithHttpResponse(jsonObject);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					// Only 401 and 403 trigger the expired-token alert. Every other error leaves
					// the list as it was, without a message.
					if (responseCode == 401 || responseCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					} 
				}
			}
		};	
		
		String url = "";

		// For example, parentId "12" with virtual 1 produces a request ending in
		// "simple/?parent=12&virtual=1".
		if(mParentId == null && mVirtual == -1){
			//认为是获取一级部门
			url = AppConfig.getHost() + "company/organization/simple/";
		}else{
			url = AppConfig.getHost() + "company/organization/simple/?" + "parent=" + mParentId + "&virtual=" + mVirtual;
		}
		
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	private void dealWithHttpResponse(final JSONObject jsonObject) {
		try {
			int code = jsonObject.optInt("code");
			// A non-zero code returns before the clear, so the previously shown entries stay.
			if (code != 0) {
				return;
			}
			mListDatas.clear();
			
			if(mParentId == null && mVirtual == -1){
				//此时是根视图, 需要添加一个全部显示
				
				JSONArray allJsonArray = new JSONArray();
				
				// The pseudo entry with id -100 is added only outside single-choice mode. Each
				// real top-level id is recorded as its child, so checking it stands for all
				// top-level units.
				if(mRootFragment != null && !mRootFragment.isSingleChoiceMode()){
					//添加全部项
					JSONObject allJsonObject = new JSONObject();
					allJsonObject.put("id", -100);
					allJsonObject.put("virtual", 0);
					allJsonObject.put("children", 0);
					allJsonObject.put("name", getString(ralrano.core.R.string.super_all_organization));
					allJsonArray.put(allJsonObject);
				}
				
				JSONArray detailJSONArray = jsonObject.optJSONArray("detail");
				if(detailJSONArray != null){
					for(int i = 0; i < detailJSONArray.length(); i++){
						JSONObject detailJSONObject  = detailJSONArray.optJSONObject(i);
						//保存所有的数据
						int id = detailJSONObject.optInt("id");
						if(mRootFragment != null){
							//保存所有id
							mRootFragment.addAllOrgIds(id);
							//添加全部项的子项
							mRootFragment.addLevelChildIds("-100", ""+id);
						}
						allJsonArray.put(detailJSONObject);
					}
				}
				
				for(int i = 0; i < allJsonArray.length(); i++){
					JSONObject detailJSONObject = allJsonArray.optJSONObject(i);
					mListDatas.add(detailJSONObject);
					
					String id = detailJSONObject.optString("id");
					String name = detailJSONObject.optString("name");
					int virtual = detailJSONObject.optInt("virtual");
					if(mRootFragment != null){
						// Every top-level entry is reset to NORMAL here, and then the remembered
						// checked path below is applied on top.
						mRootFragment.changeLevelIdStatus(id, SuperUserMemerFilterFragment2.IdStatus.NORMAL);
						mRootFragment.changeLevelIdVirtualStatus(id, virtual);
						
						mRootFragment.changeLevelIdName(id, name);
					}
				}
				
				/*******更改当前页和前一层选择状态********/
				if(mRootFragment != null){
					// The checked path is walked in order. For ids [A, B, C], A and B become
					// MIDDLE (partly selected) and C, the last, becomes SELECT.
					ArrayList<String> hasCheckedLevelIds = mRootFragment.getHasCheckedLevelId();
					
					if(hasCheckedLevelIds != null){
						for(int i = 0; i < hasCheckedLevelIds.size(); i++){
							String id = hasCheckedLevelIds.get(i);
							if(i == hasCheckedLevelIds.size() - 1){
								//最后一个总是设置为完全选择状态
								mRootFragment.changeLevelIdStatus(id, SuperUserMemerFilterFragment2.IdStatus.SELECT);
							}else{
								//此时是改变上一层为选择了对应的子集
								mRootFragment.changeLevelIdStatus(id, SuperUserMemerFilterFragment2.IdStatus.MIDDLE);
							}
						}
					}
				}
				
			}else{
				// At a child level, each entry is registered as a child of mParentId and takes its
				// parent's status when that status is NORMAL or SELECT. For any other parent
				// status, the child's stored status is left untouched.
				JSONArray detailJSONArray = jsonObject.optJSONArray("detail");
				
				if(detailJSONArray != null){
					for(int i = 0; i < detailJSONArray.length(); i++){
						JSONObject detailJSONObject  = detailJSONArray.optJSONObject(i);
						mListDatas.add(detailJSONObject);
						
						String id = detailJSONObject.optString("id");
						String name = detailJSONObject.optString("name");
						int virtual = detailJSONObject.optInt("virtual");
						if(mRootFragment != null){
							mRootFragment.addLevelChildIds(mParentId, id);
							mRootFragment.changeLevelIdVirtualStatus(id, virtual);
							
							mRootFragment.changeLevelIdName(id, name);
							//获取当前列名在父部门时的全选状态, 设置当前部门的全选状态
							int perentStatus = mRootFragment.getLevelIdStatus(mParentId);
							if(perentStatus == SuperUserMemerFilterFragment2.IdStatus.NORMAL){
								//未选择
								mRootFragment.changeLevelIdStatus(id, SuperUserMemerFilterFragment2.IdStatus.NORMAL);
							}else if (perentStatus == SuperUserMemerFilterFragment2.IdStatus.SELECT) {
								//全选
								mRootFragment.changeLevelIdStatus(id, SuperUserMemerFilterFragment2.IdStatus.SELECT);
							}
						}
					}
				}
			}
			
			mListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any exception, such as a JSONException from put or a null array element, is only
			// printed. mListDatas may then be partly refilled without the adapter being notified.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the current level without a dialog. The old entries stay visible until a successful
	 * response clears them.
	 */
	public void reset(){
		getOrganizationDatas(false);
	}
}
