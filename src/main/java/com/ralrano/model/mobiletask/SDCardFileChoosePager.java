/*
 * Lets the user pick local JPEG, PNG and MP4 files grouped by folder, and returns them to the
 * caller as a result. onCreate reads the selection limit and the auto-return flag from the intent
 * and wires the two grids. It then either shows an unmounted-storage alert or starts
 * GetGroupDataThread, which queries the media store off the main thread and fills the folder grid.
 * Tapping a folder swaps in a child grid whose selection callback records picks per folder in
 * mHasSelectItems. Back steps from files to folders before closing, and the result is sent from
 * the finish button or automatically once the total reaches the limit.
 */
package com.ralrano.model.mobiletask;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSDCardSelectChanged;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.modules.SDCardGroupBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert1BDialog.Builder;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

public class SDCardFileChoosePager extends BaseActivity implements OnClickListener {

    /**
     * Used only by the background scan. It is set in initViews, which onCreate calls before
     * initGroupList starts the scan.
     */
    private ContentResolver mResolver;
    /**
     * Read from the "auto_callback" extra, default false. When true, the activity returns as soon
     * as the total selection across folders equals mMaxCount.
     */
    private boolean mAutoCallback;
    /**
     * Read from the "max_select" extra, default 0. It is passed to each child adapter and compared
     * with getHasSelectCount for auto-return.
     */
    private int mMaxCount;

    private MPSWaitDialog mWaitDialog;

    private ImageView mBackBtn;
    /**
     * Enabled or disabled by the selection callback, according to whether the current folder's
     * list is non-empty.
     */
    private TextView mCompleteBtn;

    private GridView mGroupGridView;
    private GridView mChildGridView;
    private SDCardGroupAdapter mGroupAdapter;
    private SDCardChildAdapter mChildAdapter;

    /**
     * Keyed by folder name, and holds each folder's latest selected list as reported by its child
     * adapter. Picks from several folders therefore build up here while the user moves between
     * them.
     */
    private HashMap<String, List<SDCardChildBean>> mHasSelectItems;
    /**
     * Uses the same folder keys as mHasSelectItems and holds positions within each folder's list.
     */
    private HashMap<String, List<Integer>> mHasSelectItemsPos;

    /**
     * Totals the picks across all folders, e.g. 2 in Camera and 3 in Download give 5.
     */
    public int getHasSelectCount() {
        int selectCount = 0;
        for (Entry<String, List<SDCardChildBean>> entry : mHasSelectItems.entrySet()) {
            selectCount += entry.getValue().size();
        }
        return selectCount;
    }

    /**
     * Returns null for a folder with no stored positions, following HashMap.get.
     */
    public List<Integer> getHasSelectItemsPos(String groupName) {
        return mHasSelectItemsPos.get(groupName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantask_files_choose);
        initViews();
        initGroupList();
    }

    protected void initViews() {
        mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, null);
        mResolver = getContentResolver();

        // A missing extra yields 0.
        mMaxCount = this.getIntent().getIntExtra("max_select", 0);
        mAutoCallback = this.getIntent().getBooleanExtra("auto_callback", false);

        mBackBtn = (ImageView) findViewById(R.id.choose_back_btn);
        mCompleteBtn = (TextView) findViewById(R.id.choose_finish_btn);
        mBackBtn.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);

        mHasSelectItems = new HashMap<String, List<SDCardChildBean>>();
        mHasSelectItemsPos = new HashMap<String, List<Integer>>();

        mGroupGridView = (GridView) findViewById(R.id.sdcard_group_grid);
        mChildGridView = (GridView) findViewById(R.id.sdcard_child_grid);
        mGroupGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is a SDCardGroupBean built in getGroupListEntity, so its child list
                // holds that folder's scanned files.
                SDCardGroupBean groupBean = (SDCardGroupBean) parent.getItemAtPosition(position);
                List<SDCardChildBean> dataList = groupBean.getChilds();
                // A new child adapter is created on every folder tap, bound to this folder's name,
                // its files and the shared limit.
                mChildAdapter = new SDCardChildAdapter(SDCardFileChoosePager.this, mMaxCount, groupBean.getFolder(), dataList, new OnSDCardSelectChanged() {
                    @Override
                    public void onSelectChanged(String groupName, List<Integer> selectPos, List<SDCardChildBean> selectedItems) {
                        // The finish button follows only this folder's reported list, not the
                        // total. For example, clearing this folder disables it even while another
                        // folder still holds picks.
                        if (selectedItems != null && selectedItems.size() > 0) {
                            mCompleteBtn.setEnabled(true);
                        } else {
                            mCompleteBtn.setEnabled(false);
                        }
                        // With auto-callback on, reaching the limit across all folders returns at
                        // once with everything chosen so far, this folder included. Positions are not
                        // stored on this path.
                        mHasSelectItems.put(groupName, selectedItems);
                        if (mAutoCallback && mMaxCount == getHasSelectCount()) { // 如果开启了自动回调并且选择数等于最大值
                            if (mHasSelectItems != null && mHasSelectItems.size() > 0) {
                                // Flattens every folder's list into one list, in HashMap iteration
                                // order.
                                List<SDCardChildBean> dataSet = getChildListEntity(mHasSelectItems);
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("selected_media", (ArrayList<? extends Parcelable>) dataSet);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            mHasSelectItems.put(groupName, selectedItems);
                            mHasSelectItemsPos.put(groupName, selectPos);
                        }
                    }
                });
                // Showing the child grid hides the folder grid; onBackPressed and the back button
                // reverse this.
                mChildGridView.setAdapter(mChildAdapter);
                mChildGridView.setVisibility(View.VISIBLE);
                mGroupGridView.setVisibility(View.GONE);
            }
        });
    }

    protected void initGroupList() {
        // When storage is unavailable no scan runs, and confirming the alert closes the activity.
        if (!GKSDCardUtils.isSDCardAvailable()) {
            Builder builder = new Builder(this);
            builder.setTitle(ralrano.core.R.string.dialog_general_title);
            builder.setMessage(ralrano.core.R.string.sdcard_unmount);
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                    new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            MPSAlert1BDialog alertDailog = builder.create();
            alertDailog.show();
        } else {
            // Runs only after initViews, because the scan uses mResolver and mWaitDialog set
            // there.
            new GetGroupDataThread().execute();
        }
    }

    /**
     * 获取分组实体
     */
    protected List<SDCardGroupBean> getGroupListEntity(HashMap<String, List<SDCardChildBean>> hashMapData) {
        // Group order follows HashMap iteration, so folders are not sorted by name or date on
        // screen.
        List<SDCardGroupBean> groupList = new ArrayList<SDCardGroupBean>();
        for (Entry<String, List<SDCardChildBean>> entry : hashMapData.entrySet()) {
            SDCardGroupBean groupBean = new SDCardGroupBean();
            String key = entry.getKey();
            List<SDCardChildBean> value = entry.getValue();
            groupBean.setFolder(key);
            groupBean.setSize(value.size());
            groupBean.setChilds(value);
            groupList.add(groupBean);
        }
        return groupList;
    }

    /**
     * 返回子元素数组
     */
    protected List<SDCardChildBean> getChildListEntity(HashMap<String, List<SDCardChildBean>> hashMapData) {
        // For example, Camera [a, b] and Download [c] give [a, b, c] or [c, a, b], depending on
        // map order.
        List<SDCardChildBean> childList = new ArrayList<SDCardChildBean>();
        for (Entry<String, List<SDCardChildBean>> entry : hashMapData.entrySet()) {
            childList.addAll(entry.getValue());
        }
        return childList;
    }

    @Override
    public void onBackPressed() {
        // Back first returns from files to folders, and only closes the screen from the folder
        // view.
        if (mChildGridView.getVisibility() == View.VISIBLE) {
            mGroupGridView.setVisibility(View.VISIBLE);
            mChildGridView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that comes too soon after the previous one, so the result is not sent
        // twice or the screen closed twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mBackBtn) {
            if (mChildGridView.getVisibility() == View.VISIBLE) {
                mGroupGridView.setVisibility(View.VISIBLE);
                mChildGridView.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (v == mCompleteBtn) {
            // With no recorded selection, the finish button does nothing.
            if (mHasSelectItems != null && mHasSelectItems.size() > 0) {
                List<SDCardChildBean> dataSet = getChildListEntity(mHasSelectItems);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_media", (ArrayList<? extends Parcelable>) dataSet);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 异步获取SDCard中的信息，获取缩略图
     */
    class GetGroupDataThread extends AsyncTask<Void, Void, HashMap<String, List<SDCardChildBean>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDialog != null) {
                mWaitDialog.show();
            }
        }

        @Override
        protected HashMap<String, List<SDCardChildBean>> doInBackground(Void... params) {
            // Keyed by the parent folder's name only, so /a/Camera/x.jpg and /b/Camera/y.jpg land
            // in the same "Camera" group.
            HashMap<String, List<SDCardChildBean>> hashMapData = new HashMap<String, List<SDCardChildBean>>();
            Uri imageUri = Images.Media.EXTERNAL_CONTENT_URI;
            // The null projection fetches all columns. Only JPEG and PNG rows are returned, sorted
            // by modified date ascending, so each folder lists older images first.
            Cursor imageCursor = mResolver.query(imageUri, null, Images.Media.MIME_TYPE + "=? or " + Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, Images.Media.DATE_MODIFIED);
            if (imageCursor != null) {
                while (imageCursor.moveToNext()) {
                    String realPath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Images.Media.DATA));
                    // Rows without a file path are skipped.
                    if (GeneralTools.isEmpty(realPath)) {
                        continue;
                    }
                    File imageFile = new File(realPath);
                    String groupName = imageFile.getParentFile().getName();

                    SDCardChildBean childEntity = new SDCardChildBean();
                    childEntity.setFolder(groupName);
                    // Type 0 marks an image and 1 a video; the group adapter picks the thumbnail
                    // kind from this value.
                    childEntity.setType(0);
                    childEntity.setRealPath(realPath);

                    // The first file of a folder creates that folder's list, so every group has at
                    // least one child. The group adapter relies on this when it reads index 0.
                    if (!hashMapData.containsKey(groupName)) {
                        List<SDCardChildBean> childDataList = new ArrayList<SDCardChildBean>();
                        childDataList.add(childEntity);
                        hashMapData.put(groupName, childDataList);
                    } else {
                        List<SDCardChildBean> childDataList = hashMapData.get(groupName);
                        childDataList.add(childEntity);
                    }
                }
                imageCursor.close();
            }

            Uri videoUri = Video.Media.EXTERNAL_CONTENT_URI;
            // Videos are fetched with no filter or sort order. The .mp4 check happens per row
            // below and ignores case, e.g. CLIP.MP4 is kept and clip.3gp is skipped.
            Cursor videoCursor = mResolver.query(videoUri, null, null, null, null);
            if (videoCursor != null) {
                while (videoCursor.moveToNext()) {
                    String realPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(Video.Media.DATA));
                    if (GeneralTools.isEmpty(realPath) || !realPath.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
                        continue;
                    }

                    File imageFile = new File(realPath);
                    String groupName = imageFile.getParentFile().getName();

                    SDCardChildBean childEntity = new SDCardChildBean();
                    childEntity.setFolder(groupName);
                    childEntity.setType(1);
                    childEntity.setRealPath(realPath);
                    
                    // A 480x360 thumbnail is made and saved for each kept .mp4 during the scan, on
                    // this background thread, and its saved path is stored on the child.
                    Bitmap bitmap = ThumbnailTools.getInstance().getVideoThumbnail(realPath, 480, 360);
                    String thumb = ThumbnailTools.getInstance().saveBitmap(bitmap, realPath);
                    childEntity.setThumbPath(thumb);

                    // Videos are appended after all images of the same folder, because the image
                    // loop finishes first.
                    if (!hashMapData.containsKey(groupName)) {
                        List<SDCardChildBean> childDataList = new ArrayList<SDCardChildBean>();
                        childDataList.add(childEntity);
                        hashMapData.put(groupName, childDataList);
                    } else {
                        List<SDCardChildBean> childDataList = hashMapData.get(groupName);
                        childDataList.add(childEntity);
                    }
                }
                videoCursor.close();
            }
            return hashMapData;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<SDCardChildBean>> result) {
            super.onPostExecute(result);
            // The wait dialog is dismissed whether or not anything was found.
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            // With no matching files, the folder grid gets no adapter and stays empty.
            if (result != null && result.size() > 0) {
                List<SDCardGroupBean> groupList = getGroupListEntity(result);
                mGroupAdapter = new SDCardGroupAdapter(SDCardFileChoosePager.this, groupList);
                mGroupGridView.setAdapter(mGroupAdapter);
            }
        }
    }
}
