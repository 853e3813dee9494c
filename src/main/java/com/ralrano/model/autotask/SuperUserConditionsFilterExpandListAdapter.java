/*
 * Backs an expandable filter list in which each group is a JSON condition object and its children
 * come from that object's "options" array. The user's choices live in four maps shared by the row
 * views, the click listeners and the export methods. getGroupView and getChildView read the maps
 * to draw the current selection. OnClickSelectListener and the date listeners write the maps and
 * call notifyDataSetChanged so both levels redraw. getFilterConditions and
 * getFilterConditionsString turn the maps into a JSON array and a readable summary, and
 * resetFilterConditions clears them. Group names only reach mIdGroupMaps when getGroupView draws
 * that group.
 */
package com.ralrano.model.autotask;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperUserConditionsFilterExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, read string resources and build every dialog the adapter shows.
     */
    private Context mContext;
    /**
     * Held by reference as passed in. getGroupCount treats null as zero groups, but getGroup and
     * getGroupView index it without a null check.
     */
    private List<JSONObject> mListDatas;

    // Map<label_id, ArrayList<child_id>>
    private HashMap<String, ArrayList<String>> mIdMaps = new HashMap<String, ArrayList<String>>();

    // Map<child_id, child_text>
    private HashMap<String, String> mIdTextMaps = new HashMap<String, String>();

    // Map<label_id, label_name>
    private HashMap<String, String> mIdGroupMaps = new HashMap<String, String>();

    // Map<label_id, String[0]=startTime/String[1]=endTime>
    private HashMap<String, String[]> mDateMaps = new HashMap<String, String[]>();

    /**
     * Only ShowDatePickerDialogThread shows and dismisses it, around the calendar build.
     */
    private MPSWaitDialog mWaitDialog;

    /**
     * Shared with ShowDatePickerDialogThread and replaced on each run, so the positive-button
     * handler reads whichever calendar was built last.
     */
    private CalendarPickerView mDatePickView;
    private MPSCustom2BDialog mDatePickDialog;

    /**
     * When non-null, replaces the default text of type -100 group rows. resetFilterConditions sets
     * it back to null.
     */
    private String mOrgNames;

    /**
     * Stores the text as given. The group row shows it on the next redraw, which this method does
     * not request.
     */
    public void setOrgNameLable(String maps) {
        mOrgNames = maps;
    }

    public SuperUserConditionsFilterExpandListAdapter(Context context, List<JSONObject> listDatas) {
        mContext = context;
        mListDatas = listDatas;
        // Created once and reused by every ShowDatePickerDialogThread run.
        mWaitDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, false, null);
    }

    @Override
    public int getGroupCount() {
        if (mListDatas != null) {
            return mListDatas.size();
        }

        return 0;
    }

    /**
     * Returns null when the list is null, the group object is null, or "options" is missing or not
     * an array. getChildrenCount and getChild treat null as no children.
     */
    private JSONArray getOptions(int groupPosition) {
        JSONArray jsonArray = null;
        if (mListDatas != null) {
            JSONObject jsonObject = mListDatas.get(groupPosition);
            if (jsonObject != null) {
                jsonArray = jsonObject.optJSONArray("options");
            }
        }

        return jsonArray;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONArray jsonArray = getOptions(groupPosition);
        if (jsonArray != null) {
            return jsonArray.length();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONArray jsonArray = getOptions(groupPosition);
        if (jsonArray != null) {
            // optJSONObject returns null for an out-of-range index or a non-object entry, and
            // getChildView then leaves the row unbound.
            return jsonArray.optJSONObject(childPosition);
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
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

    /**
     * Caches the four views of a group row so a recycled row skips findViewById.
     */
    final class ViewHolderParent {
        ImageView arrowImg;
        ImageView typeImg;
        TextView labelName;
        TextView attrName;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        JSONObject jsonObject = mListDatas.get(groupPosition);
        ViewHolderParent holder = null;
        // Inflates a row only when the list offers none to recycle; otherwise the holder comes
        // from the view's tag.
        if (convertView == null) {
            holder = new ViewHolderParent();

            convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_user_filter_parent_item, null);
            holder.arrowImg = (ImageView) convertView
                    .findViewById(com.ralrano.phone.R.id.filter_arrow_img);
            holder.typeImg = (ImageView) convertView
                    .findViewById(com.ralrano.phone.R.id.filter_type_img);
            holder.labelName = (TextView) convertView
                    .findViewById(com.ralrano.phone.R.id.filter_label_name_tv);
            holder.attrName = (TextView) convertView
                    .findViewById(com.ralrano.phone.R.id.filter_attr_name_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderParent) convertView.getTag();
        }

        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            int type = jsonObject.optInt("type");

            holder.labelName.setText(jsonObject.optString("name"));
            // Records the group name as a side effect of drawing. The summary string looks names
            // up here, so a group that was never drawn appears as null there.
            mIdGroupMaps.put(id, jsonObject.optString("name"));
            // Type -100 rows always use the right-pointing arrow whatever isExpanded is. All other
            // rows flip between up and down arrows with the expansion state.
            if (type == -100) {
                holder.typeImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_user_organization);
                holder.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_right_gray);
            } else {
                holder.typeImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_user_label);
                // Writes a default text first. The branches below always overwrite it, which
                // matters because recycled rows keep old text.
                holder.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
                if (isExpanded) {
                    holder.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_up_gray);
                } else {
                    holder.arrowImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_arrow_down_gray);
                }
            }

            // For type -100 rows, shows the stored label, or the "all" text when none has been
            // set.
            if (type == -100) {
                if (mOrgNames == null) {
                    holder.attrName.setText(mContext.getString(R.string.super_user_attr_type_all));
                } else {
                    holder.attrName.setText(mOrgNames);
                }
            } else if (type == 2) {
                // Joins whichever of start and end are set with "~". For example, ["A","B"] builds
                // "A~B~" and is trimmed to "A~B", while ["A",null] builds "A~" and is trimmed to
                // "A".
                String[] dateArray = mDateMaps.get(id);
                if (dateArray != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String date : dateArray) {
                        if (date != null) {
                            sb.append(date + "~");
                        }
                    }

                    // Drops the trailing "~" left by the loop.
                    sb.deleteCharAt(sb.length() - 1);
                    holder.attrName.setText(sb.toString());
                } else {
                    holder.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
                }

            } else if (type == -200 || type == -300) {
                // Joins the cached texts of the chosen ids with commas. For example, ids "4","6"
                // with texts "x","y" give "x,y,", which is trimmed to "x,y". An empty list falls
                // back to the default text.
                ArrayList<String> list = mIdMaps.get(id);
                if (list != null && list.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String childId : list) {
                        sb.append(mIdTextMaps.get(childId) + ",");
                    }

                    sb.deleteCharAt(sb.length() - 1);
                    holder.attrName.setText(sb.toString());
                } else {
                    holder.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
                }
            } else {
                // Same comma-joined display as the branch above, for every other group type.
                ArrayList<String> list = mIdMaps.get(id);
                if (list != null && list.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String childId : list) {
                        sb.append(mIdTextMaps.get(childId) + ",");
                    }

                    sb.deleteCharAt(sb.length() - 1);
                    holder.attrName.setText(sb.toString());
                } else {
                    holder.attrName.setText(mContext.getString(R.string.super_user_attr_type_unlimit));
                }
            }
        }

        return convertView;
    }

    /**
     * One child layout serves both kinds of group. getChildView shows either the option half or
     * the date-input half.
     */
    final class ViewHolderChild {
        LinearLayout optionLayout, inputLayout;
        ImageView checkImg;
        TextView checkValue;
        TextView startTime;
        TextView endTime;
        View gapLine;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // getGroup returns the raw JSONObject, so the cast always matches the list's element type.
        JSONObject parentObject = (JSONObject) getGroup(groupPosition);
        JSONObject childObject = (JSONObject) getChild(groupPosition, childPosition);

        ViewHolderChild holder = null;
        if (convertView == null) {
            holder = new ViewHolderChild();
            convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_user_filter_child_item, null);
            holder.optionLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.filter_option_layout);
            holder.inputLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.filter_input_layout);
            holder.checkImg = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.filter_check_img);
            holder.checkValue = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_check_value_tv);
            holder.startTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_start_time_et);
            holder.endTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.filter_end_time_et);
            holder.gapLine = convertView.findViewById(com.ralrano.phone.R.id.filter_child_gap);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        // A null child leaves the recycled row exactly as it was last bound.
        if (childObject != null) {
            // The separator is hidden under the last child of each group.
            if (isLastChild) {
                holder.gapLine.setVisibility(View.GONE);
            } else {
                holder.gapLine.setVisibility(View.VISIBLE);
            }
            String groupId = parentObject.optString("id");
            int type = parentObject.optInt("type");

            // Every child of a date group shows the same start/end pair from mDateMaps, keyed by
            // the group id.
            if (type == 2) { // time.
                holder.optionLayout.setVisibility(View.GONE);
                holder.inputLayout.setVisibility(View.VISIBLE);

                String[] dateArray = mDateMaps.get(groupId);
                if (dateArray != null) {
                    holder.startTime.setText(dateArray[0]);
                    holder.endTime.setText(dateArray[1]);
                } else {
                    // Clearing is needed because a recycled row may still show another group's
                    // dates.
                    holder.startTime.setText(null);
                    holder.endTime.setText(null);
                }

                // New listeners are attached on every bind so each one carries the current group
                // id. Index 0 writes the start slot and index 1 the end slot.
                holder.startTime.setOnClickListener(new OnClickSelectDateListener(groupId, 0, holder.startTime));
                holder.endTime.setOnClickListener(new OnClickSelectDateListener(groupId, 1, holder.endTime));
            } else {
                holder.optionLayout.setVisibility(View.VISIBLE);
                holder.inputLayout.setVisibility(View.GONE);

                String childId = childObject.optString("id");
                String childText = childObject.optString("text");
                holder.checkValue.setText(childText);

                // A child is drawn checked when its id is in the group's list.
                ArrayList<String> list = mIdMaps.get(groupId);
                if (list != null && list.size() > 0) {
                    if (list.contains(childId)) {
                        holder.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
                        holder.checkValue.setTextColor(Color.parseColor("#F56F0E"));
                    } else {
                        holder.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
                        holder.checkValue.setTextColor(Color.parseColor("#313131"));
                    }
                } else {
                    // With nothing chosen for the group, the option with id "-101" is drawn
                    // checked, so that option represents no restriction.
                    if ("-101".equals(childId)) {
                        holder.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
                        holder.checkValue.setTextColor(Color.parseColor("#F56F0E"));
                    } else {
                        holder.checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
                        holder.checkValue.setTextColor(Color.parseColor("#313131"));
                    }
                }

                // The listener gets this row's text and icon views so it can restyle them at once,
                // before the redraw.
                OnClickSelectListener selectListener =
                        new OnClickSelectListener(groupId, childId, holder.checkValue, holder.checkImg);
                holder.optionLayout.setOnClickListener(selectListener);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Handles a tap on one option: updates the group's id list in mIdMaps and caches the option
     * text in mIdTextMaps for later display and the summary.
     */
    class OnClickSelectListener implements View.OnClickListener {

        private String groupId;
        private String childId;
        private TextView checkValue;
        private ImageView checkImg;

        public OnClickSelectListener(String groupId, String childId, TextView checkValue, ImageView checkImg) {
            this.groupId = groupId;
            this.childId = childId;
            this.checkValue = checkValue;
            this.checkImg = checkImg;
        }

        @Override
        public void onClick(View v) {

            // Rapid repeat taps are ignored.
            if (GKUtils.isFastDoubleClick()) return;

            // Choosing the unlimited option removes the group's entry completely, so both export
            // methods skip the group and the rows fall back to their default display.
            if ("-101".equals(childId)) { // Unlimited
                if (mIdMaps.containsKey(groupId)) {
                    ArrayList<String> list = mIdMaps.get(groupId);
                    if (list != null) {
                        list.clear();
                    }

                    mIdMaps.remove(groupId);
                }
            } else {
                // The text is cached only the first time an id is chosen; later taps keep the
                // first cached text.
                if (!mIdTextMaps.containsKey(childId)) {
                    mIdTextMaps.put(childId, checkValue.getText().toString());
                }

                // The group's list is created on the first selection and stays in the map even
                // after it becomes empty.
                ArrayList<String> list = mIdMaps.get(groupId);
                if (list == null) {
                    list = new ArrayList<String>();
                    mIdMaps.put(groupId, list);
                }

                boolean isSelected = isChildSelected(groupId, childId);
                // Groups "-200" and "-300" hold at most one id. With ["4"], tapping "6" gives
                // ["6"], and tapping "6" again leaves it unchanged, so the chosen option cannot be
                // toggled off here.
                if (groupId.equals("-200") || groupId.equals("-300")) {
                    // Single selection for these groups.
                    if (!isSelected) {
                        list.clear();
                        list.add(childId);
                    }
                } else {
                    // Other groups toggle. With ["4"], tapping "6" gives ["4","6"], then tapping
                    // "4" gives ["6"]. A list emptied this way remains in the map: getChildView
                    // then checks "-101", and getFilterConditions exports the group with an empty
                    // "selected" array.
                    if (isSelected) {
                        if (list.contains(childId)) {
                            list.remove(childId);
                        }
                        checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_normal);
                        checkValue.setTextColor(Color.parseColor("#979797"));
                    } else {
                        if (!list.contains(childId)) {
                            list.add(childId);
                        }

                        checkImg.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_cb_selected);
                        checkValue.setTextColor(Color.parseColor("#F56F0E"));
                    }
                }
            }

            // The redraw restyles all rows from the maps and replaces the colour set just above
            // with the one getChildView uses.
            notifyDataSetChanged();
        }
    }

    /**
     * One instance exists per date field. A tap opens SuperOrgFilterDatePickDialog, and confirm
     * receives the chosen date.
     */
    class OnClickSelectDateListener implements View.OnClickListener,
            DatePickDialog.DatePickDialogListener {

        /**
         * 0 writes the start slot of the group's pair, and 1 writes the end slot.
         */
        private int type;
        private String id;
        private TextView textView;

        /**
         * Kept per listener so a second tap dismisses the earlier dialog before opening a new one.
         */
        private SuperOrgFilterDatePickDialog mDatePickDialog2;

        public OnClickSelectDateListener(String id, int type, TextView textView) {
            this.id = id;
            this.type = type;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {

            if (GKUtils.isFastDoubleClick()) return;

            if (mDatePickDialog2 != null) {
                mDatePickDialog2.dismiss();
                mDatePickDialog2 = null;
            }
            mDatePickDialog2 = new SuperOrgFilterDatePickDialog(mContext, this);
            mDatePickDialog2.show();
        }

        @Override
        public void confirm(int year, int month, int day) {

            // confirm stores nothing unless this listener has opened a dialog.
            if (mDatePickDialog2 != null) {
                // Builds the date as year.month.day without zero padding. compareDate's
                // "yyyy.MM.dd" pattern still parses single-digit parts.
                String date = year + "." + month + "." + day;

                // Reuses the group's existing pair so setting one end keeps the other.
                String[] dateArray = mDateMaps.get(id);
                if (dateArray == null) {
                    dateArray = new String[2];
                }

                if (type == 0) { // Start time.
                    dateArray[0] = date;
                } else if (type == 1) { // End time.
                    dateArray[1] = date;
                }

                // Putting the pair back is needed when it was freshly created above.
                mDateMaps.put(id, dateArray);
                // Sets the field directly. When only one date is set, nothing is redrawn here.
                textView.setText(date);

                // Once both dates are set, the end time must be later than the start time.
                if (!GeneralTools.isEmpty(dateArray[0]) && !GeneralTools.isEmpty(dateArray[1])) {
                    // compareDate receives the end date first, so it returns true exactly when the
                    // end is strictly after the start, and that case just redraws. An equal end
                    // date, an earlier one, or one that fails to parse shows the alert.
                    boolean isError = compareDate(dateArray[1], dateArray[0]);
                    if (isError) {
                        notifyDataSetChanged();
                    } else {
                        MPSAlert1BDialog.Builder btnBuilder = new MPSAlert1BDialog.Builder(mContext);
                        btnBuilder.setTitle(R.string.dialog_general_title);
                        btnBuilder.setMessage(R.string.time_select_filter); // End time select error.
                        btnBuilder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();

                                // Confirming the alert clears only the end date. The group row
                                // then shows the start date alone.
                                String[] dateArray = mDateMaps.get(id);
                                dateArray[1] = null;

                                notifyDataSetChanged();
                            }
                        });

                        MPSAlert1BDialog btnDialog = btnBuilder.create();
                        btnDialog.show();
                    }
                }
            }
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Compare time.
     *
     * @param startTime
     * @param endTime
     * @return true if startTime is later than endTime
     */
    public boolean compareDate(String startTime, String endTime) {
        // Returns true only when both strings parse and the first is strictly later than the
        // second. Equal dates, null input and parse failures all return false, because any
        // exception is caught.
        boolean isError = false;

        // A new formatter is created per call in the default locale, matching the dotted strings
        // built by both date paths.
        DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        java.util.Date sDate, eDate;
        try {
            sDate = format.parse(startTime);
            eDate = format.parse(endTime);

            long sTime = sDate.getTime();
            long eTime = eDate.getTime();

            if (sTime > eTime) {
                isError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isError;
    }

    /**
     * A second date-entry path that builds a CalendarPickerView limited to today through one year
     * ahead, with today preselected, and shows it in an MPSCustom2BDialog. The wait dialog covers
     * the build.
     */
    class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {

        private int type;
        private String id;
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
        protected Boolean doInBackground(Void... arg0) {
            Calendar nextYear = Calendar.getInstance();
            // Sets the upper bound of the selectable range one year from now.
            nextYear.add(Calendar.YEAR, 1);
            mDatePickView = (CalendarPickerView) LayoutInflater.from(mContext).inflate(com.ralrano.phone.R.layout.calendar_picker_dialog,
                      null, false);

            mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(new Date());

            return mDatePickView != null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Only a successful build shows the picker. The wait dialog is dismissed at the end
            // either way.
            if (isSuccess) {
                MPSCustom2BDialog.Builder btnBuilder = new MPSCustom2BDialog.Builder(mContext);
                btnBuilder.setTitle(R.string.plantask_set_deadline);
                btnBuilder.setCustomView(mDatePickView);
                btnBuilder.setOnPositiveClickListener(R.string.dialog_btn_finish,
                          new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();

                        // Formats with zero padding in the same pattern compareDate parses, so the
                        // stored strings match what the comparison expects.
                        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
                                          .format(mDatePickView.getSelectedDate().getTime());
                        textView.setText(date);


                        // Unlike confirm, this path puts a new pair into the map before writing
                        // into it.
                        String[] dateArray = mDateMaps.get(id);
                        if (dateArray == null) {
                            dateArray = new String[2];
                            mDateMaps.put(id, dateArray);
                        }

                        if (type == 0) { // Start time.
                            dateArray[0] = date;
                        } else if (type == 1) { // End time.
                            dateArray[1] = date;
                        }

                        // Once both dates are set, the end time must be later than the start time.
                        if (!GeneralTools.isEmpty(dateArray[0]) && !GeneralTools.isEmpty(dateArray[1])) {
                            // Same rule as in confirm: true means the end is strictly after the
                            // start. Otherwise the alert clears the end date.
                            boolean isError = compareDate(dateArray[1], dateArray[0]);
                            if (isError) {
                                notifyDataSetChanged();
                            } else {
                                MPSAlert1BDialog.Builder btnBuilder = new MPSAlert1BDialog.Builder(mContext);
                                btnBuilder.setTitle(R.string.dialog_general_title);
                                btnBuilder.setMessage(R.string.time_select_filter); // End time select error.
                                btnBuilder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();

                                        String[] dateArray = mDateMaps.get(id);
                                        dateArray[1] = null;

                                        notifyDataSetChanged();
                                    }
                                });

                                MPSAlert1BDialog btnDialog = btnBuilder.create();
                                btnDialog.show();
                            }
                        } else {
                            // When only one date is set, this path redraws, whereas confirm leaves
                            // the redraw to later events.
                            notifyDataSetChanged();
                        }
                    }
                });

                // A null listener gives the cancel button no extra action.
                btnBuilder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);

                mDatePickDialog = btnBuilder.create();
                // fixDialogDimens runs once the dialog is on screen.
                mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mDatePickView.fixDialogDimens();
                    }
                });

                mDatePickDialog.show();
                // The height cap is applied after show, once the dialog exists on screen.
                int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.calendar_max_height);
                mDatePickDialog.setCustomViewHeight(maxHeight);
            }
            mWaitDialog.dismiss();
        }
    }

    /**
     * Reset filter conditions.
     */
    public void resetFilterConditions() {
        // Clears every selection, the cached texts and the org label. mIdGroupMaps is kept because
        // its names come from the data, not from user choices.
        try {
            mOrgNames = null;
            mIdMaps.clear();
            mIdTextMaps.clear();
            mDateMaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    public String getCheckGroupId() {
        // Returns the single id chosen in group "-300", or an empty string when nothing is chosen
        // there.
        ArrayList<String> array = mIdMaps.get("-300");
        if (array != null && array.size() > 0) {
            return array.get(0);
        }

        return "";
    }

    /**
     * Return filter conditions.
     */
    public JSONArray getFilterConditions() {
        // Emits option groups first, then complete date pairs. For example, mIdMaps
        // {"12":["3","5"]} yields {"id":12,"selected":[3,5]}. Groups -200 and -300 are left out. A
        // key or child id that is not an integer throws NumberFormatException, which is caught,
        // and the array built so far is returned.
        JSONArray filterArray = new JSONArray();
        try {

            for (Map.Entry<String, ArrayList<String>> entry : mIdMaps.entrySet()) {
                int id = Integer.parseInt(entry.getKey());
                if (id == -300 || id == -200) continue;

                ArrayList<String> selectedIds = entry.getValue();

                JSONArray selectedArray = new JSONArray();
                for (String childId : selectedIds) {
                    selectedArray.put(Integer.parseInt(childId));
                }

                JSONObject filterObject = new JSONObject();
                filterObject.put("id", id);
                filterObject.put("selected", selectedArray);

                filterArray.put(filterObject);
            }

            for (Map.Entry<String, String[]> entry : mDateMaps.entrySet()) {
                int id = Integer.parseInt(entry.getKey());
                String[] dateArray = entry.getValue();

                // Only pairs with both dates are exported, with dots replaced by dashes, so
                // "Y.M.D" becomes "Y-M-D".
                if (dateArray.length > 1 && dateArray[0] != null && dateArray[1] != null) {
                    JSONObject filterObject = new JSONObject();
                    filterObject.put("id", id);
                    filterObject.put("begin_time", dateArray[0].replace(".", "-"));
                    filterObject.put("end_time", dateArray[1].replace(".", "-"));

                    filterArray.put(filterObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterArray;
    }

    public String getFilterConditionsString() {
        // Builds one parenthesised clause per group, joined by " and ", with options joined by "
        // or ". For example, group G with texts a, b, c gives "(G=a or b or c)", and a single text
        // gives "(G=a)". Empty lists are skipped, -200/-300 are included, and clause order follows
        // HashMap iteration.
        StringBuilder sb = new StringBuilder();

        try {
            boolean isFirst = true;

            for (Map.Entry<String, ArrayList<String>> entry : mIdMaps.entrySet()) {
                if (entry.getValue().isEmpty()) continue;
                String groupName = mIdGroupMaps.get(entry.getKey());
                if (isFirst) {
                    sb.append("(" + groupName + "=");
                    isFirst = false;
                } else {
                    sb.append(" and (" + groupName + "=");
                }

                ArrayList<String> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    // The first item opens the value list, and the last item, or a lone item,
                    // closes the parenthesis.
                    if (i == 0 && list.size() > 1) {
                        sb.append(mIdTextMaps.get(list.get(i)));
                    } else if (i == 0 && list.size() == 1) {
                        sb.append(mIdTextMaps.get(list.get(i)) + ")");
                    } else if (i == list.size() - 1) {
                        sb.append(" or " + mIdTextMaps.get(list.get(i)) + ")");
                    } else {
                        sb.append(" or " + mIdTextMaps.get(list.get(i)));
                    }
                }
            }

            // Assembly time.
            for (Map.Entry<String, String[]> entry : mDateMaps.entrySet()) {
                String[] dateArray = entry.getValue();
                // Adds a date clause only for complete pairs. The fixed labels surround the
                // dash-formatted start and end dates.
                if (dateArray.length > 1 && dateArray[0] != null && dateArray[1] != null) {
                    if (isFirst) {
                        sb.append("(" + mIdGroupMaps.get(entry.getKey()) + "=");
                        isFirst = false;
                    } else {
                        sb.append(" and (" + mIdGroupMaps.get(entry.getKey()) + "=");
                    }

                    sb.append("开始时间>=" + dateArray[0].replace(".", "-")
                            + "结束时间<=" + dateArray[1].replace(".", "-") + ")");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    private boolean isChildSelected(String groupId, String childId) {
        // Returns false when the group has no list yet, so a first tap always counts as selecting.
        ArrayList<String> list = mIdMaps.get(groupId);
        if (list == null) {
            return false;
        }

        return list.contains(childId);
    }
}
