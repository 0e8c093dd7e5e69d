/*
 * Shows each CalendarEvent in a two-line system row: the title on top, and below it the start date
 * and time in the device's date and time formats, joined by a space.
 */
package hu.mivebex.eventcountdownwidgetpro.calendar;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists calendar events, a row each with the title and the start.
 */
public class CalendarListAdapter extends ArrayAdapter<CalendarEvent> {

    public CalendarListAdapter(Context context, ArrayList<CalendarEvent> events) {
        // text1 is the field ArrayAdapter fills from toString. getView then overwrites it with the
        // title.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView handles view reuse and the text1 default; both lines are replaced for this
        // event below.
        View row = super.getView(position, convertView, parent);
        CalendarEvent event = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(event.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                DateFormat.getDateFormat(getContext()).format(event.getBegin()) + " "
                + DateFormat.getTimeFormat(getContext()).format(event.getBegin()));
        return row;
    }
}
