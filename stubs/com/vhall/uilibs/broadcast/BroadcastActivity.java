// Stand-in for the VHall broadcast screen (not served; a camera/encoder): shows which webinar it sends.
package com.vhall.uilibs.broadcast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vhall.uilibs.Param;

public class BroadcastActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Param param = (Param) getIntent().getSerializableExtra("param");
        TextView text = new TextView(this);
        text.setText("直播 " + (param == null ? "" : param.broId));
        setContentView(text);
    }
}
