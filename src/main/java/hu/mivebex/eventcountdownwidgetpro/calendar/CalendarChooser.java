package hu.mivebex.eventcountdownwidgetpro.calendar;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class CalendarChooser extends ListActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills CalendarService before getEventList is read.
		CalendarService.readCalendar(this,365, 0);
		List<CalendarEvent> list = CalendarService.getEventList();
		// Throws ClassCastException if getEventList returns a List that is not an ArrayList.
		ArrayList<CalendarEvent> cal = (ArrayList<CalendarEvent>) list;
		
		CalendarListAdapter todoAdapter = new CalendarListAdapter(getApplicationContext(), cal);
		setListAdapter(todoAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarEvent selectedCal = (CalendarEvent) getListAdapter().getItem(position);
				Intent resultIntent = new Intent();
				// Returns the chosen event to the caller under "selectedCal". This requires
				// CalendarEvent to be Serializable or Parcelable.
				resultIntent.putExtra("selectedCal", selectedCal);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
