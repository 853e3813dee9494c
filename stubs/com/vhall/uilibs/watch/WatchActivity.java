// Stand-in for the VHall watch screen (not served; a video renderer): shows which webinar it plays,
// live (type 1) or replay (type 2).
package com.vhall.uilibs.watch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vhall.uilibs.Param;

public class WatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Param param = (Param) getIntent().getSerializableExtra("param");
        int type = getIntent().getIntExtra("type", 1);
        TextView text = new TextView(this);
        text.setText((type == 2 ? "回放 " : "直播 ") + (param == null ? "" : param.watchId));
        setContentView(text);
    }
}
