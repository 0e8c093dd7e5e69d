package hu.mivebex.eventcountdownwidgetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.widget.EditText;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConfigureTest extends WidgetTestBase {

    @Test
    public void saveStoresSettingsAndTheWidgetCountsDown() {
        int id = addWidget(WidgetProvider2x1.class);
        Configure c = configure(id).get();
        ((EditText) c.findViewById(R.id.configure_title)).setText("Holiday");
        shadowOf(c).clickMenuItem(R.id.action_save);
        idle();

        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(id, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Holiday", prefs().getString("Title-" + id, null));
        assertEquals("Holiday", shown(id, R.id.txTitle));
        assertEquals("0", shown(id, R.id.txCounter));
        assertEquals("Today", shown(id, R.id.txFooter));
    }

    @Test
    public void emptyTitleStoresNothing() {
        int id = addWidget(WidgetProvider1x1.class);
        Configure c = configure(id).get();
        shadowOf(c).clickMenuItem(R.id.action_save);
        assertEquals(c.getString(R.string.fill_the_title), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("Date-" + id));
        assertFalse(c.isFinishing());
    }
}
