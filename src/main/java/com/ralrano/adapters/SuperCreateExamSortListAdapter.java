/*
 * Lists entities as numbered rows with delete and sort icons that appear only in edit mode. The
 * rows come from the list given to the constructor; a delete tap removes from that list directly
 * and refreshes, so the numbers of later rows drop by one. setEditale switches the mode and
 * redraws all rows.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

public class SuperCreateExamSortListAdapter extends ArrayAdapter<SuperCreateEntity>{

    private Context mContext;
    /**
     * 标记处于可排序状态
     */
    private boolean mEditable;
    /**
     * The same list the superclass holds, so removing from it changes what getItem and getCount
     * return.
     */
    private List<SuperCreateEntity> mListDatas;

    public interface OnListStatusCallback{
        void onEmptyCallback();
        void onFillCallback();
    }

    public SuperCreateExamSortListAdapter(Context context, List<SuperCreateEntity> objects){
        super(context,0,objects);
        mContext=context;
        mListDatas=objects;
    }


    static class ViewHolder{
        public ImageView deleteIcon;
        public ImageView sortIcon;
        public TextView itemIndex;
        public TextView itemTitle;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final SuperCreateEntity mEntity= getItem(position);
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.v4_create_survey_sort_list_item, null);
            holder=new ViewHolder();
            holder.deleteIcon= (ImageView) view.findViewById(R.id.item_delete_icon);
            holder.sortIcon= (ImageView) view.findViewById(R.id.item_sort_icon);
            holder.itemIndex= (TextView) view.findViewById(R.id.item_index);
            holder.itemTitle= (TextView) view.findViewById(R.id.item_title);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }

        if(mEditable){
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.sortIcon.setVisibility(View.VISIBLE);
        }else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.sortIcon.setVisibility(View.GONE);
        }

        if(null!=mEntity){
            // Numbers are 1-based from the position: the third row is formatted with 3.
            holder.itemIndex.setText(getContext().getString(ralrano.core.R.string.survey_chapter_text,position+1));
            holder.itemTitle.setText(mEntity.getContent());

            // A new listener is set on each bind, so a reused row deletes the position it now
            // shows; it is set only when the entity is non-null.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored, so one double tap does not remove two rows.
                    if(GKUtils.isFastDoubleClick())
                        return;
                    mListDatas.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    public void setEditale(boolean editable){
        mEditable=editable;
        notifyDataSetChanged();
    }

    public boolean getEditable(){
        return mEditable;
    }



}
