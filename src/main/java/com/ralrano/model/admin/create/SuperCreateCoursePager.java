/*
 * Hosts a two-step course creation flow. The first fragment collects course content and chapters.
 * The second collects recipients, push type, conditions and send mode. Both fragments are created
 * once in onCreate and kept in mFragments, with mCurrentStepIndex tracking which one is visible.
 * switchToFragment moves between them with a slide animation whose direction depends on the move.
 * Results from activities started with the request codes below return through onActivityResult,
 * which turns each into chapter entities or recipient values for the fragment at index 0 or 1. The
 * back key opens a confirmation dialog instead of closing the screen.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperChapterEntity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程中心
 * 创建课程主页面
 */
public class SuperCreateCoursePager extends BaseActivity {

    public static final String TAG = "SuperCreateCoursePager";
    /**
     * Index 0 holds the content step and index 1 the recipients step. The casts in getChapters and
     * onActivityResult rely on this order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index in mFragments of the step on screen. getFragmentTransaction compares the target
     * against it to pick the animation direction, so it is updated only after every transaction
     * for a switch has been built.
     */
    private int mCurrentStepIndex;

    /**
     * Request codes read by onActivityResult. Codes 0 to 6 route results to the first step, and 7,
     * 8, 9 and 16 route them to the second.
     */
    public static final int SELECT_TYPE_CODE = 0; // 选择课程分类
    public static final int SELECT_FILE_CODE = 1; // 选择文件
    public static final int MATRIAL_REQUEST_CODE = 2; // 选择课程教材
    public static final int MOBILETASK_REQUEST_CODE = 3; // 选择微课
    public static final int VIDEO_REQUEST_CODE = 4; // 选择视频教材
    public static final int PDF_REQUEST_CODE = 5; // 选择PDF附件
    public static final int HTML_REQUEST_CODE = 6; // 选择网页附件
    public static final int ADD_MEMBER_CODE = 7; // 选择人员
    public static final int ADD_TYPE_CODE = 8; // 选择推送类型
    public static final int ADD_CONTITION_CODE = 9; // 选择推送条件
    public static final int ADD_DIALOG_CODE = 16; // 选择推送方式


    //重新发送课程
    private boolean mIsReSend = false;
    /**
     * Starts empty, but onCreate overwrites it with the intent extra, which is null when the
     * caller supplied no reContent.
     */
    private String mReContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_content_pager);
        //判断是否为重新发送
        mIsReSend = getIntent().getBooleanExtra("isReSend", false);
        mReContent = getIntent().getStringExtra("reContent");
        /*initialize the main fragment*/
        SuperCreateCourseFragment1 scCouserFragment1 = new SuperCreateCourseFragment1();
        SuperCreateCourseFragment2 scCouserFragment2 = new SuperCreateCourseFragment2();
        // Only the second step receives the resend flag and content, under the keys is_resend and
        // recontent, which differ from the intent extra names read above.
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("is_resend", mIsReSend);
        bundle2.putString("recontent", mReContent);
        scCouserFragment2.setArguments(bundle2);

        mFragments.add(scCouserFragment1);
        mFragments.add(scCouserFragment2);

        Fragment currentFragment;
        // A resend opens directly on the second step. The first fragment then stays unattached
        // until switchToFragment adds it.
        if (mIsReSend) {
            currentFragment = mFragments.get(1);
            mCurrentStepIndex = 1;
        } else {
            currentFragment = mFragments.get(0);
            mCurrentStepIndex = 0;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction();
        // Only the starting fragment is added here. The other is added on its first
        // switchToFragment call.
        transation.add(R.id.create_content_frame, currentFragment);
        transation.commit();
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it only shows the give-up confirmation.
        showGiveupCreateDialog();
    }

    /**
     * 放弃编辑对话框
     */
    public void showGiveupCreateDialog() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title2);
        builder.setMessage(ralrano.core.R.string.push_giveup_tip);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // Finishing discards the input of both steps, and the custom transition
                        // replaces the default exit animation.
                        SuperCreateCoursePager.this.finish();
                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                                R.anim.v4_anim_right_out_3s);
                    }
                });
        // Cancel passes no listener, so nothing in this class runs on that button.
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
        builder.create().show();
    }
    /*===============================Fragment的转换=====================================*/

    /**
     * 切换Fragment
     *
     * @param index
     */
    public void switchToFragment(int index) {
        // The transaction is built before showFragment changes mCurrentStepIndex, so its animation
        // reflects the old-to-new direction. For example, switching from 0 to 1 gives the right-in
        // and left-out pair.
        Fragment vf = mFragments.get(index);
        FragmentTransaction transation = getFragmentTransaction(index);
        // 暂停当前的Fragment
        Fragment curFragment = mFragments.get(mCurrentStepIndex);
        // onPause and onResume are called directly, because hiding and showing an already added
        // fragment does not move its lifecycle.
        curFragment.onPause();
        // An attached fragment is resumed and only shown. One not yet attached is added in this
        // transaction, so it is never added twice.
        if (vf.isAdded()) {
            vf.onResume();
        } else {
            transation.add(R.id.create_content_frame, vf);
        }
        // showFragment commits its own transactions before this one commits.
        showFragment(index);
        transation.commit();
    }

    // 显示当前需要显示的view
    private void showFragment(int index) {
        // One separate transaction per fragment shows the target and hides every other. All of
        // them use the same direction, because mCurrentStepIndex still holds the old index during
        // the loop.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment vf = mFragments.get(i);
            FragmentTransaction transation = getFragmentTransaction(index);
            if (index == i) {
                transation.show(vf);
            } else {
                transation.hide(vf);
            }
            transation.commit();

        }
        // Updating the index last keeps the animation direction the same for every transaction of
        // this switch.
        mCurrentStepIndex = index;
    }

    /**
     * 获取 FragmetTransation
     */
    private FragmentTransaction getFragmentTransaction(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction();
        // Only a strictly greater index counts as forward. An equal index, such as re-showing the
        // current step, gets the backward animation.
        if (index > mCurrentStepIndex) {// 前进效果
            transation.setCustomAnimations(R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_left_out_3s);
        } else {// 后退效果
            transation.setCustomAnimations(R.anim.v4_anim_left_in_3s,
                    R.anim.v4_anim_right_out_3s);
        }
        return transation;
    }


    /**
     * Returns whatever getAllChapters on the first step reports, or null if the slot held no
     * fragment.
     */
    public List<SuperChapterEntity> getChapters() {
        List<SuperChapterEntity> chapters = null;
        SuperCreateCourseFragment1 fragment1 = ((SuperCreateCourseFragment1) mFragments.get(0));
        if (fragment1 != null) {
            chapters = fragment1.getAllChapters();
        }
        return chapters;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch except ADD_DIALOG_CODE requires RESULT_OK and wraps its work in a try whose
        // catch only prints the trace. A null data intent or unparsable JSON therefore leaves the
        // target fragment unchanged.
        switch (requestCode) {
            case SELECT_TYPE_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // -1 is passed on when the result carries no index extra.
                        int selectIndex = data.getIntExtra("index", -1);
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setTypeWindowIndex(selectIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_FILE_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        int selectIndex = data.getIntExtra("index", -1);
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setFileWindowIndex(selectIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MATRIAL_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // Chapters built from library materials keep the material id and type. url
                        // and title come from each material's JSON, and optString gives an empty
                        // string for a missing key.
                        List<SuperMatrialEntity> matrials = data.getParcelableArrayListExtra("selected_matrials");
                        List<SuperChapterEntity> chapters = new ArrayList<SuperChapterEntity>();
                        // An empty or absent selection still reaches setSelectedChapters as an
                        // empty list. If any material's JSON fails to parse, the whole batch is
                        // dropped, because the exception skips the hand-off below.
                        if (matrials != null && matrials.size() > 0) {
                            for (SuperMatrialEntity entity : matrials) {
                                SuperChapterEntity chapter = new SuperChapterEntity();
                                chapter.setChapterType(entity.getMatrialType());
                                chapter.setMatrialId(entity.getMatrialId());
                                JSONObject matrialObj = new JSONObject(entity.getMatrialJson());
                                chapter.setChapterUrl(matrialObj.optString("url"));
                                chapter.setChapterTitle(matrialObj.optString("title"));
                                // Chapters built from existing materials are marked -1. Chapters
                                // built from a bare URL in the branches below are marked 0.
                                chapter.setShouldSubmit(-1);
                                chapters.add(chapter);
                            }
                        }
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setSelectedChapters(chapters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MOBILETASK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String refUrl = data.getStringExtra("refUrl");
                        List<SuperChapterEntity> chapters = new ArrayList<SuperChapterEntity>();
                        if (!GeneralTools.isEmpty(refUrl)) {
                            SuperChapterEntity chapter = new SuperChapterEntity();
                            // Each URL-based branch fixes the chapter type by request code: 2
                            // here, 0 for video, 1 for PDF and 3 for a typed web address. An empty
                            // URL still sends an empty list to the first step.
                            chapter.setChapterType(2);
                            chapter.setChapterUrl(refUrl);
                            chapter.setShouldSubmit(0);
                            chapters.add(chapter);
                        }
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setSelectedChapters(chapters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case VIDEO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String refUrl = data.getStringExtra("refUrl");
                        String refTitle = data.getStringExtra("title");
                        List<SuperChapterEntity> chapters = new ArrayList<SuperChapterEntity>();
                        if (!GeneralTools.isEmpty(refUrl)) {
                            SuperChapterEntity chapter = new SuperChapterEntity();
                            chapter.setChapterType(0);
                            chapter.setChapterUrl(refUrl);
                            chapter.setChapterTitle(refTitle);
                            chapter.setShouldSubmit(0);
                            chapters.add(chapter);
                        }
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setSelectedChapters(chapters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PDF_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String refUrl = data.getStringExtra("refUrl");
                        List<SuperChapterEntity> chapters = new ArrayList<SuperChapterEntity>();
                        if (!GeneralTools.isEmpty(refUrl)) {
                            SuperChapterEntity chapter = new SuperChapterEntity();
                            chapter.setChapterType(1);
                            chapter.setChapterUrl(refUrl);
                            chapter.setShouldSubmit(0);
                            chapters.add(chapter);
                        }
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setSelectedChapters(chapters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case HTML_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        List<SuperChapterEntity> chapters = new ArrayList<SuperChapterEntity>();
                        SuperMatrialEntity matrial = data.getParcelableExtra("html_matrial");
                        String htmlAddress = data.getStringExtra("html_address");
                        // A returned material takes precedence. html_address is used only when no
                        // material came back, and if neither is present an empty list is passed.
                        if (matrial != null) {
                            SuperChapterEntity chapter = new SuperChapterEntity();
                            chapter.setChapterType(matrial.getMatrialType());
                            chapter.setMatrialId(matrial.getMatrialId());
                            JSONObject shareObj = new JSONObject(matrial.getMatrialJson());
                            chapter.setChapterUrl(shareObj.optString("url"));
                            chapter.setChapterTitle(shareObj.optString("title"));
                            chapter.setShouldSubmit(-1);
                            chapters.add(chapter);
                        } else if (!GeneralTools.isEmpty(htmlAddress)) {
                            SuperChapterEntity chapter = new SuperChapterEntity();
                            chapter.setChapterType(3);
                            chapter.setChapterUrl(htmlAddress);
                            chapter.setShouldSubmit(0);
                            chapters.add(chapter);
                        }
                        SuperCreateCourseFragment1 fragment1 = (SuperCreateCourseFragment1) mFragments.get(0);
                        if (fragment1 != null) {
                            fragment1.setSelectedChapters(chapters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_MEMBER_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // The select-all flag, count, filter and member list are passed through
                        // together unchanged, whichever mode is set.
                        boolean selectedAllMode = data.getBooleanExtra("is_select_all_mode", false);
                        int selectAllCount = data.getIntExtra("select_all_mode_count", 0);
                        String selectAllFilter = data.getStringExtra("select_all_mode_filter");
                        ArrayList users = data.getParcelableArrayListExtra("selected_members");
                        /*
                         * 界面赋值
                         */
                        SuperCreateCourseFragment2 fragment2 = (SuperCreateCourseFragment2) mFragments.get(1);
                        if (fragment2 != null) {
                            fragment2.setSendToMembers(selectedAllMode, selectAllCount, selectAllFilter, users);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_TYPE_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String jsonVal = data.getStringExtra("json_obj");
                        // The inner try catches a missing or malformed json_obj, so the outer
                        // catch only sees failures raised before parsing.
                        try {
                            JSONObject valObj = new JSONObject(jsonVal);
                            SuperCreateCourseFragment2 fragment2 = (SuperCreateCourseFragment2) mFragments.get(1);
                            if (fragment2 != null) {
                                fragment2.setTypeValue(valObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_CONTITION_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String autoTask = data.getStringExtra("auto_task");
                        String taskDesc = data.getStringExtra("description");
                        /*
                         * 界面赋值
                         */
                        SuperCreateCourseFragment2 fragment2 = (SuperCreateCourseFragment2) mFragments.get(1);
                        if (fragment2 != null) {
                            fragment2.setSendToConditions(autoTask, taskDesc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_DIALOG_CODE:
                // Unlike the other branches, the result code is not checked. Any non-null data
                // applies its index, which defaults to 0 when the extra is missing.
                if (data == null) {
                    break;
                }
                int sendToType = data.getIntExtra("index", 0);
                SuperCreateCourseFragment2 fragment2 = (SuperCreateCourseFragment2) mFragments.get(1);
                if (fragment2 != null) {
                    fragment2.setSendToType(sendToType);
                }
                break;
            default:
                break;
        }
    }

}
