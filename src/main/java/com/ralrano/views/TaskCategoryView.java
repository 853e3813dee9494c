/*
 * A pull-to-refresh expandable list of task categories inside a layout that can slide in and out.
 * It reports the chosen category's id and display name to a listener. The caller owns the list of
 * JSON category objects. A refresh fetches the URL through the request helper, rebuilds that same
 * list in place, and tells the inner adapter, which reads groups and children straight from the
 * list. Each entry has "id", "name" and an optional "children" array. Picking an entry with no
 * children, or any child, reports it and toggles the list layout's visibility.
 */
package com.ralrano.views;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralrano.oem.controller.AppConfig;

public class TaskCategoryView extends LinearLayout {
    /**
     * This stays -1 until the first group tap. Afterwards it holds the last tapped group, whether
     * that tap expanded or collapsed it.
     */
    private int mLastClickGroupPos = -1;
    private Activity mContext;
    /**
     * The list is shared with the caller, not copied. A refresh clears and refills it in place,
     * and the adapter reads it on every call.
     */
    private List<JSONObject> mListDatas;
    private View mContentView;
    /**
     * This is the part that getViewShowOrMiss, setListviewGone and setListViewShow animate in and
     * out.
     */
    private LinearLayout mListLayout;
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mCategoryList;
    private TaskCategoryListAdapter mListAdapter;
    private VolleyRequestHelper mRequestHelper;
    private OnItemSelectedListener mSelectListener;
    private String mRefreshUrl;

    public TaskCategoryView(Activity context, String mRefreshUrl,
                            List<JSONObject> listDatas, VolleyRequestHelper requestHelper,
                            OnItemSelectedListener listener) {
        super(context);
        this.mContext = context;
        this.mRefreshUrl = mRefreshUrl;
        this.mListDatas = listDatas;
        this.mRequestHelper = requestHelper;
        this.mSelectListener = listener;
        initViews();
    }

    private void initViews() {
        // The content is inflated without a parent and only joins this view through addView at the
        // end of initViews, after all listeners are set.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.v4_task_category_view, null);
        mListLayout = (LinearLayout) mContentView.findViewById(R.id.list_layout);
        mRefreshExpandListView = (PullToRefreshExpandableListView) mContentView
                .findViewById(R.id.refreshCategoryList);
        // The pull-to-refresh wrapper holds the real ExpandableListView. The adapter and click
        // listeners go on that inner list.
        mCategoryList = mRefreshExpandListView.getRefreshableView();
        mListAdapter = new TaskCategoryListAdapter();
        mCategoryList.setAdapter(mListAdapter);
        mRefreshExpandListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                        // The current time becomes the "last updated" label before the request is
                        // sent, so it shows when the pull started and not when the data arrived.
                        String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        mRefreshExpandListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        getCategoryDatas();
                    }
                });
        mCategoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                try {
                    // Expansion is handled by hand. Example: with group 0 last tapped and
                    // expanded, tapping group 2 collapses 0 and expands 2. Tapping 2 again
                    // collapses it.
                    if (mCategoryList.isGroupExpanded(groupPosition)) {
                        mCategoryList.collapseGroup(groupPosition);
                    } else {
                        if (mLastClickGroupPos != groupPosition) {
                            if (mCategoryList.isGroupExpanded(mLastClickGroupPos)) {
                                mCategoryList.collapseGroup(mLastClickGroupPos);
                            }
                        }

                        // Above API level 14 the animated overload is used. Otherwise the group is
                        // expanded plainly and the list selection moves to it.
                        if (Build.VERSION.SDK_INT > 14) {
                            mCategoryList.expandGroup(groupPosition, true); // 增加动画效果
                        } else {
                            mCategoryList.expandGroup(groupPosition);
                            mCategoryList.setSelection(groupPosition); // 设置默认选中项
                        }
                    }
                    mLastClickGroupPos = groupPosition;
                    // A group without children is itself a selectable category, such as the
                    // leading "all" entry. Its id and name are reported, and the list layout is
                    // toggled. This happens only when a listener is set.
                    JSONArray array = mListDatas.get(groupPosition).optJSONArray("children");
                    if (array == null || array.length() == 0) {
                        if (null != mSelectListener) {
                            String id2 = mListDatas.get(groupPosition).optString("id");
                            String name = mListDatas.get(groupPosition).optString("name");
                            mSelectListener.onItemSelected(id2, name);
                            getViewShowOrMiss();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling the tap, for example an index outside mListDatas,
                    // is printed and the tap is still treated as handled.
                    e.printStackTrace();
                }
                // Returning true stops ExpandableListView from also toggling the group, which
                // would undo the manual expand or collapse above.
                return true;
            }
        });
        mCategoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    if (null != mSelectListener) {
                        // A child tap only comes from a group whose "children" array exists. A
                        // missing array would throw here and be caught below.
                        JSONObject obj = mListDatas.get(groupPosition).optJSONArray("children").optJSONObject(childPosition);
                        String id2 = obj.optString("id");
                        String name = obj.optString("name");
                        String realName = obj.optString("real_name");
                        // The name "real_name" is set only on the synthetic leading child that
                        // getCategoryDatas builds. Picking that child reports the parent's name
                        // instead of the "all" label.
                        if (!TextUtils.isEmpty(realName)) {
                            mSelectListener.onItemSelected(id2, realName);
                        } else {
                            mSelectListener.onItemSelected(id2, name);
                        }
                        getViewShowOrMiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Because the layout was inflated with a null parent, its root layout parameters from XML
        // are dropped. It is added here with this LinearLayout's default parameters.
        addView(mContentView);
    }

    private void getCategoryDatas() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The refresh indicator is stopped first, so it also stops when the response is
                // null and the list is left unchanged.
                mRefreshExpandListView.onRefreshComplete();
                if (null != response) {
                    try {
                        // 添加全部分类到列表中
                        JSONObject allObj = new JSONObject();
                        // The rebuilt list always starts with an "all" entry that has an empty id
                        // and no children. A tap on it reports the empty id.
                        allObj.put("id", "");
                        allObj.put("name", mContext.getString(ralrano.core.R.string.task_all));
                        // The list is cleared in place because the adapter and the caller hold
                        // this same list object.
                        mListDatas.clear();
                        mListDatas.add(allObj);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONArray array = response.optJSONArray("results");
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            // Server entries named "全部" (all) or "其他" (other) are skipped. The
                            // list already begins with its own "all" entry.
                            if (!"全部".equals(obj.optString("name"))
                                    && !"其他".equals(obj.optString("name"))) {
                                try {
                                    JSONArray temp = obj.optJSONArray("children");
                                    // A category with children is rebuilt with only id, name and
                                    // children, and a leading child for the whole category is
                                    // added. Example: {"id":5,"name":"X","children":[a,b]} becomes
                                    // a group with three children. The first child is {"id":5,
                                    // name: the all label, "real_name":"X"}, followed by a and b.
                                    if (null != temp && temp.length() > 0) {
                                        JSONObject parentObj = new JSONObject();
                                        parentObj.put("id", obj.opt("id"));
                                        parentObj.put("name", obj.opt("name"));
                                        JSONArray childArray = new JSONArray();
                                        JSONObject childObj0 = new JSONObject();
                                        childObj0.put("id", obj.opt("id"));
                                        childObj0.put("name", mContext.getString(ralrano.core.R.string.task_all));
                                        childObj0.put("real_name",
                                                obj.opt("name"));
                                        childArray.put(childObj0);
                                        for (int j = 0; j < temp.length(); j++) {
                                            childArray.put(temp.optJSONObject(j));
                                        }
                                        parentObj.put("children", childArray);
                                        mListDatas.add(parentObj);
                                    } else {
                                        // A category without children is added unchanged as a leaf
                                        // group.
                                        mListDatas.add(obj);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The adapter is refreshed only when a response arrived.
                    notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshExpandListView.onRefreshComplete();
                // Only HTTP 401 or 403 raise the expired-token alert. Any other failure, or an
                // error with no network response, just ends the refresh.
                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401
                            || error.networkResponse.statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                mContext);
                    }
                }
            }
        };
        // No request is made until the user pulls to refresh. The list first shows whatever the
        // caller passed in.
        mRequestHelper.getJSONObject4Get(mRefreshUrl, AppConfig.HTTP_TIMEOUT, true, successListener,
                errorListener);
    }

    /**
     * This toggles the list layout. When the layout is GONE, it plays get_top_in and becomes
     * visible at once. Otherwise it plays get_top_out and becomes GONE only when that animation
     * ends, so the layout stays visible while it slides out.
     */
    public void getViewShowOrMiss() {
        if (mListLayout.getVisibility() == View.GONE) {
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.get_top_in);
            // Fill-after keeps the animation's final frame instead of snapping back to the start
            // state.
            scaleAnimation.setFillAfter(true);
            mListLayout.setAnimation(scaleAnimation);
            mListLayout.setVisibility(View.VISIBLE);
        } else {
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.get_top_out);
            mListLayout.setAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mListLayout.setVisibility(View.GONE);
                }
            });
            scaleAnimation.setFillAfter(true);
            mListLayout.startAnimation(scaleAnimation);
        }
    }

    /**
     * This hides the layout at once, with no animation.
     */
    public void setListviewGone() {
        mListLayout.setVisibility(View.GONE);
    }
    public void setListViewShow(){
    	// Any state other than VISIBLE, including INVISIBLE, counts as hidden here.
    	// getViewShowOrMiss tests only for GONE.
    	if (!(mListLayout.getVisibility()==View.VISIBLE)) {
	    	 Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.get_top_in);
	         scaleAnimation.setFillAfter(true);
	         mListLayout.setAnimation(scaleAnimation);
	         mListLayout.setVisibility(View.VISIBLE);
		}
    }

    /**
     * The id is a string, and it is empty for the leading "all" entry. For a category with
     * children, the name comes from "real_name" when that is present.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String id, String name);
    }

    /**
     * Callers that change the shared list themselves must call this so the adapter redraws.
     */
    public void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    class TaskCategoryListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // A null list shows as no groups instead of failing.
            if (null != mListDatas) {
                return mListDatas.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            JSONArray array = getChildArray(groupPosition);
            if (null != array) {
                return array.length();
            } else {
                return 0;
            }
        }

        /**
         * This returns null when the group has no "children" array or when the position is outside
         * the list. The exception from List.get is caught here.
         */
        private JSONArray getChildArray(int groupPosition) {
            JSONArray childArray = null;
            try {
                JSONObject parentObj = mListDatas.get(groupPosition);
                if (null != parentObj) {
                    childArray = parentObj.optJSONArray("children");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return childArray;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Unlike getChild, this does not guard the index, so a bad position throws.
            return mListDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONObject childObj = null;
            JSONArray array = getChildArray(groupPosition);
            if (null != array) {
                childObj = array.optJSONObject(childPosition);
            }
            return childObj;
        }

        /**
         * Ids are just positions. That matches hasStableIds() returning false, since a refresh can
         * reorder or replace entries.
         */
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

        /**
         * One holder type serves both group and child rows, and it is cached in each row's tag
         * when the row is first inflated.
         */
        class ViewHolder {
            TextView itemText;
            ImageView rightIndicator;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            JSONObject obj = mListDatas.get(groupPosition);
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.v4_task_category_parent_item, null);
                holder.itemText = (TextView) convertView
                        .findViewById(R.id.itemText);
                holder.rightIndicator = (ImageView) convertView
                        .findViewById(R.id.rightIndicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemText.setText(obj.optString("name"));
            JSONArray array = obj.optJSONArray("children");
            // The arrow is shown only for groups with children. Its image still follows
            // isExpanded, so an expanded group shows the up arrow.
            if (array != null && array.length() > 0) {
                holder.rightIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.rightIndicator.setVisibility(View.GONE);
            }
            if (isExpanded) {
                holder.rightIndicator
                        .setImageResource(R.drawable.arrow_up_black);
            } else {
                holder.rightIndicator
                        .setImageResource(R.drawable.arrow_down_black);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            JSONArray array = getChildArray(groupPosition);
            JSONObject child = null;
            if (null != array) {
                child = array.optJSONObject(childPosition);
            }
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.v4_task_category_child_item, null);
                holder.itemText = (TextView) convertView
                        .findViewById(R.id.itemText);
                holder.rightIndicator = (ImageView) convertView
                        .findViewById(R.id.rightIndicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // When no child object is found, a recycled row keeps the text it already had.
            if (null != child) {
                holder.itemText.setText(child.optString("name"));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child must be selectable, or the list would not deliver child taps to the
            // OnChildClickListener set in initViews.
            return true;
        }

    }
}
