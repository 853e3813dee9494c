/*
 * Builds a UISwitchButton in a Robolectric activity, taps it twice, and checks both its checked
 * state and the values its change listener received.
 */
package ralrano.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The settings switches (download over mobile data, shareable, tool): a tap flips and reports the state. */
@RunWith(RobolectricTestRunner.class)
public class UISwitchButtonTest {

    @Test
    public void switchReportsItsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UISwitchButton button = new UISwitchButton(activity);
        final List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener((CompoundButton b, boolean isChecked) -> reported.add(isChecked));

        button.performClick();
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());
        // The switch is already unchecked here, so the expected list of exactly [true, false]
        // requires that this call adds nothing. The listener must fire only on a real change, once
        // per tap.
        button.setChecked(false);
        assertEquals(List.of(true, false), reported);
    }
}
