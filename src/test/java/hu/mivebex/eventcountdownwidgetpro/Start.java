package hu.mivebex.eventcountdownwidgetpro;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The start (see README): does the launcher's part and no more. It adds a widget of each provider,
 * opens Configure for it as a launcher does, enters the title, date and time given as -Dtitle,
 * -Ddate (yyyy.MM.dd) and -Dtime (HH:mm), taps Save and prints what each widget shows.
 */
public class Start extends WidgetTestBase {

    @Test
    public void run() throws Exception {
        Calendar event = Calendar.getInstance();
        String title = System.getProperty("title", "New Year");
        String date = System.getProperty("date", (event.get(Calendar.YEAR) + 1) + ".01.01");
        event.setTime(new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(date + " " + System.getProperty("time", "00:00")));
        for (Class<? extends WidgetProviderBase> provider : java.util.Arrays.asList(WidgetProvider1x1.class, WidgetProvider2x1.class)) {
            int id = addWidget(provider);
            Configure configure = configure(id).get();
            type(configure, R.id.configure_title, title);
            pick(configure, event.get(Calendar.YEAR), event.get(Calendar.MONTH), event.get(Calendar.DAY_OF_MONTH),
                    event.get(Calendar.HOUR_OF_DAY), event.get(Calendar.MINUTE));
            save(configure);
            System.out.println(provider.getSimpleName() + " widget " + id + ": " + shown(id, R.id.txTitle) + " | "
                    + counterAndFooter(id));
        }
    }
}
