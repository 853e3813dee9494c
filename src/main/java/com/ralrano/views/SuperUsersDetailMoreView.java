/*
 * A full-screen popup with edit, delete and cancel entries over a half-transparent dark backdrop.
 * The constructor sets up the window and inflates its content before initViews looks up the three
 * entries inside it. Edit and delete close the popup and then call the matching listener method if
 * one is set. Cancel, or a tap that reaches the backdrop, only closes it.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperUsersDetailMoreView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private TextView deleteTv;
    private TextView editTv;
    private TextView cancelTv;
    private OnItemSelectedListener mListener;

    public SuperUsersDetailMoreView(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initPopWindow();
        initViews();
    }

    private void initPopWindow() {
        View popview = LayoutInflater.from(mContext).inflate(R.layout.v4_popupwindow_user_detaile_more, null);
        setContentView(popview);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AddUserAndGroupAnimator);
        update();
    }

    private void initViews() {
        deleteTv = (TextView) getContentView().findViewById(R.id.delete);
        editTv = (TextView) getContentView().findViewById(R.id.edit_group);
        cancelTv = (TextView) getContentView().findViewById(R.id.cancel);
        deleteTv.setOnClickListener(this);
        editTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        getContentView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that GKUtils.isFastDoubleClick() flags is dropped before any branch runs. That tap
        // neither closes the popup nor calls the listener.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == editTv) {
            dismiss();
            if (null != mListener) {
                mListener.edit();
            }
        } else if (v == deleteTv) {
            dismiss();
            if (null != mListener) {
                mListener.delete();
            }
        } else if (v == cancelTv) {
            dismiss();
        } else if (v == getContentView()) {
            dismiss();
        }
    }

    /**
     * Both callbacks run after dismiss(), so the popup is already closed when they start.
     */
    public interface OnItemSelectedListener {
        void edit();

        void delete();
    }
}
