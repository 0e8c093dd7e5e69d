package hu.mivebex.eventcountdownwidgetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps: add widgets as a launcher does, open Configure, read what a widget shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app);
    }

    protected int addWidget(Class<? extends WidgetProviderBase> provider) {
        return shadowOf(manager()).createWidget(provider,
                provider == WidgetProvider1x1.class ? R.layout.widget_1x1 : R.layout.widget_2x1);
    }

    protected ActivityController<Configure> configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, Configure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(Configure.class, intent).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(WidgetProviderBase.PREF_NAME, 0);
    }

    protected String shown(int widgetId, int viewId) {
        return ((TextView) shadowOf(manager()).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    protected static void click(android.app.Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }
}
