/*
 * Shows a dialog with a title, a hinted text box limited to 140 counted units, a live
 * remaining-count label, and close and done image buttons. The constructor resolves the title and
 * hint, and onCreate inflates the views and installs mTextWatcher. On each edit the watcher trims
 * excess text, refreshes the count and enables done only for non-blank input. Clicks go to the
 * optional OnCloseListener or OnDoneListener, and the dialog dismisses itself only when the
 * matching listener is null; neither the back key nor an outside touch closes it.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class ActNoticeWriteDialog extends Dialog implements DialogInterface.OnKeyListener,
        View.OnClickListener{
    /**
     * Must be an Activity, because onCreate casts it to read the screen width.
     */
    private Context mContext;
    private EditText mInputEdit;
    private TextView mInputCountTip;
    private ImageView mCloseBtn,mDoneBtn;
    private OnCloseListener mCloseListener=null;
    private OnDoneListener mDoneListener=null;
    private TextView feedBackTitleTv;
    private static Handler mHandler = new Handler();
    /**
     * The limit is in calculateLength units; because the half counts are floored, up to 281 ASCII
     * characters fit, or 140 other characters.
     */
    private final int MAX_COUNT = 140;
    private String mDialogTitle,mHintText;

    public ActNoticeWriteDialog(Context context, OnCloseListener closeListener,
                                OnDoneListener doneListener, Object titleObj, Object hintObj) {
        super(context, R.style.MPS_AlertDialogTheme);
        mContext = context;
        // An Integer is read as a string resource id and a String is used as given; null or any
        // other type leaves the field null, and setText or setHint then shows nothing.
        if (titleObj != null ) {
            if (titleObj instanceof Integer) {
                //如果为资源文件Id
                mDialogTitle = mContext.getResources().getString((Integer) titleObj);
            } else if (titleObj instanceof String) {
                //直接传入提示文字
                mDialogTitle = (String) titleObj;
            }
        }

        if (hintObj != null ) {
            if (hintObj instanceof Integer) {
                //如果为资源文件Id
                mHintText = mContext.getResources().getString((Integer) hintObj);
            } else if (hintObj instanceof String) {
                //直接传入提示文字
                mHintText = (String) hintObj;
            }
        }
        mCloseListener = closeListener;
        mDoneListener = doneListener;
    }

    //输入字数变化监听器
    private TextWatcher mTextWatcher= new TextWatcher()
    {

        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Captured before deleting so the loop can remove the characters just before the
            // cursor, where new text was typed or pasted.
            editStart = mInputEdit.getSelectionStart();
            editEnd =mInputEdit.getSelectionEnd();
            //先去掉监听器，否则会出现栈溢出
            mInputEdit.removeTextChangedListener(mTextWatcher);
            // Each pass removes the character ending at the cursor and moves the cursor back one
            // until the count fits; with 140 non-ASCII characters, typing one more gives 141, so
            // one pass deletes it.
            while (calculateLength(s.toString())> MAX_COUNT)
            {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            // Puts the cursor where the deletion stopped.
            mInputEdit.setSelection(editStart);
             //恢复监听器
            mInputEdit.addTextChangedListener(mTextWatcher);
            calculateLeftCount();

            // Done is enabled only when the trimmed text is non-empty, so input made only of
            // spaces keeps it disabled.
            if (s.toString().trim().length() == 0) {
                mDoneBtn.setEnabled(false);
                mDoneBtn.setImageResource(R.drawable.act_notice_dialog_normal);
            } else {
                mDoneBtn.setEnabled(true);
                mDoneBtn.setImageResource(R.drawable.act_notice_dialog_active);
            }

        }
    };

    // ASCII字符计半个字，其余字符计一个字
    private long calculateLength(CharSequence c)
    {
        // Codes 1 to 126 count 0.5 and all others count 1, then the sum is floored; "ab" plus one
        // Chinese character gives 0.5+0.5+1 = 2, while "abc" gives 1.5 and counts as 1.
        double len = 0;
        for (int i = 0; i < c.length(); i++)
        {
            int tmp = (int)c.charAt(i);
            if (tmp > 0 && tmp < 127)
            {
                len += 0.5;
            }
            else
            {
                len++;
            }
        }
        return (long) Math.floor(len);
    }
    /**
     * 计算剩余可输入字数并刷新显示
     */
    private void calculateLeftCount() {
        // Shows the remaining units; because the watcher keeps input within MAX_COUNT, this stays
        // at zero or above.
        mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
    }

    /**
     * 计算已经输入字数
     */
    private long calculateInputCount() {
        return calculateLength(mInputEdit.getText().toString());
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_dialog);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Sets the background dim behind the dialog to 0.30.
        wl.dimAmount = 0.30f;
        getWindow().setAttributes(wl);
        //根据屏幕宽度设置当前弹出框的宽度
        int mOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
        Display windowDisplay = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int mWindowWidth = windowDisplay .getWidth();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog width is the screen width minus the dimension offset.
        layoutParams.width=mWindowWidth-mOffset;

        mCloseBtn = (ImageView) findViewById(R.id.dialog_close_btn);
        mDoneBtn = (ImageView) findViewById(R.id.dialog_done_btn);
        mInputEdit= (EditText) findViewById(R.id.dialog_input_edit);
        mInputCountTip = (TextView) findViewById(R.id.dialog_input_count_tip);
        feedBackTitleTv = (TextView) findViewById(R.id.feedback_title_tv);
        mInputCountTip.setTextColor(AppColorConfig.TEXT_COLOR);
        mCloseBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        // Done starts disabled, and only the watcher enables it after an edit.
        mDoneBtn.setEnabled(false);
        mDoneBtn.setImageResource(R.drawable.act_notice_dialog_normal);
        mInputEdit.addTextChangedListener(mTextWatcher);
        // Moves the cursor to the end; calculateLeftCount then shows the full 140 for an empty
        // box.
        mInputEdit.setSelection(mInputEdit.length());
        calculateLeftCount();
        feedBackTitleTv.setText(mDialogTitle);
        mInputEdit.setHint(mHintText);
    }
    @Override
    public void onClick(View v) {
        // Clicks that GKUtils.isFastDoubleClick reports as too quick are dropped.
        if (GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == mCloseBtn) {
            // Close runs after a 10 ms post on the shared static handler, while done runs at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCloseListener != null) {
                        mCloseListener.close(ActNoticeWriteDialog.this);
                    } else {
                        dismiss();
                    }
                }
            }, 10);
        } else if (v == mDoneBtn) {
            if (mDoneListener!=null){
                // Passes the trimmed text; the listener, not this dialog, decides whether to
                // dismiss.
                mDoneListener.done(ActNoticeWriteDialog.this, mInputEdit.getText().toString().trim());
            }else{
                dismiss();
            }
        }
    }

    // 拦截返回键抬起事件
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back key's up event stops the dialog's default back handling, which acts
        // on key up, so back never cancels it; other keys pass through.
        return KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction();
    }

    /**
     * 用户点击确定时回调
     */
    public interface OnDoneListener {
        void done(Dialog dialog,String content);
    }


    /**
     * 用户点击取消时回调
     */
    public interface OnCloseListener
    {
        void close(Dialog dialog);
    }

}
