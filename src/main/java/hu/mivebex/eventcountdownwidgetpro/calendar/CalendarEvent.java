package hu.mivebex.eventcountdownwidgetpro.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * One event of the device's calendar, as CalendarChooser lists it and hands it to Configure.
 */
public class CalendarEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final Date begin;

    public CalendarEvent(String title, Date begin) {
        this.title = title;
        this.begin = begin;
    }

    public String getTitle() {
        return title;
    }

    public Date getBegin() {
        return begin;
    }
}
