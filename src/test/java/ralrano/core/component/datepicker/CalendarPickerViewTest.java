/*
 * Inflates the calendar picker from its dialog layout and limits it to today through one year
 * ahead. It then taps day cells and reads getSelectedDate back. The click helper matches a cell's
 * tag against the given Date by equality. A Date with any time of day other than the one the cells
 * carry therefore finds no cell and is skipped silently, which is why every date here is built by
 * midnight.
 */
package ralrano.core.component.datepicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrano.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The deadline picker of the create screens: a tapped day comes back, days outside the range don't. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

    @Test
    public void tappedDayIsTheSelectedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarPickerView view = (CalendarPickerView) LayoutInflater.from(activity)
                .inflate(R.layout.calendar_picker_dialog, null, false);
        Calendar today = midnight(0);
        Calendar nextYear = midnight(365);
        // withSelectedDate receives the current time, not midnight, yet the assertion expects
        // today's midnight. The picker is expected to reduce the selection to the start of the
        // day.
        view.init(today.getTime(), nextYear.getTime()).withSelectedDate(new Date());
        assertEquals(today.getTime(), view.getSelectedDate());

        Calendar picked = midnight(40);
        click(view, picked);
        assertEquals(picked.getTime(), view.getSelectedDate());

        // midnight(-1) is yesterday, before the range start. nextYear is the very end passed to
        // init, and the assertion expects it to be unselectable too, so the end bound is expected
        // to be exclusive.
        click(view, midnight(-1));
        click(view, nextYear);
        assertEquals("days outside the range are ignored", picked.getTime(), view.getSelectedDate());
    }

    /** Taps the cell of day in whichever month row shows it (if one does). */
    private static void click(CalendarPickerView view, Calendar day) {
        // getView gets a null convertView, so each month row is built anew just to be searched.
        // The loop stops at the first row holding the day, and a day found in no row leaves the
        // selection untouched.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View cell = view.getAdapter().getView(i, null, view).findViewWithTag(day.getTime());
            if (cell != null) {
                cell.performClick();
                return;
            }
        }
    }

    /**
     * Returns a Calendar at 00:00:00.000 local time, offset by daysFromToday days. Adding to
     * DAY_OF_MONTH rolls over month and year ends, so an offset of 40 or 365 needs no manual
     * carry.
     */
    private static Calendar midnight(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
