/*
 * Binds a list of maps to a drag-sortable grid of photo and video tiles, each entry holding its
 * content under IMAGE_KEY. The DragGridView's disabled-items mode marks the last one or two
 * entries as fixed tiles that hold an Integer drawable id. The other entries hold a
 * MobileTaskEditEntity wrapping an SDCardChildBean. Images get a loaded thumbnail, while videos
 * decode a stored thumbnail file and show a video marker. setHideItem blanks the dragged slot, and
 * reorderItems and removeItem edit the caller's list object in place.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrano.modules.MobileTaskEditEntity;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GKThumbUtils;

import ralrano.core.component.draggridview.DragGridBaseAdapter;
import ralrano.core.component.draggridview.DragGridView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MobileTaskImageDragAdapter extends BaseAdapter implements DragGridBaseAdapter {
    public final static String IMAGE_KEY = "item_image";
    private boolean mShowDeleteIcon;
    /**
     * Defaults to 0, so the first tile gets the selected background until a position is set.
     */
    private int mCurrentSelectedPosition;

    /**
     * Initially -1, which matches no row, so no tile starts hidden.
     */
    private int mHidePosition = AdapterView.INVALID_POSITION;
    private List<java.util.HashMap<java.lang.String, java.lang.Object>> mList;
    private LayoutInflater mInflater;
    private DragGridView mDragGridView;

    public MobileTaskImageDragAdapter(
            Context context,
            List<java.util.HashMap<java.lang.String, java.lang.Object>> list,
            DragGridView gridView
    ) {
        this.mList = list;
        this.mDragGridView = gridView;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setShowDeleteIcon(boolean isShowed) {
        this.mShowDeleteIcon = isShowed;
    }

    public boolean getShowDelelteIcon() {
        return mShowDeleteIcon;
    }

    public void setCurrentSelectedPosition(int flag) {
        this.mCurrentSelectedPosition = flag;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh tile on every call without reusing convertView, so each call rebuilds
        // every visibility and background.
        View gridviewItem = mInflater.inflate(R.layout.mobiletask_image_edit_item, null);
        final ImageView dragImage = (ImageView) gridviewItem.findViewById(R.id.plan_edit_item_image);
        final ImageView deleteImage = (ImageView) gridviewItem.findViewById(R.id.plan_edit_item_delete);
        final ImageView videoImage = (ImageView) gridviewItem.findViewById(R.id.video_img);

        // With 6 entries, Last fixes position 5 and LastTwo fixes positions 4 and 5.
        boolean hide = false;
        if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
            if (position == mList.size() - 1) {
                hide = true;
            }
        } else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
            if (position == mList.size() - 1 || position == mList.size() - 2) {
                hide = true;
            }
        }
        if (hide) {
            // Fixed tiles must hold an Integer resource id under IMAGE_KEY, and they never show
            // the delete or video marker.
            dragImage.setImageResource((Integer) mList.get(position).get(IMAGE_KEY));
            deleteImage.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
            dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            if (mShowDeleteIcon) {
                deleteImage.setVisibility(View.VISIBLE);
            } else {
                deleteImage.setVisibility(View.GONE);
            }
            // Non-fixed entries must hold a MobileTaskEditEntity; the bean it wraps decides how
            // the tile is drawn.
            final MobileTaskEditEntity editEntity = (MobileTaskEditEntity) mList.get(position).get(IMAGE_KEY);
            final SDCardChildBean bean = editEntity.getSdcardChildBean();

            if (bean.getType() == 0) {
                videoImage.setVisibility(View.GONE);
            } else {
                videoImage.setVisibility(View.VISIBLE);
            }

            // Type 0 loads a 150 by 150 image thumbnail, type 1 decodes the file at getThumbPath,
            // and any other type leaves the image unset.
            if (bean.getType() == 0) {
                // A non-null entity returned at once is shown directly; the listener also sets
                // this final dragImage when a non-null entity arrives.
                GKThumbUtils.ThumbEntity entity = GKThumbUtils.getInstance().getThumbnail(GKThumbUtils.ThumbType.Image, bean.getRealPath(), 150, 150, new GKThumbUtils.OnThumbLoadListener() {
                    @Override
                    public void onThumbLoad(GKThumbUtils.ThumbEntity entity, String path) {
                        if (entity != null) {
                            dragImage.setImageBitmap(entity.getBitmap());
                        }
                    }
                });
                if (entity != null) {
                    dragImage.setImageBitmap(entity.getBitmap());
                }
            } else if (bean.getType() == 1) {
                dragImage.setImageBitmap(BitmapFactory.decodeFile(bean.getThumbPath()));
            }

            if (position == mCurrentSelectedPosition) {
                //选中行变灰色
                dragImage.setBackgroundResource(R.drawable.v4_mobiletask_picture_select_bg);
            } else {
                dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Applied last so the hidden slot stays invisible regardless of which branch drew it.
        if (position == mHidePosition) {
            gridviewItem.setVisibility(View.INVISIBLE);
        }
        return gridviewItem;
    }

    /**
     * Shifts the entries between the two positions by one through adjacent swaps. Example:
     * [A,B,C,D] with 0→2 swaps (0,1), (1,2), giving [B,C,A,D]. The final set writes the captured
     * entry at newPosition, which it already occupies after the swaps. This method sends no
     * notify.
     */
    public void reorderItems(int oldPosition, int newPosition) {
        HashMap temp = mList.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        mList.set(newPosition, temp);
    }

    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * Removes from the caller's list and redraws; entries after deletePosition move down by one.
     */
    public void removeItem(int deletePosition) {
        this.mList.remove(deletePosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemsCount() {
        return this.mList.size();
    }

}
