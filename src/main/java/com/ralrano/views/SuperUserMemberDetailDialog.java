/*
 * Bottom-anchored, full-width dialog with no title offering edit and delete actions for a member,
 * plus a cancel row. The delete row is hidden unless the stored preference flag
 * delete_member_permisson is true, so without it only edit and cancel can be tapped. Each action
 * dismisses the dialog before calling the listener, and views are bound in onCreate once the
 * layout has been set.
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
import com.ralrano.utils.Preferences;

public class SuperUserMemberDetailDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private TextView mDeleteTv;//删除用户、删除成员
    private TextView mEditGroupTv;//编辑群、编辑权限
    private TextView mCancelTv;

    private OnItemSelectedListener mListener;

    private Context mContext;

    /**
     * context must be an Activity, since onCreate casts it to read the display width; listener may
     * be null.
     */
    public SuperUserMemberDetailDialog(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    private void initViews() {
        mDeleteTv = (TextView) findViewById(R.id.delete);
        mEditGroupTv = (TextView) findViewById(R.id.edit_group);
        mCancelTv = (TextView) findViewById(R.id.cancel);

        // A missing key reads as false and hides the row; View.GONE also removes the row's space
        // from the layout.
        boolean permisson = Preferences.getBoolean("delete_member_permisson", false);
        if(!permisson) {
           mDeleteTv.setVisibility(View.GONE);
        }

        // The click listener is still attached to a hidden row, but a GONE view receives no taps.
        mDeleteTv.setOnClickListener(this);
        mEditGroupTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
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
                mListener.edit();
            }
        } else if (v == mDeleteTv) {
            dismiss();
            if (mListener != null) {
                mListener.delete();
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
         * Called after dismissal when the edit_group row is tapped; delete comes from the delete
         * row.
         */
        void edit();
        void delete();
    }
}
