/*
 * Builds the settings screen by inflating its layout into this RelativeLayout, wiring a back
 * button, a clear-download button, a clear-cache button and a switch, and filling in an external
 * storage summary. Taps go through onClick, which drops rapid repeats and then either forwards to
 * the registered OnMoreComponentClickListener or opens a confirm dialog. Confirming a dialog
 * deletes folders on external storage and clears stored preferences. The switch reads and writes
 * the boolean "can_download" through Preferences.
 */
package com.ralrano.views;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.Preferences;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.UISwitchButton;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置页面
 */
public class SettingMoreView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "SettingMoreView";
    private Context mContext;

    private ImageView mTitleLeftBtn;
    private TextView mTitleCenterText;

    private RelativeLayout mInvitePasswordArea; //邀请码
    private TextView mClearDownloadBtn;
    private TextView mClearCacheBtn;
    private TextView mSdcardStroage;
    private UISwitchButton m2G3GSwitchBtn;

    /**
     * Receives back-button taps; while it is null a back tap does nothing.
     */
    private OnMoreComponentClickListener mListener;

    public interface OnMoreComponentClickListener {
        void onBackClick();
    }

    public void setOnMoreComponentClickListener(OnMoreComponentClickListener listener){
        this.mListener = listener;
    }

    public SettingMoreView(Context context) {
        this(context, null);
    }

    public SettingMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so each instance inflates and wires its views
     * once, before any caller can set a listener.
     */
    public SettingMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initComponents(context);
    }

    private void initComponents(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as root with attach set to true adds the inflated layout as a child of
        // SettingMoreView, so the findViewById calls below search this view's own subtree.
        inflater.inflate(R.layout.v4_setting_more, SettingMoreView.this, true);

        mContext = context;

        // 初始化标题栏
        mTitleLeftBtn = (ImageView) findViewById(R.id.setting_more_title_leftbtn);
        mTitleCenterText = (TextView) findViewById(R.id.setting_more_title_centertext);
        // 邀请码
        mInvitePasswordArea = (RelativeLayout) findViewById(R.id.setting_invite_psd_layout);
       // 清除下载和缓存
        mClearDownloadBtn = (TextView) findViewById(R.id.setting_clear_download_layout);
        mClearCacheBtn = (TextView) findViewById(R.id.setting_clear_cache_layout);
        // Sd卡存储
        mSdcardStroage = (TextView) findViewById(R.id.setting_sdcard_stroage);
        // 2G/3G网络下载开关
        m2G3GSwitchBtn = (UISwitchButton) findViewById(R.id.setting_2g3g_download_switch);
        mTitleLeftBtn.setOnClickListener(this);
        mInvitePasswordArea.setOnClickListener(this);
        mClearDownloadBtn.setOnClickListener(this);
        mClearCacheBtn.setOnClickListener(this);
        mTitleCenterText.setText(ralrano.core.R.string.setting_system);

        // The switch starts from the stored value, defaulting to false when nothing has been
        // stored; the listener is attached only after setChecked, so this initial value is not
        // written back.
        boolean canDown = Preferences.getBoolean("can_download", false);
        m2G3GSwitchBtn.setChecked(canDown);
        m2G3GSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is persisted immediately; there is no separate save step.
                Preferences.putBoolean("can_download", isChecked);
            }
        });
        // 显示sdcard 存储信息
        setSdcardStroageInfo();
    }

    @Override
    public void onClick(View v) {
        if(GKUtils.isFastDoubleClick()){
            return;
        }

        // Views are matched by identity against the stored fields; the invite area is matched but
        // has no action, and any other view has no effect.
        if(v == mTitleLeftBtn) {
            if(mListener != null) {
                mListener.onBackClick();
            }

        } else if(v == mInvitePasswordArea) {
            // 邀请码区域点击不做处理

        } else if(v == mClearDownloadBtn) {
            showClearDownloadDialog();

        } else if(v == mClearCacheBtn) {
            showClearCacheDialog();
        }
    }

    /**
     * On confirm, removes two media/PDF folders under the app's Android/data directory plus a
     * gikoo/pdf_cache folder, then clears media_progress.pref; cancel only dismisses.
     */
    private void showClearDownloadDialog() {
        // 清除下载
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);

        builder.setMessage(ralrano.core.R.string.setting_clear_download_worn);

        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                // The dialog is dismissed first, and the deletions then run synchronously inside
                // this callback.
                dialog.dismiss();
                try {
                    String path_video = "Android/data/" +AppConfig.getPackage()+ "/files/media/";
                    File file_video = new File(Environment
                        .getExternalStorageDirectory(),path_video);
                    // The boolean from deleteDir is ignored, so a failure in one folder still lets
                    // the next folders be attempted.
                    deleteDir(file_video);

                    File file_swf = new File(Environment
                            .getExternalStorageDirectory(),"gikoo/pdf_cache/");
                    deleteDir(file_swf);

                    String path_epub = "Android/data/" +AppConfig.getPackage()+ "/files/pdf/";
                    File file_epub = new File(Environment
                        .getExternalStorageDirectory(),path_epub);
                    deleteDir(file_epub);

                    SharedPreferences progressSP = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
                    // commit writes the cleared file synchronously before the callback returns.
                    progressSP.edit().clear().commit();

                } catch (Exception e) {
                    // Any exception skips the remaining steps and is only printed; the user gets
                    // no message.
                    e.printStackTrace();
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
    }

    /**
     * On confirm, deletes the whole gikoo folder at the external storage root, then clears every
     * key of the default shared preferences and of media_progress.pref.
     */
    private void showClearCacheDialog() {
        // 清除缓存
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                mContext);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);

        builder.setMessage(ralrano.core.R.string.setting_clear_cache_worn);

        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            File file = getFile();
                            // delete ignores individual failures and keeps going, unlike
                            // deleteDir, which stops at the first one.
                            delete(file);

                            // 清楚shared pref
                            PreferenceManager.getDefaultSharedPreferences(mContext)
                                    .edit().clear().commit();

                            //media progress
                            SharedPreferences progressSP = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
                            progressSP.edit().clear().commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
                new MPSAlertInterface.NegativeClickListener() {

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param file
     *            将要删除的文件目录
     */
    public void delete(File file) {
        // A plain file is removed directly; a path that is neither a file nor a directory, such as
        // one that does not exist, is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null when the directory cannot be listed; like an empty directory,
            // that case only tries to delete the directory itself.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            // Children are removed first because File.delete only removes empty directories.
            for (File childFile : childFiles) {
                delete(childFile);
            }
            file.delete();
        }
    }

    public File getFile() {
        // Resolves to the same gikoo folder whose pdf_cache subfolder showClearDownloadDialog
        // removes.
        String path = Environment.getExternalStorageDirectory().getPath() + "/gikoo";
        return new File(path);
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir
     *            将要删除的文件目录
     * @return boolean Returns "true" if all deletions were successful. If a
     *         deletion fails, the method stops attempting to delete and returns
     *         "false".
     */
    private boolean deleteDir(File dir) {
        // A plain file skips the loop and goes straight to delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                // An unlistable directory counts as a failure without any delete being tried.
                return false;
            }
            // 递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first failed child aborts the walk, leaving later siblings and this
                // directory in place.
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * Shows free and total external storage as "<free>G/<total>G" with one decimal, or the
     * unmounted string whenever the state is not MEDIA_MOUNTED.
     */
    private void setSdcardStroageInfo(){
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long count = statFs.getBlockCount();
            //文件系统的文件系统块大小，以字节为单位
            long size = statFs.getBlockSize();
            //可用空闲空间
            long available = statFs.getAvailableBlocks() * size;
            // count is cast to float before the multiply, and three divisions by 1024 give GiB;
            // for example 1,000,000 blocks of 4096 bytes are 4,096,000,000 bytes, about 3.81,
            // shown as "3.8".
            float totalG= (float) count*size/1024/1024/1024;

            // The pattern "#0.0" keeps at least one integer digit and rounds to one decimal, so
            // 0.04 prints as "0.0".
            DecimalFormat df = new DecimalFormat("#0.0");
            String totalGStr = df.format(totalG);
            float avaG = (float) available/1024/1024/1024;
            String avaGStr = df.format(avaG);
            mSdcardStroage.setText(avaGStr+"G/"+totalGStr+"G");
        } else {
            mSdcardStroage.setText(ralrano.core.R.string.sd_unmount);
        }
    }
}
