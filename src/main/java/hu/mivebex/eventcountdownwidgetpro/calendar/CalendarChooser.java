/*
 * Lists calendar events and returns the one the user taps to the calling activity. It loads events
 * through CalendarService, binds them to the list, and on a tap puts the selected CalendarEvent
 * into a result intent under "selectedCal", sets RESULT_OK and finishes.
 */
package hu.mivebex.eventcountdownwidgetpro.calendar;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hu.mivebex.eventcountdownwidgetpro.WidgetProviderBase;

import java.util.ArrayList;

public class CalendarChooser extends ListActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The load runs before getEventList, so the list comes from the events just loaded for the
		// configured number of days.
		CalendarService.readCalendar(this,WidgetProviderBase.CALENDAR_LOAD_DAYS, 0);
		ArrayList<CalendarEvent> cal = CalendarService.getEventList();
		
		CalendarListAdapter calendarAdapter = new CalendarListAdapter(getApplicationContext(), cal);
		setListAdapter(calendarAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarEvent selectedCal = (CalendarEvent) getListAdapter().getItem(position);
				Intent resultIntent = new Intent();
				// putExtra takes the event object itself, so CalendarEvent has to be Parcelable or
				// Serializable for this call to compile.
				resultIntent.putExtra("selectedCal", selectedCal);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
