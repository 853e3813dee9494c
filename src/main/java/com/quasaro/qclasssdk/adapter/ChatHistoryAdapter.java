/*
 * Feeds a list of ChatMsgBodybean messages to a list view, building each row in code as two lines:
 * grey sender and time above black body text. The body text passes through withEmoji, which
 * replaces each </NNN/> marker with the drawable named f plus the three digits, when such a
 * drawable exists.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.ChatMsgBodybean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录：每条显示发送者、时间和内容，内容中的 </001/> 显示为表情
 */
public class ChatHistoryAdapter extends BaseAdapter {
    private static final Pattern EMOJI = Pattern.compile("</(\\d{3})/>");
    private final Context mContext;
    private List<ChatMsgBodybean> mList;

    public ChatHistoryAdapter(Context context, List<ChatMsgBodybean> list) {
        mContext = context;
        // Keeps the caller's list itself, while updateData stores a copy. So outside changes reach
        // the adapter only for the list given here. A null list becomes an empty one.
        mList = list == null ? new ArrayList<ChatMsgBodybean>() : list;
    }

    public void updateData(List<ChatMsgBodybean> list) {
        mList = list == null ? new ArrayList<ChatMsgBodybean>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        // A recycled row is reused as is. Rows built here are the ones that have the two TextViews
        // that getChildAt(0) and getChildAt(1) expect.
        if (convertView instanceof LinearLayout) {
            item = (LinearLayout) convertView;
        } else {
            item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            // Padding values are pixels, not dp.
            item.setPadding(12, 8, 12, 8);
            TextView head = new TextView(mContext);
            head.setTextColor(Color.GRAY);
            TextView body = new TextView(mContext);
            body.setTextColor(Color.BLACK);
            item.addView(head);
            item.addView(body);
        }
        ChatMsgBodybean msg = mList.get(position);
        ((TextView) item.getChildAt(0)).setText(msg.getUser() + "  " + msg.getTime());
        ((TextView) item.getChildAt(1)).setText(withEmoji(msg.getText()));
        return item;
    }

    private CharSequence withEmoji(String text) {
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        Matcher m = EMOJI.matcher(text);
        while (m.find()) {
            try {
                // Looks the id up by reflection on R.drawable; for example, </012/> needs a field
                // named f012. A missing field throws and the marker stays as plain text. Each
                // match gets its own span.
                int resId = R.drawable.class.getDeclaredField("f" + m.group(1)).getInt(null);
                s.setSpan(new ImageSpan(mContext, resId), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // not one of the emoji: left as text
            }
        }
        return s;
    }
}
