/*
 * Bottom-anchored, full-width dialog with no title offering group actions and a cancel row, built
 * from the same layout as SuperUserMemberDetailDialog with its two action rows relabeled. The row
 * with id delete shows the add-more text and calls AddMembers; the row with id edit_group shows
 * the delete-group text and calls deleteGroup. Each action dismisses first, and the listener call
 * is skipped when the listener is null.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperUserGroupManagerDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private TextView mDeleteTv;//添加成员
    private TextView mEditGroupTv;//删除群
    private TextView mCancelTv;

    private OnItemSelectedListener mListener;

    private Context mContext;

    /**
     * context must be an Activity, since onCreate casts it to read the display width.
     */
    public SuperUserGroupManagerDialog(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    private void initViews() {
        mDeleteTv = (TextView) findViewById(R.id.delete);
        mEditGroupTv = (TextView) findViewById(R.id.edit_group);
        mCancelTv = (TextView) findViewById(R.id.cancel);

        mDeleteTv.setOnClickListener(this);
        mEditGroupTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        // Labels set in code replace those of the shared layout, so this row means add members
        // despite its id, and the next one means delete group.
        mDeleteTv.setText(ralrano.core.R.string.super_user_group_add_more);
        mEditGroupTv.setText(ralrano.core.R.string.super_user_group_delete);
    }

    @Override
    public void onClick(View v) {
        // When GKUtils.isFastDoubleClick() returns true, the tap causes neither a dismissal nor a
        // callback.
        if(GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == mEditGroupTv) {
            dismiss();
            if (mListener != null) {
                mListener.deleteGroup();
            }
        } else if (v == mDeleteTv) {
            dismiss();
            if (mListener != null) {
                mListener.AddMembers();
            }
        } else if (v == mCancelTv) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v4_new_popupwindow_user_detaile_more);
        setCanceledOnTouchOutside(true);

        // Width is the display width in pixels and height wraps the content; gravity BOTTOM with a
        // transparent background places the layout at the bottom edge.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AddUserAndGroupAnimator);
        initViews();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 1 is ACTION_UP, so only the release of the back key is reported as
        // handled.
        return 4 == keyCode && 1 == event.getAction();
    }

    //选择的回调接口
    public interface OnItemSelectedListener {
        /**
         * Both callbacks run after the dialog has been dismissed.
         */
        void deleteGroup();
        void AddMembers();
    }
}
