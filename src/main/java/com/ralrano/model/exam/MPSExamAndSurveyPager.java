/*
 * Runs one exam or survey session, or a read-only review of a finished one, as a swipeable pager
 * of question fragments. onCreate reads the launch extras and initViews wires the controls. The
 * mode in mType then picks which ExamOrSurveyHttp fetch runs, and its response reaches
 * handleHttpDatas. That method builds one fragment per question into mPagers, and, when an exam is
 * reviewed with answers shown, one per wrongly scored question into mWrongPagers; it then installs
 * the pager and grid adapters and starts the countdown for a live exam. The question fragments
 * call back through ExamOrSurveyActionListener to gate the next and submit buttons, and
 * submitExamOrSurveyAnswer matches mPagers to mQuestions by index, so both lists must keep the
 * same order.
 */
package com.ralrano.model.exam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.MyViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import gikoomlp.core.pdf.PDFWaterMark;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the listener for clicks, the panel toggle, grid taps, page changes and
 * fragment callbacks, so each handler dispatches on which view fired or on the current mode.
 */
public class MPSExamAndSurveyPager extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
        ExamOrSurveyActionListener {

    public static final String TAG = "MPSExamAndSurveyPager";

    private ImageView mBackBtn;
    private TextView mCountDownTv;
    private TextView mSubmitBtn;
    private TextView mAnswerTv;
    private ToggleButton mPanelBtn;
    private MyViewPager mExamPagers;
    private TextView mPreviousBtn;
    private TextView mNextBtn;
    private GridView mQuesPanelView;
    /**
     * Used only when a wrong-question list exists; it is rebuilt every time the shown list is
     * swapped between mPagers and mWrongPagers.
     */
    private FragmentDreamAdapter mPagerAdapter;
    /**
     * Used when no wrong-question list exists; onPageSelected checks for this adapter type to
     * decide whether the next button must also wait for the current question to be answered.
     */
    private ExamPagerAdapter mExamAdapter;
    /**
     * Numbered grid shown by the panel toggle, always built over the same fragment list the pager
     * is showing, so a grid position is a page position.
     */
    private ExamPanelAdapter mPanelAdapter;
    private TextView mSoonExpireTv;
    private TextView mGiveupBtn;
    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;
    private CountDownTimer mCountDownTimer;
    /**
     * Written on every tick so resumeCountDown can start a new timer from where the cancelled one
     * stopped; it stays 0 until the first tick.
     */
    private long mMillisUntilFinished;
    private ExamOrSurveyHttp mHttpHelper;

    /**
     * One fragment per entry of mQuestions, in the same order; submission pairs each fragment with
     * the question at the same index.
     */
    private ArrayList<Fragment> mPagers = new ArrayList<Fragment>();
    /**
     * Fragments for questions whose score differs from my_score; filled only when an exam is
     * reviewed with answers shown.
     */
    private ArrayList<Fragment> mWrongPagers = new ArrayList<Fragment>();
    /**
     * Passed unchanged to every fetch and submit call and to the offline cache.
     */
    private String mResult;
    /**
     * One of the ExamFilter.Type values, or -1 when the extras exist but lack the type key, in
     * which case onCreate starts no fetch.
     */
    private int mType;
    private String mDataId;
    private String mSingleTaskId;
    private boolean mIsFireTask;
    /**
     * Compared with 0xFF in giveupExam to pick which drop message is shown.
     */
    private int mLeftSpentTime;
    /**
     * Formatted into the drop message when it is nonzero.
     */
    private int mLeftAbandonTime;
    /**
     * Parsed with GeneralTools.convertStr2Millis to decide whether the soon-expire tip appears.
     */
    private String mExpiredDate;
    /**
     * Set whenever an open question fragment is built and forwarded to every submit call.
     */
    private boolean mContainOpenQues = false;
    private boolean mIsShowAnswer;
    /**
     * Whether the wrong-question list is the one being shown; it is persisted per data id.
     */
    private boolean mIsShowWorngQuestion;
    /**
     * Set by fragments through isLongClickRecord; while true, clicks and the panel toggle are
     * refused with a toast.
     */
    private boolean mIsLongClickRecord;
    /**
     * Read from the payload's description; the survey detail entry is shown only when it is
     * non-empty and not the literal text "null".
     */
    private String mSuveryDes;
    private JSONArray mQuestions = null;
    private JSONArray mWorngQuestions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_exam_and_survey_pager);
        // Without a bundle every field keeps its Java default, so mType stays 0, which equals
        // ExamFilter.Type.EXAM.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsFireTask = bundle.getBoolean(ExamFilter.FIRE_TASK, false);
            mSingleTaskId = bundle.getString(ExamFilter.SINGLE_TASK_ID);
            mDataId = bundle.getString(ExamFilter.DATA_ID);
            mResult = bundle.getString(ExamFilter.RESULT);
            mLeftSpentTime = bundle.getInt(ExamFilter.LEFT_SPENT_TIME, 0);
            mLeftAbandonTime = bundle.getInt(ExamFilter.LEFT_ABANDON_TIME, 0);
            mExpiredDate = bundle.getString(ExamFilter.EXPIRED_DATE);
            mType = bundle.getInt(ExamFilter.TYPE, -1);
            mIsShowAnswer = bundle.getBoolean(ExamFilter.IS_SHOW_ANSWER);
        }
        // The key is "exam_id" plus the data id, so the all-or-wrong choice made on one exam is
        // restored the next time the same id is opened.
        mIsShowWorngQuestion = Preferences.getBoolean("exam_id" + mDataId, false);
        // Live exams and exam reviews get FLAG_SECURE, which makes the platform block screenshots
        // of the window and keep it off non-secure displays.
        if (mType == ExamFilter.Type.EXAM || mType == ExamFilter.Type.EXAM_CHECK_ANSWER) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            if (AppConfig.isMIHasWaterMark()) {
                FrameLayout markLayout = (FrameLayout) findViewById(R.id.mark_layout);
                PDFWaterMark waterMark = new PDFWaterMark(this);
                String markText = Preferences.getString("account_name", "") + "-"
                        + Preferences.getString("user_org_name", "");
                // Truncates the watermark by display width: a character GeneralTools.isChinese
                // accepts weighs 2, any other weighs 1, and once the total passes 26 the text is
                // cut before that character and "..." is appended. For example, 30 Latin letters
                // reach 27 at index 26 and keep 26 letters, while 14 Chinese characters reach 28
                // at index 13 and keep 13.
                int count = 0;
                for (int i = 0; i < markText.length(); i++) {
                    if (GeneralTools.isChinese(markText.charAt(i))) {
                        count += 2;
                    } else {
                        count += 1;
                    }
                    if (count > 26) {
                        markText = markText.substring(0, i) + "...";
                        break;
                    }
                }
                waterMark.setMarkText(markText);
                markLayout.addView(waterMark);
            }
        }
        // initViews must run before the helper is created, because it builds mDialog and
        // mRequestHelper, which are handed over here.
        initViews();
        mHttpHelper = ExamOrSurveyHttp.getInstance(this, mDialog, mRequestHelper);
        // Each mode fetches its own payload, and every callback ends in handleHttpDatas except the
        // survey review, which needs a second request for the saved answers.
        if (mType == ExamFilter.Type.EXAM) {
            mHttpHelper.obtainExamDatas(new ExamOrSurveyHttp.OnDataResponse() {
                @Override
                public void onResponse(JSONObject result) {
                    handleHttpDatas(result, null);
                }
            }, true, mDataId, mResult);
        } else if (mType == ExamFilter.Type.SURVEY) {
            mHttpHelper.obtainSurveyDatas(new ExamOrSurveyHttp.OnDataResponse() {
                @Override
                public void onResponse(JSONObject result) {
                    handleHttpDatas(result, null);
                }
            }, true, mDataId);
        } else if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER) {
            mHttpHelper.obtainExamAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
                @Override
                public void onResponse(JSONObject result) {
                    handleHttpDatas(result, null);
                }
            }, true, mDataId, mResult);
        } else if (mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
            // The final false requests the survey itself; getSurveyAnswer then repeats the call
            // with true and passes both responses on.
            mHttpHelper.obtainSurveyAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
                @Override
                public void onResponse(JSONObject result) {
                    getSurveyAnswer(result);
                }
            }, true, mDataId, mResult, false);
        }
    }

    /**
     * Second step of loading a survey review: the first response is kept as the question payload,
     * and this second response becomes the saved answers that handleHttpDatas copies into each
     * fragment's "survey_answer" argument.
     */
    private void getSurveyAnswer(final JSONObject question) {
        mHttpHelper.obtainSurveyAnswerDatas(new ExamOrSurveyHttp.OnDataResponse() {
            @Override
            public void onResponse(JSONObject result) {
                handleHttpDatas(question, result);
            }
        }, true, mDataId, mResult, true);

    }

    /**
     * Finds and configures every control; it reads mType and the persisted wrong-question flag, so
     * the extras must already be read when it is called.
     */
    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the requests made through this activity's request
        // helper.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

        mGiveupBtn = (TextView) findViewById(R.id.exam_giveup_btn);
        mBackBtn = (ImageView) findViewById(R.id.exam_back_btn);
        mCountDownTv = (TextView) findViewById(R.id.exam_countdown_tv);
        mAnswerTv = (TextView) findViewById(R.id.exam_answer_tv);
        mSubmitBtn = (TextView) findViewById(R.id.exam_submit_btn);
        mPreviousBtn = (TextView) findViewById(R.id.exam_previous_btn);
        mNextBtn = (TextView) findViewById(R.id.exam_next_btn);
        mSoonExpireTv = (TextView) findViewById(R.id.exam_expire_tips_tv);
        mPanelBtn = (ToggleButton) findViewById(R.id.exam_panel_btn);
        mWorngBtn = (TextView) findViewById(R.id.exam_worng_btn);
        mWorngBtn.setTextColor(AppColorConfig.TEXT_COLOR);
        mSuveryDetail = (LinearLayout) findViewById(R.id.suvery_detail);
        // The label names the view a click would switch to, so it always shows the opposite of the
        // current one.
        if (mIsShowWorngQuestion) {
            mWorngBtn.setText("查看全部");
        } else {
            mWorngBtn.setText("只看错题");
        }
        //考试时去掉上一题按钮
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) && mType == 0){
            mPreviousBtn.setVisibility(View.GONE);
        }
        mWorngBtn.setOnClickListener(this);
        mGiveupBtn.setTextColor(AppColorConfig.TEXT_COLOR);
        mGiveupBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mSoonExpireTv.setOnClickListener(this);
        mPanelBtn.setOnCheckedChangeListener(this);
        mSuveryDetail.setOnClickListener(this);
        mExamPagers = (MyViewPager) findViewById(R.id.exam_detail_viewpager);
        // For a live exam under NJWIWJ_PACKAGE or HOMEINNS_PACKAGE swiping is turned off, so pages
        // change only through the buttons and the checks made in onClick.
        if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) && mType == 0){
            mExamPagers.setAllowedSwipeDirection(MyViewPager.SwipeDirection.none);
        }
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) && mType == 0){
            mExamPagers.setAllowedSwipeDirection(MyViewPager.SwipeDirection.none);
        }
        mExamPagers.addOnPageChangeListener(this);
        mQuesPanelView = (GridView) findViewById(R.id.exam_index_panel_gv);
        // Grid taps are not wired for a live exam under NJWIWJ_PACKAGE, so the panel cannot jump
        // past the minimum-length check that onClick applies to open questions.
        if(!AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) || mType != 0){
            mQuesPanelView.setOnItemClickListener(this);
        }
        // Only a live exam shows the countdown and the give-up button; every other mode shows a
        // back arrow and uses the survey submit label.
        if (mType == ExamFilter.Type.EXAM) {
            mCountDownTv.setVisibility(View.VISIBLE);
            mGiveupBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mSubmitBtn.setText(ralrano.core.R.string.test_detail_submit_btn);
        } else {
            mCountDownTv.setVisibility(View.GONE);
            mGiveupBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.VISIBLE);
            mSubmitBtn.setText(ralrano.core.R.string.test_detail_survey_txt);
        }

        // Both review modes are read-only, so the submit button is hidden.
        if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER || mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
            mSubmitBtn.setVisibility(View.GONE);
        } else {
            mSubmitBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The double-tap guard runs first and the recording guard second, so no button acts while
        // a fragment reports a long-press recording.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (mIsLongClickRecord) {
            Toast.makeText(this, ralrano.core.R.string.exam_is_recording, Toast.LENGTH_SHORT).show();
            return;
        }
        if (view == mGiveupBtn) {
            giveupExam();
        } else if (view == mSubmitBtn) {
            // For a live exam under NJWIWJ_PACKAGE, the first open question whose
            // getQuestionLessEdit is false stops the submit. Its alert names the question's
            // 1-based number and mMinLenth, and OK jumps the pager to that question.
            if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) && mType == 0) {
                for (int j=0 ;j < mPagers.size() ; j ++) {
                    Fragment fragment = mPagers.get(j);
                    if (fragment instanceof MPSExamOpenFragment) {
                        final MPSExamOpenFragment openFragment = (MPSExamOpenFragment) fragment;
                        if (!openFragment.getQuestionLessEdit()) {
                            // Copied into a final local so the anonymous listener can capture the
                            // index.
                            final int item = j;
                            AlertHelper.show1BAlert(this, getString(ralrano.core.R.string.exam_input_not_full2, j + 1, openFragment.mMinLenth), new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    mExamPagers.setCurrentItem(item);
                                }
                            });
                            return;
                        }
                    }
                }
            }
            submitExamOrSurveyAnswer(false);
        } else if (view == mPreviousBtn) {
            // Pre-decrement moves back one page; on page 0 the button is already disabled by
            // onPageSelected.
            int cur = mExamPagers.getCurrentItem();
            mExamPagers.setCurrentItem(--cur, true);
            mPanelBtn.setChecked(false);
        } else if (view == mNextBtn) {
            // Same minimum-length rule as on submit, but checked only for the current page before
            // moving forward.
            if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) && mType == 0){
                Fragment fragment = mPagers.get(mExamPagers.getCurrentItem());
                if(fragment instanceof MPSExamOpenFragment){
                    final MPSExamOpenFragment openFragment = (MPSExamOpenFragment) fragment;
                    if(!openFragment.getQuestionLessEdit()) {
                        AlertHelper.show1BAlert(this, getString(ralrano.core.R.string.exam_input_not_full, openFragment.mMinLenth));
                        return;
                    }
                }
            }
            int cur = mExamPagers.getCurrentItem();
            mExamPagers.setCurrentItem(++cur, true);
            // Any page move through the buttons also closes the question panel.
            mPanelBtn.setChecked(false);
        } else if (view == mBackBtn) {
            handleBackPressedAction();
        } else if (view == mSoonExpireTv) {
            dismissSoonExpireAlert();
        } else if (view == mWorngBtn) {

            // Switching persists the new choice, rebuilds both adapters over the other list and
            // starts again at page 1; next is enabled only when the newly shown list has more than
            // one entry.
            if (mIsShowWorngQuestion) {
                Preferences.putBoolean("exam_id" + mDataId, false);
                mWorngBtn.setText("只看错题");
                mPagerAdapter = new FragmentDreamAdapter(
                        getSupportFragmentManager(), mPagers);
                mExamPagers.setAdapter(mPagerAdapter);
                mPanelAdapter = new ExamPanelAdapter(this, mPagers);
                mQuesPanelView.setAdapter(mPanelAdapter);
                mIsShowWorngQuestion = false;
                mNextBtn.setEnabled(mQuestions.length() > 1);

            } else {
                Preferences.putBoolean("exam_id" + mDataId, true);
                mWorngBtn.setText("查看全部");
                mPagerAdapter = new FragmentDreamAdapter(
                        getSupportFragmentManager(), mWrongPagers);
                mExamPagers.setAdapter(mPagerAdapter);
                mPanelAdapter = new ExamPanelAdapter(this, mWrongPagers);
                mQuesPanelView.setAdapter(mPanelAdapter);
                mIsShowWorngQuestion = true;
                mNextBtn.setEnabled(mWorngQuestions.length() > 1);
            }
            // setAdapter shows the first page, so there is no previous page to go to.
            mPreviousBtn.setEnabled(false);
            // HOMEINNS_PACKAGE shows current over total, e.g. "1/12"; other packages use the
            // exam_title_item string with only the page number.
            if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
                mPanelBtn.setText(String.format(Locale.CHINA,"%d/%d",1,(mIsShowWorngQuestion ? mWrongPagers: mPagers).size()));
            }else{
                mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
            }
        }else if (view == mSuveryDetail){
            showSuveryDes();
        }
    }

    /**
     * Shows the survey description in a one-button dialog under a fixed heading. The span runs up
     * to and including the first colon, which falls in the heading, so only the heading is
     * coloured black.
     */
    protected void showSuveryDes(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.suvery_dec_dialog, null);
        TextView view = (TextView) dialogView.findViewById(R.id.content);
        SpannableStringBuilder style=new SpannableStringBuilder();
        //设置文字
        String des ="调查说明:\n"+mSuveryDes;
        style.append(des);
        //设置部分文字颜色
        int index = des.indexOf(":")+1;
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(style);
        MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(this);
        builder.setCustomView(dialogView);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * On every pause with a task id, the same news is sent to the listener registered by each of
     * six task screens, and a failed cast or call is only logged. A fire task gets
     * onSingleTaskConfigChanged instead of onSingleTaskChanged, with (true, false) for
     * MPSTaskFragment, MPSTaskFragmentForHomeinns and MPSMineFragment, and (false, true) for
     * MPSTaskFragmentForLvmi, MPSClassCourseFragment and TaskSearchPager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!GeneralTools.isEmpty(mSingleTaskId)) {
                OnSingleTaskChangedListener l = (OnSingleTaskChangedListener) MPSTaskFragment.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(true, false, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
                l = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(true, false, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
                l = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(false, true, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
                l = (OnSingleTaskChangedListener) MPSMineFragment.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(true, false, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
                l = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(false, true, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
                l = (OnSingleTaskChangedListener) TaskSearchPager.listeners
                        .getListener();
                if (l != null) {
                    if (mIsFireTask) {
                        l.onSingleTaskConfigChanged(false, true, 0, null);
                    } else {
                        l.onSingleTaskChanged(mSingleTaskId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An open question panel is closed first; only the next back press reaches the leave logic.
     */
    public void onBackPressed() {
        if (mQuesPanelView.getVisibility() == View.VISIBLE) {
            mQuesPanelView.setVisibility(View.GONE);
        } else {
            handleBackPressedAction();
        }
    }

    /**
     * Review modes and surveys leave at once, as does an exam whose questions have not loaded. A
     * loaded exam is not left here while online: the one-button dialog has no listener, so it only
     * shows the quit tip. Offline, a two-button dialog lets the user finish the context anyway.
     */
    private void handleBackPressedAction() {
        try {
            if (mType == ExamFilter.Type.EXAM_CHECK_ANSWER || mType == ExamFilter.Type.SURVEY || mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
                mHttpHelper.finishContext();
            } else if (mQuestions == null || mQuestions.length() == 0) {
                mHttpHelper.finishContext();
            } else {
                if (GeneralTools.isNetworkConnected()) {
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.exam_quit_tip);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                            null);
                    builder.create().show();
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.exam_force_quit);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    mHttpHelper.finishContext();
                                }
                            });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        if (mIsLongClickRecord) {
            Toast.makeText(this, ralrano.core.R.string.exam_is_recording, Toast.LENGTH_SHORT).show();
            mPanelBtn.setChecked(false);
            return;
        }
        if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
            return;
        }
        if (isChecked) {
            mPanelAdapter.notifyDataSetChanged();
            mQuesPanelView.setVisibility(View.VISIBLE);
        } else {
            mQuesPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * Grid positions equal page positions because both adapters wrap the same list. Taps are
     * ignored for a live exam under HOMEINNS_PACKAGE.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        if(!AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) || mType != 0){
            mExamPagers.setCurrentItem(position, true);
            mPanelBtn.setChecked(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private TextView mWorngBtn;
    private LinearLayout mSuveryDetail;

    /**
     * Becomes true only when handleHttpDatas finds wrong questions in an exam review; together
     * with mIsShowWorngQuestion it tells onPageSelected which list's size marks the last page.
     */
    boolean isShowWrong = false ;
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        mPreviousBtn.setEnabled(position != 0);
        if (mIsShowWorngQuestion && isShowWrong) {
            mNextBtn.setEnabled(position != mWrongPagers.size() - 1);
        } else {
            if (mExamPagers.getAdapter() instanceof ExamPagerAdapter) {
                ExamPagerAdapter adapter = (ExamPagerAdapter) mExamPagers.getAdapter();
                mNextBtn.setEnabled(position != mPagers.size() - 1
                        && isQuestionAnswerDown(adapter.getItem(position)));
            } else {
                mNextBtn.setEnabled(position != mPagers.size() - 1);
            }
        }
        if (mType == ExamFilter.Type.EXAM && position == mPagers.size() - 1) {
            mSubmitBtn.setEnabled(true);
        }
        // Same counter format as in onClick, e.g. "3/10" on the third of ten pages.
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
            mPanelBtn.setText(String.format(Locale.CHINA,"%d/%d",position+1,(isShowWrong && mIsShowWorngQuestion ?  mWrongPagers:mPagers).size()));
        }else{
            mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, position + 1));
        }
    }

    /**
     * Review modes count every question as answered, so navigation is never blocked there. In EXAM
     * and SURVEY the fragment is asked, and a null fragment or any other fragment type counts as
     * unanswered.
     */
    private boolean isQuestionAnswerDown(Fragment fragment) {
        if (mType != ExamFilter.Type.EXAM && mType != ExamFilter.Type.SURVEY) {
            return true;
        } else {
            boolean flag = false;
            if (fragment != null) {
                if (fragment instanceof MPSExamChoiceFragment) {
                    flag = ((MPSExamChoiceFragment) fragment).getQuestionHasDo();
                } else if (fragment instanceof MPSExamOpenFragment) {
                    flag = ((MPSExamOpenFragment) fragment).getQuestionHasDo();
                }
            }
            return flag;
        }
    }

    /**
     * Turns a fetched payload into pages. datas is the question payload; obj is non-null only for
     * the survey review and holds saved answers that every fragment receives as "survey_answer".
     * Everything runs in one try, so a missing "detail" or a malformed entry stops the setup
     * partway and is only logged.
     */
    private void handleHttpDatas(JSONObject datas, JSONObject obj) {
        if (datas == null) {
            return;
        }
        try {
            GeneralTools.dazhi("考试数据----》"+datas);
            JSONObject detail = datas.optJSONObject("detail");
            mSuveryDes = detail.optString("description");
            // time_limit is in minutes, so 30 becomes 30 * 60 * 1000 = 1,800,000 ms; a missing
            // value gives 0.
            long millisInFuture = detail.optInt("time_limit") * 60 * 1000;
            // In an exam review with answers shown, a question counts as wrong whenever score and
            // my_score differ, e.g. 5 against 2; every other mode leaves mWorngQuestions null.
            if(mType == ExamFilter.Type.EXAM_CHECK_ANSWER&&mIsShowAnswer){
                mQuestions = detail.optJSONArray("questions");
                mWorngQuestions = new JSONArray();
                for(int i = 0 ; i <mQuestions.length();i++){
                    JSONObject optJSONObject = mQuestions.optJSONObject(i);
                    if(optJSONObject.optInt("score")!= optJSONObject.optInt("my_score")){
                        mWorngQuestions.put(optJSONObject);
                    }
                }
            }else{
                mQuestions = detail.optJSONArray("questions");
            }
            if((mType == ExamFilter.Type.EXAM_CHECK_ANSWER)&&mIsShowAnswer &&mWorngQuestions!= null && mWorngQuestions.length() >0){
                isShowWrong=true;
                mWorngBtn.setVisibility(View.VISIBLE);
            }else {
                mWorngBtn.setVisibility(View.GONE);
            }
            if((mType == ExamFilter.Type.EXAM_CHECK_ANSWER)
                    &&mIsShowAnswer
                    &&mWorngQuestions != null && mWorngQuestions.length() > 0) {
                // Types 1, 2, 4 and 5 become choice fragments and type 3 an open fragment; the
                // question JSON, the mode and the show-answer flag travel as fragment arguments.
                for (int i = 0; i < mWorngQuestions.length(); i++) {
                    JSONObject obj1 = mWorngQuestions.optJSONObject(i);
                    int type = obj1.optInt("type");
                    Fragment fragment = null;
                    if (type == 1 || type == 2 || type == 4 || type == 5) {
                        fragment = new MPSExamChoiceFragment();
                    } else if (type == 3) {
                        mContainOpenQues = true;
                        fragment = new MPSExamOpenFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("question", obj1.toString());
                    if (obj != null) {
                        bundle.putString("survey_answer", obj.toString());
                    }
                    bundle.putInt("type", mType);
                    bundle.putBoolean("isShowAnswer", mIsShowAnswer);
                    fragment.setArguments(bundle);
                    mWrongPagers.add(fragment);
                }
            }
            // The same construction for every question, giving mPagers in the order of mQuestions.
            if (mQuestions != null && mQuestions.length() > 0) {
                for (int i = 0; i < mQuestions.length(); i++) {
                    JSONObject obj1 = mQuestions.optJSONObject(i);
                    int type = obj1.optInt("type");
                    Fragment fragment = null;
                    if (type == 1 || type == 2 || type == 4 || type == 5) {
                        fragment = new MPSExamChoiceFragment();
                    } else if (type == 3) {
                        mContainOpenQues = true;
                        fragment = new MPSExamOpenFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("question", obj1.toString());
                    if (obj != null) {
                        bundle.putString("survey_answer", obj.toString());
                    }
                    bundle.putInt("type", mType);
                    bundle.putBoolean("isShowAnswer", mIsShowAnswer);
                    fragment.setArguments(bundle);
                    mPagers.add(fragment);
                }
            }
            // A live exam's submit starts enabled only for a one-question exam; otherwise it is
            // enabled by onPageSelected on the last page and re-evaluated by
            // questionAnswerChanged.
            if (mType == ExamFilter.Type.EXAM) {
                mSubmitBtn.setEnabled(mQuestions.length() == 1);
            }
            // With a wrong list, the state adapter is used and the persisted flag chooses which
            // list to show. Without one, ExamPagerAdapter is used and next also waits for the
            // first question to be answered.
            if (isShowWrong){
                if (mIsShowWorngQuestion) {
                    mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mWrongPagers);
                    mExamPagers.setAdapter(mPagerAdapter);
                    mNextBtn.setEnabled(mWrongPagers.size()> 1);
                    mPanelAdapter = new ExamPanelAdapter(this, mWrongPagers);
                    mQuesPanelView.setAdapter(mPanelAdapter);
                } else {
                    mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mPagers);
                    mExamPagers.setAdapter(mPagerAdapter);
                    mNextBtn.setEnabled(mQuestions.length() > 1);
                    mPanelAdapter = new ExamPanelAdapter(this, mPagers);
                    mQuesPanelView.setAdapter(mPanelAdapter);
                }
            } else {
                mExamAdapter = new ExamPagerAdapter(getSupportFragmentManager(), mPagers);
                mExamPagers.setAdapter(mExamAdapter);
                mNextBtn.setEnabled(mQuestions.length() > 1
                        && isQuestionAnswerDown(mExamAdapter.getItem(0)));
                mPanelAdapter = new ExamPanelAdapter(this, mPagers);
                mQuesPanelView.setAdapter(mPanelAdapter);
            }
            if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
                mPanelBtn.setText(String.format(Locale.CHINA,"%d/%d",1,(isShowWrong && mIsShowWorngQuestion ? mWrongPagers : mPagers).size()));
            }else{
                mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
            }
            // For a live exam under HOMEINNS_PACKAGE with is_limited set, a custom_time_limit
            // shorter than time_limit replaces it, and the expiry tip is always shown. The method
            // then returns before the expiry-date check and the survey detail setup. With limits
            // of 20 and 30 minutes, the countdown runs 1,200,000 ms.
            if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) && mType == 0){
                if(detail.optBoolean("is_limited")){
                    long time = detail.optInt("custom_time_limit") * 60 * 1000;
                    if(time < millisInFuture){
                        startCountDown(time);
                        showSoonExpireAlert();
                        return;
                    }
                }
            }
            if (mType == ExamFilter.Type.EXAM) {
                startCountDown(millisInFuture);
            }
            // The tip appears when the time left before mExpiredDate is no more than the time
            // limit, e.g. 25 minutes left against a 30-minute limit. In modes without a
            // time_limit, millisInFuture is 0, so only a date already passed qualifies.
            if (mExpiredDate != null
                    && GeneralTools.convertStr2Millis(mExpiredDate)
                            - System.currentTimeMillis() <= millisInFuture) {
                showSoonExpireAlert();
            }
            // In survey modes, a real description shows the detail entry, hides the answer text
            // and returns. Otherwise the entry is hidden, and the answer text is shown in every
            // mode except a live exam.
            if(!TextUtils.isEmpty(mSuveryDes) && !"null".equals(mSuveryDes)){
                if (mType == ExamFilter.Type.SURVEY|| mType == ExamFilter.Type.SURVEY_CHECK_ANSWER) {
                    mSuveryDetail.setVisibility(View.VISIBLE);
                    mAnswerTv.setVisibility(View.GONE);
                    return;
                }
            }
            mSuveryDetail.setVisibility(View.GONE);
            if (mType == ExamFilter.Type.EXAM) {
                mAnswerTv.setVisibility(View.GONE);
            }else{
                mAnswerTv.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mPagers from mQuestions and installs a fresh FragmentDreamAdapter at page 1.
     * Clearing the list and notifying the current adapter first makes it drop the old pages, which
     * requires mPagerAdapter to exist already. Unlike handleHttpDatas, it passes no survey
     * answers.
     */
    private void setQuestionPages() {
        mPagers.clear();
        mPagerAdapter.notifyDataSetChanged();
        GeneralTools.dazhi("mQuestions  size-----"+mQuestions.length());
        for (int i = 0; i < mQuestions.length(); i++) {
            JSONObject obj = mQuestions.optJSONObject(i);
            int type = obj.optInt("type");
            Fragment fragment = null;
            if (type == 1) {
                fragment = new MPSExamChoiceFragment();
            } else if (type == 2) {
                fragment = new MPSExamChoiceFragment();
            } else if (type == 3) {
                mContainOpenQues = true;
                fragment = new MPSExamOpenFragment();
            } else if(type == 4) {
                fragment =new MPSExamChoiceFragment();
            }else if(type == 5) {
                fragment =new MPSExamChoiceFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("question", obj.toString());
            bundle.putInt("type", mType);
            bundle.putBoolean("isShowAnswer", mIsShowAnswer);
            fragment.setArguments(bundle);
            mPagers.add(fragment);
        }
        mPagerAdapter = new FragmentDreamAdapter(getSupportFragmentManager(), mPagers);
        mExamPagers.setAdapter(mPagerAdapter);
        mNextBtn.setEnabled(mQuestions.length() > 1);
        mPreviousBtn.setEnabled(false);
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
            mPanelBtn.setText(String.format(Locale.CHINA,"%d/%d",1,(mIsShowWorngQuestion ? mWrongPagers :mPagers).size()));
        }else{
            mPanelBtn.setText(getResources().getString(ralrano.core.R.string.exam_title_item, 1));
        }
    }

    /**
     * Builds one answer per fragment from the question at the same index in mQuestions. isFroced
     * is true only when the timer's onFinish calls it. Online it always submits. Offline, a forced
     * submit still goes straight to the helper, while a manual one asks whether to try anyway or
     * to cache the answers with addToCache and finish.
     */
    private void submitExamOrSurveyAnswer(final boolean isFroced) {
        final JSONArray answer = new JSONArray();
        try {
            for (int i = 0; i < mPagers.size(); i++) {
                Fragment fragment = mPagers.get(i);
                if (fragment instanceof MPSExamChoiceFragment) {
                    JSONObject object = ((MPSExamChoiceFragment) fragment)
                            .getAnswerObject(mQuestions.getJSONObject(i));
                    answer.put(object);
                } else if (fragment instanceof MPSExamOpenFragment) {
                    JSONObject object = ((MPSExamOpenFragment) fragment)
                            .getAnswerObject(mQuestions.getJSONObject(i));
                    answer.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GeneralTools.isNetworkConnected()) {
            // Whether every question is done and whether any open question exists travel with the
            // answers.
            mHttpHelper.submitExamOrSurvey(answer, mResult, mType, isFroced,
                    isAllQuestionCompleted(), mContainOpenQues);
        } else {
            if (isFroced) {
                mHttpHelper.submitExamOrSurvey(answer, mResult, mType, isFroced,
                        isAllQuestionCompleted(), mContainOpenQues);
            } else {
                AlertHelper.show2BAlert(this,
                        ralrano.core.R.string.exam_submit_nonetwork_message,
                        new MPSAlertInterface.PositiveClickListener() {

                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                mHttpHelper.submitExamOrSurvey(answer, mResult, mType,
                                        isFroced, isAllQuestionCompleted(), mContainOpenQues);
                            }
                        }, ralrano.core.R.string.exam_submit_nonetwork_ok,
                        new MPSAlertInterface.NegativeClickListener() {

                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                                mHttpHelper.addToCache(answer, mResult, mType);
                                mHttpHelper.finishContext();
                            }
                        }, ralrano.core.R.string.exam_submit_nonetwork_cancel,
                        ralrano.core.R.string.exam_submit_nonetwork_title);
            }
        }
    }

    /**
     * Ticks once a second; each tick stores the remaining time that resumeCountDown later restarts
     * from.
     */
    @Override
    public void startCountDown(long millisInFuture) {
        mCountDownTimer = new ExamCountDownTimer(millisInFuture, 1000);
        mCountDownTimer.start();
    }

    /**
     * Cancels and drops the timer; mMillisUntilFinished keeps the value from the last tick for
     * resumeCountDown.
     */
    @Override
    public void pauseCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Resumes from the value saved at the last tick, not from the exact moment of the pause; if no
     * tick ran, that value is 0.
     */
    @Override
    public void resumeCountDown() {
        mCountDownTimer = new ExamCountDownTimer(mMillisUntilFinished, 1000);
        mCountDownTimer.start();
    }

    /**
     * Same steps as pauseCountDown; onDestroy also calls it.
     */
    @Override
    public void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Fragments call this whenever an answer changes; submit stays enabled only while every
     * question reports done.
     */
    @Override
    public void questionAnswerChanged() {
        mSubmitBtn.setEnabled(isAllQuestionCompleted());
    }

    /**
     * The fragment reports whether the shown question is answered. In live modes, next is enabled
     * only if it is answered and not on the last page, so index 4 of 5 stays disabled either way.
     */
    @Override
    public void currentQuestionAnswered(boolean flag) {
        Log.e("答案","收到答案是否完成 "+flag);
        final int curIndex = mExamPagers.getCurrentItem();
        if (mType == ExamFilter.Type.EXAM
                || mType == ExamFilter.Type.SURVEY) {
            mNextBtn.setEnabled((curIndex != mPagers.size() - 1) && flag);
        }
    }

    /**
     * Shows the remaining time as HH:MM:SS and submits a live exam by force when it reaches zero.
     */
    class ExamCountDownTimer extends CountDownTimer {

        private long hours;
        private long minutes;
        private long seconds;

        public ExamCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mMillisUntilFinished = millisUntilFinished;
            // For example, 3,725,000 ms splits into 1 hour, 2 minutes and 5 seconds and shows as
            // "01:02:05".
            hours = millisUntilFinished / (60 * 60 * 1000);
            minutes = (millisUntilFinished - hours * 60 * 60 * 1000) / (60 * 1000);
            seconds = (millisUntilFinished - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;
            mCountDownTv.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        }

        /**
         * The final tick may not show zero, so the display is set explicitly; the forced submit
         * then skips the offline confirmation dialog.
         */
        @Override
        public void onFinish() {
            mCountDownTv.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
            if (mType != ExamFilter.Type.EXAM) {
                return;
            }
            submitExamOrSurveyAnswer(true);
        }

    }

    /**
     * Returns fragments from the shared list by index, so adapter.getItem in onPageSelected yields
     * the same fragment instance the list holds. A null list gives zero pages.
     */
    class ExamPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentslist;

        public ExamPagerAdapter(FragmentManager fragmentManager,
                List<Fragment> fragmentslist) {
            super(fragmentManager);
            this.fragmentslist = fragmentslist;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentslist == null ? null : fragmentslist.get(position);
        }

        @Override
        public int getCount() {
            return fragmentslist == null ? 0 : fragmentslist.size();
        }

    }

    /**
     * Returning POSITION_NONE from getItemPosition makes every notifyDataSetChanged destroy and
     * recreate all pages. Swapping between mPagers and mWrongPagers, and clearing in
     * setQuestionPages, rely on this to take effect.
     */
    public class FragmentDreamAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fm;

        public FragmentDreamAdapter(FragmentManager fm,
                ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
            notifyDataSetChanged();
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Grid cells show a question's 1-based number, with the answered background when its fragment
     * reports done.
     */
    class ExamPanelAdapter extends ArrayAdapter<Fragment> {
        public ExamPanelAdapter(Context context, List<Fragment> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                TextView tv;
                // A recycled cell is its own tag, so the cast returns the same TextView.
                if (convertView != null) {
                    tv = (TextView) convertView.getTag();
                } else {
                    tv = new TextView(MPSExamAndSurveyPager.this);
                    // AbsListView.LayoutParams takes pixels, so each cell is 100 by 100 pixels
                    // whatever the screen density.
                    android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                            100, 100);
                    tv.setLayoutParams(params);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    convertView = tv;
                    tv.setTag(tv);
                }
                tv.setText(position + 1 + "");
                Fragment fragment = getItem(position);
                boolean isAnswerDown = false;
                if (fragment != null) {
                    if (fragment instanceof MPSExamChoiceFragment) {
                        isAnswerDown = ((MPSExamChoiceFragment) fragment).getQuestionHasDo();
                    } else if (fragment instanceof MPSExamOpenFragment) {
                        isAnswerDown = ((MPSExamOpenFragment) fragment).getQuestionHasDo();
                    }
                }
                // In a survey review every cell uses the answered background.
                tv.setBackgroundResource(isAnswerDown || mType == ExamFilter.Type.SURVEY_CHECK_ANSWER ?
                        R.drawable.v4_exam_panel_item_checked : R.drawable.v4_exam_panel_item_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Fades the tip in over 300 ms, and a separate two-second timer then fades it out. A tap on
     * the tip goes through onClick and dismisses it earlier.
     */
    private void showSoonExpireAlert() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mSoonExpireTv, "alpha", 0, 1).setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSoonExpireTv.setVisibility(View.VISIBLE);
            }
        });
        anim.start();

        new CountDownTimer(2000, 1000) {

            @Override
            public void onFinish() {
                dismissSoonExpireAlert();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * GONE is set only in onAnimationEnd, so the view stays visible until the 300 ms fade has
     * finished.
     */
    private void dismissSoonExpireAlert() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mSoonExpireTv, "alpha", 1, 0).setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mSoonExpireTv.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Stops at the first fragment that reports not done. An empty list yields true, and a fragment
     * of any other type keeps the verdict of the one before it.
     */
    private boolean isAllQuestionCompleted() {
        boolean allCompleted = true;
        for (Fragment fragment : mPagers) {
            if (fragment instanceof MPSExamChoiceFragment) {
                allCompleted = ((MPSExamChoiceFragment) fragment).getQuestionHasDo();
            } else if (fragment instanceof MPSExamOpenFragment) {
                allCompleted = ((MPSExamOpenFragment) fragment).getQuestionHasDo();
            }
            if (!allCompleted) {
                break;
            }
        }
        return allCompleted;
    }

    /**
     * The message is chosen in order: mLeftSpentTime equal to 0xFF picks description1; otherwise a
     * zero mLeftAbandonTime picks description4; otherwise the count is formatted into the general
     * description, e.g. 2. Confirming calls doGiveUpExam when isMIHasWaterMark is true and
     * otherwise just finishes the context.
     */
    private void giveupExam() {
        String tips = mLeftSpentTime == 0xFF ? getString(ralrano.core.R.string.task_exam_drop_description1)
                : mLeftAbandonTime== 0 ? getString(ralrano.core.R.string.task_exam_drop_description4)
                :String.format(getString(ralrano.core.R.string.task_exam_drop_description), mLeftAbandonTime);
        AlertHelper.show2BAlert(this, tips, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                if (AppConfig.isMIHasWaterMark()){
                    mHttpHelper.doGiveUpExam(mSingleTaskId, mDataId);
                }else {
                    mHttpHelper.finishContext();
                }
            }
        }, ralrano.core.R.string.task_exam_drop_description2, ralrano.core.R.string.task_exam_drop_description3);
    }

    /**
     * The timer is cancelled first, so no tick or forced submit from it runs after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopCountDown();
        mHttpHelper.finishContext();
        super.onDestroy();
    }

    /**
     * Fragments set this while recording; onClick and onCheckedChanged refuse input while it is
     * true.
     */
    @Override
    public void isLongClickRecord(boolean b) {
        mIsLongClickRecord = b;
    }

    /**
     * Intent extra keys and mode constants shared by the screens that launch this activity and by
     * its own code.
     */
    public interface ExamFilter {
        String DATA_ID = "data_id";
        String EXPIRED_DATE = "expired_date";
        String FIRE_TASK = "fire_task";
        String IS_SHOW_ANSWER = "exam_filter_is_show_answer";
        String LEFT_ABANDON_TIME = "left_abandon_time";
        String LEFT_SPENT_TIME = "left_spent_time";
        String RESULT = "result";
        String SINGLE_TASK_ID = "single_task_id";
        String TYPE = "exam_filter_type";

        /**
         * These values differ from the numeric types 1 to 5 that handleHttpDatas reads from the
         * question JSON.
         */
        interface QuestionType {
            int FILL = 7;
            int JUDGE = 8;
            int MULTIPLE_CHOICE = 6;
            int SINGLE_CHOICE = 5;
            int SORT = 9;
        }

        /**
         * Values held in mType: 0 and 1 are live sessions, 2 and 3 are read-only reviews.
         */
        interface Type {
            int EXAM = 0;
            int EXAM_CHECK_ANSWER = 2;
            int SURVEY = 1;
            int SURVEY_CHECK_ANSWER = 3;
        }
    }
}
