/*
 * Builds a two-button MPSAlert2BDialog in a bare Activity and clicks each button, recording which
 * listener ran. The builder is given the title, the message and each button's label with its
 * listener before create and show. After a click the dialog stays open unless the listener
 * dismisses it.
 */
package ralrano.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralrano.core.R;

/** The confirm dialog that the screens' decisions rest on: each button reaches its own listener. */
@RunWith(RobolectricTestRunner.class)
public class MPSAlert2BDialogTest {

    @Test
    public void eachButtonCallsItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(activity);
        builder.setTitle("删除");
        builder.setMessage("确定删除该成员？");
        builder.setOnPositiveClickListener("确定", dialog -> {
            calls.add("positive");
            dialog.dismiss();
        });
        // The negative listener records its call but leaves the dialog open.
        builder.setOnNegativeClickListener("取消", dialog -> calls.add("negative"));
        MPSAlert2BDialog dialog = builder.create();
        dialog.show();
        assertEquals("确定删除该成员？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());

        // alert_btn_2x is the negative button and alert_btn_1x the positive one. After each click,
        // 50 ms of looper time pass before the calls are checked.
        dialog.findViewById(R.id.alert_btn_2x).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(List.of("negative"), calls);
        assertTrue("the negative listener decides about closing", dialog.isShowing());

        dialog.findViewById(R.id.alert_btn_1x).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(List.of("negative", "positive"), calls);
        // Only the positive listener dismisses, so the dialog closes after its click.
        assertFalse(dialog.isShowing());
    }
}
