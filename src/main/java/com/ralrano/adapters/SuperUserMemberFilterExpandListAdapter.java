/*
 * Backs an expandable filter list in which each group is a JSON object with "id", "type", "name"
 * and an "options" array whose entries become the children. Three kinds of group are drawn: type
 * -100 shows a caller-supplied organisation label, type 2 shows start and end date fields, and
 * every other type shows checkable options. Click listeners created while binding child rows write
 * the user's choices into the shared maps mIdMaps, mIdTextMaps and mDateMaps, then call
 * notifyDataSetChanged so headers and rows are redrawn from those maps. getFilterConditions turns
 * the maps into a JSON array, and resetFilterConditions empties them.
 */
package com.ralrano.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.views.DatePickDialog;
import com.ralrano.views.SuperOrgFilterDatePickDialog;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.datepicker.CalendarPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group and child positions index straight into the list passed to the constructor, which is held
 * by reference, so changes to that list need notifyDataSetChanged to show.
 */
public class SuperUserMemberFilterExpandListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<JSONObject> mListDatas;
	/**
	 * Maps a group id to the ids of the options ticked in that multi-select group, in click order.
	 * A key can hold an empty list after its last option is unticked, and headers and rows treat
	 * that the same as no entry.
	 */
	private HashMap<String, ArrayList<String>> mIdMaps = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps an option id to its display text. It is filled on the first click of that option so
	 * group headers can name the selected options, and only resetFilterConditions clears it.
	 */
	private HashMap<String, String> mIdTextMaps = new HashMap<String, String>();
	/**
	 * Maps a date group id to a two-slot array: index 0 is the start date text and index 1 is the
	 * end. Either slot may be null while the other is set.
	 */
	private HashMap<String, String[]> mDateMaps = new HashMap<String, String[]>();
	/**
	 * Header text for the type -100 group; null makes that header show the "all" text instead.
	 */
	private String mOrgNames;
	/**
	 * Set by ShowDatePickerDialogThread, which builds the calendar view in the background and
	 * shows it inside this dialog.
	 */
	private MPSCustom2BDialog mDatePickDialog;
	private CalendarPickerView mDatePickView;
	/**
	 * Shown before ShowDatePickerDialogThread inflates its calendar view, and dismissed in
	 * onPostExecute whether or not a view was built.
	 */
	private MPSWaitDialog mWaitDialog;
	
	public SuperUserMemberFilterExpandListAdapter(Context context, List<JSONObject> listDatas) {
		mContext = context;
		mListDatas = listDatas;
		
		mWaitDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, false, null);
	}
	
	public void setOrgNameLable(String names) {
		this.mOrgNames = names;
	}

	@Override
	public int getGroupCount() {
		if (mListDatas != null) {
			return mListDatas.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns null when there is no list, when the group entry is null, or when it lacks an
	 * "options" array, so callers treat all three cases as having no children.
	 */
	private JSONArray getOptions(int groupPosition) {
		JSONArray options = null;
		if (mListDatas != null) {
			JSONObject object = mListDatas.get(groupPosition);
			if (object != null) {
				options = object.optJSONArray("options");
			}
		}
		return options;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		JSONArray options = getOptions(groupPosition);
		if (options != null) {
			count = options.length();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray options = getOptions(groupPosition);
		if (options != null) {
			return options.optJSONObject(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are only child positions, so they repeat across groups; hasStableIds accordingly
	 * reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Reuses convertView through its ViewHolderParent tag, then picks the arrow, the icon and the
	 * summary text in attrName from the group's type.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderParent viewHolderParent;
		JSONObject object = mListDatas.get(groupPosition);
		
		if (convertView == null) {
			viewHolderParent = new ViewHolderParent();
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_user_filter_parent_item, null);
			viewHolderParent.arrowImg = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.filter_arrow_img);
			viewHolderParent.typeImg = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.filter_type_img);
			viewHolderParent.labelName = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_label_name_tv);
			viewHolderParent.attrName = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_attr_name_tv);
			convertView.setTag(viewHolderParent);
		} else {
			viewHolderParent = (ViewHolderParent) convertView.getTag();
		}
		
		if (object != null) {
			String groupId = object.optString("id");
			int groupType = object.optInt("type");
			viewHolderParent.labelName.setText(object.optString("name"));
			
			// Organisation groups keep a right arrow whatever isExpanded is; other groups switch
			// between up and down arrows.
			if (groupType == -100) {
				viewHolderParent.typeImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_user_organization);
				viewHolderParent.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_right_gray);
			} else {
				viewHolderParent.typeImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_user_label);
				// Default summary for non-organisation groups; the type-specific branch below
				// overwrites it.
				viewHolderParent.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
				if (isExpanded) {
					viewHolderParent.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_up_gray);
				} else {
					viewHolderParent.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_down_gray);
				}
			}
			
			
			if (groupType == -100) {
				if (mOrgNames == null) {
					viewHolderParent.attrName.setText(mContext.getString(R.string.super_user_attr_type_all));
				} else {
					viewHolderParent.attrName.setText(mOrgNames);
				}
				
			} else if (groupType == 2) {
				// Appends each non-null date followed by a tilde, then drops the last character,
				// so [start, end] gives "start~end" and [start, null] gives "start". The
				// deleteCharAt needs at least one non-null date in the array to have a character
				// to remove.
				String[] dates = mDateMaps.get(groupId);
				if (dates != null) {
					StringBuilder builder = new StringBuilder();
					for (String str : dates) {
						if (str != null) {
							builder.append(str+"~");
						}
					}
					builder.deleteCharAt(builder.length() - 1);
					viewHolderParent.attrName.setText(builder.toString());
				} else {
					viewHolderParent.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
				}
			} else {
					// Lists the texts of the selected options, comma-separated, in the order they
					// were ticked, looking each one up in mIdTextMaps. An empty or missing list
					// shows the unlimited text.
					ArrayList<String> idList = mIdMaps.get(groupId);
					if (idList != null && idList.size()>0) {
						StringBuilder builder = new StringBuilder();
						for (String childId : idList) {
							String text = mIdTextMaps.get(childId);
							builder.append(text + ",");
						}
						builder.deleteCharAt(builder.length() - 1);
						viewHolderParent.attrName.setText(builder.toString());
					} else {
						viewHolderParent.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
					}
			}
		}
		return convertView;
	}

	/**
	 * Each binding creates fresh click listeners tied to this group's id and this row's views, so
	 * a recycled row does not keep the listeners of the group it showed before.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild viewHolderChild;
		JSONObject groupObject = mListDatas.get(groupPosition);
		JSONArray options = getOptions(groupPosition);
		JSONObject childObject = null;
		if (options != null) {
			childObject = options.optJSONObject(childPosition);
		}
		if (convertView == null) {
			viewHolderChild = new ViewHolderChild();
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_user_filter_child_item, null);
			viewHolderChild.optionLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.filter_option_layout);
			viewHolderChild.inputLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.filter_input_layout);
			viewHolderChild.checkImg = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.filter_check_img);
			viewHolderChild.checkValue = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_check_value_tv);
			viewHolderChild.startTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_start_time_et);
			viewHolderChild.endTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_end_time_et);
			viewHolderChild.gapLine = convertView.findViewById(com.ralrano.phone.R.id.filter_child_gap);
			convertView.setTag(viewHolderChild);
		} else {
			viewHolderChild = (ViewHolderChild) convertView.getTag();
		}
		
		if (childObject != null) {
			// The separator line is hidden under the last child of each group.
			if (isLastChild) {
				viewHolderChild.gapLine.setVisibility(View.GONE);
			} else {
				viewHolderChild.gapLine.setVisibility(View.VISIBLE);
			}
			String groupId = groupObject.optString("id");
			int groupType = groupObject.optInt("type");
			// Every child of a date group shows the two date fields instead of an option row.
			// Start is slot 0 and end is slot 1 of the mDateMaps entry.
			if (groupType == 2) {
				viewHolderChild.optionLayout.setVisibility(View.GONE);
				viewHolderChild.inputLayout.setVisibility(View.VISIBLE);
				String[] dateArray = mDateMaps.get(groupId);
				if (dateArray != null) {
					viewHolderChild.startTime.setText(dateArray[0]);
					viewHolderChild.endTime.setText(dateArray[1]);
				} else {
					// Cleared explicitly because a recycled row may still show dates from another
					// group.
					viewHolderChild.startTime.setText(null);
					viewHolderChild.endTime.setText(null);
				}
				
				OnClickSelectDateListener listener1 = new OnClickSelectDateListener(groupId, 0, viewHolderChild.startTime);
				viewHolderChild.startTime.setOnClickListener(listener1);
				
				OnClickSelectDateListener listener2 = new OnClickSelectDateListener(groupId, 1, viewHolderChild.endTime);
				viewHolderChild.endTime.setOnClickListener(listener2);
			} else {
				viewHolderChild.optionLayout.setVisibility(View.VISIBLE);
				viewHolderChild.inputLayout.setVisibility(View.GONE);
				String childId = childObject.optString("id");
				String text = childObject.optString("text");
				viewHolderChild.checkValue.setText(text);
				// Option rows are highlighted from mIdMaps. When the group has no selection, the
				// option with id "-101" is shown as selected instead, which matches its click
				// handler clearing the group's selection.
				ArrayList<String> idList = mIdMaps.get(groupId);
				if (idList != null && idList.size()>0) {
					if (idList.contains(childId)) {
						viewHolderChild.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
						viewHolderChild.checkValue.setTextColor(Color.parseColor("#F56F0E"));
					} else {
						viewHolderChild.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
						viewHolderChild.checkValue.setTextColor(Color.parseColor("#313131"));
					}
				} else {
					if ("-101".equals(childId)) {
						viewHolderChild.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
						viewHolderChild.checkValue.setTextColor(Color.parseColor("#F56F0E"));
					} else {
						viewHolderChild.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
						viewHolderChild.checkValue.setTextColor(Color.parseColor("#313131"));
					}
				}
				
				OnClickSelectListener listener = new OnClickSelectListener(groupId, childId, viewHolderChild.checkValue, viewHolderChild.checkImg);
				viewHolderChild.optionLayout.setOnClickListener(listener);
				
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	final class ViewHolderParent {
		TextView labelName;
		ImageView typeImg;
		TextView attrName;
		ImageView arrowImg;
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
	
	/**
	 * Empties every selection and the organisation label, then redraws so each header falls back
	 * to its default text.
	 */
	public void resetFilterConditions() {
		try {
			mOrgNames = null;
			mIdMaps.clear();
			mIdTextMaps.clear();
			mDateMaps.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each multi-select group becomes {"id", "selected":[ints]} and each date group becomes {"id",
	 * "begin_time", "end_time"}; a date group with only one date set is left out. Group and child
	 * ids must parse as ints. The first exception, such as a non-numeric id, ends the loops, and
	 * the array is returned with only the entries added so far.
	 */
	public JSONArray getFilterConditions() {
		JSONArray conJsonArray = new JSONArray();
		try {
			Set<Entry<String, ArrayList<String>>> entrySet = mIdMaps.entrySet();
			for (Entry<String, ArrayList<String>> entry : entrySet) {
				int groupId = Integer.parseInt(entry.getKey());
				ArrayList<String> idStrList = entry.getValue();
				JSONArray idJsons = new JSONArray();
				// A group whose list was emptied by unticking still produces an entry, with an
				// empty "selected" array.
				for (String childId : idStrList) {
					idJsons.put(Integer.parseInt(childId));
				}
				JSONObject partObject = new JSONObject();
				partObject.put("id", groupId);
				partObject.put("selected", idJsons);
				conJsonArray.put(partObject);
			}
			
			Set<Entry<String, String[]>> entrySet1 = mDateMaps.entrySet();
			for (Entry<String, String[]> entry : entrySet1) {
				int groupId = Integer.parseInt(entry.getKey());
				String[] dateStrs = entry.getValue();
				if (dateStrs[0] == null || dateStrs[1] == null) {
					continue;
				}
				JSONObject partObject = new JSONObject();
				partObject.put("id", groupId);
				// Stored dates use dots, so "Y.M.D" is sent as "Y-M-D". Month and day keep
				// whatever zero padding they were stored with.
				partObject.put("begin_time", dateStrs[0].replace(".", "-"));
				partObject.put("end_time", dateStrs[1].replace(".", "-"));
				conJsonArray.put(partObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return conJsonArray;
	}
	
	/**
	 * Returns false both when the group has no list and when its list lacks the option.
	 */
	private boolean isChildSelected(String groupId, String childId) {
		boolean selected = false;
		ArrayList<String> idList = mIdMaps.get(groupId);
		if (idList == null) {
			return selected;
		}
		if (idList.contains(childId)) {
			selected = true;
		}
		return selected;
	}
	
	
	/**
	 * Toggles one option of a multi-select group in mIdMaps; the redraw at the end of onClick
	 * refreshes both the row and its group header.
	 */
	class OnClickSelectListener implements View.OnClickListener {
		private String groupId;
		private String childId;
		private TextView checkValue;
		private ImageView checkImg;
		public OnClickSelectListener(String groupId, String childId,
				TextView checkValue, ImageView checkImg) {
			super();
			this.groupId = groupId;
			this.childId = childId;
			this.checkValue = checkValue;
			this.checkImg = checkImg;
		}

		@Override
		public void onClick(View v) {
			if (GKUtils.isFastDoubleClick()) {
				return;
			}
			// Option "-101" drops the group's whole entry, so the header shows the unlimited text
			// and the redraw marks "-101" as selected.
			if ("-101".equals(childId)) {
				if (mIdMaps.containsKey(groupId)) {
					ArrayList<String> list = mIdMaps.get(groupId);
					if (list != null) {
						list.clear();
					}
					mIdMaps.remove(groupId); //移除key
				}
				
			} else {
				// The text is captured from the row's label before toggling, because mIdTextMaps
				// is the only source the header uses to name selected options.
				if (!mIdTextMaps.containsKey(childId)) {
					String text = checkValue.getText().toString();
					mIdTextMaps.put(childId, text);
				}
				
				boolean checked = isChildSelected(groupId, childId);
				ArrayList<String> idStrList = mIdMaps.get(groupId);
				if (idStrList == null) {
					idStrList = new ArrayList<String>();
					mIdMaps.put(groupId, idStrList);
				}
				if (checked) {
					//已经包含
					if (idStrList.contains(childId)) {
						idStrList.remove(childId);
					}
					// These immediate colours only last until the notifyDataSetChanged below
					// rebinds the row, when getChildView applies its own colours.
					checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
					checkValue.setTextColor(Color.parseColor("#979797"));
				} else {
					//未包含
					if (!idStrList.contains(childId)) {
						idStrList.add(childId);
					}
					checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
					checkValue.setTextColor(Color.parseColor("#F56F0E"));
				}
			}
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Handles one date slot of group id, where type 0 is the start and type 1 is the end. onClick
	 * opens the picker dialog, and the picked date comes back through confirm.
	 */
	class OnClickSelectDateListener implements  View.OnClickListener,  DatePickDialog.DatePickDialogListener {
		private String id;
		private int type;
		private TextView textView;
		private SuperOrgFilterDatePickDialog mDatePickDialog2;
		
		public OnClickSelectDateListener(String id, int type, TextView textView) {
			this.id = id;
			this.type = type;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			if (GKUtils.isFastDoubleClick()) {
				return;
			}
			// Each listener holds at most one picker: an earlier one that is still held is
			// dismissed before a new one is created.
			if (mDatePickDialog2 != null) {
				mDatePickDialog2.dismiss();
				mDatePickDialog2 = null;
			}
			mDatePickDialog2 = new SuperOrgFilterDatePickDialog(mContext, this);
			mDatePickDialog2.show();
		}

		/**
		 * Results are ignored when no dialog is held. The text is built without zero padding, so
		 * month 3 and day 7 give "year.3.7". compareDate still parses this, because
		 * SimpleDateFormat reads one-digit fields when they are separated by dots.
		 */
		@Override
		public void confirm(int year, int month, int day) {
			if (mDatePickDialog2 == null) {
				return;
			}
			
			String dateText = new StringBuilder().append(year)
					.append(".").append(month).append(".").append(day).toString();
			
			String[] dateArray = mDateMaps.get(id);
			if (dateArray == null) {
				dateArray = new String[2];
			}
			
			if (type == 0) {
				dateArray[0] = dateText;
			} else if (type == 1) {
				dateArray[1] = dateText;
			}
			// Stored back because the array may be new, and the alert handler below relies on this
			// entry existing.
			mDateMaps.put(id, dateArray);
			
			textView.setText(dateText);
			
			// Once both ends are set, the end must be strictly after the start. An equal or
			// earlier end raises an alert whose confirm button clears only the end slot and
			// redraws. The field shows the rejected text until that redraw.
			if (!GeneralTools.isEmpty(dateArray[0]) && !GeneralTools.isEmpty(dateArray[1])) {
				if (compareDate(dateArray[1], dateArray[0])) {
					SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
				} else {
					MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_general_title);
					builder.setMessage(R.string.time_select_filter);
					builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							String[] dateArray = mDateMaps.get(id);
							dateArray[1] = null;
							SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
						}

						
					});
					MPSAlert1BDialog alert = builder.create();
					alert.show();
				}
			} else {
				SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		public void cancel() {
		}
		
	}
	
	/**
	 * Returns true only when startTime parses to an instant strictly later than endTime; equal
	 * dates, or text that fails to parse, give false. Callers pass (end, start), so true means the
	 * range is valid.
	 */
	public boolean compareDate(String startTime, String endTime) {
		
		boolean compChartValue = false;
		DateFormat dateTimeformat = new SimpleDateFormat("yyyy.MM.dd");
		long beginTime;
		long finishTime;
		try {
			Date beginDate = dateTimeformat.parse(startTime);
			Date finishDate = dateTimeformat.parse(endTime);
			
			 beginTime = beginDate.getTime();
			 finishTime = finishDate.getTime();
			
			if(beginTime > finishTime)
				compChartValue = true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return compChartValue;
	}
	
	/****  自定义显示时间选择样式开启线程 **/
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {
		private String id;
		private int type;
		private TextView textView;
		
		public ShowDatePickerDialogThread(String id, int type, TextView textView) {
			this.id = id;
			this.type = type;
			this.textView = textView;
		}
		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The selectable range runs from now to one year ahead, with today preselected.
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mDatePickView = (CalendarPickerView) inflater.inflate(com.ralrano.phone.R.layout.calendar_picker_dialog, null, false);
			mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(new Date());
			
			return mDatePickView != null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
			MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(mContext);
			builder.setTitle(R.string.plantask_set_deadline);
			builder.setCustomView(mDatePickView);
			builder.setOnPositiveClickListener(R.string.dialog_btn_finish, new MPSAlertInterface.PositiveClickListener() {

				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					// Unlike confirm, this pads month and day to two digits.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
					String strDate = sdf.format(mDatePickView.getSelectedDate().getTime());
					textView.setText(strDate);

					String[] dateArray = mDateMaps.get(id);
					// Unlike confirm, a new array is put into mDateMaps straight away, before any
					// slot is filled.
					if (dateArray == null) {
						dateArray = new String[2];
						mDateMaps.put(id, dateArray);
					}

					if (type == 0) {
						dateArray[0] = strDate;
					} else if (type == 1) {
						dateArray[1] = strDate;
					}

					if (!GeneralTools.isEmpty(dateArray[0]) && !GeneralTools.isEmpty(dateArray[1])) {
						if (compareDate(dateArray[1], dateArray[0])) {
							SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
						} else {
							MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_general_title);
							builder.setMessage(R.string.time_select_filter);
							builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									String[] dateArray = mDateMaps.get(id);
									dateArray[1] = null;
									SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
								}

								
							});
							MPSAlert1BDialog alert = builder.create();
							alert.show();
						}
					} else {
						SuperUserMemberFilterExpandListAdapter.this.notifyDataSetChanged();
					}
				}
			});
			// No cancel handler is given, so cancelling leaves mDateMaps unchanged.
			builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
			mDatePickDialog = builder.create();
			// fixDialogDimens runs only once the dialog is showing, and the custom view height is
			// also applied after show().
			mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					mDatePickView.fixDialogDimens();
				}
			});
			mDatePickDialog.show();
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.calendar_max_height);
			mDatePickDialog.setCustomViewHeight(height);
			}
			mWaitDialog.dismiss(); //等待框消失
		}
	}
}
