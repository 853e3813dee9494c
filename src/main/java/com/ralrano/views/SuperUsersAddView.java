/*
 * Full-screen popup with the user-add choices over a half-transparent black backdrop. Each choice
 * dismisses the popup and then calls the listener, while cancel or a tap on the backdrop only
 * dismisses. Unlike SuperUserAddDialog, it has no fast double-click guard and is fully built in
 * the constructor.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrano.phone.R;

public class SuperUsersAddView extends PopupWindow implements View.OnClickListener {

    private TextView fromContactTv;
    private TextView fromAddContactTv;
    private TextView cancelTv;

    private OnItemSelectedListener mListener;
    private Context mContext;

    /**
     * The constructor only builds the popup; the caller must show it. listener may be null.
     */
    public SuperUsersAddView(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initPopWindow();
        initViews();
    }


    private void initPopWindow() {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.v4_popupwindow_user_add_selecte, null);
        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // #80000000 is black with an alpha of 0x80, about half opacity, which dims whatever lies
        // under the full-screen popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        setAnimationStyle(R.style.AddUserAndGroupAnimator);
        update();
    }


    private void initViews() {
        fromContactTv = (TextView) getContentView().findViewById(R.id.add_from_contact_tv);
        fromAddContactTv = (TextView) getContentView().findViewById(R.id.add_from_add_contact);
        cancelTv = (TextView) getContentView().findViewById(R.id.cancel);

        fromContactTv.setOnClickListener(this);
        fromAddContactTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        // Taps on the root that no child consumes reach this listener, which is how a tap on the
        // backdrop dismisses the popup.
        getContentView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == fromContactTv) {
            dismiss();
            if (mListener != null) {
                mListener.addFromContact();
            }
        }else if (v == fromAddContactTv) {
            dismiss();
            if (mListener != null) {
                mListener.addOther();
            }
        }else if (v == cancelTv) {
            dismiss();
        } else if (v == getContentView()) {
            dismiss();
        }
    }

    /**
     * Both methods run after the popup has been dismissed.
     */
    public interface OnItemSelectedListener {

        void addFromContact();
        void addOther();

    }
}
