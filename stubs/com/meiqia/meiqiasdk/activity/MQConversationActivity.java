// Stand-in for the MeiQia customer-service chat SDK (com.meiqia.meiqiasdk, not served by any registry):
// the chat screen; with no chat service here it only shows who would chat.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getSerializableExtra(MQIntentBuilder.CLIENT_INFO)));
        setContentView(view);
    }
}
