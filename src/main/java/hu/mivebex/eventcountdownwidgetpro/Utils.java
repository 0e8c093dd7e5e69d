package hu.mivebex.eventcountdownwidgetpro;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the widget providers and the configuration screen.
 */
public class Utils {

    private static final long HOUR = 60 * 60;
    private static final long DAY = 24 * HOUR;

    /**
     * Distance from now to event. [0] days, [1] hours, [2] minutes, [3] seconds, [4] total
     * minutes, [5] sign (>0 future, <0 past, 0 now), [6] total hours, [7] weeks and [8] days
     * within the week. All parts but the sign are of the absolute distance, in whole seconds.
     */
    public static long[] getTimeDifference(Date event, Date now) {
        long seconds = event.getTime() / WidgetProviderBase.TIME_SECOND - now.getTime() / WidgetProviderBase.TIME_SECOND;
        long abs = Math.abs(seconds);
        long days = abs / DAY;
        return new long[] {
            days,
            abs % DAY / HOUR,
            abs % HOUR / 60,
            abs % 60,
            abs / 60,
            Long.signum(seconds),
            abs / HOUR,
            days / 7,
            days % 7
        };
    }

    /**
     * Parses "yyyy.MM.dd HH:mm" with WidgetProviderBase.dateFormat. Unparsable text gives
     * WidgetProviderBase.invalidDate.
     */
    public static Date strToDate(String date) {
        try {
            return WidgetProviderBase.dateFormat.parse(date);
        } catch (ParseException e) {
            return WidgetProviderBase.invalidDate;
        }
    }

    public static String prefDay(long n, Context context) {
        return unit(R.plurals.day, n, context);
    }

    public static String prefHour(long n, Context context) {
        return unit(R.plurals.hour, n, context);
    }

    public static String prefMin(long n, Context context) {
        return unit(R.plurals.minute, n, context);
    }

    public static String prefWeek(long n, Context context) {
        return unit(R.plurals.week, n, context);
    }

    private static String unit(int id, long n, Context context) {
        return context.getResources().getQuantityString(id, (int) n);
    }

    /**
     * "yyyy.MM.dd" in the device's date format. Unparsable text is returned as it is.
     */
    public static String dateFormatByString(String date, Context context) {
        try {
            return android.text.format.DateFormat.getDateFormat(context)
                    .format(WidgetProviderBase.dateOnlyFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The date in the device's date format. The month runs from 1 to 12.
     */
    public static String dateFormatByInt(int year, int month, int day, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return android.text.format.DateFormat.getDateFormat(context).format(cal.getTime());
    }

    public static String padLeft(String s, int length, char pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++)
            sb.append(pad);
        return sb.append(s).toString();
    }

    public static int getLayoutIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getImageIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getImageNameById(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }
}
