// Stand-in for the JPush push SDK (cn.jpush.android, not served): the activity base class whose real
// version only reports page statistics.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
