/*
 * Test base that adds widgets through Robolectric's AppWidgetManager shadow, opens the Configure
 * activity, writes settings into the app's SharedPreferences and reads back what a widget renders.
 * Broadcasts and clicks only queue work on the main looper, so helpers that trigger them end with
 * idle().
 */
package hu.mivebex.eventcountdownwidgetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Shared steps: add widgets as a launcher does, open Configure, read what a widget shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app);
    }

    /**
     * The 1x1 provider gets widget_1x1; every other provider gets widget_2x1. The shadow returns a
     * new widget id each call.
     */
    protected int addWidget(Class<? extends WidgetProviderBase> provider) {
        return shadowOf(manager()).createWidget(provider,
                provider == WidgetProvider1x1.class ? R.layout.widget_1x1 : R.layout.widget_2x1);
    }

    protected ActivityController<Configure> configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, Configure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // when the controller returns.
        return Robolectric.buildActivity(Configure.class, intent).setup();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected static void save(Activity configure) {
        // idle() afterwards lets the update broadcast that saving sends reach the providers.
        shadowOf(configure).clickMenuItem(R.id.action_save);
        idle();
    }

    /** Taps the date and the time field and picks in their dialogs; month from 0. */
    protected static void pick(Activity configure, int year, int month, int day, int hour, int minute) {
        // getLatestDialog is read right after each click, so each field must open its own dialog
        // before it is read. Month counts from 0, as in Calendar.
        configure.findViewById(R.id.etDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        configure.findViewById(R.id.etTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including broadcast delivery. Without it the
        // receivers have not run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, the same file the providers use.
        return app.getSharedPreferences(WidgetProviderBase.PREF_NAME, 0);
    }

    protected View view(int widgetId, int viewId) {
        // The shadow keeps a view built from the RemoteViews last applied to this widget.
        return shadowOf(manager()).getViewFor(widgetId).findViewById(viewId);
    }

    protected String shown(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /** The counter and the footer, as "counter | footer". */
    protected String counterAndFooter(int widgetId) {
        return shown(widgetId, R.id.txCounter) + " | " + shown(widgetId, R.id.txFooter);
    }

    /** Settings as Configure stores them, for an event minutesFromNow away; commit() to store. */
    protected SharedPreferences.Editor store(int widgetId, int minutesFromNow, int mode) {
        // The long literal prevents int overflow: minutesFromNow × 60000 in int would overflow
        // past 35791 minutes, about 24.8 days. Seconds are dropped when formatting. At 10:00:30,
        // 60 minutes gives "11:00", up to 59 s before the exact target.
        Date event = new Date(System.currentTimeMillis() + minutesFromNow * 60000L);
        // The color is stored as the decimal string of its int. The editor stays uncommitted so
        // callers can chain more keys.
        return prefs().edit().putString("Title-" + widgetId, "Party")
                .putString("Date-" + widgetId, new SimpleDateFormat("yyyy.MM.dd").format(event))
                .putString("Time-" + widgetId, new SimpleDateFormat("HH:mm").format(event))
                .putString("Color-" + widgetId, "" + Color.parseColor("#822111"))
                .putInt("CounterMode-" + widgetId, mode);
    }

    /** The broadcast that the alarm and Configure send. */
    protected void refresh() {
        // An implicit broadcast with no target class, so every registered provider gets it.
        app.sendBroadcast(new Intent(WidgetProviderBase.FORCE_WIDGET_UPDATE));
        idle();
    }
}
