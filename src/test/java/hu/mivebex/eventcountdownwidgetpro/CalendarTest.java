/*
 * Drives the calendar import path under Robolectric. Events are inserted into a registered test
 * provider, Configure's calendar button opens CalendarChooser, and the chosen event is fed back to
 * Configure. The widget is then saved and its display checked. A second test shows that with no
 * provider registered the chooser lists nothing.
 */
package hu.mivebex.eventcountdownwidgetpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.widget.ListAdapter;

import com.android.calendar.CalendarProviderStandIn;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;
import hu.mivebex.eventcountdownwidgetpro.calendar.CalendarChooser;
import hu.mivebex.eventcountdownwidgetpro.calendar.CalendarEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalendarTest extends WidgetTestBase {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private void insert(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        app.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    @Test
    public void chosenEventFillsTheFormInOrderOfStart() {
        // Registers the test provider class under the calendar authority, so resolver queries on
        // Events reach it.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        // Inserted out of order on purpose: the list is expected sorted by start, putting "Soon"
        // (2 days) before "Later" (10 days).
        insert("Later", now + 10 * DAY);
        insert("Yesterday", now - DAY);
        insert("Soon", now + 2 * DAY);
        insert("Next year", now + 366 * DAY);
        int id = addWidget(WidgetProvider2x1.class);
        Configure c = configure(id).get();
        c.findViewById(R.id.btnCalendar).performClick();
        Intent open = shadowOf(c).getNextStartedActivity();
        CalendarChooser chooser = Robolectric.buildActivity(CalendarChooser.class, open).setup().get();
        ListAdapter list = chooser.getListAdapter();
        // Only two rows are expected: the chooser's window must leave out "Yesterday" (one day
        // back) and "Next year" (366 days ahead).
        assertEquals(2, list.getCount());
        assertEquals("Later", ((CalendarEvent) list.getItem(1)).getTitle());
        shadowOf(chooser.getListView()).performItemClick(0);
        shadowOf(c).receiveResult(open, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Soon", text(c, R.id.configure_title));
        save(c);
        // An event two days ahead is expected to show as "2 | days left" after saving.
        assertEquals("2 | days left", counterAndFooter(id));
    }

    @Test
    public void noCalendarGivesAnEmptyList() {
        // With no provider registered, the query finds nothing to answer it, and CalendarService
        // leaves the list empty.
        assertEquals(0, Robolectric.setupActivity(CalendarChooser.class).getListAdapter().getCount());
    }
}
