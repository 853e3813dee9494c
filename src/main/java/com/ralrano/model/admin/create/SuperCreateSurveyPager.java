/*
 * Edits a survey as a sequence of question pages, each a SuperCreateSurveyEditFragment kept in
 * mFragments and shown one at a time in the content frame, with mCurrentStepIndex marking the
 * visible page. On start it rebuilds the pages from a JSON draft, taken from the review screen's
 * intent or from shared preferences, or else opens one blank page and the question type picker.
 * The title buttons give up (saving the draft), open a grid to jump between pages, or send.
 * Sending first checks each page for repeated option texts and then starts the push activity for a
 * result, passing and receiving the push data as JSON text. Add, delete and the type buttons
 * change the page list or the visible page, and onNextAndPushButtonStatusChanged enables add and
 * send only when every page reports itself complete.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnCreateSurveyAndExamListener;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCreateSurveyPager extends BaseActivity implements View.OnClickListener, OnCreateSurveyAndExamListener {
    public static final String TAG = "SuperCreateSurveyPager";
    /**
     * Preference file and key for the draft that saveSurveyData writes and onCreate reads back.
     */
    public static final String CACHE_PREF = "survey_cache_data";
    public static final String CAHCE_KEY = "cache_data";
    /**
     * Request code for the push activity; onActivityResult acts only on results carrying it.
     */
    private static final int PUSH_SUCCESS = 0;
    /**
     * Static reference to the live activity, set in initViews and cleared in onDestroy.
     */
    public static Context mContext;
    private TextView mTitleLeftBtn;
    private TextView mTitleCenterBtn;
    private TextView mTitleRightBtn;

    /**
     * One edit fragment per question, in display order; the grid labels and page numbers are
     * positions in this list plus one.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Page that was visible when the activity paused; onResume hides it before showing the page at
     * mCurrentStepIndex.
     */
    private Fragment mCurrentFragment = null;
    /**
     * Zero-based index into mFragments of the visible page; the title shows it plus one.
     */
    private int mCurrentStepIndex;

    private GridView mSurveyGridView;

    private LinearLayout mBottomBar;
    private TextView mDeleteBtn;
    private TextView mAddMoreBtn;

    private LinearLayout mQuestionTypeView;
    private LinearLayout mSingleBtn;
    private LinearLayout mMultiBtn;
    private LinearLayout mOpenBtn;

    /**
     * When true, the draft and start page come from the intent instead of shared preferences.
     */
    private boolean mFromRecordReviewPager = false;

    /**
     * Raw JSON text that is forwarded to the push activity, replaced by its RESULT_PUSH reply, and
     * saved under push_info.
     */
    private String mPushJsonCache; //存放带有推动条目的缓存

    // 缓存两类数据
    // 1. 普通映射表的json数据
    // 2. 问题的推送和推送对象的json数据
    private JSONObject mCacheJsonObj;

    /**
     * Page shown first after the pages are built: review_ques_index from the intent, otherwise 0.
     */
    private int mFirstShowIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_survey_pager);

        mFromRecordReviewPager = getIntent().getBooleanExtra("from_review_pager", false);
        // 获取缓存数据并解析
        if (mFromRecordReviewPager) {
            // The review screen passes the whole draft as JSON text plus the page to reopen; if
            // parsing fails, mCacheJsonObj stays null and the single blank page branch runs below.
            try {
                mFirstShowIndex = getIntent().getIntExtra("review_ques_index", 0);
                mCacheJsonObj = new JSONObject(getIntent().getStringExtra("review_root_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SharedPreferences cachePref = getSharedPreferences(CACHE_PREF,
                    Activity.MODE_PRIVATE);
            String cachedData = cachePref.getString(CAHCE_KEY, null);
            try {
                // A missing or empty draft leaves mCacheJsonObj null, which leads to the blank
                // page branch.
                if (!GeneralTools.isEmpty(cachedData)) {
                    mCacheJsonObj = new JSONObject(cachedData);
                    // 没有从回顾页面返回不需要显示回顾的数据
                    mFirstShowIndex = 0; // 第一次进入从第一页开始显示
                    JSONObject jsResult = mCacheJsonObj.optJSONObject("results");
                    // optString turns the stored push_info object back into JSON text, or gives an
                    // empty string when the key is absent.
                    mPushJsonCache = jsResult.optString("push_info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Views must be bound before the branches below set the title and the delete button.
        initViews();

        if (mCacheJsonObj != null) {
            JSONObject jsResult = mCacheJsonObj.optJSONObject("results");
            if (jsResult == null) {
                // Returning here leaves mFragments empty; onResume then finds no pages and adds
                // one blank page.
                return;
            }

            JSONArray quesArr = jsResult.optJSONArray("questions");
            if (quesArr == null || quesArr.length() == 0) {
                return;
            }

            mCurrentStepIndex = mFirstShowIndex; // 如果是回顾界面返回的进入下一页，需要从第几个问题开始显示
            // The title counts from one, e.g. a start index of 2 is shown as page 3.
            mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, mFirstShowIndex + 1));
            // One fragment per stored question; each gets its question object as JSON text under
            // cache_json_data, read through getCacheJsonData.
            for (int i = 0; i < quesArr.length(); i++) {
                SuperCreateSurveyEditFragment fragment = new SuperCreateSurveyEditFragment();

                JSONObject cacheData = getCacheJsonData(i);
                if (cacheData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cache_json_data", cacheData.toString());
                    fragment.setArguments(bundle);
                }

                mFragments.add(fragment);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // All pages go into one transaction; only the start page is shown and the others are
            // added hidden, so later switches only change visibility.
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment info = mFragments.get(i);

                ft.add(R.id.create_content_frame, info);
                if (i == mCurrentStepIndex) {
                    info.onResume();
                    ft.show(info);
                } else {
                    info.onPause();
                    ft.hide(info);
                }
            }
            ft.commit();
            // Deleting is allowed only while more than one page exists.
            mDeleteBtn.setEnabled(mFragments.size() > 1);
        } else {
            // No draft: start with one blank page and open the type picker so its question type is
            // chosen first.
            SuperCreateSurveyEditFragment fragment = new SuperCreateSurveyEditFragment();
            mFragments.add(fragment);
            mCurrentStepIndex = 0;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.create_content_frame, mFragments.get(0));
            ft.commit();

            showQuestionTypeView();
            mDeleteBtn.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembered so onResume can hide it before showing the current page.
        mCurrentFragment = mFragments.get(mCurrentStepIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets an index that is past the end, e.g. an empty list (size minus one is -1) with
        // index 0 gives 0, and one page with index 1 also gives 0.
        if (mFragments.size() - 1 < mCurrentStepIndex) {
            mCurrentStepIndex = 0;
        }
        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, mCurrentStepIndex + 1));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Hides the page that was visible before pausing, since the page at mCurrentStepIndex may
        // differ.
        if (mCurrentFragment != null) {
            mCurrentFragment.onPause();
            ft.hide(mCurrentFragment);
        }
        // Only the page at mCurrentStepIndex is resumed and shown; the others keep their current
        // visibility.
        if (mFragments.size() > 0) {
            int len = mFragments.size();
            for (int i = 0; i < len; i++) {
                Fragment info = mFragments.get(i);

                if (i == mCurrentStepIndex) {
                    info.onResume();
                    ft.show(info);
                }
            }
        } else {
            // No pages at all (onCreate returned early): add one blank page, open the type picker,
            // and disable delete, add and send until it is filled.
            SuperCreateSurveyEditFragment fragment = new SuperCreateSurveyEditFragment();
            mFragments.add(fragment);
            mCurrentStepIndex = 0;
            ft.add(R.id.create_content_frame, mFragments.get(0));

            showQuestionTypeView();
            mDeleteBtn.setEnabled(false);
            onNextAndPushButtonStatusChanged(false);
        }
        ft.commit();
    }

    /**
     * 初始化一些view变量
     */
    private void initViews() {
        // Stored in the static mContext until onDestroy clears it.
        mContext = this;

        mTitleLeftBtn = (TextView) this.findViewById(R.id.titlebar_left_btn);
        mTitleCenterBtn = (TextView) this.findViewById(R.id.titlebar_center_btn);
        mTitleRightBtn = (TextView) this.findViewById(R.id.titlebar_right_btn);
        mSurveyGridView = (GridView) this.findViewById(R.id.survey_chapter_grid);
        mBottomBar = (LinearLayout)this.findViewById(R.id.bottom_bar);
        mDeleteBtn = (TextView)this.findViewById(R.id.survey_delete_btn);
        mAddMoreBtn = (TextView)this.findViewById(R.id.survey_add_btn);
        mQuestionTypeView = (LinearLayout)this.findViewById(R.id.survey_chapter_type_view);
        mSingleBtn = (LinearLayout)this.findViewById(R.id.survey_type_single_btn);
        mMultiBtn = (LinearLayout)this.findViewById(R.id.survey_type_multi_btn);
        mOpenBtn = (LinearLayout)this.findViewById(R.id.survey_type_open_btn);

        // Starts at page 1; onCreate and onResume then set the real page number.
        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, 1));

        mTitleLeftBtn.setOnClickListener(this);
        mTitleCenterBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mAddMoreBtn.setOnClickListener(this);
        mSingleBtn.setOnClickListener(this);
        mMultiBtn.setOnClickListener(this);
        mOpenBtn.setOnClickListener(this);

        // Picking a page in the grid closes the grid, and it is refused with an alert while the
        // current page's isNextAndPushButtonEnable is false; otherwise the chosen page is shown.
        mSurveyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hiddleGridPanelView();

                boolean isResult = false;
                // Guards the cast and lookup when the index is past the end of the list.
                if (mFragments != null && mFragments.size() > mCurrentStepIndex) {
                    isResult = ((SuperCreateSurveyEditFragment)mFragments.get(mCurrentStepIndex)).isNextAndPushButtonEnable();
                }

                if (!isResult) {
                    ralrano.core.component.MPSAlert1BDialog.Builder builder = new ralrano.core.component.MPSAlert1BDialog.Builder(SuperCreateSurveyPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.super_send_survey_title_not_edit);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.dialog_btn_confirm, null);
                    builder.create().show();
                } else {
                    switchToFragment(position);
                }
            }
        });
    }

    /**
     * 通过下标去获取映射表中问题和候选项的数据信息
     *
     * @param index
     * @return
     */
    public JSONObject getCacheJsonData(int index) {
        // Reads results.questions from the loaded draft and returns the object at index; gives
        // null when results or questions are missing or empty, or when no object sits at that
        // index, and any exception is printed and also gives null.
        JSONObject ret = null;
        try {
            JSONObject jsResult = mCacheJsonObj.optJSONObject("results");
            if (jsResult == null) {
                return null;
            }
            JSONArray quesArr = jsResult.optJSONArray("questions");
            if (quesArr == null || quesArr.length() == 0) {
                return null;
            }
            ret = quesArr.optJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the field itself, so callers see and change the same page list.
     */
    public List<Fragment> getFragments() {
        return mFragments;
    }

    /**
     * Reached from back and from the left title button; the positive button only closes the
     * dialog, while the negative button saves the draft, finishes the activity and plays the exit
     * animation.
     */
    public void showGiveupCreateDialog() {
        ralrano.core.component.MPSAlert2BDialog.Builder builder = new ralrano.core.component.MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.survey_drop_title);
        builder.setMessage(ralrano.core.R.string.super_send_survey_not_send);
        builder.setOnPositiveClickListener(
                ralrano.core.R.string.survey_drop_cancel, null);
        builder.setOnNegativeClickListener(
                ralrano.core.R.string.survey_drop_confirm, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                        saveSurveyData();
                        SuperCreateSurveyPager.this.finish();
                        SuperCreateSurveyPager.this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                    }
                });
        builder.create().show();
    }

    private void saveSurveyData() {
        // Builds the draft from the fragments' current views, in the same results, questions and
        // push_info shape that onCreate reads.
        JSONObject jsData = new JSONObject();
        try {
            JSONObject jsResult = new JSONObject();
            // 保存推送的数据
            if (!GeneralTools.isEmpty(mPushJsonCache)) {
                JSONObject jsPush = new JSONObject(mPushJsonCache);
                jsResult.put("push_info", jsPush);
            }
            // 保存问题的数据
            JSONArray quesArr = new JSONArray();
            List<Fragment> fragments = getFragments();
            int cLen = fragments.size();
            for (int i = 0 ; i < cLen; i++) {
                JSONObject jsQuestion = new JSONObject();
                SuperCreateSurveyEditFragment fragment = (SuperCreateSurveyEditFragment) fragments.get(i);
                LinearLayout optionLinearLayout = fragment.getOptionContainer();
                int quesType = fragment.getQuestionType();
                String text = fragment.getQuestionContent();
                int optionCount = optionLinearLayout.getChildCount();
                // A page with no text and no options is skipped, so later questions move up, e.g.
                // pages 1 to 3 with page 2 blank are saved as two questions.
                if (GeneralTools.isEmpty(text) && optionCount == 0) {
                    continue;
                }

                // 将文本和candidates选项的数据都保存进去 后面需要根据参数进行恢复
                jsQuestion.put("text", text);
                jsQuestion.put("question_type", quesType);

                JSONArray optionsArr = new JSONArray();
                // Each option row's option_edit text is trimmed and stored in row order under
                // candidates.
                for (int j = 0; j < optionCount; j++) {
                    View itemLinearLayout = optionLinearLayout.getChildAt(j);
                    EditText optionEdit = (EditText) itemLinearLayout.findViewById(R.id.option_edit);
                    String optionTxt = optionEdit.getText().toString().trim();
                    optionsArr.put(optionTxt);
                }
                jsQuestion.put("candidates", optionsArr);
                quesArr.put(jsQuestion);
            }
            jsResult.put("questions", quesArr);
            jsData.put("results", jsResult);
        } catch (Exception e) {
            // Exceptions are only printed; whatever jsData holds at that point is still written
            // below.
            e.printStackTrace();
        }

        SharedPreferences cachePref = getSharedPreferences(CACHE_PREF,
                Activity.MODE_PRIVATE);
        // commit writes at once and replaces any earlier draft under the same key.
        cachePref.edit().putString(CAHCE_KEY, jsData.toString()).commit();
    }

    /**
     * Switch to the index' fragment
     * @param index
     */
    public void switchToFragment(int index) {
        // Pauses the visible page, then resumes the target or adds it if it is not attached;
        // showFragment then sets visibility and updates mCurrentStepIndex.
        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, (index + 1)));
        Fragment info = mFragments.get(index);
        // Built while mCurrentStepIndex still holds the page being left, so the animation
        // direction compares against it.
        FragmentTransaction ft = getFragmentTransaction(index);
        mFragments.get(mCurrentStepIndex).onPause();
        if (info.isAdded()) {
            info.onResume();
        } else {
            ft.add(R.id.create_content_frame, info);
        }
        showFragment(index);
        ft.commit();
    }

    /**
     * show the index' fragment
     * @param index
     */
    private void showFragment(int index) {
        // Each page gets its own transaction that shows the target and hides the rest;
        // mCurrentStepIndex changes only after the loop, so every transaction picks its animation
        // against the old index.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment info = mFragments.get(i);
            FragmentTransaction ft = getFragmentTransaction(index);
            if (index == i) {
                ft.show(info);
            } else {
                ft.hide(info);
            }
            ft.commit();
        }
        mCurrentStepIndex = index;
    }

    private FragmentTransaction getFragmentTransaction(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Moving to a later page slides in from the bottom, and to an earlier or the same page
        // from the top; e.g. from index 1 to 3 uses bottom in and top out.
        if (index > mCurrentStepIndex) {
            ft.setCustomAnimations(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_top_out_3s);
        } else {
            ft.setCustomAnimations(R.anim.v4_anim_top_in_3s, R.anim.v4_anim_bottom_out_3s);
        }
        return ft;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the give-up dialog.
        showGiveupCreateDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field stops referring to the destroyed activity.
        mContext = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the push activity closes this screen with the exit animation; RESULT_PUSH
        // brings back new push data, which is kept for the next launch and for saving.
        if (requestCode == PUSH_SUCCESS) {
            if (resultCode == RESULT_OK) {
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            } else if (resultCode == SuperCreateSurveyPushPager.RESULT_PUSH) {
                mPushJsonCache = data.getStringExtra("push_cache");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that GKUtils.isFastDoubleClick flags are ignored.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (view == mTitleLeftBtn) {
            showGiveupCreateDialog();
        } else if (view == mTitleCenterBtn) {
            // A hidden grid means this tap opens it; a visible one is closed.
            boolean isGridVisible = mSurveyGridView.getVisibility() == View.GONE ? true : false;

            if (isGridVisible)
                showGridPanelView();
            else {
                hiddleGridPanelView();
            }
        } else if (view == mTitleRightBtn) {// 编辑发送survey
            // 判断如果出现相同选项， 就强制条转到相对应的item里面
            final SameOptionBean sameOption = checkExistSameOption();
            // Sending is blocked while any page has repeated option texts; the alert names the
            // first such page counting from one and lists its repeated texts, e.g. page index 1
            // with two rows reading Yes gives page 2 and [ Yes ].
            if (sameOption != null) {
                StringBuilder currContents = new StringBuilder();
                Iterator<String> iCurr = sameOption.contents.iterator();
                while (iCurr.hasNext()) {
                    currContents.append("[ " + iCurr.next() + " ]" + "、");
                }
                if (currContents.length() > 0) {
                    // Drops the separator after the last item.
                    currContents.deleteCharAt(currContents.length() - 1);
                }
                String tip = getString(ralrano.core.R.string.push_unfinish_item_tip, sameOption.pos + 1, currContents.toString());
                ralrano.core.component.MPSAlert1BDialog.Builder builder = new ralrano.core.component.MPSAlert1BDialog.Builder(SuperCreateSurveyPager.this);
                builder.setTitle(ralrano.core.R.string.title);
                builder.setMessage(tip);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                // 如果不在相同的fragment里面就转到相同的fragment里面
                                if (mCurrentStepIndex != sameOption.pos) {
                                    switchToFragment(sameOption.pos);
                                }
                            }
                        });
                builder.create().show();
            } else {
                // No page has repeats: open the push activity and pass any earlier push data so
                // its settings carry over.
                Intent intent = new Intent(this, SuperCreateSurveyPushPager.class);
                // 缓存不为空的话就传递给SuperCreateSurveyPushPager
                if (!GeneralTools.isEmpty(mPushJsonCache)) {
                    intent.putExtra("push_cache", mPushJsonCache);
                }
                startActivityForResult(intent, PUSH_SUCCESS);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        } else if (view == mDeleteBtn) {// 删除一页
            ralrano.core.component.MPSAlert2BDialog.Builder builder = new ralrano.core.component.MPSAlert2BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.survey_delete_title);
            builder.setMessage(ralrano.core.R.string.super_send_survey_delete);
            builder.setOnPositiveClickListener(ralrano.core.R.string.survey_delete_cancel, null);
            builder.setOnNegativeClickListener(
                    ralrano.core.R.string.survey_delete_confirm, new MPSAlertInterface.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                            // 删除某一个fragment并且转到上一个fragment
                            int deleteIndex = mCurrentStepIndex;
                            hiddleGridPanelView();
                            // Deleting the first page shows the second, then sets the title to 1
                            // and the index to 0 because that page moves to position 0 once the
                            // first is removed; e.g. pages 0, 1, 2 with 0 deleted leave the old
                            // page 1 at index 0, while deleting any other page shows the previous
                            // one, whose index does not change.
                            if (mCurrentStepIndex == 0) {
                                switchToFragment(mCurrentStepIndex + 1);
                                mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, 1));
                                mCurrentStepIndex = 0;
                            } else {
                                switchToFragment(mCurrentStepIndex - 1);
                            }
                            // Removed only after another page has been shown, and the list entry
                            // is dropped after the transaction is built from it.
                            getSupportFragmentManager().beginTransaction().remove(mFragments.get(deleteIndex)).commit();
                            mFragments.remove(deleteIndex);
                            mDeleteBtn.setEnabled(mFragments.size() > 1);
                            // Rechecks the remaining pages; add and send stay enabled only if each
                            // one is complete.
                            onNextAndPushButtonStatusChanged(true);
                        }
                    });
            builder.create().show();

        } else if (view == mAddMoreBtn) { // 添加一页
            // Appends a blank page and shows it; add and send stay disabled until it is filled,
            // and the type picker opens for it.
            SuperCreateSurveyEditFragment fragment = new SuperCreateSurveyEditFragment();
            mFragments.add(fragment);

            hiddleGridPanelView();
            switchToFragment(mFragments.size()-1);
            mDeleteBtn.setEnabled(true);
            onNextAndPushButtonStatusChanged(false);
            showQuestionTypeView();
        } else if (view == mSingleBtn) {
            hiddleQuestionTypeView();
            Fragment info = mFragments.get(mCurrentStepIndex);
            SuperCreateSurveyEditFragment fragment;
            if (info != null) {
                fragment = (SuperCreateSurveyEditFragment) info;
                fragment.setQuestionType(SuperCreateSurveyEditFragment.QuestionType.Single);
            }
        } else if (view == mMultiBtn) {
            hiddleQuestionTypeView();
            Fragment info = mFragments.get(mCurrentStepIndex);
            SuperCreateSurveyEditFragment fragment;
            if (info != null) {
                fragment = (SuperCreateSurveyEditFragment) info;
                fragment.setQuestionType(SuperCreateSurveyEditFragment.QuestionType.Multi);
            }
        } else if (view == mOpenBtn) {
            hiddleQuestionTypeView();
            Fragment info = mFragments.get(mCurrentStepIndex);
            SuperCreateSurveyEditFragment fragment;
            if (info != null) {
                fragment = (SuperCreateSurveyEditFragment) info;
                fragment.setQuestionType(SuperCreateSurveyEditFragment.QuestionType.Open);
            }
        }
    }

    /**
     * Scans pages in order and returns the first page whose trimmed option texts repeat, together
     * with the repeated texts; gives null when the list is empty or no page repeats. Blank rows
     * count too, so two empty options are reported as a repeated empty string.
     */
    private SameOptionBean checkExistSameOption() {
        List<Fragment> fragments = getFragments();
        if (fragments == null || fragments.size() == 0) {
            return null;
        }

        int len = fragments.size();
        for (int i = 0; i < len; i++) {
            SuperCreateSurveyEditFragment fragment = (SuperCreateSurveyEditFragment) fragments.get(i);
            LinearLayout optionsContainer = fragment.getOptionContainer();

            Set<String> existContents = new HashSet<String>();
            Set<String> sameContents = new HashSet<String>();
            String optionStr;
            for (int j = 0; j < optionsContainer.getChildCount(); j++) {
                View optionItem = optionsContainer.getChildAt(j);
                EditText optionEdit = (EditText) optionItem.findViewById(R.id.option_edit);
                optionStr = optionEdit.getText().toString().trim();

                // A text seen before goes into sameContents; being a set, it holds each repeated
                // text once even if that text appears three times.
                if (existContents.contains(optionStr)) {
                    sameContents.add(optionStr);
                }
                existContents.add(optionStr);
            }

            if (sameContents.size() > 0) {
                return new SameOptionBean(i, sameContents);
            }
        }
        return null;
    }

    /**
     * A new adapter each time makes the highlighted cell match mCurrentStepIndex; the title arrow
     * flips to point up.
     */
    private void showGridPanelView() {
        Drawable fillUpIcon = getResources().getDrawable(R.drawable.ic_v4_arrow_fill_up_red);
        fillUpIcon.setBounds(0, 0, fillUpIcon.getMinimumWidth(), fillUpIcon.getMinimumHeight());
        mTitleCenterBtn.setCompoundDrawables(null, null, fillUpIcon, null);
        mSurveyGridView.setAdapter(new ChapterGridAdapter(mCurrentStepIndex));
        mSurveyGridView.setVisibility(View.VISIBLE);
    }

    private void hiddleGridPanelView() {
        // The title arrow points down again while the grid is hidden.
        Drawable fillDownIcon = getResources().getDrawable(R.drawable.ic_v4_arrow_fill_down_red);
        fillDownIcon.setBounds(0, 0, fillDownIcon.getMinimumWidth(), fillDownIcon.getMinimumHeight());
        mTitleCenterBtn.setCompoundDrawables(null, null, fillDownIcon, null);
        mSurveyGridView.setVisibility(View.GONE);
    }

    private void showQuestionTypeView() {
        // Slides the type picker from its own height to 0; the bottom bar is hidden while it moves
        // and then slides back in from its own height.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mQuestionTypeView, "translationY", mQuestionTypeView.getHeight(), 0);
        topAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mBottomBar.setVisibility(View.GONE);
                mQuestionTypeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mBottomBar.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mBottomBar, "translationY", mBottomBar.getHeight(), 0).setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        topAnimator.setDuration(300).start();
    }

    private void hiddleQuestionTypeView() {
        // Reverse of showQuestionTypeView: slides the picker down by its height, then hides it and
        // slides the bottom bar back in.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mQuestionTypeView, "translationY", 0, mQuestionTypeView.getHeight());
        topAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mQuestionTypeView.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mBottomBar, "translationY", mBottomBar.getHeight(), 0).setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        topAnimator.setDuration(300).start();
    }

    /**
     * Grid of one cell per page, each labelled with its one-based number; the page index given at
     * construction is drawn in the highlight colour.
     */
    private class ChapterGridAdapter extends BaseAdapter {

        private int selectIndex;

        public ChapterGridAdapter(int index) {
            this.selectIndex = index;
        }

        @Override
        public int getCount() {
            if (mFragments == null)
                return 0;
            return mFragments.size();
        }

        @Override
        public Object getItem(int position) {
            if (mFragments == null)
                return null;
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates and tags a holder only for a new cell; recycled cells reuse the holder from
            // their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.v4_super_create_survey_grid_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.survey_grid_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if (position == selectIndex) {
                holder.item.setTextColor(Color.parseColor("#F56F0E"));
            } else {
                holder.item.setTextColor(Color.parseColor("#313131"));
            }

            holder.item.setText(getString(ralrano.core.R.string.survey_chapter_text, position + 1));
            return convertView;
        }

        class ViewHolder {
            TextView item;
        }
    }

    /**
     * Called with false to disable add and send outright; with true it enables them only if every
     * page's isNextAndPushButtonEnable is true, e.g. three pages with the second incomplete leave
     * both disabled.
     */
    @Override
    public void onNextAndPushButtonStatusChanged(boolean isEnable) {
        if (isEnable && mFragments != null && mFragments.size() > 0) {
            SuperCreateSurveyEditFragment temp = null;
            for (Fragment fragment : mFragments) {
                temp = (SuperCreateSurveyEditFragment)fragment;
                if (!temp.isNextAndPushButtonEnable()) {
                    isEnable = false;
                    break;
                }
            }
        }
        mAddMoreBtn.setEnabled(isEnable);
        mTitleRightBtn.setEnabled(isEnable);
    }

    /**
     * Result of the repeat check: the zero-based page position and that page's repeated option
     * texts.
     */
    class SameOptionBean {
        public int pos;
        public Set<String> contents;

        public SameOptionBean(int pos, Set<String> contents) {
            this.pos = pos;
            this.contents = contents;
        }
    }
}
