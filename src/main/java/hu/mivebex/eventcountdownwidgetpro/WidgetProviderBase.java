/*
 * Draws event countdown home-screen widgets and keeps them current. onUpdate arms a repeating
 * one-minute alarm that broadcasts FORCE_WIDGET_UPDATE, and onReceive sends that tick and clock,
 * date or time-zone changes to updateWidget for one widget or for every widget bound to this
 * provider. updateWidget reads the widget's settings from the shared preferences file PREF_NAME,
 * under keys made of a prefix and the widget id. It picks the counting unit, fires a one-time
 * reminder notification, moves repeating events forward and pushes a fresh RemoteViews.
 * onAppWidgetOptionsChanged re-buckets the stored size when resizing is enabled, and onDeleted
 * removes a deleted widget's keys.
 */
package hu.mivebex.eventcountdownwidgetpro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import hu.mivebex.eventcountdownwidgetpro.activity.Configure;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Concrete subclasses supply the defaults through the abstract methods at the end. getDefaultSize
 * is consulted when a widget has no stored size.
 */
public abstract class WidgetProviderBase extends AppWidgetProvider {

    
    // widget tag
    public static final String LOG_TAG = "EventWidget"; 
    
    /** Widget refresh interval in milliseconds. */
    public static final int DEFAULT_UPDATE_RATE = 60 * 1000;

    // Preferences file
    public static final String PREF_NAME = "Event_countdown_Widget";

        
    //receiver updates
    public static String FORCE_WIDGET_UPDATE = "hu.mivebex.eventcountdownwidgetpro.FORCE_WIDGET_UPDATE";
    
    @Override
    public void onEnabled (Context context) {
        
        super.onEnabled (context);
        
    }
    
    
    
    /**
     * Handles the minute tick and clock changes itself, then always passes the intent to the base
     * class, which dispatches the standard widget broadcasts to onUpdate, onDeleted and the rest.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetID;
        String action = intent.getAction();
        
         
		// A time, date or zone change shifts every countdown, so these redraw at once instead of
		// waiting for the next minute tick.
		if (
				action.equals(FORCE_WIDGET_UPDATE) ||
				action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
				action.equals(Intent.ACTION_DATE_CHANGED) ||
				action.equals(Intent.ACTION_TIME_CHANGED)
			) {
			
			Bundle extras = intent.getExtras();
			appWidgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
			if (extras != null) 
	    		appWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    	
	        // Built from the runtime class, so each concrete subclass only sees the widget ids
	        // bound to itself.
	        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
	        		        
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        	        
	        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	        
			// The alarm broadcast carries no extras, and a missing ID key yields
			// INVALID_APPWIDGET_ID. Both cases refresh every widget of this provider.
			if (appWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID) { // no widget given: update all widgets of this provider
	        	for (int aID: appWidgetIds) {
	        		updateWidget(context, appWidgetManager, aID);
	        	}
			} else {
	        	// A specific id is only redrawn if it belongs to this provider. An id from another
	        	// provider matches nothing and is ignored.
	        	for (int aID: appWidgetIds) {
	        		if (aID == appWidgetID) {
	        			updateWidget(context, appWidgetManager, aID);
	        		}
	        	}
			}
				
        } 
        
        
        super.onReceive(context, intent);
        
    }
    
    
    
    /**
     * Re-arms the minute alarm on every system update request, then redraws each requested id.
     */
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
    	int widgetCount = appWidgetIds.length;

    	//create alarm service
        setUpdateManager(context);

        // update requested widgets
        for (int i=0; i<widgetCount; i++) {
        	int appWidgetId = appWidgetIds[i];

    		updateWidget(context, appWidgetManager, appWidgetId);
          
    	}   
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}
    


    //start timer alarm
    private static void setUpdateManager(Context context)
    {
        // The first tick comes one minute from now and then repeats every DEFAULT_UPDATE_RATE. For
        // example, a call at 10:15:30 ticks at 10:16:30, 10:17:30 and so on. The RTC type does not
        // wake a sleeping device, so ticks are delivered when it is next awake.
        AlarmManager alarmManager = (AlarmManager)
                                     context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createForceUpdateIntent(context);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis (System.currentTimeMillis());
        c.add (Calendar.MINUTE, 1);
        // createForceUpdateIntent returns a matching PendingIntent on every call, so this cancel
        // removes the alarm set by an earlier onUpdate. Without it, repeated calls would
        // reschedule the same alarm rather than start from a clean state.
        alarmManager.cancel(pi);
        alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), DEFAULT_UPDATE_RATE, pi);
    }

    
    // set intent for time alarm
    private static PendingIntent createForceUpdateIntent(Context context)
    {
    	// The intent carries no extras. onReceive therefore sees INVALID_APPWIDGET_ID and
    	// refreshes every widget of the provider.
    	Intent intent = new Intent(FORCE_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    
    /**
     * Runs only when the global dynamic-resize preference is on. It maps the new minimum width to
     * "1x1", "2x1" or "3x1" and stores that size.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    	
    	int widgetSize = newOptions.getInt("appWidgetMinWidth");
    	
        SharedPreferences mPrefs = context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE);
		Boolean prefDynamicResize = mPrefs.getBoolean(PREFG_DYNAMICRESIZE, false);
		if (prefDynamicResize) {
			
			int prefWidgetSize = mPrefs.getInt(PREFG_WIDGET1SIZE, 1);
		    String prefSize = mPrefs.getString(PREF_SIZE + appWidgetId, "");

		    Editor edit = mPrefs.edit();
		    
		    int wSize1 = 100;
	        // PREFG_WIDGET1SIZE sets the step width: 1 gives 100, 2 gives 200, and any other value
	        // gives 300. The second threshold is twice the first. For example, setting 2 and a
	        // width of 250 gives "2x1", because 250 is at least 200 and below 400.
	        if (prefWidgetSize == 1) {
	        	wSize1 = 100;
	        } else if (prefWidgetSize == 2) {
	        	wSize1 = 200;
	        } else {
	        	wSize1 = 300;
	        }
	        int wSize2 = wSize1 * 2;
	    	
		    String newWidgetSize = "";
		    if (widgetSize < wSize1)
		    	newWidgetSize = "1x1";
		    else
		    	if (widgetSize < wSize2)
		    		newWidgetSize = "2x1";
		    	else
		    		newWidgetSize = "3x1";
		    // Writes and redraws only when the bucket changes, so repeated callbacks with the same
		    // width cost nothing. An empty stored size never matches, so the first call always
		    // stores one.
		    if (!prefSize.equals(newWidgetSize)) {
				edit.putString(PREF_SIZE + appWidgetId, newWidgetSize);
				// The size is committed before updateWidget runs, because updateWidget reads it
				// back from the same preferences to choose the layout.
				edit.commit();
				updateWidget (context, appWidgetManager, appWidgetId);

		    }
	        
		}
		
    }
    
    
	/**
	 * Public so other code can force a redraw of a single widget id. Each call rebuilds the whole
	 * RemoteViews from preferences and may write some preferences back: the size, a reset mode, a
	 * cleared reminder or a rolled repeat date.
	 */
	public void updateWidget(Context con, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences prefs = con.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE);

		String prefDate = prefs.getString(PREF_DATE + appWidgetId, "");
	    // An empty date means the widget has no settings yet. Nothing is pushed, so the widget
	    // keeps its initial layout until a date is saved.
	    if (prefDate.equals("")) { // a newly created widget (at least we guess so) 
	    	Log.d (LOG_TAG, "dummy/invisible widget: ID " + appWidgetId);

	    } else {
	    	Log.d (LOG_TAG, "updating widget: ID " + appWidgetId);

			String prefTime = prefs.getString (PREF_TIME + appWidgetId, "00:00");
		    String prefTitle = prefs.getString(PREF_TITLE + appWidgetId, "");
		    Boolean prefTitleHide = prefs.getBoolean(PREF_TITLEHIDE + appWidgetId, false);
		    String prefTitleBgColor = prefs.getString(PREF_TITLE_BGCOLOR + appWidgetId, "");
		    // Colors are stored as decimal strings of ARGB ints. The default "" +
		    // Color.parseColor("#FFFFFF") is the string "-1", which is the form parsed again
		    // below.
		    String prefTitleForeColor = prefs.getString(PREF_TITLE_FORECOLOR + appWidgetId, "" + Color.parseColor("#FFFFFF"));
		    String prefMainForeColor = prefs.getString(PREF_MAIN_FORECOLOR + appWidgetId, ""+ Color.parseColor("#000000"));
		    int selectedTransp = prefs.getInt(PREF_COLOR_TRANSP + appWidgetId, 255);
		    int prefStyle = prefs.getInt(PREF_STYLE + appWidgetId, 1);
		    int prefMode = prefs.getInt(PREF_MODE + appWidgetId, 1);
		    String prefIconName = prefs.getString(PREF_ICON_NAME + appWidgetId, "");
		    Boolean prefReminder = prefs.getBoolean(PREF_REMINDER + appWidgetId, false);
		    int prefReminderHour = prefs.getInt(PREF_REMINDER_HOUR + appWidgetId, 1);
		    int prefReminderMin = prefs.getInt(PREF_REMINDER_MIN + appWidgetId, 0);
		    String reminderSound = prefs.getString(PREF_REMINDER_SOUND + appWidgetId, "");
		    Boolean prefRepeat = prefs.getBoolean(PREF_REPEAT + appWidgetId, false);
		    int prefRepeatTime = prefs.getInt(PREF_REPEAT_TIME + appWidgetId, 0);
		    String prefSize = prefs.getString(PREF_SIZE + appWidgetId, "");
		    

			// Falls back to the subclass default and then to "1x1". The result is persisted so
			// that onAppWidgetOptionsChanged compares against a real value.
			if (prefSize.equals("")) {
				prefSize = getDefaultSize();
				if (prefSize.equals(""))
					prefSize = "1x1";
			    Editor edit = prefs.edit();
			    edit.putString(PREF_SIZE + appWidgetId, prefSize);
			    edit.commit();
				
			}
			
			String wtype;
			
			// Only "1x1" has its own layout. Every other size, "3x1" included, uses the widget_2x1
			// layout.
			if (prefSize.equals("1x1")) // layout by size
				wtype = "1x1";
			else
				wtype = "2x1";
			
			int act_widget = Utils.getLayoutIdByName(con, "widget_" + wtype); // select default layout
		    	
			
			RemoteViews rv = new RemoteViews(con.getPackageName(), act_widget);
			
			
			
			// An out-of-range mode is shown as MODE_DAY but not written back.
			if (prefMode < 1 || prefMode > 6) prefMode = 1;
			
			//on 1x1 size the day-hour-min mode not available
			if (prefMode == 4 && prefSize.equals("1x1")) { 
				prefMode = 1;
			    Editor edit = prefs.edit();
			    edit.putInt(PREF_MODE + appWidgetId, prefMode);
			    edit.commit();
			}

			//on 1x1 size the week-day mode not available
			if (prefMode == 6 && prefSize.equals("1x1")) { 
				prefMode = 1;
			    Editor edit = prefs.edit();
			    edit.putInt(PREF_MODE + appWidgetId, prefMode);
			    edit.commit();
			}

			
	    	// Any style other than 1 or 2 falls to the last shape. The drawable is looked up by
	    	// name, so these strings must match drawable resource names.
	    	String sh = "";
	    	if (prefStyle == 1) // rounded shape
	    		sh += "widget_shape";
	    	else
	    		if (prefStyle == 2) // rect shape
		    		sh += "xxx_shape_transp";
	    		else // opaque shape
		    		sh += "widget_shape_transp100";

		    
			// RemoteViews can only call view setters by name. This invokes setBackgroundResource
			// on the root layout.
			rv.setInt(R.id.layoutWidget, "setBackgroundResource", Utils.getImageIdByName(con, sh));
		    
		    
		    
		    //hide title
		    if (prefTitleHide) {
		    	// With the title hidden, the spacer view goes too and the counter grows from 23
		    	// (1x1) or 26 (wider) to 30 to fill the freed space.
		    	rv.setViewVisibility(R.id.txTitle, View.GONE);
		    	rv.setViewVisibility(R.id.txDummy, View.GONE);
		    	rv.setFloat(R.id.txCounter, "setTextSize", 30);
		    } else {
		    	rv.setViewVisibility(R.id.txTitle, View.VISIBLE);
		    	rv.setViewVisibility(R.id.txDummy, View.VISIBLE);
		    	if (prefSize.equals("1x1"))
		    		rv.setFloat(R.id.txCounter, "setTextSize", 23);
		    	else
		    		rv.setFloat(R.id.txCounter, "setTextSize", 26);
		    }
	        
	        // write title  
	        rv.setTextViewText(R.id.txTitle, prefTitle);
	        // set title colors 
	        String alfa = Utils.padLeft(Integer.toHexString(selectedTransp), 2, '0');
	    	// Only the RGB part of the stored color is kept, and the alpha is forced to DD. For
	    	// example, -16776961 (0xFF0000FF) becomes "ff0000ff", then "0000ff", then "#DD0000ff".
	    	// This relies on toHexString giving eight digits, which holds when the alpha byte is
	    	// at least 0x10.
	    	int color = Integer.parseInt (prefTitleBgColor);
	        rv.setInt(R.id.txTitle, "setBackgroundColor",
	        	Color.parseColor("#DD" + Integer.toHexString(color).substring(2)));

	    	// The title text is always fully opaque, whatever alpha was stored.
	    	color = Integer.parseInt (prefTitleForeColor);
	        rv.setInt(R.id.txTitle, "setTextColor",
	        	Color.parseColor("#FF" + Integer.toHexString(color).substring(2)));
	        
	    	color = Integer.parseInt (prefMainForeColor);
	    	String hexColor = "#FF" + Integer.toHexString(color).substring(2);
	        // The counter and the footer share the main foreground color, also forced opaque.
	        rv.setInt(R.id.txCounter, "setTextColor", Color.parseColor(hexColor));
	        rv.setInt(R.id.txFooter, "setTextColor", Color.parseColor(hexColor));
	        //set image
	        
	        if (prefIconName.equals(""))
	        	prefIconName = ICON_EMPTY;
			// The empty sentinel is still looked up as a drawable by name. The image is then made
			// GONE, so the layout gives its space to the text.
			int iconID = Utils.getImageIdByName(con, prefIconName);
	        rv.setImageViewResource(R.id.imgPic, iconID);
	        if (prefIconName.equals(ICON_EMPTY))
	        	rv.setViewVisibility(R.id.imgPic, View.GONE);
	        else
	        	rv.setViewVisibility(R.id.imgPic, View.VISIBLE);

	        
	        //process selected time
		    
		    
		    //get preferred time
			String [] mPrefTimeArray = prefTime.split(":");
	        Date userDate;

	        
	        //get current time  
	        Date curDate = new Date();
	        // Zeroing the seconds makes every difference a whole number of minutes, in step with
	        // the minute tick.
	        curDate.setSeconds(0);
	        long [] diff = null;
	        // The stored date and time are joined with a space, the "yyyy.MM.dd HH:mm" shape that
	        // dateFormat describes.
	        userDate = Utils.strToDate(prefDate + " " + prefTime);
	        // Auto mode picks its unit on every refresh and never stores the choice. As read here,
	        // diff[0], diff[1] and diff[2] are days, hours and minutes. For example, 45 minutes
	        // left keeps the minute counter, 5 hours switches to MODE_HOUR, and 2 days switches to
	        // MODE_DAY.
	        if (prefMode == MODE_AUTO) {
				diff = Utils.getTimeDifference (userDate, curDate);

				if (diff[0] == 0 && diff[1] == 0 && diff[2] < 60) // less than an hour: minute counter
					prefMode = MODE_AUTO;
				else if (diff[0] == 0 && diff[1] < 24) // less than a day: hour counter
						prefMode = MODE_HOUR;
				else
					prefMode = MODE_DAY;
	        }
				

	        // The reminder time is the event time minus the configured hours and minutes. For
	        // example, an 18:00 event with 1 h 30 min fires on the first refresh after 16:30.
	        // Because the test is after(), a refresh at exactly 16:30 does not fire it; the next
	        // tick does.
	        if (prefReminder) { // alarm 
		        Calendar cal = Calendar.getInstance();
		        cal.setTime(userDate);
		        cal.add(Calendar.HOUR_OF_DAY, prefReminderHour * -1);
		        cal.add(Calendar.MINUTE, prefReminderMin * -1);

		        Date reminderDate = cal.getTime();

		        if (curDate.after(reminderDate)) {
		        	// The flag is cleared and committed before the notification is shown, so each
		        	// reminder fires once. It still fires once if the widget is first refreshed
		        	// after the event has passed. The widget id is the notification id, so each
		        	// widget has at most one notification.
		        	prefReminder = false;
				    Editor edit = prefs.edit();
				    edit.putBoolean(PREF_REMINDER + appWidgetId, false);
				    edit.commit();

		        	showNotification(con, appWidgetId,
		        		con.getString(R.string.notify_text), 
		        		prefTitle,
		        		con.getString(R.string.eventdate) + " " +
		        		Utils.dateFormatByString(prefDate, con) + " - " + prefTime,
		        		reminderSound);
		        	
		        }
		        
	        }

	        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
	        // the reminder fires.
	        if (prefReminder) 
				rv.setViewVisibility(R.id.imgAlarm, View.VISIBLE);
	        else
				rv.setViewVisibility(R.id.imgAlarm, View.INVISIBLE);

	        
	        if (prefRepeat) 
				rv.setViewVisibility(R.id.imgRepeat, View.VISIBLE);
	        else
				rv.setViewVisibility(R.id.imgRepeat, View.INVISIBLE);

	        	        
	        
	        
	        // Here counter only selects singular or plural wording below. The two-part modes set
	        // it to 2 so they always take the plural branch, which is the only one with cases for
	        // them.
	        long counter = 0; 
	        String counterText = "", footString = "";
	        
	        if (prefMode == MODE_DAY) {
	        	// Both moments are cut to midnight, so the count is in calendar days. Modes that
	        	// do this overwrite userDate, which is why the repeat step below parses the date
	        	// again.
	        	userDate = Utils.strToDate(prefDate + " " + "00:00");
	        	curDate.setHours(0);
	        	curDate.setMinutes(0);

		        diff = Utils.getTimeDifference (userDate, curDate);
				Log.d(LOG_TAG, "now:" + curDate.toString() + " widget: " +  userDate.toString() + " diff#1:" + 
			    		  diff[0] + " " + diff[1] + " " + diff[2] + " " + diff[3] + " " + diff[4] + " " + diff[5] + " " + diff[6]);
					

	        	// A leftover of exactly 23 hours between the two midnights counts as one more day.
	        	// Any other leftover hour is ignored. For example, 2 days 23 hours shows 3.
	        	if (diff[1] != 0) // started day till 00:00
	        		if (diff[1] == 23) // minus day
	        			diff[0] ++;
	        	
	        	counter = diff[0];
	        	footString = Utils.prefDay(counter, con);
	            counterText = Long.toString(counter);
	            
	        } else if (prefMode == MODE_HOUR) {
	        	// Minutes are dropped from both moments, so the count is in clock hours. For
	        	// example, an event at 18:45 seen at 16:10 compares 18:00 with 16:00 and shows 2.
	        	// parseInt turns "09" into 9, giving "9:00". diff[6] is read as the hour count.
	        	userDate = Utils.strToDate(prefDate + " " + Integer.parseInt(mPrefTimeArray[0]) + ":00");
	        	curDate.setMinutes(0);

		        diff = Utils.getTimeDifference (userDate, curDate);
				
			    counter = diff[6];
	        	footString = Utils.prefHour(counter, con);
	            counterText = Long.toString(counter);
	            
	        } else if (prefMode == MODE_DHM) {
		        userDate = Utils.strToDate(prefDate + " " + prefTime);

		        diff = Utils.getTimeDifference (userDate, curDate);
				

				// The fields are not zero-padded. For example, 1 day 2 hours 5 minutes shows "1
				// 2:5", with footer unit words laid out the same way.
				counterText = diff[0] + "  " + diff[1] + ":" + diff[2];
	       	 	footString = Utils.prefDay(diff[0], con) + "  " + Utils.prefHour(diff[1], con) + ":" + Utils.prefMin(diff[2], con);
			    counter = 2;
			    
	        } else if (prefMode == MODE_AUTO) { // minute counter
	        	userDate = Utils.strToDate(prefDate + " " + prefTime);

		        diff = Utils.getTimeDifference (userDate, curDate);
				
			    // Only the minutes field is shown. Auto mode keeps MODE_AUTO only when days and
			    // hours are both zero, so this is the full remaining time.
			    counter = diff[2];
	        	footString = Utils.prefMin(counter, con);
	            counterText = Long.toString(counter);
	            
	        } else if (prefMode == MODE_WEEK) {
	        	userDate = Utils.strToDate(prefDate + " " + "00:00");
	        	curDate.setHours(0);
	        	curDate.setMinutes(0);

		        // As read here, diff[7] is whole weeks and diff[8] the leftover days.
		        diff = Utils.getTimeDifference (userDate, curDate);

	        	if (diff[1] != 0) // started day till 00:00
	        		if (diff[1] == 23) // minus day
	        			diff[8] ++;
	        	
	        	// A 23-hour leftover first adds a day, and seven leftover days then roll into a
	        	// week. For example, 2 weeks 6 days 23 hours becomes 3 weeks 0 days.
	        	if (diff[8] >= 7) { // plus week
	        		diff[7] ++;
	        		diff[8] = 0;
	        	}
	        	
	        	counter = diff[7];
	        	footString = Utils.prefWeek(counter, con);
	            counterText = Long.toString(counter);
	            
	        } else if (prefMode == MODE_WD) {
	        	userDate = Utils.strToDate(prefDate + " " + "00:00");
	        	curDate.setHours(0);
	        	curDate.setMinutes(0);

		        diff = Utils.getTimeDifference (userDate, curDate);
				

	        	if (diff[1] != 0) // started day till 00:00
	        		if (diff[1] == 23) // minus day
	        			diff[8] ++;
	        	
	        	if (diff[8] >= 7) { // plus week
	        		diff[7] ++;
	        		diff[8] = 0;
	        	}
	        	

				// Shows weeks and leftover days, e.g. "2-3", with matching unit words in the
				// footer.
				counterText = diff[7] + "-" + diff[8];
	       	 	footString = Utils.prefWeek(diff[7], con) + "-" + Utils.prefDay(diff[8], con);
			    counter = 2;
	        }
	        
	        // The sign of diff[5] picks the wording: positive means the event is ahead, negative
	        // means it has passed, and zero means it is now. An empty day_left resource selects
	        // appending wording, where "left" or "lefts" follows the unit word. Otherwise a full
	        // phrase from resources replaces the footer, except in MODE_DHM and MODE_WD, which
	        // keep their unit text. A counter of 0 or 1 takes the singular phrases.
	        if (diff[5] > 0) { // future
	        	if (con.getString(R.string.day_left).equals("")) 
		        	footString += " " + con.getString(counter > 1 ? R.string.lefts : R.string.left);
	        	else if (counter > 1) {
		        	switch (prefMode) {
			            case MODE_DAY: {
			            	footString = con.getString(R.string.days_left);
			            	break;
			            }
			            case MODE_HOUR: {
			            	footString = con.getString(R.string.hours_left);
			            	break;
			            }
			            case MODE_DHM: {
			            	footString += " " + con.getString(R.string.lefts);
			            	break;
			            }
			            case MODE_AUTO: {
			            	footString = con.getString(R.string.mins_left);
			            	break;
			            }
			            case MODE_WD: {
			            	footString += " " + con.getString(R.string.lefts);
			            	break;
			            }
			            case MODE_WEEK: {
			            	footString = con.getString(R.string.weeks_left);
			            	break;
			            }
		        	}
	        	} else { // 1 day, 1 hour, 1 min
		        	switch (prefMode) {
			            case MODE_DAY: {
			            	footString = con.getString(R.string.day_left);
			            	break;
			            }
			            case MODE_HOUR: {
			            	footString = con.getString(R.string.hour_left);
			            	break;
			            }
			            case MODE_AUTO: {
			            	footString = con.getString(R.string.min_left);
			            	break;
			            }
			            case MODE_WEEK: {
			            	footString = con.getString(R.string.week_left);
			            	break;
			            }
		        	}
	        	}
	        } else if (diff[5] < 0) { // past
	        	if (con.getString(R.string.day_left).equals(""))
		        	footString += " " + con.getString(R.string.after);
	        	else if (counter > 1) {
		        	switch (prefMode) {
			            case MODE_DAY: {
			            	footString = con.getString(R.string.days_after);
			            	break;
			            }
			            case MODE_HOUR: {
			            	footString = con.getString(R.string.hours_after);
			            	break;
			            }
			            case MODE_DHM: {
			            	footString += " " + con.getString(R.string.after);
			            	break;
			            }
			            case MODE_AUTO: {
			            	footString = con.getString(R.string.mins_after);
			            	break;
			            }
			            case MODE_WD: {
			            	footString += " " + con.getString(R.string.after);
			            	break;
			            }
			            case MODE_WEEK: {
			            	footString = con.getString(R.string.weeks_after);
			            	break;
			            }
		        	}
	        	} else {
		        	switch (prefMode) {
			            case MODE_DAY: {
			            	footString = con.getString(R.string.day_after);
			            	break;
			            }
			            case MODE_HOUR: {
			            	footString = con.getString(R.string.hour_after);
			            	break;
			            }
			            case MODE_AUTO: {
			            	footString = con.getString(R.string.min_after);
			            	break;
			            }
			            case MODE_WEEK: {
			            	footString = con.getString(R.string.week_after);
			            	break;
			            }
		        	}
	        		
	        	}
	        	
	        	// Moves the stored date forward by the repeat period, counted from the event date
	        	// rather than from today. An event several periods behind moves one period per
	        	// refresh until it is ahead again. The current refresh still shows the past count,
	        	// with "repeating.." as the footer.
	        	if (prefRepeat && prefRepeatTime > 0) { // repeating after expired by prefRepeatTime days loop
	                
	        		// Parsed again because the day and week modes replaced userDate with the
	        		// event's midnight.
	        		userDate = Utils.strToDate(prefDate + " " + prefTime);

	        	    Calendar cal = Calendar.getInstance();
	        	    cal.setTime(userDate);
	        	    cal.add(Calendar.DATE, prefRepeatTime);

	        	    // Written with dateOnlyFormat so it matches the "yyyy.MM.dd" part that is joined
	        	    // with PREF_TIME to form dateFormat's pattern.
	        	    String sRepeatDate = dateOnlyFormat.format(cal.getTime());

				    Editor edit = prefs.edit();
				    edit.putString(PREF_DATE + appWidgetId, sRepeatDate);
				    edit.commit();
		        	footString = "repeating..";
	        	}
	        	
	        } else {
	        	// Zero difference at the current unit: the footer shows a "now" style word chosen
	        	// by mode.
	        	if (prefMode == MODE_DAY)
		        	footString = con.getString(R.string.today);
	        	else if (prefMode == MODE_HOUR)
		        	footString = con.getString(R.string.currently);
	        	else if (prefMode == MODE_WEEK || prefMode == MODE_WD)
		        	footString = con.getString(R.string.week);
	        	else 
		        	footString = con.getString(R.string.now);
	        }
	        
	        // A counter too long for the layout is replaced by "!". The limits are 5 characters on
	        // 1x1, 9 on 2x1 with an icon and 10 without. For example, "123  23:59" has 10
	        // characters, so it shows only when there is no icon. These checks test "1x1" and
	        // "2x1" exactly, so other size strings are never shortened.
	        if (prefSize.equals("1x1") && counterText.length() > 5)  
	        	counterText = "!";
	        	
	        if (prefSize.equals("2x1") && counterText.length() > 9 && !prefIconName.equals(ICON_EMPTY))  
	        	counterText = "!";
	        	
	        if (prefSize.equals("2x1") && counterText.length() > 10 && prefIconName.equals(ICON_EMPTY))  
	        	counterText = "!";
	        	
	        rv.setTextViewText(R.id.txCounter, counterText);
	        rv.setTextViewText(R.id.txFooter, footString);
   

	        // click handler
	        Intent intent = new Intent(con, Configure.class);
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        
	        // Using the widget id as the request code keeps one PendingIntent per widget. Intents
	        // that differ only in extras match each other, so with one shared code every widget
	        // would open Configure with the first widget's id.
	        PendingIntent pendingIntent = PendingIntent.getActivity(con, appWidgetId, intent, 0);
	        rv.setOnClickPendingIntent(R.id.layoutWidget, pendingIntent);
		        
			// Sends the complete view set, replacing whatever the widget showed before.
			appWidgetManager.updateAppWidget(appWidgetId, rv);	    
	    }	    
	    
	}
	

    
	/**
	 * On HONEYCOMB and later, it builds the notification with a chosen or default sound, a
	 * vibration pattern, a red light, auto-cancel and an action button. Older versions use the
	 * legacy constructor with the default sound and vibration. notifyTicker is used only on the
	 * older path.
	 */
	public static void showNotification(Context context, int notifyID, String notifyTicker, String notifyTitle, String notifyText, String notifySound) {

	    Notification mNotification;
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	
	    	Uri soundUri;
	    	
	    	// An empty sound string means the system's default notification sound. Anything else
	    	// must parse as a sound URI.
	    	if (notifySound.equals(""))
	    		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    	else
	    		soundUri = Uri.parse(notifySound);
	    	
		    Intent intent = new Intent();
		    

		    
		    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		    // The vibration pattern alternates waits and buzzes of one second each, starting with
		    // a wait. The light blinks three seconds on and three seconds off.
		    mNotification = new Notification.Builder(context)
		        .setContentTitle(notifyTitle)
		        .setContentText(notifyText)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentIntent(pIntent)
		        .setSound(soundUri)
		        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
		        .setLights(Color.RED, 3000, 3000)
	            .setAutoCancel(true)
	            .addAction(R.drawable.ic_alarm, context.getString(R.string.notify_actiontext), pIntent)
		        .build();
		    
	    } else {
	    	
		    mNotification = new Notification(R.drawable.ic_launcher, notifyTicker, System.currentTimeMillis());
	
		    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		    mNotification.defaults |= Notification.DEFAULT_SOUND;
		    mNotification.defaults |= Notification.DEFAULT_VIBRATE;

		    Intent MyIntent = new Intent();
		    PendingIntent StartIntent = PendingIntent.getActivity(context, 0, MyIntent, PendingIntent.FLAG_CANCEL_CURRENT); 

		    mNotification.setLatestEventInfo(context, notifyTitle,notifyText, StartIntent);

	    }
	    
	    NotificationManager mNotManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posting again with the same id replaces this app's earlier notification for that widget.
	    mNotManager.notify (notifyID, mNotification);
	    
	}

	
	/**
	 * Removes each deleted widget's settings in one editor and commits once after the loop. Global
	 * PREFG_ keys are left alone.
	 */
	@Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        SharedPreferences prefs = context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();

        for (int i=0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d(LOG_TAG, "onDelete - widget deleted: " + appWidgetId);
            edit.remove(PREF_TITLE + appWidgetId);
            edit.remove(PREF_DATE + appWidgetId);
            edit.remove(PREF_TIME + appWidgetId);
            edit.remove(PREF_TITLE_BGCOLOR + appWidgetId);
            edit.remove(PREF_TITLE_FORECOLOR + appWidgetId);
            edit.remove(PREF_MAIN_FORECOLOR + appWidgetId);
            edit.remove(PREF_STYLE + appWidgetId);
            edit.remove(PREF_MODE + appWidgetId);
            edit.remove(PREF_ICON + appWidgetId);
            edit.remove(PREF_ICON_NAME + appWidgetId);
            edit.remove(PREF_REMINDER + appWidgetId);
            edit.remove(PREF_REMINDER_HOUR + appWidgetId);
            edit.remove(PREF_REMINDER_MIN + appWidgetId);
            edit.remove(PREF_REMINDER_SOUND + appWidgetId);
            edit.remove(PREF_REPEAT + appWidgetId);
            edit.remove(PREF_REPEAT_TIME + appWidgetId);
            edit.remove(PREF_SIZE + appWidgetId);
            edit.remove(PREF_TITLEHIDE + appWidgetId);
        }
        
        edit.commit();
    }

    @Override
    public void onDisabled (Context context) {
        super.onDisabled(context);
        
        Log.d(LOG_TAG, "All Widget deleted");
    }
 
    public abstract int getDefaultMode (); 
 
    /**
     * Used when a widget has no stored size. Returning an empty string makes updateWidget fall
     * back to "1x1".
     */
    public abstract String getDefaultSize (); 

    public abstract int getDefaultCellSize (); 

    
    /**
     * Sentinel icon name, also resolved as a drawable name. The widget hides its image when this
     * is the icon.
     */
    public final static String ICON_EMPTY = "empty";
    
    public final static int CALENDAR_LOAD_DAYS = 365;
    
	// Global preferences
    public final static String PREFG_DPI = "Dpi";
    /**
     * Global key, not suffixed with an id. When it is true, onAppWidgetOptionsChanged recomputes
     * sizes.
     */
    public final static String PREFG_DYNAMICRESIZE = "WidgetDynamicResize";
    /**
     * Global threshold setting. 1 gives a 100-wide step, 2 gives 200, and any other value gives
     * 300.
     */
    public final static String PREFG_WIDGET1SIZE = "Widget1Size";
    public final static String PREFG_LASTVERSIONCODE = "LastVersionCode";

	// Widget required preferences
    
    public final static String PREF_TITLE = "Title-";
    /**
     * Each PREF_ key is a prefix joined to the widget id, so widget 42's date is stored under
     * "Date-42". The date is text in yyyy.MM.dd form, and the time under "Time-42" is HH:mm with a
     * default of "00:00".
     */
    public final static String PREF_DATE = "Date-";
    public final static String PREF_TIME = "Time-";
    /**
     * Holds an ARGB int as a decimal string. Only its RGB part is drawn, with the alpha replaced
     * by DD.
     */
    public final static String PREF_TITLE_BGCOLOR = "Color-";
    public final static String PREF_TITLE_FORECOLOR = "ColorTitleFore-";
    public final static String PREF_MAIN_FORECOLOR = "ColorFore-";
    public final static String PREF_COLOR_TRANSP = "ColorTransp-";
    public final static String PREF_STYLE = "Style-";
    /**
     * Holds one of the MODE_ values. Anything outside 1 to 6 is drawn as MODE_DAY.
     */
    public final static String PREF_MODE = "CounterMode-";
    public final static String PREF_ICON = "Icon-";
    public final static String PREF_ICON_NAME = "IconName-";
    public final static String PREF_REMINDER = "Reminder-";
    /**
     * Hours before the event for the reminder, default 1. It is combined with PREF_REMINDER_MIN
     * (default 0).
     */
    public final static String PREF_REMINDER_HOUR = "ReminderTime-";
    public final static String PREF_REMINDER_MIN = "ReminderMin-";
    /**
     * Sound URI string. An empty value means the default notification sound.
     */
    public final static String PREF_REMINDER_SOUND = "ReminderSound-";
    public final static String PREF_REPEAT = "Repeat-";
    /**
     * Days between repeats. Zero or less disables rolling even when PREF_REPEAT is true.
     */
    public final static String PREF_REPEAT_TIME = "RepeatTime-";
    /**
     * Holds "1x1", "2x1" or "3x1". It is written by updateWidget and onAppWidgetOptionsChanged.
     */
    public final static String PREF_SIZE = "Size-";
    public final static String PREF_TITLEHIDE = "TitleHide-";

	public final static int MODE_DAY = 1;
	public final static int MODE_HOUR = 2;
	/**
	 * Stored as the auto-unit mode. After the unit is chosen, it also marks the minute counter.
	 */
	public final static int MODE_AUTO = 3;
	public final static int MODE_DHM = 4;
	public final static int MODE_WEEK = 5;
	public final static int MODE_WD = 6; //weeks - days
	
	// Constant values
    public final static int TIME_MINUTE = 60*1000; 
    public final static int TIME_SECOND = 1000; 
    public final static String HDM_SEPARATOR = "-";
    

    /**
     * SimpleDateFormat is not synchronized. These shared static instances must not be used by
     * several threads at once.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    /**
     * Formats rolled repeat dates into the stored PREF_DATE form.
     */
    public final static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy.MM.dd");

    
    public final static Date invalidDate = new Date(0);
   
}
