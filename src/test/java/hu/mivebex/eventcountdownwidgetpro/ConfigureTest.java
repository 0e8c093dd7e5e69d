/*
 * Exercises the Configure activity through its own views under Robolectric. WidgetTestBase helpers
 * add widgets, open Configure, type, pick dates and save. The tests then check SharedPreferences
 * keys, which end in the widget id, and the views of the rendered widget. Cases cover a plain
 * save, refusal of a blank title, and reopening from a tap on the widget. Others cover the date
 * and time pickers, the colour and icon grids, the ringtone picker and the what's-new dialog.
 */
package hu.mivebex.eventcountdownwidgetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class ConfigureTest extends WidgetTestBase {

    @Test
    public void saveStoresSettingsAndTheWidgetCountsDown() {
        int id = addWidget(WidgetProvider2x1.class);
        Configure c = configure(id).get();
        type(c, R.id.configure_title, "Holiday");
        save(c);

        // A good save finishes with RESULT_OK and hands back the widget id in EXTRA_APPWIDGET_ID.
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(id, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Holiday", prefs().getString("Title-" + id, null));
        assertEquals("Holiday", shown(id, R.id.txTitle));
        // A form saved without picking a date is expected to show a counter of 0 with the Today
        // footer.
        assertEquals("0", shown(id, R.id.txCounter));
        assertEquals("Today", shown(id, R.id.txFooter));
    }

    @Test
    public void emptyTitleStoresNothing() {
        int id = addWidget(WidgetProvider1x1.class);
        Configure c = configure(id).get();
        // Whitespace alone counts as a blank title. Save only toasts fill_the_title, writes no
        // Date- key and keeps the activity open.
        type(c, R.id.configure_title, "  ");
        save(c);
        assertEquals(c.getString(R.string.fill_the_title), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("Date-" + id));
        assertFalse(c.isFinishing());
    }

    @Test
    public void tapOnTheWidgetReopensConfigureFilled() {
        int id = addWidget(WidgetProvider1x1.class);
        // store presets an event 3*24*60 minutes (three days) ahead in week mode. The reminder
        // flag is added so the reopened form can be checked for it.
        store(id, 3 * 24 * 60, WidgetProviderBase.MODE_WEEK).putBoolean("Reminder-" + id, true).commit();
        refresh();
        // Tapping the widget's root layout is expected to start Configure with the widget id in
        // EXTRA_APPWIDGET_ID.
        view(id, R.id.layoutWidget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Configure c = Robolectric.buildActivity(Configure.class, opened).setup().get();
        assertEquals("Party", text(c, R.id.configure_title));
        assertEquals(prefs().getString("Time-" + id, ""), text(c, R.id.etTime));
        // Week mode is expected to show as the radio5m button being checked in the form.
        assertTrue(((RadioButton) c.findViewById(R.id.radio5m)).isChecked());
        assertTrue(((CheckBox) c.findViewById(R.id.chbReminder)).isChecked());
    }

    @Test
    public void datePickerAndTimePickerFillTheFields() {
        int id = addWidget(WidgetProvider2x1.class);
        Configure c = configure(id).get();
        type(c, R.id.configure_title, "Trip");
        // pick takes a zero-based month as Calendar does, so 4 is May. dateFormatByInt is
        // one-based, hence the 5 below, and the stored Date- string is 2031.05.06.
        pick(c, 2031, 4, 6, 7, 8);
        assertEquals(Utils.dateFormatByInt(2031, 5, 6, c), text(c, R.id.etDate));
        // The time field is zero-padded to HH:mm, so hour 7 and minute 8 show as 07:08.
        assertEquals("07:08", text(c, R.id.etTime));
        save(c);
        assertEquals("2031.05.06", prefs().getString("Date-" + id, ""));
        assertEquals("07:08", prefs().getString("Time-" + id, ""));
    }

    /**
     * Taps a swatch to open its picker dialog, clicks the grid item at position and checks that
     * the click closed the dialog.
     */
    private void pickInGrid(Configure c, int swatch, int position) {
        c.findViewById(swatch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gridViewColors);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedColoursShowOnSwatchesAndWidget() {
        int id = addWidget(WidgetProvider2x1.class);
        Configure c = configure(id).get();
        type(c, R.id.configure_title, "Colours");
        // In COLORS, position 6 is #F44336, 0 is #FFFFFF and 11 is #2196F3.
        pickInGrid(c, R.id.imgMainColorPicked, 6);
        pickInGrid(c, R.id.imgTitleColorPicked, 0);
        pickInGrid(c, R.id.imgTitleBgColorPicked, 11);
        assertEquals(0xFFF44336, ((ColorDrawable) c.findViewById(R.id.imgMainColorPicked).getBackground()).getColor());
        save(c);
        TextView title = (TextView) view(id, R.id.txTitle);
        assertEquals(0xFFF44336, ((TextView) view(id, R.id.txCounter)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        // The title background keeps the picked RGB with alpha 0xDD, while the text colours stay
        // fully opaque (0xFF).
        assertEquals(0xDD2196F3, ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void pickedIconIsStoredByNameAndShownOnWidget() {
        int id = addWidget(WidgetProvider1x1.class);
        Configure c = configure(id).get();
        type(c, R.id.configure_title, "Xmas");
        // Icon grid position 1 is expected to be xmastree2: the name goes under IconName- and its
        // resource id under Icon-.
        pickInGrid(c, R.id.imgIconPicked, 1);
        save(c);
        assertEquals("xmastree2", prefs().getString("IconName-" + id, ""));
        assertEquals(R.drawable.xmastree2, prefs().getInt("Icon-" + id, 0));
        assertEquals(View.VISIBLE, view(id, R.id.imgPic).getVisibility());
    }

    @Test
    public void ringtonePickerAnswerIsKeptAsReminderSound() {
        int id = addWidget(WidgetProvider1x1.class);
        Configure c = configure(id).get();
        type(c, R.id.configure_title, "Alarm");
        c.findViewById(R.id.btnReminderSound).performClick();
        Intent picker = shadowOf(c).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Registers the URI with ShadowMediaPlayer (1000 ms long, no preparation delay), so a
        // MediaPlayer given this source under Robolectric can prepare.
        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Feeds back the answer the ringtone picker would return for the intent Configure started.
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        save(c);
        assertEquals(sound.toString(), prefs().getString("ReminderSound-" + id, ""));
    }

    @Test
    public void whatsNewShowsUntilDontShowAgainIsTicked() {
        int id = addWidget(WidgetProvider1x1.class);
        // The first pass leaves the box unticked, and LastVersionCode stays 0. The second pass
        // ticks it and stores 2, after which the dialog no longer appears.
        for (boolean tick : new boolean[] { false, true }) {
            ShadowAlertDialog.reset();
            configure(id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            ((CheckBox) dialog.findViewById(R.id.chbDontShow)).setChecked(tick);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(tick ? 2 : 0, prefs().getInt("LastVersionCode", 0));
        }
        // With LastVersionCode stored, a fresh open is expected to show no alert dialog at all.
        ShadowAlertDialog.reset();
        configure(id);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
