/*
 * Shows search results held as JSON objects, either as member rows or as group rows depending on
 * mSearchType, and tracks which result ids the user has selected. getView fills a recycled row and
 * draws the check image from mSelectedItems. clickPosition toggles an id in the selection lists
 * and then calls notifyDataSetChanged. That method counts the shown rows that are selected,
 * reports the number to the UpdateSelecteStatus listener, then redraws. update replaces or extends
 * the shown data through the same refresh path. Every item must be a JSONObject, because both
 * getView and notifyDataSetChanged cast to it.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SuperUserSearchListAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Same list object that is handed to ArrayAdapter, so changes made by update also change what
	 * getItem returns.
	 */
	private List<T>                    mAdapterData;
	private Context                    mContext;
	private SearchType                 mSearchType      = SearchType.MEMBER;
	/**
	 * Ids of the selected results; it drives the check image and the count passed to the listener.
	 */
	private ArrayList<String>          mSelectedItems   = new ArrayList<String>();

	/**
	 * Full JSON records of the selection, kept in step with mSelectedItems by clickPosition so
	 * callers can read more than the ids.
	 */
	private List<JSONObject>           mSelectedJsons   = new ArrayList<JSONObject>();

	/**
	 * Ids toggled through clickPosition only; it starts empty even when the constructor seeds a
	 * selection, and its size is what getSelectCount returns.
	 */
	private ArrayList<String>          mSearchDispSelectedItems   = new ArrayList<String>();
	private boolean                    isSelectedMode   = false;
	private SuperUserSearchListAdapter.UpdateSelecteStatus mUpdateSelecteStatus;

	public SuperUserSearchListAdapter(Context context, List<T> objects, boolean isSelectedMode){
		super(context, 0, objects);
		if(objects == null) {
			throw new IllegalArgumentException();
		}
		this.mAdapterData = objects;
		this.mContext = context;
		this.isSelectedMode = isSelectedMode;
	}
	/**
	 * Copies the given selections into this adapter's own lists, so later changes to the caller's
	 * lists are not seen here; a null argument leaves that list empty.
	 */
	public SuperUserSearchListAdapter(Context context, List<T> objects, boolean isSelectedMode,ArrayList<String> mSelectedItems, ArrayList<JSONObject> mSelectedJsons){
		super(context, 0, objects);
		if(objects == null) {
			throw new IllegalArgumentException();
		}
		this.mAdapterData = objects;
		this.mContext = context;
		this.isSelectedMode = isSelectedMode;
		if(mSelectedItems != null){
			for(String iteemp : mSelectedItems){
				this.mSelectedItems.add(iteemp);
			}
		}
		if(mSelectedJsons != null){
			this.mSelectedJsons.clear();
			this.mSelectedJsons.addAll(mSelectedJsons);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject dataJson  = (JSONObject)getItem(position);
		ViewHolder viewHolder = null;
		if(convertView == null) { // 不存在可复用的视图
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_super_user_search_list_item, null);
			viewHolder.mNameTv       = (TextView)convertView.findViewById(R.id.super_user_member_name_tv);
			viewHolder.mJobTv        = (TextView)convertView.findViewById(R.id.super_user_member_job_tv);
			viewHolder.mDepartmentTv = (TextView)convertView.findViewById(R.id.super_user_member_department_tv);
			viewHolder.mGroupCreatorTv = (TextView)convertView.findViewById(R.id.super_user_group_creator_tv);
			viewHolder.checkImg      = (ImageView)convertView.findViewById(R.id.member_check_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag(); // 存在可复用的视图
		}
		// Visibility and image are set on every call because a recycled row keeps whatever the
		// previous item left on it.
		if(isSelectedMode){
			viewHolder.checkImg.setVisibility(View.VISIBLE);
			String dataId = dataJson.optString("id");
			if(mSelectedItems.contains(dataId)){
				viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
			}else{
				viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
			}
		}else{
			viewHolder.checkImg.setVisibility(View.GONE);
		}
		switch (mSearchType) {
		case MEMBER:
			// Hidden for members because a row reused from a group may still be showing a creator.
			viewHolder.mGroupCreatorTv.setVisibility(View.INVISIBLE);
			viewHolder.mNameTv.setText(GeneralTools.getMemberName(dataJson));

			viewHolder.mDepartmentTv.setText(GeneralTools.formatReturnValue(dataJson.optString("organization")));
			String roleName = GeneralTools.formatReturnValue(dataJson.optString("role_name"));
			// The job label is hidden when the formatted role name is the literal 学员 and shows the
			// role name otherwise.
			if(roleName.equals("学员")){
				viewHolder.mJobTv.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.mJobTv.setVisibility(View.VISIBLE);
				viewHolder.mJobTv.setText(roleName);
			}
			break;
		case GROUP:
			viewHolder.mGroupCreatorTv.setVisibility(View.VISIBLE);
			viewHolder.mNameTv.setText(GeneralTools.formatReturnValue(dataJson.optString("name")));

			// optInt yields 0 when user_count is missing; a count of 12 shows as 12 followed by
			// the people string.
			viewHolder.mDepartmentTv.setText(dataJson.optInt("user_count")+mContext.getString(ralrano.core.R.string.memebers_people));
			String creatorName = GeneralTools.formatReturnValue(dataJson.optString("creator"));
			// An empty creator hides the label rather than showing the prefix alone.
			if(creatorName.equals("")){
				viewHolder.mGroupCreatorTv.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.mGroupCreatorTv.setVisibility(View.VISIBLE);
				viewHolder.mGroupCreatorTv.setText(mContext.getString(ralrano.core.R.string.super_user_creator)+creatorName);
			}
			viewHolder.mJobTv.setVisibility(View.INVISIBLE);
			break;
		}
		return convertView;
	}

	static class ViewHolder{
		private TextView  mNameTv;
		private TextView  mJobTv;
		private TextView  mDepartmentTv;
		private TextView  mGroupCreatorTv;
		private ImageView checkImg;
	}


	public enum SearchType{MEMBER,GROUP}

	public SearchType getmSearchType() {
		return mSearchType;
	}
	public void setmSearchType(SearchType mSearchType) {
		this.mSearchType = mSearchType;
	}

	/**
	 * isClear true replaces the data and false appends, so two rows plus three new ones with
	 * isClear false gives five. datas must not be null, since addAll would throw.
	 */
	public void update(List<T> datas, boolean isClear){
		if(null != mAdapterData){
			if(isClear){
				mAdapterData.clear();
			}
			mAdapterData.addAll(datas);
			notifyDataSetChanged();
		}
	}
	/**
	 * Every refresh passes through here, including those from update and clickPosition. It counts
	 * only the current rows whose id is selected, so with rows 1, 2, 3 and selection 2, 5 the
	 * listener gets 1.
	 */
	@Override
	public void notifyDataSetChanged() {
		int selectedSize = 0;
		for (JSONObject dataJson : (List<JSONObject>)mAdapterData) {
			String dataId = dataJson.optString("id");
			if(mSelectedItems.contains(dataId)){
				selectedSize++;
			}
		}
		if(mUpdateSelecteStatus != null){
			mUpdateSelecteStatus.updateSelecteSize(selectedSize);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * If the id is selected, it and the first JSON with the same id are removed; otherwise both
	 * are added. The display list toggles on its own, then the refresh updates the count and the
	 * check images. Exceptions are only printed.
	 */
	public void clickPosition(String id, JSONObject json){
		try {
			if(mSelectedItems.contains(id)) {
				mSelectedItems.remove(id);
				JSONObject tempJos = null;
				Iterator<JSONObject> its = mSelectedJsons.iterator();
				while (its.hasNext()) {
					JSONObject jsonObject = its.next();
					if(jsonObject.optString("id").equals(id)){
						tempJos = jsonObject;
						break;
					}
				}
				mSelectedJsons.remove(tempJos);

			} else {
				mSelectedItems.add(id);
				mSelectedJsons.add(json);
			}
			if(mSearchDispSelectedItems.contains(id)){
				mSearchDispSelectedItems.remove(id);
			}else{
				mSearchDispSelectedItems.add(id);
			}

			notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSelectedAtPosition(String id){
		return mSelectedItems.contains(id);
	}

	/**
	 * Counts the ids toggled an odd number of times through clickPosition and ignores the seeded
	 * selection, so it can differ from the size of mSelectedItems.
	 */
	public int getSelectCount(){
		return mSearchDispSelectedItems.size();
	}

	public ArrayList<String> getmSelectedItems() {
		return mSelectedItems;
	}
	/**
	 * Stores the given list itself rather than a copy, so the caller and this adapter share later
	 * changes.
	 */
	public void setmSelectedItems(ArrayList<String> mSelectedItems) {
		this.mSelectedItems = mSelectedItems;
	}
	public UpdateSelecteStatus getmUpdateSelecteStatus() {
		return mUpdateSelecteStatus;
	}
	public void setmUpdateSelecteStatus(
			UpdateSelecteStatus mUpdateSelecteStatus) {
		this.mUpdateSelecteStatus = mUpdateSelecteStatus;
	}
	/**
	 * Receives the selected-row count computed in notifyDataSetChanged, before each redraw.
	 */
	public interface UpdateSelecteStatus{
		public void updateSelecteSize(int size);
	}
	public List<JSONObject> getmSelectedJsons() {
		return mSelectedJsons;
	}
	/**
	 * Also kept by reference, so clickPosition edits the caller's list directly.
	 */
	public void setmSelectedJsons(List<JSONObject> mSelectedJsons) {
		this.mSelectedJsons = mSelectedJsons;
	}
}
