/*
 * Robolectric tests that drive the widget providers through the broadcasts the system would send:
 * the update alarm, clock and date changes, the forced update, option changes and deletion. Each
 * test seeds a widget's settings with store(...).commit(), sends an intent, then calls idle() so
 * the queued receivers run before the test reads views, preferences or notifications. The
 * daylight-saving test swaps the default time zone and the shared date formats, and puts all three
 * back in a finally block.
 */
package hu.mivebex.eventcountdownwidgetpro;

import static hu.mivebex.eventcountdownwidgetpro.WidgetProviderBase.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class WidgetLifecycleTest extends WidgetTestBase {

    @Test
    public void alarmAndClockChangesRedrawTheWidgets() throws Exception {
        int id = addWidget(WidgetProvider1x1.class);
        // Adding a widget should already have scheduled a repeating alarm whose interval is
        // DEFAULT_UPDATE_RATE.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(DEFAULT_UPDATE_RATE, alarm.interval);
        store(id, 2 * 24 * 60, MODE_DAY).commit();
        // Sending the alarm's PendingIntent stands for the periodic tick. The counter then reads
        // "2" for an event 2 × 24 × 60 minutes away in day mode.
        alarm.operation.send();
        idle();
        assertEquals("2", shown(id, R.id.txCounter));
        String[] actions = { Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED };
        // Days 3, 4 and 5 map to actions 0, 1 and 2. Each pass stores a different date, so a
        // changed counter proves that this action redrew the widget. The action is the failure
        // message.
        for (int days = 3; days < 6; days++) {
            store(id, days * 24 * 60, MODE_DAY).commit();
            app.sendBroadcast(new Intent(actions[days - 3]));
            idle();
            assertEquals(actions[days - 3], "" + days, shown(id, R.id.txCounter));
        }
    }

    @Test
    public void reminderNotifiesOnceWithItsSound() {
        int id = addWidget(WidgetProvider2x1.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        store(id, 3 * 60, MODE_DAY).putBoolean("Reminder-" + id, true).putInt("ReminderTime-" + id, 2).commit();
        refresh();
        // With only the reminder flag and ReminderTime set, a refresh posts nothing but shows the
        // alarm icon.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(View.VISIBLE, view(id, R.id.imgAlarm).getVisibility());

        store(id, 3 * 60, MODE_DAY).putInt("ReminderMin-" + id, 61).putString("ReminderSound-" + id, "content://media/7").commit();
        refresh();
        // A second refresh must not notify again. One notification, keyed by the widget id,
        // remains. It carries the title, date text and sound, and the Reminder flag and icon are
        // cleared.
        refresh();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("Party", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Event date: "));
        assertEquals(Uri.parse("content://media/7"), n.sound);
        assertFalse(prefs().getBoolean("Reminder-" + id, true));
        assertEquals(View.INVISIBLE, view(id, R.id.imgAlarm).getVisibility());
    }

    @Test
    public void pastRepeatingEventMovesOnByItsDays() {
        int id = addWidget(WidgetProvider1x1.class);
        // The event lies 2 days in the past and repeats every 7 days, so the next occurrence is -2
        // + 7 = 5 days from today. The time of day keeps its stored value.
        store(id, -2 * 24 * 60, MODE_DAY).putBoolean("Repeat-" + id, true).putInt("RepeatTime-" + id, 7).commit();
        String time = prefs().getString("Time-" + id, "");
        refresh();
        // The refresh that moves the date shows "repeating.."; only the next refresh counts down.
        assertEquals("repeating..", shown(id, R.id.txFooter));
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 5);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(expected.getTime()), prefs().getString("Date-" + id, ""));
        assertEquals(time, prefs().getString("Time-" + id, ""));
        refresh();
        assertEquals("5 | days left", counterAndFooter(id));
    }

    @Test
    public void dynamicResizePicksTheSizeByWidth() {
        int id = addWidget(WidgetProvider1x1.class);
        store(id, 24 * 60, MODE_DAY).putInt(PREFG_WIDGET1SIZE, 2).commit();
        // Each pair is {minWidth, expected n in "nx1"}. Only these three points are checked.
        int[][] widthToSize = { { 250, 2 }, { 199, 1 }, { 400, 3 } };
        resize(id, 250);
        // While dynamic resize is off, a width change stores no Size key.
        assertEquals("", prefs().getString("Size-" + id, ""));
        prefs().edit().putBoolean(PREFG_DYNAMICRESIZE, true).commit();
        for (int[] c : widthToSize) {
            resize(id, c[0]);
            assertEquals(c[1] + "x1", prefs().getString("Size-" + id, ""));
        }
        // Resizing leaves the counter intact: one day left.
        assertEquals("1", shown(id, R.id.txCounter));
    }

    /**
     * Sends the options-changed broadcast a launcher sends, carrying only the minimum width, to
     * the 1x1 provider.
     */
    private void resize(int id, int minWidth) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider1x1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();
    }

    @Test
    public void removedWidgetLosesItsSettings() {
        // A second widget checks that deletion removes only the deleted id's keys.
        int id = addWidget(WidgetProvider2x1.class), other = addWidget(WidgetProvider2x1.class);
        store(id, 60, MODE_WEEK).putBoolean("Repeat-" + id, true).putString("ReminderSound-" + id, "content://media/7").commit();
        store(other, 60, MODE_WEEK).commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider2x1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        // Keys are "Name-id", so any key ending in "-id" is a leftover. With id 1 and other 11,
        // "Title-11" does not end in "-1".
        for (String key : prefs().getAll().keySet())
            assertFalse(key, key.endsWith("-" + id));
        assertTrue(prefs().contains("Title-" + other));
    }

    @Test
    public void dayShortenedByDaylightSavingStillCountsWhole() {
        TimeZone saved = TimeZone.getDefault();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // clocks go forward at 01:00 tomorrow and back half a year later
        TimeZone dst = new SimpleTimeZone(0, "Test", tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0,
                3600000, (tomorrow.get(Calendar.MONTH) + 6) % 12, 1, 0, 3600000);
        try {
            TimeZone.setDefault(dst);
            // dateFormat and dateOnlyFormat are shared static formatters that hold their own zone,
            // so they must follow the default or stored dates would be parsed in the old zone.
            dateFormat.setTimeZone(dst);
            dateOnlyFormat.setTimeZone(dst);
            int id = addWidget(WidgetProvider2x1.class);
            store(id, 3 * 24 * 60, MODE_DAY).commit();
            refresh();
            assertEquals("3", shown(id, R.id.txCounter));
            store(id, 7 * 24 * 60, MODE_WD).commit();
            refresh();
            assertEquals("1-0", shown(id, R.id.txCounter));
        } finally {
            TimeZone.setDefault(saved);
            dateFormat.setTimeZone(saved);
            dateOnlyFormat.setTimeZone(saved);
        }
    }
}
