/*
 * Runs a drill-down organization picker: a row of breadcrumb tab labels above a stack of level
 * fragments, one per expanded parent id, shown and hidden with slide animations. Public setters
 * fill shared maps of per-id selection status, names, virtual flags, parent-to-children links and
 * top-level ids. The selection is read back from those maps as a JSON array of ids or as a joined
 * name string. The title-bar buttons either confirm leaving or hand a summary back to whichever
 * host activity type is running. In single-choice mode the result is the chosen id with its
 * root-first path. The key "-100" holds the state of the whole organization.
 */
package com.ralrano.model.admin.member;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class SuperUserMemerFilterFragment2 extends Fragment implements View.OnClickListener{
    public static final String TAG = "SuperUserMemerFilterFragment2";

    private LinearLayout mFilterTabLayout;

    /**
     * Read from the "is_single_choice_mode" argument in onCreate; false when no arguments are
     * given.
     */
    private boolean mSingleChoiceMode = false;
    private ArrayList<String> mHasSelectLevelIds;
    private int mCurrentStepIndex;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Maps a parent id to that level fragment's index in mFragments, so reopening a level reuses
     * its fragment instead of adding another.
     */
    private Map<String, Integer> mSaveFragments = new HashMap<String, Integer>();
    private ImageView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    /**
     * Id to an IdStatus value; ids never put here read as NORMAL through getLevelIdStatus.
     */
    private Map<String, Integer> mIdsStatus = new HashMap<String, Integer>();
    /**
     * Parent id to its child ids; getParentIdByChildId walks this map backwards to rebuild paths.
     */
    private Map<String, List<String>> mChildIds = new HashMap<String, List<String>>();
    private Map<String, String> mIdsName = new HashMap<String, String>();
    /**
     * Id to its virtual flag; 0 marks a level whose id is emitted directly, while any other value
     * is expanded to its descendants.
     */
    private Map<String, Integer> mVirtualStatus = new HashMap<String, Integer>();
    private JSONArray mAllOrgs = new JSONArray();
    /**
     * The id picked in single-choice mode; compared with mSavedLevelId on confirm to tell whether
     * the choice changed.
     */
    private String mIdInSingleChoiceMode;
    private String mSavedLevelId;
    private String mOrgNodeName;

    /**
     * Depth-first walk below id that appends each descendant whose virtual flag is 0 and recurses
     * into the others, so only non-virtual ids reach the array. Example: children [3, 4] where 4
     * is virtual with child 8 gives 3, 8.
     */
    private void calculateAllIdVirtual(JSONArray jsonArray, String id) {
        try {
            List<String> childIds = getChildIdsByParentId(id);
            if (childIds!=null&&childIds.size()>0) {
                for(String childId:childIds) {
                    // A child without a virtual entry makes the unboxing throw; the catch stops
                    // this branch but keeps ids already appended.
                    if(getLevelIdVirtualStatus(childId)==0) {
                        jsonArray.put(Integer.parseInt(childId));
                    } else {
                        calculateAllIdVirtual(jsonArray, childId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the selected id list. If "-100" is SELECT, every top-level id is emitted, with
     * virtual ones expanded. Otherwise each parent entry in mChildIds adds either itself or its
     * selected non-virtual children. Returns an empty array on failure.
     */
    public JSONArray getOrgFilterConditions() {
        JSONArray jsonArray = new JSONArray();
        try {
            if(mIdsStatus!=null) {
                // "-100" stands for the whole organization
                if(mIdsStatus.get("-100")==IdStatus.SELECT) {
                    if(mAllOrgs!=null&&mAllOrgs.length()>0) {
                        for(int i=0; i<mAllOrgs.length(); i++) {
                            int id = mAllOrgs.optInt(i);
                            if(getLevelIdVirtualStatus(id+"")==0) {
                                jsonArray.put(id);
                            } else {
                                calculateAllIdVirtual(jsonArray, id+"");
                            }
                        }
                    }
                } else {
                    Set<Integer> idList = new HashSet<Integer>();
                    List<Integer> removeList = new ArrayList<Integer>();
                    Iterator<Map.Entry<String, List<String>>> it = mChildIds.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, List<String>> entry = it.next();
                        String key = entry.getKey();
                        List<String> childIds = entry.getValue();
                        // -1 for both marks a parent with no status entry, which sends it to the
                        // per-child branch below.
                        int status = -1;
                        int virtual = -1;
                        if(mIdsStatus.containsKey(key)) {
                            status = mIdsStatus.get(key);
                            virtual = getLevelIdVirtualStatus(key);
                        }

                        if(status==IdStatus.SELECT&&virtual==0) {
                            // A selected parent with exactly one child is replaced by that child.
                            // Example: {"5": ["7"]} with 5 selected and both flags 0 gives [7],
                            // and 5 is queued for removal in case another entry added it.
                            boolean isLast = (childIds!=null&&childIds.size()==1) ? true:false;
                            if(isLast) {
                                String childId = childIds.get(0);
                                if(getLevelIdVirtualStatus(childId)==0) {
                                    idList.add(Integer.parseInt(childId));
                                    // This is the first map entry containing the child, which need
                                    // not be key when the child is listed under several parents.
                                    String parentId = getParentIdByChildId(childId);
                                    if(parentId!=null)
                                        removeList.add(Integer.parseInt(parentId));
                                }
                            } else {
                                idList.add(Integer.parseInt(key));
                            }
                        } else {
                            // Parent not selected (or virtual): only children that are themselves
                            // SELECT and non-virtual are taken. A parent with children ["7","8"]
                            // and only 7 selected adds 7.
                            for(String childId:childIds) {
                                int s = -1;
                                if(mIdsStatus.containsKey(childId)) {
                                    s = mIdsStatus.get(childId);
                                }
                                int v = getLevelIdVirtualStatus(childId);

                                if(s==IdStatus.SELECT&&v==0) {
                                    idList.add(Integer.parseInt(childId));
                                }
                            }
                        }
                    }

                    // Removal runs after the whole scan, so a parent added by its own entry is
                    // still dropped. Integer elements make this remove by value.
                    for (int i=0;i<removeList.size();i++) {
                        idList.remove(removeList.get(i));
                    }

                    // The ids come from a HashSet, so the array order is not defined.
                    for(Integer i:idList) {
                        jsonArray.put(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Joins the display names of getOrgFilterConditions ids with " or ". An id without a name
     * appends the text "null". An exception ends the loop and returns what was built so far.
     */
    public String getChoseOrgNames() {
        JSONArray jsonArray = getOrgFilterConditions();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for(int i=0; i<jsonArray.length(); i++) {
                String id = jsonArray.get(i)+"";
                String name = getLevelIdName(id);
                if(i==0) {
                    stringBuilder.append(name);
                } else {
                    stringBuilder.append(" or "+name);
                }
            }
        } catch (Exception e) {
        }
        return stringBuilder.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last entry of "org_select_ids" seeds both the current single-choice id and the saved
        // id, so confirming without a new pick returns the saved data unchanged.
        Bundle bundle = getArguments();
        if(bundle!=null) {
            mSingleChoiceMode = bundle.getBoolean("is_single_choice_mode", false);
            mHasSelectLevelIds = bundle.getStringArrayList("org_select_ids");
            mOrgNodeName = bundle.getString("org_node_name", null);
            if(mHasSelectLevelIds!=null&&mHasSelectLevelIds.size()>0) {
                int length = mHasSelectLevelIds.size();
                mIdInSingleChoiceMode = mHasSelectLevelIds.get(length-1);
                mSavedLevelId = mHasSelectLevelIds.get(length-1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root.
        return inflater.inflate(R.layout.v4_super_user_member_filter_frg2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The root level fragment is index 0 and has no arguments; switchToFragment(0) and the
        // root tab both come back to it.
        mFragments.add(new SuperUserMemberOrgFragment());

        mCurrentStepIndex = 0;
        // Level fragments go into the activity's fragment manager, not a child manager, so they
        // are added and removed there.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.create_orga_content_frame, mFragments.get(0));
        fragmentTransaction.commit();
    }

    public boolean isSingleChoiceMode() {
        return mSingleChoiceMode;
    }

    public ArrayList<String> getHasCheckedLevelId() {
        return mHasSelectLevelIds;
    }

    public void setCheckedIdInSingleChoiceMode(String id) {
        mIdInSingleChoiceMode = id;
    }

    /**
     * Removes every level fragment, each in its own transaction, and clears all shared maps.
     * mAllOrgs is nulled, and addAllOrgIds recreates it on the next call.
     */
    public void recycleAllFragments() {
        try {
            for(int i=0; i<mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
            mAllOrgs = null;
            mSaveFragments.clear();
            mChildIds.clear();
            mIdsStatus.clear();
            mIdsName.clear();
            mVirtualStatus.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs getView() to be non-null, so it may only run after onCreateView; onViewCreated calls
     * it.
     */
    protected void initViews() {
        mTitleLeftBtn = (ImageView) getView().findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
        mFilterTabLayout = (LinearLayout) getView().findViewById(R.id.user_filter_tab_layout);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        // The first tab is the root label with a null parentId, so tapping it falls back to
        // fragment 0.
        addLevelTabLabel(getActivity().getString(ralrano.core.R.string.super_user_organization), null);
    }

    /**
     * Highlights only the last tab, which is the current level, in white on the current background
     * and draws all earlier tabs in orange.
     */
    private void changeTabLableStatus() {
        for(int i=0; i<mFilterTabLayout.getChildCount(); i++) {
            TextView lableTextView = (TextView) mFilterTabLayout.getChildAt(i);
            if(i==mFilterTabLayout.getChildCount()-1) {
                lableTextView.setTextColor(Color.parseColor("#ffffff"));
                lableTextView.setBackgroundResource(R.drawable.ic_v4_super_filter_tab_cur_bg);
            } else {
                lableTextView.setTextColor(Color.parseColor("#F56F0E"));
                lableTextView.setBackgroundResource(R.drawable.ic_v4_super_filter_tab_bg);
            }
        }
    }

    /**
     * Appends a breadcrumb tab for the level opened under parentId. Tapping an earlier tab trims
     * the trail back to it and shows the level fragment saved for its parentId.
     */
    public void addLevelTabLabel(String lableName, final String parentId) {
        final TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.v4_super_user_member_filter_tab, null);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setText(lableName);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GKUtils.isFastDoubleClick())
                    return;

                try {
                    // The tag is the tab's index, set right after addView below.
                    int currentIndex = (Integer) tv.getTag();
                    int size = mFilterTabLayout.getChildCount() - 1;
                    if(currentIndex==size)
                        return;
                    // Removes from the end backwards so lower indexes stay valid. Example: tabs
                    // 0,1,2 and tapping tab 1 removes only index 2.
                    for(int i=size; i>currentIndex; i--) {
                        mFilterTabLayout.removeViewAt(i);
                    }
                    changeTabLableStatus();
                    if(mSaveFragments.containsKey(parentId)) {
                        int index = mSaveFragments.get(parentId);
                        switchToFragment(index);
                    } else {
                        switchToFragment(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFilterTabLayout.addView(tv, layParams);
        // Set after addView, so the tag equals the new tab's index, e.g. 1 for the second tab.
        tv.setTag(mFilterTabLayout.getChildCount()-1);
        changeTabLableStatus();
    }

    /**
     * Shows the level fragment cached for parentId, or creates one with "parentId" and "virtual"
     * arguments, appends it to mFragments and records its index under parentId.
     */
    public void addMoreOrgLevel(String parentId, int virtual) {
        if(mSaveFragments.containsKey(parentId)) {
            int index = mSaveFragments.get(parentId);
            switchToFragment(index);
        } else {
            Fragment fragment = new SuperUserMemberOrgFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parentId", parentId);
            bundle.putInt("virtual", virtual);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            int index = mFragments.size() - 1;
            mSaveFragments.put(parentId, index);
            switchToFragment(index);
        }
    }

    /**
     * Registers a top-level id; duplicates are kept, so an id added twice is emitted twice.
     */
    public void addAllOrgIds(int id) {
        if(mAllOrgs==null) {
            mAllOrgs = new JSONArray();
        }
        mAllOrgs.put(id);
    }

    public void changeLevelIdStatus(String id, int status) {
        if(id==null)
            return;
        mIdsStatus.put(id, status);
    }

    public Map<String, Integer> getAllLevelIdStatus() {
        return mIdsStatus;
    }

    /**
     * Only overwrites keys already present; putting on an existing key is not a structural change,
     * so the iteration is not disturbed.
     */
    public void changeAllLevelIdStatus(int status) {
        Iterator<Map.Entry<String, Integer>> it = mIdsStatus.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, Integer> entry = it.next();
            String key = entry.getKey();
            mIdsStatus.put(key, status);
        }
    }

    /**
     * Recomputes the "-100" whole-organization status. With top-level ids it is SELECT only when
     * every one is SELECT. With none it toggles: NORMAL or absent becomes SELECT, and SELECT or
     * MIDDLE becomes NORMAL.
     */
    public void changeDefineLevelIdStatus() {
        boolean isAllSelect = true;
        if(mAllOrgs!=null&&mAllOrgs.length()>0) {
            for(int i=0; i<mAllOrgs.length(); i++) {
                int status = getLevelIdStatus(mAllOrgs.optInt(i)+"");
                if(status!=IdStatus.SELECT) {
                    isAllSelect = false;
                    break;
                }
            }
        } else {
            if(getLevelIdStatus("-100")!=IdStatus.NORMAL)
                isAllSelect = false;
        }

        if(isAllSelect) {
            changeLevelIdStatus("-100", IdStatus.SELECT);
        } else {
            changeLevelIdStatus("-100", IdStatus.NORMAL);
        }
    }

    public void changeLevelIdVirtualStatus(String id, int status) {
        mVirtualStatus.put(id, status);
    }

    public void changeLevelIdName(String id, String name) {
        mIdsName.put(id, name);
    }

    public String getLevelIdName(String id) {
        if(id==null)
            return null;
        return mIdsName.containsKey(id)?mIdsName.get(id):null;
    }

    public int getLevelIdStatus(String id) {
        if(id==null)
            return IdStatus.NORMAL;
        return mIdsStatus.containsKey(id)?mIdsStatus.get(id):IdStatus.NORMAL;
    }

    /**
     * Unboxes directly, so the id must have been given a virtual value through
     * changeLevelIdVirtualStatus first, or this throws NullPointerException.
     */
    public int getLevelIdVirtualStatus(String id) {
        return mVirtualStatus.get(id);
    }

    /**
     * Keeps each parent's children unique and in first-insertion order; the first child creates
     * the list.
     */
    public void addLevelChildIds(String parentId, String childId) {
        if(mChildIds.containsKey(parentId)) {
            List<String> childIds = mChildIds.get(parentId);
            if(!childIds.contains(childId)) {
                childIds.add(childId);
            }
        } else {
            List<String> childIds = new ArrayList<String>();
            childIds.add(childId);
            mChildIds.put(parentId, childIds);
        }
    }

    /**
     * Linear scan of every parent list returning the first parent containing childId, in HashMap
     * order; null means childId is a top level.
     */
    public String getParentIdByChildId(String childId) {
        String parentId = null;
        try {
            Iterator<Map.Entry<String, List<String>>> it = mChildIds.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();
                List<String> childIds = entry.getValue();
                if(childIds.contains(childId)) {
                    parentId = key;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentId;
    }

    /**
     * Returns the map's own list, so callers see later additions; null for an id with no children.
     */
    public List<String> getChildIdsByParentId(String id) {
        if(mChildIds.containsKey(id)) {
            return mChildIds.get(id);
        } else {
            return null;
        }
    }

    /**
     * Pauses the current level and resumes or adds the target. The transaction is built before
     * showFragment updates mCurrentStepIndex, so the slide direction compares against the level
     * being left.
     */
    public void switchToFragment(int index) {
        Fragment fragment = mFragments.get(index);
        FragmentTransaction fragmentTransaction = getFragmentTransaction(index);
        // onPause and onResume are invoked directly on the fragments because show and hide do not
        // drive those lifecycle callbacks.
        mFragments.get(mCurrentStepIndex).onPause();
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            fragmentTransaction.add(R.id.create_orga_content_frame, fragment);
        }
        showFragment(index);
        fragmentTransaction.commit();
    }

    /**
     * Shows index and hides all others, one transaction per fragment. mCurrentStepIndex changes
     * only after the loop, so every transaction here uses the same direction.
     */
    private void showFragment(int index) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction fragmentTransaction = getFragmentTransaction(index);
            if (index == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        mCurrentStepIndex = index;
    }

    // Slides in from the right when moving deeper, from the left when going back.
    private FragmentTransaction getFragmentTransaction(int index) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (index > mCurrentStepIndex) {
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }
        return fragmentTransaction;
    }

    @Override
    public void onClick(View v) {
        if(GKUtils.isFastDoubleClick())
            return;

        // The left button asks for confirmation before discarding the selection; only the positive
        // button resets or closes the host.
        if (v == mTitleLeftBtn) {
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
            builder.setTitle(ralrano.core.R.string.title);
            builder.setMessage(ralrano.core.R.string.super_user_team_faild);
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                    new MPSAlertInterface.PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                if (getActivity() instanceof MPSSuperPager) {
                                    SuperTabUserFragment superTabFragment = ((MPSSuperPager) getActivity())
                                            .getUserFragment();
                                    if(superTabFragment!=null) {
                                        superTabFragment.resetOrgSelectPager();
                                        superTabFragment.backToFilterPager(null);
                                    }
                                } else if (getActivity() instanceof SuperCreateAddMemberPager) {
                                    ((SuperCreateAddMemberPager) getActivity()).resetOrgSelectPager();
                                    ((SuperCreateAddMemberPager) getActivity()).backToFilterPager(null);
                                } else if(getActivity() instanceof SuperUserAddMemberOrgPager) {
                                    ((SuperUserAddMemberOrgPager) getActivity()).finish();
                                } else if (getActivity() instanceof SuperUserConditionsFilterPager) {
                                    ((SuperUserConditionsFilterPager) getActivity()).resetOrgSelectPager();
                                    ((SuperUserConditionsFilterPager) getActivity()).backToFilterPager(null);
                                }
                            }
                        }
                    });
            builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (v == mTitleRightBtn) {
            if(getActivity()==null)
                return;

            // Confirm requires that "-100" has been set at least once, which also guarantees the
            // unboxing on the next check cannot fail.
            if(!mIdsStatus.containsKey("-100")) {
                Toast.makeText(getActivity(), ralrano.core.R.string.setting_user_org_diy_not_chose, Toast.LENGTH_LONG).show();
                return;
            }
            String orgNames = null;
            // The summary is "All" when the whole organization is selected, or the number of
            // resulting ids, e.g. "3 items". It stays null when nothing is selected.
            if (mIdsStatus.get("-100")==IdStatus.SELECT) {
                orgNames = GeneralTools.isZh(getActivity())?"全部":"All";
            } else {
                JSONArray canditions = getOrgFilterConditions();
                if(canditions!=null&&canditions.length()>0)
                    orgNames = GeneralTools.isZh(getActivity())?canditions.length()+"个":
                            canditions.length()+" items";
            }

            if(getActivity()!=null) {
                if (getActivity() instanceof MPSSuperPager) {
                    SuperTabUserFragment superTabFragment = ((MPSSuperPager) getActivity())
                            .getUserFragment();
                    if(superTabFragment!=null)
                        superTabFragment.backToFilterPager(orgNames);
                } else if (getActivity() instanceof SuperCreateAddMemberPager) {
                    ((SuperCreateAddMemberPager) getActivity()).backToFilterPager(orgNames);
                } else if (getActivity() instanceof SuperUserConditionsFilterPager) {
                    ((SuperUserConditionsFilterPager) getActivity()).backToFilterPager(orgNames);
                } else if(getActivity() instanceof SuperUserAddMemberOrgPager) {
                    // A null single-choice id passes null for all three values.
                    if(mIdInSingleChoiceMode==null){
                        ((SuperUserAddMemberOrgPager) getActivity()).setOrgIdCallback(null, null, null);
                    } else {
                        if(mIdInSingleChoiceMode.equals(mSavedLevelId)) {
                            ((SuperUserAddMemberOrgPager) getActivity()).setOrgIdCallback(mSavedLevelId, mOrgNodeName, mHasSelectLevelIds);
                        } else {
                            // Build the path from the root down to the chosen level
                            ArrayList<String> allLevelIds = new ArrayList<String>();
                            StringBuilder builder = new StringBuilder();
                            // The path is collected leaf-first by repeated parent lookups and then
                            // reversed. Example: chosen 9 under 4 under 1 gives [9, 4, 1], then
                            // [1, 4, 9], and the names are joined as "A,B,C".
                            allLevelIds.add(mIdInSingleChoiceMode);
                            String parentId = getParentIdByChildId(mIdInSingleChoiceMode);
                            while(parentId!=null) {
                                allLevelIds.add(parentId);
                                parentId = getParentIdByChildId(parentId);
                            }
                            Collections.reverse(allLevelIds);
                            for(String key:allLevelIds) {
                                String name = getLevelIdName(key);
                                // Ids without a name are skipped in the text but stay in
                                // allLevelIds.
                                if(!GeneralTools.isEmpty(name)) {
                                    builder.append(name+",");
                                }
                            }
                            // Drops the trailing comma; an empty builder is left empty.
                            if(builder.length()>0)
                                builder.deleteCharAt(builder.length()-1);
                            ((SuperUserAddMemberOrgPager) getActivity()).setOrgIdCallback(mIdInSingleChoiceMode, builder.toString(), allLevelIds);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-id selection states stored in mIdsStatus; MIDDLE is only tested for, never set, in this
     * class.
     */
    public interface IdStatus {
        int NORMAL = 0, MIDDLE = 1, SELECT = 2;
    }
}
