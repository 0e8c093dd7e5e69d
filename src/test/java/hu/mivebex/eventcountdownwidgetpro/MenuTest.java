/*
 * Tests Configure's options menu: share and export, rating, and the export-then-import round trip
 * through FileChooser. It also checks import of a file that lacks colour keys. Menu clicks go
 * through Robolectric's activity shadow, and started intents are read back from it. FileChooser is
 * built from the started intent, so its result can be passed back into Configure as a real caller
 * would receive it.
 */
package hu.mivebex.eventcountdownwidgetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;
import hu.mivebex.eventcountdownwidgetpro.file.FileChooser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

public class MenuTest extends WidgetTestBase {

    @Test
    public void shareAndExportNeedATitle() {
        Configure c = configure(addWidget(WidgetProvider1x1.class)).get();
        for (int action : new int[] { R.id.action_share, R.id.action_export }) {
            // The toast shadow is reset each pass, so each check sees only the toast of that
            // action.
            ShadowToast.reset();
            shadowOf(c).clickMenuItem(action);
            assertEquals(c.getString(R.string.fill_the_title), ShadowToast.getTextOfLatestToast());
        }
        // With a blank title, neither action may start an activity or write into the external
        // files folder.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals(0, c.getExternalFilesDir(null).list().length);

        type(c, R.id.configure_title, "Concert");
        // Month 0 is January. The share text is expected to hold the date as the form shows it,
        // followed by 20:30.
        pick(c, 2030, 0, 2, 20, 30);
        shadowOf(c).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Concert", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(c, R.id.etDate) + " 20:30"));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        Configure c = configure(addWidget(WidgetProvider1x1.class)).get();
        Uri store = Uri.parse("market://details?id=" + c.getPackageName());
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + c.getPackageName());
        // checkActivities makes startActivity fail for intents nothing resolves, so only a
        // registered URI can open.
        shadowOf(app).checkActivities(true);
        // First only the web URL resolves, so the store intent can't open and the web page is
        // expected. Then the store URI is registered as well and is expected to win.
        for (Uri answering : new Uri[] { web, store }) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = info.activityInfo.name = answering.getScheme();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, answering), info);
            shadowOf(c).clickMenuItem(R.id.action_rate);
            assertEquals(answering, shadowOf(c).getNextStartedActivity().getData());
        }
    }

    @Test
    public void exportedWidgetImportsIntoAnother() {
        int first = addWidget(WidgetProvider2x1.class), second = addWidget(WidgetProvider2x1.class);
        Configure c = configure(first).get();
        type(c, R.id.configure_title, "Exam");
        pick(c, 2031, 2, 4, 9, 15);
        // Mode, style, repeat and an interval of 14 are set so the import comparison below covers
        // more than title and date.
        c.findViewById(R.id.radio5m).performClick();
        c.findViewById(R.id.radio2s).performClick();
        c.findViewById(R.id.chbRepeat).performClick();
        type(c, R.id.etRepeat, "14");
        shadowOf(c).clickMenuItem(R.id.action_export);
        // The export is expected in the external files folder as "eventwidget" followed by the
        // widget id and ".ini".
        File exported = new File(c.getExternalFilesDir(null), "eventwidget" + first + ".ini");
        assertEquals(exported + " saved!", ShadowToast.getTextOfLatestToast());
        save(c);

        Configure other = configure(second).get();
        importTheOnlyFile(other);
        assertEquals("Exam", text(other, R.id.configure_title));
        save(other);
        // Each listed key must hold the same value for both widget ids; the key itself is the
        // assertion message.
        for (String key : new String[] { "Title-", "Date-", "Time-", "Color-", "CounterMode-", "Style-", "Repeat-", "RepeatTime-", "IconName-" })
            assertEquals(key, prefs().getAll().get(key + first), prefs().getAll().get(key + second));
        // Identical settings are expected to give identical counters on both widgets.
        assertEquals(shown(first, R.id.txCounter), shown(second, R.id.txCounter));
    }

    @Test
    public void importOfAFileWithoutAColourShowsAnError() throws Exception {
        Configure c = configure(addWidget(WidgetProvider1x1.class)).get();
        try (FileWriter w = new FileWriter(new File(c.getExternalFilesDir(null), "old.ini"))) {
            // The file holds title, date and time only. The missing colour keys are expected to
            // make the import fail with the toast below and leave the activity open.
            w.write("Title-=Trip\nDate-=2031.03.04\nTime-=10:00\n");
        }
        importTheOnlyFile(c);
        assertEquals("Error loading file: old.ini", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    /**
     * Clicks Import, builds FileChooser from the started intent, taps its only entry and feeds the
     * result back into Configure.
     */
    private void importTheOnlyFile(Configure c) {
        shadowOf(c).clickMenuItem(R.id.action_import);
        Intent open = shadowOf(c).getNextStartedActivity();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, open).setup().get();
        // Exactly one file is required, so a caller must have written or exported just one into
        // the folder.
        assertEquals(1, chooser.getListAdapter().getCount());
        shadowOf(chooser.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(c).receiveResult(open, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }
}
