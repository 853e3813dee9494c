/*
 * Binds member JSON objects to rows showing the member's name, role and organization, plus an
 * optional check image. The check image's visibility comes from the isShowCheck flag, which is
 * read only when a row is first inflated, so setShowCheck has to be called before the list builds
 * its rows.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.List;

import org.json.JSONObject;

public class SuperNewUserGroupMemberListAdapter extends ArrayAdapter<JSONObject> {

    private Context mContext;
    /**
     * Defaults to true, which shows the check image; it is changed through setShowCheck.
     */
    private boolean isShowCheck=true;

    public SuperNewUserGroupMemberListAdapter(Context context, List<JSONObject> objects) {
        super(context, 0, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = getItem(position);
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_super_user_member_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.super_user_member_name_tv);
            holder.job = (TextView) convertView.findViewById(R.id.super_user_member_job_tv);
            holder.department = (TextView) convertView.findViewById(R.id.super_user_member_department_tv);
            holder.mCheckImv = (ImageView)convertView.findViewById(R.id.member_check_img);
            // Only newly inflated rows are hidden here, and nothing sets the image visible again,
            // so a recycled row keeps the visibility it was inflated with.
            if (!isShowCheck){
                holder.mCheckImv.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (jsonObject != null){
            // Any exception while filling the row is printed and swallowed, leaving the row with
            // whatever fields were set before it.
            try {
                holder.name.setText(GeneralTools.getMemberName(jsonObject));
                String job = jsonObject.optString("role_name");
                job = GeneralTools.formatReturnValue(job);
                // the plain member role and an empty role are not shown
                if (!job.equals("\u5b66\u5458") && !job.equals("")){
                    holder.job.setVisibility(View.VISIBLE);
                    holder.job.setText(job);
                }else {
                    // INVISIBLE rather than GONE keeps the role view's space, so the row layout
                    // does not shift between rows with and without a role.
                    holder.job.setVisibility(View.INVISIBLE);
                }
                String department = jsonObject.optString("organization");
                department = GeneralTools.formatReturnValue(department);
                holder.department.setText(department);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }


    private class ViewHolder{
        private TextView name;
        private TextView job;
        private TextView department;
        private ImageView mCheckImv;

    }

    public boolean isShowCheck() {
        return isShowCheck;
    }

    public void setShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }
}
