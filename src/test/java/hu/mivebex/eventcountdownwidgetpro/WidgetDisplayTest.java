/*
 * Checks what the rendered widget shows for each counter mode and widget size. show stores an
 * event a given number of minutes from now with a mode, refreshes the widgets and returns "counter
 * | footer". Further tests cover the 1x1 widget's fallback to day mode, the "!" shown for counters
 * too long to fit, and the style, hidden title and colours reaching the views.
 */
package hu.mivebex.eventcountdownwidgetpro;

import static hu.mivebex.eventcountdownwidgetpro.WidgetProviderBase.*;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class WidgetDisplayTest extends WidgetTestBase {

    /**
     * Units are minutes, matching the minutes argument of store.
     */
    private static final int HOUR = 60, DAY = 24 * HOUR;

    private String show(int id, int minutesFromNow, int mode) {
        store(id, minutesFromNow, mode).commit();
        refresh();
        return counterAndFooter(id);
    }

    @Test
    public void eachModeCountsToFutureFromPastAndSaysNow() {
        int id = addWidget(WidgetProvider2x1.class);
        // Each row is mode, minutes from now and the expected text. Past events get "ago" footers,
        // and a count of 1 takes the singular. DHM at -61 minutes is 0 days, 1 hour and 1 minute.
        // WD at 15 days is 2 weeks and 1 day.
        Object[][] cases = {
            { MODE_DAY, 3 * DAY, "3 | days left" }, { MODE_DAY, DAY, "1 | day left" },
            { MODE_DAY, -2 * DAY, "2 | days ago" }, { MODE_DAY, -DAY, "1 | day ago" }, { MODE_DAY, 0, "0 | Today" },
            { MODE_HOUR, 5 * HOUR, "5 | hours left" }, { MODE_HOUR, -HOUR, "1 | hour ago" }, { MODE_HOUR, 0, "0 | This hour" },
            { MODE_AUTO, 30, "30 | minutes left" }, { MODE_AUTO, -1, "1 | minute ago" }, { MODE_AUTO, 3 * HOUR, "3 | hours left" },
            { MODE_AUTO, 3 * DAY, "3 | days left" }, { MODE_AUTO, 0, "0 | Now" },
            { MODE_DHM, DAY + 2 * HOUR + 3, "1  2:3 | day  hours:mins left" }, { MODE_DHM, -61, "0  1:1 | days  hour:min ago" },
            { MODE_DHM, 0, "0  0:0 | Now" },
            { MODE_WEEK, 15 * DAY, "2 | weeks left" }, { MODE_WEEK, -7 * DAY, "1 | week ago" }, { MODE_WEEK, 0, "0 | This week" },
            { MODE_WD, 15 * DAY, "2-1 | weeks-day left" }, { MODE_WD, -9 * DAY, "1-2 | week-days ago" },
        };
        for (Object[] c : cases)
            assertEquals("mode " + c[0] + " at " + c[1], c[2], show(id, (Integer) c[1], (Integer) c[0]));
    }

    @Test
    public void oneByOneFallsBackToDaysAndCutsLongCounters() {
        int small = addWidget(WidgetProvider1x1.class), wide = addWidget(WidgetProvider2x1.class);
        // The 1x1 widget can't show DHM or WD, so CounterMode- is expected to be rewritten to
        // MODE_DAY and the count shown in days.
        assertEquals("3 | days left", show(small, 3 * DAY, MODE_DHM));
        assertEquals(MODE_DAY, prefs().getInt("CounterMode-" + small, 0));
        assertEquals("15 | days left", show(small, 15 * DAY, MODE_WD));
        assertEquals(MODE_DAY, prefs().getInt("CounterMode-" + small, 0));

        // 500 days is 12000 hours, five digits, and fits the 1x1 widget.
        assertEquals("! | hours left", show(small, 5000 * DAY, MODE_HOUR)); // 120000: six digits
        assertEquals("12000 | hours left", show(small, 500 * DAY, MODE_HOUR));
        // 2x1: up to 10 characters without an icon, 9 with one
        assertEquals("11  11:11 | days  hours:mins left", show(wide, 11 * DAY + 11 * HOUR + 11, MODE_DHM));
        // "111  11:11" is 10 characters, the most allowed without an icon.
        assertEquals("111  11:11 | days  hours:mins left", show(wide, 111 * DAY + 11 * HOUR + 11, MODE_DHM));
        prefs().edit().putString("IconName-" + wide, "bell").commit();
        // With an icon the limit drops to 9, so the same counter becomes "!" and the picture
        // shows.
        assertEquals("! | days  hours:mins left", show(wide, 111 * DAY + 11 * HOUR + 11, MODE_DHM));
        assertEquals(View.VISIBLE, view(wide, R.id.imgPic).getVisibility());
        // The icon name "empty" is expected to hide the picture.
        prefs().edit().putString("IconName-" + wide, "empty").commit();
        show(wide, DAY, MODE_DAY);
        assertEquals(View.GONE, view(wide, R.id.imgPic).getVisibility());
    }

    @Test
    public void styleHiddenTitleAndColoursReachTheWidget() {
        int id = addWidget(WidgetProvider2x1.class);
        // Colours are stored as decimal strings of the ARGB int: "" + 0xFF00FF00 gives
        // "-16711936".
        store(id, DAY, MODE_DAY).putInt("Style-" + id, 3).putBoolean("TitleHide-" + id, true)
                .putString("ColorFore-" + id, "" + 0xFF00FF00).putString("ColorTitleFore-" + id, "" + 0xFF0000FF).commit();
        refresh();
        View widget = view(id, R.id.layoutWidget);
        // Style 3 is expected to give the widget the widget_shape_transp100 background.
        assertEquals(app.getDrawable(R.drawable.widget_shape_transp100).getConstantState(),
                widget.getBackground().getConstantState());
        TextView title = (TextView) view(id, R.id.txTitle), counter = (TextView) view(id, R.id.txCounter);
        assertEquals(View.GONE, title.getVisibility());
        // No title background was stored, and the test expects 0xDD822111 for it.
        assertEquals(0xDD822111, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(0xFF0000FF, title.getCurrentTextColor());
        assertEquals(0xFF00FF00, counter.getCurrentTextColor());
        // The 2x1 counter in day mode is expected at a text size of 30 pixels.
        assertEquals(30f, counter.getTextSize(), 0f);
    }
}
