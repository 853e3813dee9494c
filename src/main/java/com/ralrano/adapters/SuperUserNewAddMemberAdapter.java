/*
 * Renders a form as an expandable list, one group per JSON object, using its "name", "id" and
 * "type" and, for choice groups, its "options" array as child rows. The current answers live in
 * four maps keyed by ids: chosen option ids per group, option text per option id, dates per group,
 * and typed text per group. Group views read these maps to show each field's value. Child clicks
 * and the date dialog write to them and then call notifyDataSetChanged, which runs the optional
 * CheckInputParams callback before redrawing. Text fields write on every edit and call the
 * callback directly, without a redraw.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.views.DatePickDialog;
import com.ralrano.views.SuperOrgFilterDatePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperUserNewAddMemberAdapter extends BaseExpandableListAdapter{
	/**
	 * getGroupView matches a group's "type" against these values; for any other value it only
	 * empties the edit container and leaves the rest of the recycled row as it was.
	 */
	public final int TYPE_SING_CHOISE = 0; // 单选
	public final int TYPE_MULT_CHOISE = 1; // 多选
	public final int TYPE_TEXT_INPUT  = 3; // 文本框
	public final int TYPE_TIME        = 2; // 时间
	
	private Context mContext;
	
	/**
	 * Each element describes one group; the list is kept as passed in, so changes made by the
	 * caller show after notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas;
	
	/**
	 * Group id to the option ids chosen in it, in click order; single-choice groups keep at most
	 * one entry.
	 */
	private HashMap<String, ArrayList<String>> mIdMaps = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Option id to the text read from its child row when first picked; used to build the group
	 * summaries.
	 */
	private HashMap<String, String> mIdTextMaps = new HashMap<String, String>();
	
	/**
	 * Group id to a two-slot array, slot 0 for the start date and slot 1 for the end date; only
	 * slot 0 is shown and written here.
	 */
	private HashMap<String, String[]> mDateMaps = new HashMap<String, String[]>();
	
	/**
	 * Group id to trimmed, non-empty typed text; clearing a field removes its key.
	 */
	private HashMap<String, String> mTextMaps = new HashMap<String, String>();
	
	/**
	 * Position of the last touched text field, or -1; needed because each bind creates a new
	 * EditText and focus would otherwise be lost.
	 */
	private int mEditIndex = -1;
	
	private CheckInputParams mCheckInputParams;
	
	public SuperUserNewAddMemberAdapter(Context context, List<JSONObject> listDatas) {
		mContext = context;
		mListDatas = listDatas;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups.
		return mListDatas != null ? mListDatas.size() : 0;
	}
	
	/**
	 * Returns null when the list or group object is null or there is no "options" array, which
	 * yields zero children.
	 */
	private JSONArray getOptions(int groupPosition){
		if(mListDatas != null){
			JSONObject groupObject = mListDatas.get(groupPosition);
			if(groupObject != null){
				return groupObject.optJSONArray("options");
			}
		}
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray optionArray = getOptions(groupPosition);
		return optionArray != null ? optionArray.length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Unlike getGroupCount, this assumes the list is not null.
		return mListDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray optionArray = getOptions(groupPosition);
		if(optionArray != null){
			return optionArray.optJSONObject(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		JSONObject jsonObject = mListDatas.get(groupPosition);
		ViewHolderParent holder;
		// The holder caches the row's views so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolderParent();
			convertView = View.inflate(mContext, R.layout.v4_super_user_add_member_item, null);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.filter_arrow_img);
			holder.typeImg = (ImageView) convertView.findViewById(R.id.filter_type_img);
			holder.labelName = (TextView) convertView.findViewById(R.id.filter_label_name_tv);
			holder.attrName = (TextView) convertView.findViewById(R.id.filter_attr_name_tv);
			holder.attrTimeName = (TextView) convertView.findViewById(R.id.filter_attr_name_time_tv);
			holder.mEdtContain = (LinearLayout) convertView.findViewById(R.id.filter_attr_name_edt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}
		
		if(isExpanded == false){
			holder.arrowImg.setImageResource(R.drawable.ic_v4_arrow_right_gray);
		} else {
			holder.arrowImg.setImageResource(R.drawable.ic_v4_arrow_down_gray);
		}
		
		if(jsonObject != null){
			// 清除当前输入框
			holder.mEdtContain.removeAllViews();
			
			final String groupName = jsonObject.optString("name");
			// optString gives "" and optInt gives 0 when a key is missing, so such a group is
			// handled as single choice under the key "".
			final String groupId = jsonObject.optString("id");
			int groupType = jsonObject.optInt("type");
			switch (groupType) {
			case TYPE_TEXT_INPUT:{ // 文本类型
				holder.labelName.setText(groupName);
				holder.attrName.setVisibility(View.GONE);
				holder.attrTimeName.setVisibility(View.GONE);
				holder.mEdtContain.setVisibility(View.VISIBLE);
				holder.arrowImg.setVisibility(View.INVISIBLE);
				
				// A fresh field is built on each bind, so the text survives only through mTextMaps
				// and the focus only through mEditIndex.
				EditText textView = new EditText(mContext);
				textView.setTextColor(Color.parseColor("#979797"));
				textView.setTextSize(17);
				textView.setSingleLine();
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setHint(ralrano.core.R.string.super_add_member_hint_1);
				textView.setGravity(Gravity.RIGHT);
				if(mTextMaps.containsKey(groupId)) {
					textView.setText(mTextMaps.get(groupId));
				}
				holder.mEdtContain.addView(textView);
				
				textView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Text is trimmed first, so "  ab " is stored as "ab" and whitespace-only
						// input removes the entry.
						String str = s.toString().trim();
						if(!str.equals("")) {
							mTextMaps.put(groupId, s.toString().trim());
						} else {
							if(mTextMaps.containsKey(groupId)) mTextMaps.remove(groupId);
						}
						
						// The callback runs here without notifyDataSetChanged, so typing does not
						// rebuild the list and replace the field being edited.
						if(mCheckInputParams != null) {
							mCheckInputParams.checkInputParams();
						}
					}
				});
				textView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the EditText still handle the touch and take focus
						// itself.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							mEditIndex = groupPosition;
						}
						return false;
					}
				});
				// Only the row whose position matches mEditIndex asks for focus again.
				textView.clearFocus();
				if(mEditIndex == groupPosition) {
					textView.requestFocus();
				} 
			}
				break;
			case TYPE_TIME:{ // 时间
				holder.labelName.setText(groupName);
				holder.attrName.setVisibility(View.GONE);
				holder.attrTimeName.setVisibility(View.VISIBLE);
				String[] dates = mDateMaps.get(groupId);
				// Shows the stored start date, or a hint when none is chosen.
				if(dates != null) holder.attrTimeName.setText(dates[0]);
				else holder.attrTimeName.setText(ralrano.core.R.string.super_add_member_hint_3);
				
				holder.arrowImg.setVisibility(View.INVISIBLE);
				holder.mEdtContain.setVisibility(View.GONE);
				
				// Type 0 makes the dialog write slot 0, the start date.
				holder.attrTimeName.setOnClickListener(new OnClickSelectDateListener(groupId,0,holder.attrTimeName));
			}
				break;
			case TYPE_MULT_CHOISE:{ // 多选类型
				holder.labelName.setText(groupName + mContext.getString(ralrano.core.R.string.super_mult_choose));
				holder.attrName.setHint(mContext.getString(ralrano.core.R.string.super_add_member_hint_2));
				holder.attrName.setVisibility(View.VISIBLE);
				holder.attrTimeName.setVisibility(View.GONE);
				holder.arrowImg.setVisibility(View.VISIBLE);
				holder.mEdtContain.setVisibility(View.GONE);
				
				
				// Joins the chosen texts in click order; ids "3" then "7" with texts "Red" and
				// "Blue" show "Red,Blue".
				ArrayList<String> tempChildId = mIdMaps.get(groupId);
				if(tempChildId != null && tempChildId.size() > 0){
					StringBuilder builder = new StringBuilder();
					for (int j = 0; j < tempChildId.size(); j++) {
						String id = tempChildId.get(j);
						builder.append(mIdTextMaps.get(id));
						if(j != tempChildId.size() - 1){
							builder.append(",");
						}
					}
					holder.attrName.setText(builder.toString());
				} else {
					holder.attrName.setText(ralrano.core.R.string.super_add_member_hint_2);
				}
			}	
				break;
			case TYPE_SING_CHOISE:{ // 单选类型
				holder.attrName.setVisibility(View.VISIBLE);
				holder.attrTimeName.setVisibility(View.GONE);
				holder.arrowImg.setVisibility(View.VISIBLE);
				holder.mEdtContain.setVisibility(View.GONE);
				holder.labelName.setText(groupName + mContext.getString(ralrano.core.R.string.super_single_choose));
				
				// A single-choice group shows only the first stored id.
				ArrayList<String> idArray = mIdMaps.get(groupId);
				if(idArray != null && idArray.size() > 0){
					String id = idArray.get(0);
					
					String text = mIdTextMaps.get(id);
					holder.attrName.setText(text);
				} else {
					holder.attrName.setText(ralrano.core.R.string.super_add_member_hint_2);
				}
			}	
				break;

			default:
				break;
			}
		}
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		JSONObject groupJson = mListDatas.get(groupPosition);
		JSONArray optionArray = getOptions(groupPosition);
		JSONObject childJson = null;
		if(optionArray != null ){
			childJson = optionArray.optJSONObject(childPosition);
		}
		ViewHolderChild holder;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = View.inflate(mContext, R.layout.v4_super_user_add_member_child_item, null);
			holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.filter_option_layout);
			holder.inputLayout = (LinearLayout) convertView.findViewById(R.id.filter_input_layout);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.filter_check_img);
			holder.checkValue = (TextView) convertView.findViewById(R.id.filter_check_value_tv);
			holder.startTime = (TextView) convertView.findViewById(R.id.filter_start_time_et);
			holder.endTime = (TextView) convertView.findViewById(R.id.filter_end_time_et);
			holder.gapLine = convertView.findViewById(R.id.filter_child_gap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		
		// The option row is always shown and the input row always hidden.
		holder.optionLayout.setVisibility(View.VISIBLE);
		holder.inputLayout.setVisibility(View.GONE);
		
		final String groupId,childId;
		// With no option object at this position, the recycled view is returned unchanged.
		if(childJson != null){
			if(isLastChild){
				holder.gapLine.setVisibility(View.GONE);
			} else {
				holder.gapLine.setVisibility(View.VISIBLE);
			}
			
			int groupType = groupJson.optInt("type");
			groupId = groupJson.optString("id");
			
			holder.optionLayout.setVisibility(View.VISIBLE);
			holder.inputLayout.setVisibility(View.GONE);
			
			childId = childJson.optString("id");
			String childText = childJson.optString("text");
			
			holder.checkValue.setText(childText);

			// Chosen options get the selected icon and orange text; all others the normal icon and
			// dark text.
			ArrayList<String> tempChildId = mIdMaps.get(groupId);
			if(tempChildId != null && tempChildId.size() > 0){
				if(tempChildId.contains(childId)){
					holder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
					holder.checkValue.setTextColor(Color.parseColor("#F56F0E"));
				} else {
					holder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
					holder.checkValue.setTextColor(Color.parseColor("#313131"));
				}
			} else {
				holder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
				holder.checkValue.setTextColor(Color.parseColor("#313131"));
			}
			
			// A new listener is bound each time so it refers to this row's current ids and views.
			OnClickSelectListener selLis = new OnClickSelectListener(groupId, childId,holder.checkValue,groupType,holder.checkImg);
			holder.optionLayout.setOnClickListener(selLis);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Clears the choice and date maps but keeps typed text; the notify call then runs the callback
	 * and redraws.
	 */
	public void resetFilterConditions(){
		try {
			mIdMaps.clear();
			mIdTextMaps.clear();
			mDateMaps.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * A group with no list counts as having nothing chosen.
	 */
	private boolean isChildSelected(String groupId, String childId){
		ArrayList<String> tempChildId = mIdMaps.get(groupId);
		if(tempChildId == null){
			return false;
		} else {
			return tempChildId.contains(childId);
		}
	}
	
	/**
	 * The getters hand out the live maps and the setters replace them; the list is redrawn only on
	 * the next notifyDataSetChanged.
	 */
	public HashMap<String, ArrayList<String>> getmIdMaps() {
		return mIdMaps;
	}

	public void setmIdMaps(HashMap<String, ArrayList<String>> mIdMaps) {
		this.mIdMaps = mIdMaps;
	}

	public HashMap<String, String> getmIdTextMaps() {
		return mIdTextMaps;
	}

	public void setmIdTextMaps(HashMap<String, String> mIdTextMaps) {
		this.mIdTextMaps = mIdTextMaps;
	}

	public HashMap<String, String[]> getmDateMaps() {
		return mDateMaps;
	}

	public void setmDateMaps(HashMap<String, String[]> mDateMaps) {
		this.mDateMaps = mDateMaps;
	}
	
	public HashMap<String, String> getmTextMaps() {
		return mTextMaps;
	}

	public void setmTextMaps(HashMap<String, String> mTextMaps) {
		this.mTextMaps = mTextMaps;
	}

	/**
	 * The callback runs before every redraw and its boolean result is not used here.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(mCheckInputParams != null) {
			mCheckInputParams.checkInputParams();
		}
		super.notifyDataSetChanged();
	}
	
	public void setmCheckInputParams(CheckInputParams mCheckInputParams) {
		this.mCheckInputParams = mCheckInputParams;
	}

	/**
	 * Called after each choice, date pick, text edit and reset, so the host can re-check the
	 * form's values.
	 */
	public interface CheckInputParams {
		public boolean checkInputParams();
	}
	
	final class ViewHolderChild {
		LinearLayout optionLayout;
		LinearLayout inputLayout;
		ImageView checkImg;
		TextView checkValue;
		TextView startTime;
		TextView endTime;
		View gapLine;
	}
	
	class ViewHolderParent {
		ImageView arrowImg;
		ImageView typeImg;
		TextView labelName;
		TextView attrName;
		TextView attrTimeName;
		LinearLayout mEdtContain;
	}

	/**
	 * Toggles one option in its group's entry in mIdMaps and keeps mIdTextMaps in step.
	 */
	class OnClickSelectListener implements View.OnClickListener{
		private String groupId,childId;
		private int type;
		private TextView checkValue;
		private ImageView checkImg;
		
		public OnClickSelectListener(String groupId, String childId,TextView checkValue,int type,ImageView checkImg) {
			this.groupId = groupId;
			this.childId = childId;
			this.checkValue = checkValue;
			this.checkImg = checkImg;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// A second click that GKUtils counts as too quick is ignored.
			if(GKUtils.isFastDoubleClick()){
				return;
			}
			if(type == TYPE_SING_CHOISE){ // 单选
				ArrayList<String> tempChildId = mIdMaps.get(groupId);
				if(tempChildId == null){
					tempChildId = new ArrayList<String>();
					mIdMaps.put(groupId, tempChildId);
				}
				// Clicking the chosen option of a single-choice group deselects it.
				if(tempChildId.contains(childId)){
					tempChildId.remove(childId);
					
					if (!mIdTextMaps.containsKey(childId)){
						mIdTextMaps.remove(childId);
					}
				} else {
					// Choosing another option replaces the old one: with "2" chosen, clicking "5"
					// drops the text of "2", clears the list and stores "5".
					if(tempChildId.size() > 0) {
						if(mIdTextMaps.containsKey(tempChildId.get(0))) {
							mIdTextMaps.remove(tempChildId.get(0));
						}
						tempChildId.clear();
					}
					tempChildId.add(childId);
						
					// The text is stored only when this id has none yet.
					if (!mIdTextMaps.containsKey(childId)){
						mIdTextMaps.put(childId, checkValue.getText().toString());
					}
				}
			} else { // 多选
				// For multiple choice the text is recorded before the toggle and kept after
				// deselection.
				if (!mIdTextMaps.containsKey(childId)){
					mIdTextMaps.put(childId, checkValue.getText().toString());
				}
				
				// Read before the list is created, so a group seen for the first time counts as
				// not chosen.
				boolean isSel = isChildSelected(groupId, childId);

				ArrayList<String> tempChildId = mIdMaps.get(groupId);
				if(tempChildId == null){
					tempChildId = new ArrayList<String>();
					mIdMaps.put(groupId, tempChildId);
				}
				
				if(isSel){
					if(tempChildId.contains(childId)){
						tempChildId.remove(childId);
					}
					// The row is restyled at once; the notify below then redraws all rows from the
					// maps.
					checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
					checkValue.setTextColor(Color.parseColor("#979797"));
				} else {
					if(!tempChildId.contains(childId)){
						tempChildId.add(childId);
					}
					checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
					checkValue.setTextColor(Color.parseColor("#F56F0E"));
				}
			}
			// Redraws so the group summary shows the new choice and the callback sees it.
			SuperUserNewAddMemberAdapter.this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens a date dialog for one group and stores the confirmed date in the given slot of that
	 * group's mDateMaps entry.
	 */
	class OnClickSelectDateListener implements View.OnClickListener,DatePickDialog.DatePickDialogListener{

		private SuperOrgFilterDatePickDialog mDatePickDialog2;
		private String id;
		private int type;//0：开始时间 1:结束时间
		private TextView textView;
		
		public OnClickSelectDateListener(String id, int type, TextView textView){
			this.id = id;
			this.type = type;
			this.textView = textView;
		}
		@Override
		public void onClick(View v) {
			if(GKUtils.isFastDoubleClick()){
				return;
			}
			// A dialog still held by this listener is dismissed before a new one is opened.
			if (mDatePickDialog2 != null) {
				mDatePickDialog2.dismiss();
				mDatePickDialog2 = null;
			}
			mDatePickDialog2 = new SuperOrgFilterDatePickDialog(mContext, this);
			mDatePickDialog2.show();
		}
		
		@Override
		public void confirm(int year, int month, int day) {
			// A confirm is ignored once no dialog is held.
			if (mDatePickDialog2 == null) {
				return;
			}
			// Parts are joined without padding: year 1, month 3, day 5 gives "1.3.5".
			String date = year + "." + month + "." + day;
			
			// An existing array is reused so the other slot keeps its value.
			String[] dates = mDateMaps.get(id);
			if(dates == null) {
				dates = new String[2];
			}
			
			if(type == 0) {
				dates[0] = date;
			} else if (type == 1) {
				dates[1] = date;
			}
			mDateMaps.put(id, dates);
			// The label is set at once; the redraw then rebuilds it from mDateMaps.
			textView.setText(date);
			SuperUserNewAddMemberAdapter.this.notifyDataSetChanged();
		}
		
		@Override
		public void cancel() {}
	}
}
