/*
 * Array adapter that binds collected course entries to rows showing name, cover image, view count,
 * a check icon and progress text. One edit flag, set through notifyDataSetChanged(boolean), shows
 * or hides the check icon on every row, while each entry's isCheck picks the checked or unchecked
 * image. Inflated rows are recycled through a ViewHolder stored in the view tag.
 */
package com.ralrano.model.openclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SBCollectListAdapter extends ArrayAdapter<SBCollectEntity.CollectResults> {


    private Context mContext;
    /**
     * Edit mode applies to all rows at once and changes only through
     * notifyDataSetChanged(boolean).
     */
    private boolean isEdit = false;

    public SBCollectListAdapter(Context context, List<SBCollectEntity.CollectResults> resources) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0, resources);
        this.mContext = context;
    }

    /**
     * The flag is set before the redraw, so every row binds in the new mode.
     */
    public void notifyDataSetChanged(boolean isEdit) {
        this.isEdit = isEdit;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SBCollectEntity.CollectResults collectResults = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in; otherwise its holder is read
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.sb_collect_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.course = (TextView) convertView.findViewById(R.id.tv_course);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
            holder.view_count = (TextView) convertView.findViewById(R.id.tv_view_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as null section info, is printed and the row is still
        // returned with its progress text cleared.
        try {

            holder.title.setText(collectResults.getName());
            String uriString = collectResults.getBigCover();
            if (!GeneralTools.isEmpty(uriString) && !"null".endsWith(uriString)) {
                MPSImageLoader.showHttpImageNotAnim(uriString, holder.headPhoto);
            } else {
                // With no usable cover, the pending load is cancelled and the image cleared, so a
                // recycled row does not show the previous entry's cover.
                ImageLoader.getInstance().cancelDisplayTask(holder.headPhoto);
                holder.headPhoto.setImageDrawable(null);
            }
            // Both branches set an image, so a recycled row never keeps the check state of the
            // entry it showed before.
            boolean isCheck = collectResults.getIsCheck();
            if (isCheck) {
                holder.img_check.setImageResource(R.drawable.v4_sb_check_true);
            } else {
                holder.img_check.setImageResource(R.drawable.v4_sb_check_false);
            }

            if (isEdit) {
                holder.img_check.setVisibility(View.VISIBLE);
            } else {
                holder.img_check.setVisibility(View.GONE);
            }

            holder.view_count.setText(collectResults.getViewCount() + "");

            SBCollectEntity.SectionInfo sectionInfo = collectResults.getSectionInfo();
            final int all_ratio = sectionInfo.getAll_ratio();
            final int last_ratio = sectionInfo.getLast_ratio();
            int last_order = sectionInfo.getLast_order();
            // a ratio of 95 or more counts as finished
            if (all_ratio == 0 && last_ratio == 0) {
                holder.course.setText(ralrano.core.R.string.sb_task_ongoing);
            } else {
                // Traced cases: all 100 and last 96 show finished; all 40, last 97 and order 2
                // show finished chapter 3; all 40, last 50 and order 0 show ongoing chapter 1.
                if (all_ratio >= 95 && last_ratio >= 95) {
                    holder.course
                            .setText(ralrano.core.R.string.sb_task_finish);
                } else {
                    if (last_ratio >= 95) {
                        // The chapter number shown is last_order + 1, so order 0 appears as
                        // chapter 1.
                        holder.course
                                .setText(mContext.getString(ralrano.core.R.string.sb_task_finish_chapter, last_order + 1));
                    } else {
                        holder.course.setText(mContext.getString(ralrano.core.R.string.sb_task_ongoing_chapter, last_order + 1));
                    }
                }
            }


        } catch (Exception e) {
            holder.course.setText("");
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches each row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView title;
        TextView course;
        TextView view_count;
        ImageView headPhoto;
        ImageView img_check;
    }
}
