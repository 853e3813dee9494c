/*
 * Binds a list of maps to a drag-sortable grid, with each entry's content stored under IMAGE_KEY.
 * The DragGridView's disabled-items mode marks the last one or two entries as fixed tiles, whose
 * value is a drawable resource id. Every other entry holds an SDCardChildBean, and its image or
 * video thumbnail is loaded into the tile. setHideItem blanks one slot, and reorderItems moves an
 * entry within mList. mList is the caller's own List object, so every edit also shows up in that
 * list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.draggridview.DragGridBaseAdapter;
import ralrano.core.component.draggridview.DragGridView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MobileTaskDragAdapter extends BaseAdapter implements DragGridBaseAdapter {
    /**
     * Map key under which each entry keeps its tile content: an Integer drawable id for fixed
     * tiles, an SDCardChildBean for the others.
     */
    public final static String IMAGE_KEY = "item_image";
    private boolean mShowDeleteIcon;
    /**
     * Starts at 0, the int default, so the first tile is drawn as selected until
     * setCurrentSelectedPosition is called.
     */
    private int mCurrentSelectedPosition;

    /**
     * Slot drawn invisible by getView; INVALID_POSITION (-1) matches no row, so nothing is hidden
     * by default.
     */
    private int mHidePosition = AdapterView.INVALID_POSITION;
    /**
     * Same List object the constructor received, not a copy, so removals and reorders here change
     * the caller's list.
     */
    private List<java.util.HashMap<java.lang.String, java.lang.Object>> mList;
    private LayoutInflater mInflater;
    private DragGridView mDragGridView;

    public MobileTaskDragAdapter(Context context,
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
        // The id is the position itself, so after reorderItems an entry's id changes with its
        // slot.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh tile on every call and ignores convertView, so every view state below
        // is set from scratch each time.
        View gridviewItem = mInflater.inflate(R.layout.plantask_edit_item, null);
        final ImageView dragImage = (ImageView) gridviewItem.findViewById(R.id.plan_edit_item_image);
        final ImageView deleteImage = (ImageView) gridviewItem.findViewById(R.id.plan_edit_item_delete);

        // Decides whether this row is one of the fixed trailing tiles; for example, with 5 entries
        // and LastTwo, positions 3 and 4 are fixed.
        boolean hide = false;
        if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
            if (position == mList.size() - 1) {
                hide = true;
            }
        } else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
            if (position == mList.size() - 1 || position == mList.size()
                    - 2) {
                hide = true;
            }
        }
        if (hide) {
            // Fixed tiles must hold an Integer resource id under IMAGE_KEY; any other value type
            // throws ClassCastException here.
            dragImage.setImageResource((Integer) mList.get(position)
                    .get(IMAGE_KEY));
            deleteImage.setVisibility(View.GONE);
            dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            if (mShowDeleteIcon) {
                deleteImage.setVisibility(View.VISIBLE);
            } else {
                deleteImage.setVisibility(View.GONE);
            }
            // Every non-fixed entry must hold an SDCardChildBean, or this cast throws.
            final SDCardChildBean bean = (SDCardChildBean) mList.get(position).get(IMAGE_KEY);
            ThumbnailTools.ThumbnailType type;
            // Type 0 is loaded as an image thumbnail; any other type value is treated as video.
            if (bean.getType() == 0) {
                type = ThumbnailTools.ThumbnailType.Image;
                // A non-null return is shown at once; the callback writes into this same final
                // dragImage when it delivers a non-null bitmap.
                Bitmap bm = ThumbnailTools.getInstance().loadImageThumbnail(type, bean.getRealPath(), 250, 250, new ThumbnailTools.LoadThumbnailCallBack() {
                    @Override
                    public void onLoad(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            dragImage.setImageBitmap(bitmap);
                        }
                    }
                });
                if (bm != null) {
                    dragImage.setImageBitmap(bm);
                }
            } else {
                type = ThumbnailTools.ThumbnailType.Video;
                Bitmap bm = ThumbnailTools.getInstance().loadImageThumbnail(type, bean.getRealPath(), 250, 250, new ThumbnailTools.LoadThumbnailCallBack() {
                    @Override
                    public void onLoad(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            dragImage.setImageBitmap(bitmap);
                        }
                    }
                });
                if (bm != null) {
                    dragImage.setImageBitmap(bm);
                }
            }
            if (position == mCurrentSelectedPosition) {
                //选中行变灰色
                dragImage.setBackgroundColor(Color.parseColor("#d9d9d9"));
            } else {
                dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Runs after all other binding so the dragged slot stays invisible whatever branch drew
        // it.
        if (position == mHidePosition) {
            gridviewItem.setVisibility(View.INVISIBLE);
        }
        return gridviewItem;
    }

    /**
     * Moves one entry by adjacent swaps so the entries between the two positions shift by one.
     * Example: [A,B,C,D] with 1→3 swaps (1,2) then (2,3), giving [A,C,D,B]. The final set writes
     * the captured entry at newPosition, where the swaps have already carried it. This method does
     * not call notifyDataSetChanged itself.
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

    /**
     * Passing INVALID_POSITION makes every slot visible again; the notify forces getView to rerun
     * for all rows.
     */
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * Shifts later entries down by one, so positions held elsewhere, such as
     * mCurrentSelectedPosition, may then point at a different entry.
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
