/*
 * Builds the first page of a super-administrator "create mobile task" flow: a text input capped at
 * 512 weighted units, with a live remaining-count label, plus at most one image or video
 * attachment. Two text watchers share the input. One trims overflow and refreshes the counter; the
 * fragment itself enables the title-bar "next" button only when the input holds non-blank text.
 * Attachments arrive through setAttachment from the host activity after a file-chooser result, and
 * the host reads them back through getContent and the getters. The host activity must be a
 * SuperCreateMobileTaskPager, since click handling casts to it.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.mobiletask.SDCardFileChoosePager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.ThumbnailTools.ThumbnailType;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.RoundedImageView;

/**
 * 超级管理员-创建移动任务，第一页
 *
 */
public class SuperCreateMobileTaskFragment1 extends Fragment implements View.OnClickListener, TextWatcher{

    public static final String TAG = SuperCreateMobileTaskFragment1.class.getSimpleName();

    private ImageView mThumbDeleteBtn;
    private EditText mInputEdit;
    private RoundedImageView mThumbImg;
    private RelativeLayout mThumbLayout;
    private TextView mTitleCountTip;
    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private TextView mAddFileBtn;       // 添加图片或视频的按钮
    private InputMethodManager mInputManager;

    private String mAttachmentUrl;              // 已上传的图片或视频地址
    private String mAttachmentLocalPath;        // 上传的多媒体文件的本地路径，用于“预览”
    /**
     * Decides both how the thumbnail is loaded in setAttachment and which viewer opens when the
     * thumbnail is tapped.
     */
    private ThumbnailType mAttachmentType;

    /**
     * The limit is in weighted units from calculateLength, not characters, so up to 1025 ASCII
     * characters fit (1025 × 0.5 = 512.5, floored to 512).
     */
    private final int MAX_TITLE_COUNT = 512;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here because onResume and the back button both use it to show or hide the
        // keyboard.
        mInputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_create_mobiletask_frg1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Requires getView() to be non-null, so it may only run from onViewCreated or later.
     */
    protected void initViews() {
        mThumbLayout = (RelativeLayout)getView().findViewById(R.id.thumb_layout);
        mThumbImg = (RoundedImageView)getView().findViewById(R.id.attachment_thumb);
        mThumbDeleteBtn = (ImageView)getView().findViewById(R.id.delete_attachment_btn);
        mTitleLeftBtn = (TextView)getView().findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView)getView().findViewById(R.id.titlebar_right_btn);
        mAddFileBtn = (TextView)getView().findViewById(R.id.create_add_file_btn);
        mTitleCountTip = (TextView)getView().findViewById(R.id.create_title_tip);
        mInputEdit = (EditText) getView().findViewById(R.id.create_input_edit);
        mInputEdit.addTextChangedListener(this);
        mInputEdit.addTextChangedListener(TitleTextWatcher);
        // Places the cursor after any existing text, so the first typed characters are appended.
        mInputEdit.setSelection(mInputEdit.length());
        // Fills the counter label at once; otherwise it stays empty until the first edit.
        calculateLeftCount();
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mAddFileBtn.setOnClickListener(this);
        mThumbImg.setOnClickListener(this);
        mThumbDeleteBtn.setOnClickListener(this);
    }

    @Override
    public void onResume () {
        super.onResume();
        mInputEdit.requestFocus();
        // Forces the keyboard up every time the page returns to the foreground, with focus already
        // on the input.
        mInputManager.showSoftInput(mInputEdit, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so that dialogs and activities are not opened twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        // Every branch below uses the activity, so clicks that arrive after it starts finishing
        // are ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (v == mTitleLeftBtn) {
             // The keyboard is hidden first so it does not stay over the give-up confirmation
             // dialog.
             mInputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(),0);
             ((SuperCreateMobileTaskPager) getActivity()).showGiveupCreateDialog();
        } else if (v == mTitleRightBtn) {
            ((SuperCreateMobileTaskPager) getActivity()).switchToFragment(1);
        } else if (v == mAddFileBtn) {
            Intent intent = new Intent(getActivity(), SDCardFileChoosePager.class);
            // Limits the chooser to a single file, which matches this page's single attachment
            // slot.
            intent.putExtra("max_select", 1);
            intent.putExtra("auto_callback", true);
            // Started from the activity, not the fragment, so the result and ADD_ATTACHMENT_CODE
            // reach the host activity, which is then expected to call setAttachment.
            getActivity().startActivityForResult(intent, SuperCreateMobileTaskPager.ADD_ATTACHMENT_CODE);
        } else if (v == mThumbImg) {        // 查看/播放
            // Previews play from the local path, not the uploaded URL; any type other than Image
            // or Video opens nothing.
            if (mAttachmentType == ThumbnailType.Image) {
                Intent intent = new Intent(getActivity(), MPSGestureImagePager.class);
                intent.putExtra("image_path", mAttachmentLocalPath);
                intent.putExtra("image_type", 0);
                startActivity(intent);
            } else if (mAttachmentType == ThumbnailType.Video) {
                Intent intent = new Intent(getActivity(), MPSVideoPlayerPager.class);
                Bundle bundle = new Bundle();
                bundle.putString("video_url", mAttachmentLocalPath);
                bundle.putString("play_type", "local");
                bundle.putBoolean("update_ratio_able", false);
                bundle.putBoolean("should_encrypt_video", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            
        } else if (v == mThumbDeleteBtn) {
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
            builder.setTitle(ralrano.core.R.string.dialog_general_title);
            builder.setMessage(getString(ralrano.core.R.string.super_mobile_delete_attachment));
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                
                @Override
                public void onPositiveClick(Dialog dialog) {
                    // Only the URL and local path are cleared, so getAttachmentUrl returns null
                    // afterwards and the add button reappears.
                    dialog.dismiss();
                    mAttachmentUrl = null;
                    mAttachmentLocalPath = null;
                    mAddFileBtn.setVisibility(View.VISIBLE);
                    mThumbLayout.setVisibility(View.GONE);
                }
            });
            // A null listener leaves cancel with no extra action, so the attachment is kept.
            builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
            builder.create().show();
        }

    }

    /**
     * Touches views directly, so it must be called only after onViewCreated. Calling it again
     * replaces the previous attachment.
     */
    public void setAttachment(String attachUrl, String localPath, ThumbnailType type) {
        mAttachmentUrl = attachUrl;
        mAttachmentLocalPath = localPath;
        mAttachmentType = type;

        mAddFileBtn.setVisibility(View.GONE);
        mThumbLayout.setVisibility(View.VISIBLE);

        if (type == ThumbnailType.Image) {          // 图片直接显示
            MPSImageLoader.showHttpImage(attachUrl, mThumbImg);
        } else {                                    // 非图片，截取视频中某一帧
            // Any type that is not Image, including null, takes this branch and loads the URL with
            // this suffix appended instead of the raw file.
            attachUrl += "?vframe/jpg/offset/1/w/120/h/80";
            MPSImageLoader.showHttpImage(attachUrl, mThumbImg);
        }
    }

    /**
     * @return 输入框中去掉首尾空白的内容
     */
    public String getContent() {
        return mInputEdit.getText().toString().trim();
    }

    public String getAttachmentUrl() {
        return mAttachmentUrl;
    }

    public ThumbnailType getAttachmentType() {
        return mAttachmentType;
    }

    /**
     * Enforces MAX_TITLE_COUNT after each edit by cutting characters before the cursor until the
     * weighted length fits, then refreshes the counter.
     */
    private TextWatcher TitleTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor is read before trimming so that deletion starts at the end of what was
            // just typed or pasted.
            editStart = mInputEdit.getSelectionStart();
            editEnd = mInputEdit.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            mInputEdit.removeTextChangedListener(TitleTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            while (calculateLength(s.toString()) > MAX_TITLE_COUNT) {
                // Removes the character just before the cursor on each pass. For example, pasting
                // three Chinese characters when one unit remains deletes the last two.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor back where trimming stopped, so it does not jump after the content
            // shrinks.
            mInputEdit.setSelection(editStart);

            // 恢复监听器
            mInputEdit.addTextChangedListener(TitleTextWatcher);

            // Runs on every edit, including ones that needed no trimming, so the label always
            // matches the current text.
            calculateLeftCount();
        }
    };

    /**
     * Counts characters with codes 1 to 126 as half a unit and all others as one unit, then floors
     * the total. For example, "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, floored to 1.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return (long) Math.floor(len);
    }

    private void calculateLeftCount() {
        // Shows MAX_TITLE_COUNT minus the weighted length, for example 510 after typing "ab中".
        mTitleCountTip.setText(String.valueOf(MAX_TITLE_COUNT-calculateInputCount()));
    }

    private long calculateInputCount() {
        return calculateLength(mInputEdit.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty, which matches the trimmed value returned by
        // getContent.
        if (s != null && !TextUtils.isEmpty(s.toString().trim())) {        // 输入框不为空，则“下一步”按钮可用
            mTitleRightBtn.setEnabled(true);
        } else {
            mTitleRightBtn.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
         
    }
}
