/*
 * Hosts a two-step member picker in one frame: step 0 is SuperUserAndGroupFragment, configured
 * from intent extras, and step 1 is SuperUserMemberFilterFragment. Each fragment is tagged with
 * its index so that fragments restored after recreation are reused. The fragments call back into
 * the public hooks, which forward to the matching step, and into addMember/removeMember, which
 * maintain mMembers. mMembers starts from the HAS_SELECT_MEMBERS extra. switchToFragment moves
 * between steps with direction-dependent animations, and mCurrentStepIndex records the visible
 * step.
 */
package com.ralrano.model.admin.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.member.SuperUserAndGroupFragment;
import com.ralrano.model.admin.member.SuperUserMemberFilterFragment;
import com.ralrano.model.admin.member.SuperUserMemerFilterFragment2;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SuperCreateAddMemberPager extends BaseActivity {
    /**
     * These keys are used both to read the intent extras and as argument keys in the step-0
     * fragment's bundle.
     */
    public static final String USER_SELECT_FLAG = "user_select_flag";
    public static final String IS_SELECT_ALL_MODE = "is_select_all_mode";
    public static final String EDIT_GROUP_FLAG = "edit_group_flag";
    public static final String IS_PUSHTASK_FEATURE = "is_pushtask_feature";
    public static final String FILTER_GROUP_ID = "filter_group_id";
    public static final String HAS_SELECT_MEMBERS = "selected_members";
    /**
     * The step index is appended to form each fragment's tag, giving "super_add_member_step_0" and
     * "super_add_member_step_1".
     */
    private static final String FRAGMENT_TAG = "super_add_member_step_";

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index of the visible step; getFragmentTransaction compares the target step with it to pick
     * the animations.
     */
    private int mCurrentStepIndex;

    /**
     * Selected members, kept unique by the pair of member id and member type.
     */
    private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();
    private boolean mIsSelectAllMode;
    private boolean mIsGroupEdit = false;
    private boolean mIsFromPushTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_user_and_group_pager);

        // 是否是修改成员分组标识
        mIsGroupEdit = getIntent().getBooleanExtra(EDIT_GROUP_FLAG, false);

        mIsSelectAllMode = getIntent().getBooleanExtra(IS_SELECT_ALL_MODE, false);
        mIsFromPushTask = getIntent().getBooleanExtra(IS_PUSHTASK_FEATURE, false);
        // Preselected members from the caller are copied into mMembers; a missing or empty extra
        // leaves it empty.
        List<SuperMemberEntity> selectedMembers = getIntent().getParcelableArrayListExtra(HAS_SELECT_MEMBERS);
        if (selectedMembers != null && selectedMembers.size() > 0) {
            mMembers.addAll(selectedMembers);
        }

        // Defaults to -1 when the caller gives no group filter; the value is passed on unchanged
        // in the step-0 arguments.
        int group_id = getIntent().getIntExtra(FILTER_GROUP_ID, -1);

        Fragment p = new SuperUserAndGroupFragment();
        // The step-1 fragment receives no arguments from this activity.
        Fragment p2 = new SuperUserMemberFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USER_SELECT_FLAG, true);
        bundle.putBoolean(IS_SELECT_ALL_MODE, mIsSelectAllMode);
        bundle.putBoolean(EDIT_GROUP_FLAG, mIsGroupEdit);
        bundle.putBoolean(IS_PUSHTASK_FEATURE, mIsFromPushTask);
        bundle.putInt(FILTER_GROUP_ID, group_id);
        p.setArguments(bundle);

        // Fragments restored by the system after recreation are reused instead of the new ones.
        Fragment restored0 = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + 0);
        Fragment restored1 = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + 1);
        mFragments.add(restored0 != null ? restored0 : p);
        mFragments.add(restored1 != null ? restored1 : p2);
        // After recreation, a restored step-1 fragment that is not hidden means step 1 was on
        // screen.
        mCurrentStepIndex = (restored1 != null && !restored1.isHidden()) ? 1 : 0;

        // Step 0 is added only when it was not restored, which avoids a second copy. Step 1 is
        // first added later, by switchToFragment.
        if (restored0 == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.super_tab_user_frame, mFragments.get(0), FRAGMENT_TAG + 0);
            ft.commit();
        }
    }

    /**
     * The empty body disables the system back button, so leaving this page depends on the
     * fragments.
     */
    @Override
    public void onBackPressed() {

    }

    /** 调用 SuperUserAndGroupFragment 的 Pager 钩子 **/
    public void filterRefreshList(String str_value) {
        // mFragments holds either the restored fragment or the new one at each index, so both
        // entries are non-null.
        SuperUserAndGroupFragment p = (SuperUserAndGroupFragment) mFragments.get(0);
        if (p != null) {
            p.filterRefreshList(str_value);
        }
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public SuperUserMemerFilterFragment2 getOrgParentFragment() {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            return p.getOrgParentFragment();
        }

        return null;
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public void resetOrgSelectPager() {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            p.resetOrgSelectPager();
        }
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public void goToOrgSelectPager() {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            p.goToOrgSelectPager();
        }
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public void backToFilterPager(String org_name) {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            p.backToFilterPager(org_name);
        }
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public JSONArray getFilterConditions() {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            return p.getFilterConditions();
        }

        return null;
    }

    /** 调用 SuperUserMemberFilterFragment 的 Pager 钩子 **/
    public JSONArray getOrgFilterConditions() {
        SuperUserMemberFilterFragment p = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (p != null) {
            return p.getOrgFilterConditions();
        }

        return null;
    }

    /**
     * pos must be 0 or 1. onPause and onResume are called directly because showing and hiding
     * fragments does not change their lifecycle state. A step that is not yet added is added under
     * its index tag.
     */
    public void switchToFragment(int pos) {
        Fragment fragmentTo = mFragments.get(pos);
        FragmentTransaction transaction = getFragmentTransaction(pos);

        Fragment frgToPause = mFragments.get(mCurrentStepIndex);
        frgToPause.onPause();

        if (fragmentTo.isAdded()) {
            fragmentTo.onResume();
        } else {
            transaction.add(R.id.super_tab_user_frame, fragmentTo, FRAGMENT_TAG + pos);
        }

        showFragment(pos);
        transaction.commit();
    }

    /**
     * Commits one transaction per fragment, showing the target and hiding the rest.
     * mCurrentStepIndex is updated only after the loop, so every transaction's animations still
     * compare against the old step.
     */
    private void showFragment(int position) {
        Fragment ft2 = null;
        for (int i=0; i < mFragments.size(); i++) {
            ft2 = mFragments.get(i);
            FragmentTransaction transaction = getFragmentTransaction(position);

            if (position == i) {
                transaction.show(ft2);
            } else {
                transaction.hide(ft2);
            }
            transaction.commit();
        }

        mCurrentStepIndex = position;
    }

    private FragmentTransaction getFragmentTransaction(int position) {
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();

        // Moving forward (0 to 1) slides in from the bottom and zooms the old step out. Any other
        // move, including to the same step, zooms in and slides out to the bottom.
        if (position > mCurrentStepIndex) {
            transaction.setCustomAnimations(R.anim.v4_anim_bottom_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        } else {
            transaction.setCustomAnimations(R.anim.v4_anim_zoomin_100p_3s,
                    R.anim.v4_anim_bottom_out_3s);
        }

        return transaction;
    }

    /**
     * Null members and members already present with the same id and type are ignored.
     */
    public void addMember(SuperMemberEntity user) {
        if (user != null && !isExisted(user)) {
            mMembers.add(user);
        }
    }

    private boolean isExisted(SuperMemberEntity m) {
        boolean ret = false;
        try {
            if (mMembers != null && mMembers.size() > 0) {
                for (SuperMemberEntity dm : mMembers) {
                    // If comparing throws, for example on a null member id, the exception is
                    // logged and false is returned, so the member is treated as new.
                    if (dm.getMemberId().equals(m.getMemberId()) && dm.getMemberType() == m.getMemberType()) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes only the first member matching both id and type; it does nothing if there is no
     * match.
     */
    public void removeMember(int type, String id) {
        int index = -1;
        for (int i = 0; i < mMembers.size(); i++) {
            SuperMemberEntity member = mMembers.get(i);
            if (member.getMemberId().equals(id) && member.getMemberType() == type) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mMembers.remove(index);
        }
    }

    /**
     * Matches are collected first and removed afterwards, so mMembers is not changed while it is
     * being indexed.
     */
    public void removeAllMembers(int memberType) {
        List<SuperMemberEntity> delTempMembers = new ArrayList<SuperMemberEntity>();
        for (int i=0; i < mMembers.size(); i++) {
            SuperMemberEntity member = mMembers.get(i);
            if (member.getMemberType() == memberType) {
                delTempMembers.add(member);
            }
        }

        for (SuperMemberEntity m : delTempMembers) {
            mMembers.remove(m);
        }
    }

    /**
     * Returns the backing list itself, so callers see, and can change, the live selection.
     */
    public List<SuperMemberEntity> getMembers() {
        return mMembers;
    }

    /**
     * The count comes from the step-0 fragment, not from mMembers.size(); it is 0 only if that
     * fragment reports 0.
     */
    public int getSelectedMemberCount() {
        int count = 0;
        SuperUserAndGroupFragment p = (SuperUserAndGroupFragment) mFragments.get(0);
        if (p != null) {
            count = p.getSelectedMemberCount();
        }
        return count;
    }

    public int getSelectedGroupCount() {
        int count = 0;
        SuperUserAndGroupFragment p = (SuperUserAndGroupFragment) mFragments.get(0);
        if (p != null) {
            count = p.getSelectedGroupCount();
        }
        return count;
    }
}
