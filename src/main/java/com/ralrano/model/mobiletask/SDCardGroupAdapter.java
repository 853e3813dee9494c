/*
 * Binds scanned folders to tiles that show the folder name, its file count and a cover thumbnail
 * of the folder's first file. getView reuses tile views through ViewHolder. It asks ThumbnailTools
 * for an image or a video thumbnail according to that file's type. The ImageView is tagged with
 * the file path, so a late callback only lands on a tile still showing the same file.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.modules.SDCardGroupBean;
import com.ralrano.phone.R;
import com.ralrano.utils.ThumbnailTools;

import java.util.List;

public class SDCardGroupAdapter extends ArrayAdapter<SDCardGroupBean> {

    protected LayoutInflater mInflater;

    public SDCardGroupAdapter(Context context, List<SDCardGroupBean> objects) {
        // Passes resource id 0 because getView inflates its own layout.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SDCardGroupBean item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sdcard_group_item, null);
            holder.topImage = (ImageView) convertView.findViewById(R.id.sdcard_topimage);
            holder.count = (TextView) convertView.findViewById(R.id.sdcard_count);
            holder.title = (TextView) convertView.findViewById(R.id.sdcard_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenated to a string because TextView.setText with an int looks up a string
        // resource.
        holder.count.setText("" + item.getSize());
        holder.title.setText(item.getFolder());
        // Reads index 0 with no size check; groups built by the scan always have at least one
        // child.
        SDCardChildBean cEntity = item.getChilds().get(0);
        int type = cEntity.getType();
        String realPath = cEntity.getRealPath();
        // Records which file this possibly recycled view now shows; both callbacks compare against
        // this tag.
        holder.topImage.setTag(realPath);
        
        Bitmap bitmap = null;
        if (type == 0) {
            bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, realPath, 120, 120, new ThumbnailTools.LoadThumbnailCallBack() {
                @Override
                public void onLoad(Bitmap bitmap, String path) {
                    // A bitmap for a file that this recycled view no longer shows is dropped.
                    if (bitmap != null && TextUtils.equals(realPath, (String) holder.topImage.getTag())) {
                        holder.topImage.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (type == 1) {
            bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, realPath, 120, 120, new ThumbnailTools.LoadThumbnailCallBack() {

                @Override
                public void onLoad(Bitmap bitmap, String path) {
                    if (bitmap != null && TextUtils.equals(realPath, (String) holder.topImage.getTag())) {
                        holder.topImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // A bitmap returned directly is shown at once. Otherwise the error drawable stays until a
        // matching callback sets one. Types other than 0 and 1 always show the error drawable.
        if (bitmap != null) {
            holder.topImage.setImageBitmap(bitmap);
        } else {
            holder.topImage.setImageResource(R.drawable.display_image_onerror);
        }
        return convertView;
    }

    /**
     * Stored on the tile view with setTag, so findViewById runs only when a tile is first
     * inflated.
     */
    static class ViewHolder {
        public ImageView topImage;
        public TextView count;
        public TextView title;
    }

}
