/*
 * Feeds a ListView of room members from one list of SortMemberBean, which getView splits by
 * getType() into four groups on every call and then indexes by row position. Each row shows a
 * name, colour and icon chosen by group, a like counter and a menu button. Their visibility
 * depends on the room type, the viewer's user type and whether the viewer is the host, and a
 * speaker icon appears when the member's user id matches mAnchorID. Taps on the like area and the
 * menu button go to the OnLikeListener with the member's user id. The SectionIndexer methods look
 * up students by the first character of their sort letters, using indexes within the student
 * group.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.SortMemberBean;
import com.quasaro.qclasssdk.interfaces.OnLikeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are laid out group by group whatever the order in mList: type 1 first, then type 3, then
 * type 4, then type 2. For example, with 1 type-1, 2 type-3, 0 type-4 and 5 type-2 members, row 0
 * is the type-1 member, rows 1 and 2 are type-3 indexes 0 and 1, and rows 3 to 7 are type-2
 * indexes 0 to 4.
 */
public class SortMemberAdapter extends BaseAdapter implements SectionIndexer {
    Context mContext;
    /**
     * Per-type groups, rebuilt from mList at the start of every getView call; the click handlers
     * read these fields when tapped, so they see the groups from the most recent getView.
     */
    List<SortMemberBean> mStudentList;
    List<SortMemberBean> mTeacherList;
    List<SortMemberBean> mAssistantList;
    private List<SortMemberBean> mInspectorList;

    /**
     * Swaps in a new member list and redraws; the groups are recomputed from it on the next
     * getView, so no other state needs resetting.
     */
    public void updateListView(List<SortMemberBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    private List<SortMemberBean> mList;
    /**
     * The viewer's user id is compared with this to decide whether the menu button shows by
     * default.
     */
    private int mHostId;
    int mUserId;
    /**
     * Numeric user id of the member who gets the speaker icon; it starts as the host id and, being
     * public, can be changed before a redraw. It is compared as a decimal string, so user id "105"
     * matches 105.
     */
    public int mAnchorID;
    /**
     * Viewer's role code; the values 1, 2 and 3 each change which like taps are forwarded and when
     * menus show.
     */
    private int mUserType;
    /**
     * Room type: 2 shows the like area, 1 hides the host's default menu, and 3 lets type-1 viewers
     * open menus on type-1 and type-3 rows.
     */
    private int mRoomType;
    private int likenum1;
    private int lnum1;

    /**
     * Receives like and menu taps; the menu handlers check it for null, while the like handlers
     * call it directly.
     */
    OnLikeListener onLikeListener;

    public SortMemberAdapter(Context context, List<SortMemberBean> list, int hostId, int userid, int userType, int roomType, OnLikeListener onLikeListener) {
        this.mContext = context;
        this.mList = list;
        this.mHostId = hostId;
        this.mUserId = userid;
        this.mUserType = userType;
        this.mRoomType = roomType;
        this.onLikeListener = onLikeListener;

        this.mAnchorID = hostId;
    }

    @Override
    public int getCount() {

        // An unset list counts as zero rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow rows, not members, across list
        // updates.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Fresh lists on each call keep the groups in step with the current mList; a member whose
        // type is outside 1 to 4 joins no group.
        mTeacherList = new ArrayList<>();
        mStudentList = new ArrayList<>();
        mAssistantList = new ArrayList<>();
        mInspectorList = new ArrayList<>();

        for (SortMemberBean obj : mList) {// 筛选出教师 助教 巡查 学生对象
            if (obj.getType() == 1) {// 教师
                mTeacherList.add(obj);
            } else if (obj.getType() == 2) {// 学生
                mStudentList.add(obj);
            } else if (obj.getType() == 3) {// 助教
                mAssistantList.add(obj);
            } else if (obj.getType() == 4) {// 巡查
                mInspectorList.add(obj);
            }
        }

        SortMemberBean member = mList.get(position);
        for (SortMemberBean lcon : mList) {
            lcon.getLikenum();
        }

        // A recycled row's views come back through its tag; every visibility and listener below is
        // set again because a recycled row still carries the previous member's settings.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_sort_member_like, null);
            viewHolder.tvLetter = (TextView) convertView
                .findViewById(R.id.catalog);
            viewHolder.iv_menu = (ImageView) convertView
                .findViewById(R.id.iv_menu);
            viewHolder.iv_member = (ImageView) convertView
                .findViewById(R.id.iv_member);
            viewHolder.iv_speaker = (ImageView) convertView
                .findViewById(R.id.iv_speaker);
            viewHolder.tv_name = (TextView) convertView
                .findViewById(R.id.tv_name);
            viewHolder.tv_praise_num = (TextView) convertView
                .findViewById(R.id.tv_praise_num);
            viewHolder.rl_praise = (RelativeLayout) convertView
                .findViewById(R.id.rl_praise);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Default visibilities, which the group branches below may override.
        if (mRoomType == 2) {
            viewHolder.rl_praise.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_praise.setVisibility(View.GONE);
        }
        // By default the menu shows for the host in any room type except 1, or for any type-3
        // viewer.
        if ((mRoomType !=1 && mUserId == mHostId) || mUserType == 3) {
            viewHolder.iv_menu.setVisibility(View.VISIBLE);

        } else {
            viewHolder.iv_menu.setVisibility(View.INVISIBLE);
        }
        // Type-1 rows use the position directly as the index into mTeacherList.
        if (mTeacherList.size() != 0 && position < mTeacherList.size()) {

            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_teacher);
            viewHolder.tv_name.setText(mTeacherList.get(position).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#FF4C56"));
            viewHolder.tv_praise_num.setText(mTeacherList.get(position).getLikenum() + "");
            // Overrides the default above: on type-1 rows only a type-1 viewer in room type 3 sees
            // the menu.
            if (mRoomType == 3 && mUserType ==1){
                viewHolder.iv_menu.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_menu.setVisibility(View.INVISIBLE);
            }

            // Type-2 and type-3 viewers can like a type-1 member.
            if (mUserType == 2 || mUserType == 3) {
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is the index into mTeacherList for type-1 rows.
                        onLikeListener.setLike(mTeacherList.get(position).getUserid());
                    }
                });
            } else if (mUserType == 1) {
                // Replaces any listener left on a recycled row, so a tap by a type-1 viewer does
                // nothing.
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikeListener != null) {
                        onLikeListener.onMenuClick(mTeacherList.get(position).getUserid());
                    }
                }
            });

            // The speaker icon marks the member whose user id equals mAnchorID as a string.
            if (mTeacherList.get(position).getUserid().equals(mAnchorID + "")) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        } else if (mAssistantList.size() != 0 // 助教层显示
            && position < mTeacherList.size() + mAssistantList.size()
            && position >= mTeacherList.size()) {

            // Type-3 rows follow the type-1 block, and their index is shifted back by the type-1
            // count.
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_teacher);
            // With 2 type-1 members, row 3 maps to mAssistantList index 1.
            int _pos = position - mTeacherList.size();
            viewHolder.tv_name.setText(mAssistantList.get(_pos).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#4cc5fc"));
            // The like area is hidden here, so no like listener is set.
            viewHolder.rl_praise.setVisibility(View.GONE);
            // 老师看到助教时显示设置按钮
            if (mUserType == 1 && mRoomType == 3) {
                viewHolder.iv_menu.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_menu.setVisibility(View.INVISIBLE);
            }
            // Copied into a final local so the click handler can capture it.
            final int finalPos = _pos;
            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikeListener != null) {
                        onLikeListener.onMenuClick(mAssistantList.get(finalPos).getUserid());
                    }
                }
            });

            if (mAssistantList.get(_pos).getUserid().equals(mAnchorID + "")) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        } else if (mInspectorList.size() != 0 // 巡查员显示
            && position < mTeacherList.size() + mAssistantList.size() + mInspectorList.size()
            && position >= mTeacherList.size() + mAssistantList.size()) {

            // Type-4 rows show only a name and an icon; the like area, menu and speaker are all
            // hidden, so no listeners are set.
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_inspector);
            // With 1 type-1 and 2 type-3 members, row 4 is mInspectorList index 1.
            int _pos = position - mTeacherList.size() - mAssistantList.size();
            viewHolder.tv_name.setText(mInspectorList.get(_pos).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#6e6e6e"));
            viewHolder.rl_praise.setVisibility(View.GONE);
            viewHolder.iv_menu.setVisibility(View.GONE);
            viewHolder.iv_speaker.setVisibility(View.GONE);
        } else {

            // Every remaining row is a type-2 row; with 1 type-1, 2 type-3 and 1 type-4 member,
            // row 4 is mStudentList index 0.
            final int _pos = position - mTeacherList.size() - mAssistantList.size() - mInspectorList.size();

            getSectionForPosition(_pos);

            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_student);
            viewHolder.tv_name.setText(mStudentList.get(_pos).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#4cc5fc"));
            viewHolder.tv_praise_num.setText(mStudentList.get(_pos).getLikenum() + "");

            // 判断 如果是老师 点赞
            if (mUserType == 1 || mUserType == 3) {
                // Type-1 and type-3 viewers can like a type-2 member.
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike type-1 rows, this uses the index within mStudentList, not the
                        // row position.
                        onLikeListener.setLike(mStudentList.get(_pos).getUserid());
                    }
                });
            } else if (mUserType == 2) {
                // Clears any recycled listener, so a type-2 viewer's tap does nothing.
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikeListener != null) {
                        onLikeListener.onMenuClick(mStudentList.get(_pos).getUserid());
                    }
                }
            });

            // Same speaker check as the other groups, against the type-2 member's user id.
            if (mStudentList.get(_pos).getUserid().equals(mAnchorID + "")) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    final static class ViewHolder {
        TextView tvLetter;
        ImageView iv_member;
        ImageView iv_menu;
        ImageView iv_speaker;
        TextView tv_name;
        RelativeLayout rl_praise;
        TextView tv_praise_num;
    }

    @Override
    public int getSectionForPosition(int sectionIndex) {
        // Returns the character code of the first sort letter of the student at this mStudentList
        // index, so "B..." gives 66, with case kept as stored. mStudentList is filled only by
        // getView, so this needs a prior getView call.
        String sortLetters = mStudentList.get(sectionIndex).getSortLetters();
        return sortLetters.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan for the first student whose uppercased first sort letter equals the
        // section code, so 66 finds the first "b" or "B" entry. It returns that index within
        // mStudentList rather than a row position, or -1 if there is no match.
        for (int i = 0; i < mStudentList.size(); i++) {
            if (mStudentList.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    private String getAlpha(String str) {
        // Gives the first non-space character in upper case when it is A to Z and "#" otherwise: "
        // zhang" gives "Z", "3x" gives "#". The trimmed string must not be empty, or substring(0,
        // 1) throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only the two lookup methods above provide indexing.
        return null;
    }
}
