/*
 * Filter screen for the admin publish history. It reads the current filter values from the
 * launching Intent, shows them as highlighted TextView options, lets the user change them, and
 * returns the new values as an activity result. Three groups (time range, expired state, creator)
 * are single-choice, and each is tracked as an index into its view list. The content group is
 * multi-choice and is tracked by mContentCheck plus the mIsContentAll flag. setData maps the
 * Intent extras to these indices and flags, onClick updates them, and the cancel view maps them
 * back to the same extra keys only when mIsDataChange is set.
 */
package com.ralrano.model.admin.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 超级管理员-发布历史-筛选页
 */
public class SuperRecordFilterPager extends BaseActivity implements View.OnClickListener{
    /**
     * Drawables and text colours shared by every option: a selected option gets mCheck and
     * mRedColor, and the others get mUnCheck and mGreyColor.
     */
    private int mCheck = R.drawable.ic_v4_super_record_chosed;
    private int mUnCheck = R.drawable.ic_v4_super_record_unchosed;
    private int mRedColor = Color.parseColor("#F56F0E");
    private int mGreyColor = Color.parseColor("#333333");

    private TextView mback;

    /**
     * Index into mTimeList of the chosen time range; positions 0 to 3 stand for last_days 7, 30,
     * 90 and 100 in both setData and onClick.
     */
    private int mTimeCheckPosition = 0;
    private ArrayList<TextView> mTimeList = new ArrayList<TextView>();

    /**
     * Index into mSendList; positions 0 to 2 equal the expired extra value directly.
     */
    private int mSendCheckPosition = 0;
    private ArrayList<TextView> mSendList = new ArrayList<TextView>();

    /**
     * Index into mCreaterList; the mapping to only_mine is not direct: position 0 is only_mine 1,
     * position 1 is only_mine 0, and position 2 is 2.
     */
    private int mCreaterCheckPosition = 0;
    private ArrayList<TextView> mCreaterList = new ArrayList<TextView>();

    /**
     * mContentCheck runs parallel to mContentList: flag i says whether view i is selected, and
     * setData and onClick both fix the index order as course, newexam, notice, survey, mobiletask,
     * lightapp.
     */
    private ArrayList<TextView> mContentList = new ArrayList<TextView>();
    boolean mContentCheck[] = {false, false, false, false, false, false};
    private TextView mContentAll;
    /**
     * True means no single content type is chosen, and while it is true no child_content_type
     * extra is returned.
     */
    boolean mIsContentAll = true;

    /**
     * Set by any option click, even one that reselects the current choice; while false, the cancel
     * view closes without setting a result.
     */
    boolean mIsDataChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_history_filter_pager);
        initViews();
        setData();
    }

    /**
     * The order of each list's add calls defines the positions used by setData and onClick, so
     * reordering them changes which extra value a view stands for.
     */
    private void initViews(){
        mback = (TextView) findViewById(R.id.filter_canle_tv);
        mback.setOnClickListener(this);

        mTimeList.add((TextView) findViewById(R.id.filter_time_week_tv));
        mTimeList.add((TextView) findViewById(R.id.filter_time_month_tv));
        mTimeList.add((TextView) findViewById(R.id.filter_time_3month_tv));
        mTimeList.add((TextView) findViewById(R.id.filter_time_all_tv));
        for(int i = 0; i < mTimeList.size(); i++){
            mTimeList.get(i).setOnClickListener(this);
        }

        mSendList.add((TextView) findViewById(R.id.filter_send_unpast_tv));
        mSendList.add((TextView) findViewById(R.id.filter_send_past_tv));
        mSendList.add((TextView) findViewById(R.id.filter_send_all_tv));
        for(int i = 0; i < mSendList.size(); i++){
            mSendList.get(i).setOnClickListener(this);
        }

        mCreaterList.add((TextView) findViewById(R.id.filter_creat_my_tv));
        mCreaterList.add((TextView) findViewById(R.id.filter_creat_other_tv));
        mCreaterList.add((TextView) findViewById(R.id.filter_creat_all_tv));
        for(int i = 0; i < mSendList.size(); i++){
            mCreaterList.get(i).setOnClickListener(this);
        }

        mContentList.add((TextView) findViewById(R.id.filter_content_lesson_tv));
        mContentList.add((TextView) findViewById(R.id.filter_content_test_tv));
        mContentList.add((TextView) findViewById(R.id.filter_content_notice_tv));
        mContentList.add((TextView) findViewById(R.id.filter_content_survey_tv));
        mContentList.add((TextView) findViewById(R.id.filter_content_mobile_tv));
        mContentList.add((TextView) findViewById(R.id.filter_content_lightapp_tv));
        for(int i = 0; i < mContentList.size(); i++){
            mContentList.get(i).setOnClickListener(this);
        }
        mContentAll = (TextView) findViewById(R.id.filter_content_all_tv);
        mContentAll.setOnClickListener(this);
    }

    /**
     * Must run after initViews so the view lists are filled. An unknown value leaves the position
     * at its field default of 0; for example, last_days 14 highlights the first time option.
     */
    private void setData(){
        Intent intent = getIntent();

        // Missing extras fall back to 7, 0 and 1, and each of these selects position 0 of its
        // group.
        int lastDays = intent.getIntExtra("last_days", 7);
        if(lastDays == 7){
            mTimeCheckPosition = 0;
        }else if(lastDays == 30){
            mTimeCheckPosition = 1;
        }else if(lastDays == 90){
            mTimeCheckPosition = 2;
        }else if(lastDays == 100){
            mTimeCheckPosition = 3;
        }
        setSingleFilter(mTimeList, mTimeCheckPosition);

        int expired = intent.getIntExtra("expired", 0);
        if(expired == 0){
            mSendCheckPosition = 0;
        }else if(expired == 1){
            mSendCheckPosition = 1;
        }else if(expired == 2){
            mSendCheckPosition = 2;
        }
        setSingleFilter(mSendList, mSendCheckPosition);

        // only_mine 1 selects position 0 and only_mine 0 selects position 1, so a caller passing 0
        // highlights filter_creat_other_tv.
        int onlyMine = intent.getIntExtra("only_mine", 1);
        if(onlyMine == 1){
            mCreaterCheckPosition = 0;
        }else if(onlyMine == 0){
            mCreaterCheckPosition = 1;
        }else if(onlyMine == 2){
            mCreaterCheckPosition = 2;
        }
        setSingleFilter(mCreaterList, mCreaterCheckPosition);

        // child_content_type is a JSON array string of type keys such as ["course","notice"]; a
        // null or empty string skips this block and leaves the content views as the layout draws
        // them.
        String contentType = intent.getStringExtra("child_content_type");
        if(!TextUtils.isEmpty(contentType)){
            try {
                JSONArray array = new JSONArray(contentType);
                // A non-empty array turns off the all option; an empty array "[]" keeps
                // mIsContentAll true, but the loop below still greys every type.
                if(array.length() > 0){
                    mIsContentAll = false;
                    mContentAll.setTextColor(mGreyColor);
                    mContentAll.setBackgroundResource(mUnCheck);
                }
                // Unrecognised keys are ignored, and a repeated key just sets the same flag again.
                for(int i = 0; i < array.length(); i++){
                    String item = array.getString(i);
                    if("course".equals(item)){
                        mContentCheck[0] = true;
                    }else if("newexam".equals(item)){
                        mContentCheck[1] = true;
                    }else if("notice".equals(item)){
                        mContentCheck[2] = true;
                    }else if("survey".equals(item)){
                        mContentCheck[3] = true;
                    }else if("mobiletask".equals(item)){
                        mContentCheck[4] = true;
                    }else if("lightapp".equals(item)){
                        mContentCheck[5] = true;
                    }
                }
                // Repaints all six type views from the flags; for example, ["notice"] highlights
                // only index 2.
                for(int i = 0; i < mContentCheck.length; i++){
                    if(mContentCheck[i]){
                        mContentList.get(i).setTextColor(mRedColor);
                        mContentList.get(i).setBackgroundResource(mCheck);
                    }else{
                        mContentList.get(i).setTextColor(mGreyColor);
                        mContentList.get(i).setBackgroundResource(mUnCheck);
                    }
                }
            } catch (JSONException e) {
                // A malformed string is only printed, and the content views keep whatever state
                // they reached before the exception.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        // The cancel view also acts as confirm: it writes back the current selections if anything
        // was clicked, then closes.
        if(v == mback){
            if(mIsDataChange){
                Intent intent = new Intent();
                // Reverses the mapping in setData, so the caller gets back the same extra keys and
                // value sets it sent.
                if(mTimeCheckPosition == 0){
                    intent.putExtra("last_days", 7);
                }else if(mTimeCheckPosition == 1){
                    intent.putExtra("last_days", 30);
                }else if(mTimeCheckPosition == 2){
                    intent.putExtra("last_days", 90);
                }else if(mTimeCheckPosition == 3){
                    intent.putExtra("last_days", 100);
                }
                if(mSendCheckPosition == 0){
                    intent.putExtra("expired", 0);
                }else if(mSendCheckPosition == 1){
                    intent.putExtra("expired", 1);
                }else if(mSendCheckPosition == 2){
                    intent.putExtra("expired", 2);
                }
                if(mCreaterCheckPosition == 0){
                    intent.putExtra("only_mine", 1);
                }else if(mCreaterCheckPosition == 1){
                    intent.putExtra("only_mine", 0);
                }else if(mCreaterCheckPosition == 2){
                    intent.putExtra("only_mine", 2);
                }
                // While all is selected the content key is left out; if every type was deselected
                // by hand, an empty array "[]" is sent instead.
                if(!mIsContentAll){
                    JSONArray array = new JSONArray();
                    // Keys are appended in index order; for example, flags at 0 and 3 give
                    // ["course","survey"].
                    for(int i = 0; i < mContentCheck.length; i++){
                        if(mContentCheck[i]){
                            if(i == 0){
                                array.put("course");
                            }else if(i == 1){
                                array.put("newexam");
                            }else if(i == 2){
                                array.put("notice");
                            }else if(i == 3){
                                array.put("survey");
                            }else if(i == 4){
                                array.put("mobiletask");
                            }else if(i == 5){
                                array.put("lightapp");
                            }
                        }
                    }
                    intent.putExtra("child_content_type", array.toString());
                }
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }else if(v == mContentAll){
            // Clicking all while it is already selected changes nothing and does not mark the data
            // as changed.
            if(mIsContentAll){
                return;
            }
            // Selecting all clears every single-type flag, so the two states do not overlap.
            mIsContentAll = true;
            mIsDataChange = true;
            mContentAll.setTextColor(mRedColor);
            mContentAll.setBackgroundResource(mCheck);
            for(int i = 0; i < mContentCheck.length; i++){
                mContentCheck[i] = false;
                mContentList.get(i).setTextColor(mGreyColor);
                mContentList.get(i).setBackgroundResource(mUnCheck);
            }
        }else{
            // Set before the view is matched, so even reselecting the current option counts as a
            // change.
            mIsDataChange = true;
            // The four groups are searched in turn, and the first match updates its state and
            // returns.
            for(int i = 0; i < mTimeList.size(); i++){
                if(v == mTimeList.get(i)){
                    mTimeCheckPosition = i;
                    setSingleFilter(mTimeList, i);
                    return;
                }
            }
            for(int i = 0; i < mSendList.size(); i++){
                if(v == mSendList.get(i)){
                    mSendCheckPosition = i;
                    setSingleFilter(mSendList, i);
                    return;
                }
            }
            for(int i = 0; i < mCreaterList.size(); i++){
                if(v == mCreaterList.get(i)){
                    mCreaterCheckPosition = i;
                    setSingleFilter(mCreaterList, i);
                    return;
                }
            }
            for(int i = 0; i < mContentList.size(); i++){
                if(v == mContentList.get(i)){
                    // Picking any single type ends the all state first, then toggles that type;
                    // deselecting the last type leaves neither all nor any type selected.
                    if(mIsContentAll){
                        mIsContentAll = false;
                        mContentAll.setTextColor(mGreyColor);
                        mContentAll.setBackgroundResource(mUnCheck);
                    }
                    if(mContentCheck[i]){
                        mContentCheck[i] = false;
                        mContentList.get(i).setTextColor(mGreyColor);
                        mContentList.get(i).setBackgroundResource(mUnCheck);
                    }else{
                        mContentCheck[i] = true;
                        mContentList.get(i).setTextColor(mRedColor);
                        mContentList.get(i).setBackgroundResource(mCheck);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Highlights only the view at filterPosition and greys the rest; a position outside the list
     * greys all of them.
     */
    private void setSingleFilter(ArrayList<TextView> views, int filterPosition){
        for(int i = 0; i < views.size(); i++){
            if(i == filterPosition){
                views.get(i).setTextColor(mRedColor);
                views.get(i).setBackgroundResource(mCheck);
            }else{
                views.get(i).setTextColor(mGreyColor);
                views.get(i).setBackgroundResource(mUnCheck);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
