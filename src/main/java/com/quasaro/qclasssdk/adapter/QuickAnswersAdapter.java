/*
 * Shows fixed reply strings as text rows and reports the tapped string to an optional listener.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 快捷回复列表：点一项即发送
 */
public class QuickAnswersAdapter extends BaseAdapter {

    public interface OnQuickAnswerListener {
        void onQuickAnswer(String s);
    }

    private final Context mContext;
    private final String[] mAnswers;
    /**
     * May be set after the adapter is attached. The click handler reads this field at click time,
     * so taps made before it is set do nothing.
     */
    private OnQuickAnswerListener mListener;

    public QuickAnswersAdapter(Context context, String[] answers) {
        mContext = context;
        mAnswers = answers;
    }

    public void setOnQuickAnswerListener(OnQuickAnswerListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mAnswers.length;
    }

    @Override
    public Object getItem(int position) {
        return mAnswers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setPadding(24, 20, 24, 20);
        text.setText(mAnswers[position]);
        // Setting the click listener again on every getView keeps a recycled row's click tied to
        // its current position, not the position it was built for.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuickAnswer(mAnswers[position]);
                }
            }
        });
        return text;
    }
}
