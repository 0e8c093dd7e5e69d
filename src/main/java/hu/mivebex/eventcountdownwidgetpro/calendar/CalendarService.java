package hu.mivebex.eventcountdownwidgetpro.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads events from the device's calendar provider for CalendarChooser.
 */
public class CalendarService {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();

    /**
     * Loads the events that start from daysBack days ago up to days days from now, in order of
     * start. A missing provider leaves the list empty.
     */
    public static void readCalendar(Context context, int days, int daysBack) {
        eventList = new ArrayList<CalendarEvent>();
        long now = System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI,
                new String[] { Events.TITLE, Events.DTSTART },
                Events.DTSTART + " >= ? AND " + Events.DTSTART + " <= ?",
                new String[] { Long.toString(now - daysBack * DAY), Long.toString(now + days * DAY) },
                Events.DTSTART + " ASC");
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext())
                eventList.add(new CalendarEvent(cursor.getString(0), new Date(cursor.getLong(1))));
        } finally {
            cursor.close();
        }
    }

    public static ArrayList<CalendarEvent> getEventList() {
        return eventList;
    }
}
