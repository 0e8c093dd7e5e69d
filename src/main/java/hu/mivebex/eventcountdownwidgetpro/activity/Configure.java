/*
 * Configures a single home-screen countdown widget, identified by the app-widget id that the
 * launching intent carries. onCreate reads that widget's settings from the
 * "Event_countdown_Widget" shared preferences and fills the form. The pickers, dialogs and
 * sub-activities then change the selected* fields and the prefDate string. save() writes those
 * fields back, broadcasts a forced widget update and returns RESULT_OK. Export and import copy the
 * same settings to and from a Properties file in the app's external files directory. That file
 * uses the preference key names without the widget-id suffix.
 */
package hu.mivebex.eventcountdownwidgetpro.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import hu.mivebex.eventcountdownwidgetpro.R;
import hu.mivebex.eventcountdownwidgetpro.Utils;
import hu.mivebex.eventcountdownwidgetpro.WidgetProviderBase;
import hu.mivebex.eventcountdownwidgetpro.activity.ColorPickerDialog.OnColorPickedListener;
import hu.mivebex.eventcountdownwidgetpro.activity.IconPickerDialog.OnIconPickedListener;
import hu.mivebex.eventcountdownwidgetpro.calendar.CalendarChooser;
import hu.mivebex.eventcountdownwidgetpro.calendar.CalendarEvent;
import hu.mivebex.eventcountdownwidgetpro.file.FileChooser;
import hu.mivebex.eventcountdownwidgetpro.file.FileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;

/**
 * Form state lives in the selected* fields and prefDate rather than in the views. Every path that
 * changes the date must go through setDateText, because that method keeps prefDate in step with
 * the text shown.
 */
public class Configure extends ActionBarActivity {
	/**
	 * Alias of the activity, so the anonymous listeners below can pass it as a Context without
	 * writing Configure.this.
	 */
	private Context self = this;
	/**
	 * selectedMonth is zero-based (0 = January), as Calendar and DatePickerDialog use it, and
	 * callers add 1 before formatting or storing it. dDpi is the screen's horizontal dpi, and
	 * versionCode is the installed app's version code, which whatsNew uses.
	 */
	private int appWidgetId, dDpi, selectedMonth, selectedDay, versionCode, selectedHour, selectedMin, selectedYear, selectedTitleBgColor,
			selectedTitleForeColor, selectedMainForeColor, selectedIcon;
	/**
	 * prefDate is the stored date form "yyyy.MM.dd" with a one-based month. prefSize is read in
	 * onCreate and written back unchanged by save. selectedReminderSound is a ringtone URI string,
	 * and an empty string means no sound.
	 */
	private String prefDate, selectedIconName, prefSize, selectedReminderSound;
	/**
	 * Request codes that onActivityResult uses to tell the calendar chooser, the ringtone picker
	 * and the file chooser apart.
	 */
	private final int RC_CALENDAR = 1, RC_SOUND = 2, RC_FILE = 3;
	private ImageView imgSelectedTitleBgColor, imgSelectedTitleForeColor, imgSelectedMainForeColor, imgSelectedIcon;
	/**
	 * Assigned in whatsNew; the dialog's button callback checks it later.
	 */
	private CheckBox dontShowAgain;
	private EditText txDate, txTime;
    private Toolbar toolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.configure);

        toolbar = (Toolbar) findViewById(R.id.app_bar2);
        setSupportActionBar(toolbar);

	    // Find the widget id from the intent.
	    Intent mIntent = getIntent();
	    Bundle mExtras = mIntent.getExtras();
	    if (mExtras != null) {
	    	// A missing id extra yields INVALID_APPWIDGET_ID. When there are no extras at all, the
	    	// field keeps its default 0, which is the same value as INVALID_APPWIDGET_ID.
	    	appWidgetId = mExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    	    
	    // Under the app-widget configuration contract, a cancelled result makes the host drop the
	    // new widget, so leaving without saving discards it. Only save() replaces this result with
	    // RESULT_OK.
	    setResult(RESULT_CANCELED);
	    
	    if (appWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID) {
	    	finish();
	    }
	    
	    Intent i = new Intent();
	    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    // The cancelled result is set again, this time carrying the widget id, so the host knows
	    // which widget it refers to.
	    setResult(RESULT_CANCELED,i);

	    // check actual screen dpi
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // The cast truncates, so an xdpi of 320.7 is stored as 320. save() writes this value under
	    // the shared "Dpi" key.
	    dDpi = (int) metrics.xdpi;
	    
        versionCode = 0;
		try {
			// If the package lookup fails, versionCode stays 0. whatsNew then compares a stored
			// value of at least 0 against 0 and never shows its dialog.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
	    // Per-widget keys append the widget id, so widget 42 reads "Date-42" and "Title-42".
	    // "WidgetDynamicResize" and "Widget1Size" have no suffix and are shared by all widgets.
	    SharedPreferences prefs = getApplicationContext().getSharedPreferences("Event_countdown_Widget",MODE_PRIVATE);
	    prefDate = prefs.getString("Date-"+appWidgetId,"");
	    String prefTime = prefs.getString("Time-"+appWidgetId,"00:00");
	    String prefTitle = prefs.getString("Title-"+appWidgetId,"");
	    Boolean prefTitleHide = prefs.getBoolean("TitleHide-"+appWidgetId,false);
	    String prefTitleBgColor = prefs.getString("Color-"+appWidgetId,"");
	    // Colours are stored as the decimal string of the signed ARGB int. The white default
	    // therefore becomes "-1", because 0xFFFFFFFF overflows to -1.
	    String prefTitleForeColor = prefs.getString("ColorTitleFore-"+appWidgetId,""+Color.parseColor("#FFFFFF"));
	    String prefMainForeColor = prefs.getString("ColorFore-"+appWidgetId,""+Color.parseColor("#000000"));
	    // Style and counter mode default to 1 and map to radio buttons through getStyleID and
	    // getModeID.
	    int prefStyle  = prefs.getInt("Style-"+appWidgetId,1);
	    int prefMode  = prefs.getInt("CounterMode-"+appWidgetId,1);
	    Boolean prefDynamicResize = prefs.getBoolean("WidgetDynamicResize",false);
	    selectedIcon = prefs.getInt("Icon-"+appWidgetId,R.drawable.empty);
	    selectedIconName = prefs.getString("IconName-"+appWidgetId,"");
	    // When a stored icon name exists, the drawable id is re-resolved from that name and the
	    // stored id is ignored. Otherwise the name is derived from the stored id, or from
	    // R.drawable.empty for a new widget, so both values are always set before use.
	    if (selectedIconName.equals("")) {
		    selectedIconName = Utils.getImageNameById(self, selectedIcon);	    	
	    } else {
	    	selectedIcon = Utils.getImageIdByName(self, selectedIconName);
	    }
	    
	    Log.d("EventWidget",selectedIconName);
	    Boolean prefReminder = prefs.getBoolean("Reminder-"+appWidgetId, false);
	    // Reminder lead time defaults to 1 hour and 0 minutes, and the repeat interval defaults to
	    // 7.
	    int prefReminderHour = prefs.getInt("ReminderTime-"+appWidgetId, 1);
	    int prefReminderMin = prefs.getInt("ReminderMin-"+appWidgetId, 0);
	    selectedReminderSound = prefs.getString("ReminderSound-"+appWidgetId,"");
	    Boolean prefRepeat = prefs.getBoolean("Repeat-"+appWidgetId, false);
	    int prefRepeatTime = prefs.getInt("RepeatTime-"+appWidgetId, 7);
	    prefSize = prefs.getString("Size-"+appWidgetId,"");	    
	    int prefWidgetSize = prefs.getInt("Widget1Size", 1);
	    
	    CheckBox chbTitleHide = (CheckBox) findViewById(R.id.chbTitleHide);
	    txDate = (EditText) findViewById(R.id.etDate);
	    txTime = (EditText) findViewById(R.id.etTime);
	    imgSelectedTitleBgColor = (ImageView) findViewById(R.id.imgTitleBgColorPicked);
	    imgSelectedTitleForeColor = (ImageView) findViewById(R.id.imgTitleColorPicked);
	    imgSelectedMainForeColor = (ImageView) findViewById(R.id.imgMainColorPicked);
	    imgSelectedIcon = (ImageView) findViewById(R.id.imgIconPicked);
	    Button btCalendar = (Button) findViewById(R.id.btnCalendar);
	    RadioGroup rgStyle = (RadioGroup) findViewById(R.id.rgStyle);
	    RadioGroup rgMode = (RadioGroup) findViewById(R.id.rgCounterMode);
	    CheckBox chbDynamicResize = (CheckBox) findViewById(R.id.chbDresize);
	    CheckBox chbReminder = (CheckBox) findViewById(R.id.chbReminder);
	    EditText txReminderHour = (EditText) findViewById(R.id.etReminder);
	    EditText txReminderMin = (EditText) findViewById(R.id.etReminderMin);
	    Button btReminderSound = (Button) findViewById(R.id.btnReminderSound);
	    CheckBox chbRepeat = (CheckBox) findViewById(R.id.chbRepeat);
	    EditText txRepeatTime = (EditText) findViewById(R.id.etRepeat);
	    RadioGroup rgWidgetSize = (RadioGroup) findViewById(R.id.rgWidgetSize);
	    
	    // A stored date marks a widget that was already configured, so this branch restores its
	    // values. The else branch fills in a new widget: today at 00:00 with the default colours.
	    if (prefDate!="") {
	    	EditText mTxtTitle = (EditText) findViewById(R.id.configure_title);
	    	mTxtTitle.setText(prefTitle);
	    	// split takes a regular expression, so the dot is escaped. A stored "yyyy.03.09" gives
	    	// month index 2 and day 9.
	    	String[] mPrefDateArray = prefDate.split("\\.");
	    	selectedYear = Integer.parseInt(mPrefDateArray[0]);
	    	selectedMonth = Integer.parseInt(mPrefDateArray[1])-1;
	    	selectedDay = Integer.parseInt(mPrefDateArray[2]);
	    	// Besides returning the display text, setDateText rebuilds prefDate, so the stored
	    	// string comes back zero-padded.
	    	txDate.setText(setDateText(selectedYear, selectedMonth+1, selectedDay));
	    	txTime.setText(prefTime);
	    	String[] mPrefTimeArray = prefTime.split(":");
	    	selectedHour = Integer.parseInt(mPrefTimeArray[0]);
	    	selectedMin = Integer.parseInt(mPrefTimeArray[1]);
	    	// This assumes a "Color-" value was saved together with the date. Its default here is
	    	// "", and Integer.parseInt throws NumberFormatException on "".
	    	selectedTitleBgColor = Integer.parseInt(prefTitleBgColor);
	    	selectedTitleForeColor = Integer.parseInt(prefTitleForeColor);
	    	selectedMainForeColor = Integer.parseInt(prefMainForeColor);

	    } else {
	    	Calendar mCal = Calendar.getInstance();
	    	selectedYear = mCal.get(Calendar.YEAR);
	    	selectedMonth = mCal.get(Calendar.MONTH);
	    	selectedDay = mCal.get(Calendar.DAY_OF_MONTH);
	    	selectedHour = 0;
	    	selectedMin = 0;
	    	txDate.setText(setDateText(selectedYear, selectedMonth+1, selectedDay));
	    	txTime.setText(setTimeText(selectedHour, selectedMin));
	    	// Default colour of the title band for a new widget. The title text defaults to white
	    	// and the counter text to black.
	    	selectedTitleBgColor = Color.parseColor("#822111");
	    	selectedTitleForeColor = Color.parseColor("#FFFFFF");
	    	selectedMainForeColor = Color.parseColor("#000000");

	    }
	    
	    chbTitleHide.setChecked(prefTitleHide);
		imgSelectedTitleBgColor.setBackgroundColor(selectedTitleBgColor);
		imgSelectedTitleForeColor.setBackgroundColor(selectedTitleForeColor);
		imgSelectedIcon.setImageResource(selectedIcon);
		imgSelectedMainForeColor.setBackgroundColor(selectedMainForeColor);
		// Stored numbers are turned into radio button ids. Values outside the known range fall
		// back to the first button of each group.
		rgStyle.check(getStyleID(prefStyle));
		rgMode.check(getModeID(prefMode));
		chbDynamicResize.setChecked(prefDynamicResize);
		chbReminder.setChecked(prefReminder);
		txReminderHour.setText(""+prefReminderHour);
		txReminderMin.setText(""+prefReminderMin);
		chbRepeat.setChecked(prefRepeat);
		txRepeatTime.setText(""+prefRepeatTime);
		rgWidgetSize.check(getSizeID(prefWidgetSize));
				
		// The calendar chooser's result is applied in onActivityResult under RC_CALENDAR, which
		// fills in the title, date and time.
		btCalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(self, CalendarChooser.class);
				startActivityForResult(i, RC_CALENDAR);
				
			}
		});
		
		btReminderSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Opens the system ringtone picker. When a sound is already chosen, its URI is
                // passed as the existing selection so the picker highlights it.
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
                if (!selectedReminderSound.equals("")) {
	                Uri soundUri = Uri.parse(selectedReminderSound);
	                i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundUri);
                }				
                startActivityForResult(i, RC_SOUND);
			}
		});	
		
		// Each colour swatch opens its own ColorPickerDialog. The listener it is given decides
		// which of the three colour fields and swatches the pick updates.
		imgSelectedTitleBgColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ColorPickerDialog mColorDialog = new ColorPickerDialog(Configure.this);
                mColorDialog.setOnColorPickedListener(mTitleBgColorPickerListener);    
                mColorDialog.show();
			}
		});
		
		imgSelectedTitleForeColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ColorPickerDialog mColorDialog = new ColorPickerDialog(Configure.this);
                mColorDialog.setOnColorPickedListener(mTitleForeColorPickerListener);    
                mColorDialog.show();
			}
		});

		imgSelectedMainForeColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ColorPickerDialog mColorDialog = new ColorPickerDialog(Configure.this);
                mColorDialog.setOnColorPickedListener(mMainForeColorPickerListener);    
                mColorDialog.show();
			}
		});
		
		// The icon listener updates both the drawable id and its resource name, so the two stay
		// consistent for save and export.
		imgSelectedIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               IconPickerDialog mIconDialog = new IconPickerDialog(Configure.this);
               mIconDialog.setOnIconPickedListener(mIconPickerListener);   
               mIconDialog.show();
			}
		});		
		
		txDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The month is passed zero-based, which matches DatePickerDialog's convention.
				new DatePickerDialog(Configure.this, 
						mDateSetListener,
                        selectedYear, selectedMonth,
                        selectedDay).show();
				
			}
		});

		txTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The final true requests the 24-hour time picker, matching the "HH:mm" text that
				// setTimeText produces.
				new TimePickerDialog(Configure.this, 
						mTimeSetListener,
                        selectedHour, selectedMin, true).show();
				
			}
		});
					
		// Runs after the form is populated; whatsNew shows its dialog only for a newer version
		// code.
		whatsNew();
	}
    
    private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	// The fields feed the picker's next opening. The text field is what save() and export
        	// store as the time.
        	selectedHour = hourOfDay;
        	selectedMin = minute;
        	txTime.setText(setTimeText(selectedHour, selectedMin)); 
        }
    };

    private OnDateSetListener mDateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	selectedYear = year;
        	selectedMonth = monthOfYear;
        	selectedDay = dayOfMonth;
        	txDate.setText(setDateText(selectedYear, selectedMonth+1, selectedDay));
        }
    };  
    
    private OnColorPickedListener mTitleBgColorPickerListener = new OnColorPickedListener() {
		
		@Override
		public void colorPicked(int color) {
			// Only the field and the swatch preview change; nothing is persisted until save().
			selectedTitleBgColor = color;
			imgSelectedTitleBgColor.setBackgroundColor(selectedTitleBgColor); 
		}			
	};
	
    private OnColorPickedListener mTitleForeColorPickerListener = new OnColorPickedListener() {
		
		@Override
		public void colorPicked(int color) {
			selectedTitleForeColor = color;
			imgSelectedTitleForeColor.setBackgroundColor(selectedTitleForeColor); 
		}			
	};	
	
    private OnColorPickedListener mMainForeColorPickerListener = new OnColorPickedListener() {
		
		@Override
		public void colorPicked(int color) {
			selectedMainForeColor = color;
			imgSelectedMainForeColor.setBackgroundColor(selectedMainForeColor); 
		}			
	};	
	
    private OnIconPickedListener mIconPickerListener = new OnIconPickedListener() {

		@Override
		public void iconPicked(int icon) {
			selectedIcon = icon;
			// The name is looked up immediately, because save and export store the name and import
			// resolves the id back from it.
			selectedIconName = Utils.getImageNameById(self, selectedIcon);
			imgSelectedIcon.setImageResource(selectedIcon);
							
		}
	};
	
    /**
     * Maps the checked button of the counter-mode group to 1 through 6. When no button is checked,
     * getCheckedRadioButtonId returns -1 and the default case yields 1.
     */
    private int getMode() {
    	RadioGroup rgMode = (RadioGroup) findViewById(R.id.rgCounterMode);
    	int modeSelected;
    	switch (rgMode.getCheckedRadioButtonId()) {
		case R.id.radio1m:
			modeSelected = 1;
			break;
		case R.id.radio2m:
			modeSelected = 2;
			break;
		case R.id.radio3m:
			modeSelected = 3;
			break;
		case R.id.radio4m:
			modeSelected = 4;
			break;
		case R.id.radio5m:
			modeSelected = 5;
			break;
		case R.id.radio6m:
			modeSelected = 6;
			break;
		default:
			modeSelected = 1;
			break;
		}
    	return modeSelected;
    }
    
    /**
     * Inverse of getMode. It looks up the button view and returns its id, so modes outside 1 to 6
     * select the first button.
     */
    private int getModeID(int mode) {
    	RadioButton button;
    	switch (mode) {
		case 1:
			button = (RadioButton) findViewById(R.id.radio1m);
			break;
		case 2:
			button = (RadioButton) findViewById(R.id.radio2m);
			break;
		case 3:
			button = (RadioButton) findViewById(R.id.radio3m);
			break;
		case 4:
			button = (RadioButton) findViewById(R.id.radio4m);
			break;
		case 5:
			button = (RadioButton) findViewById(R.id.radio5m);
			break;
		case 6:
			button = (RadioButton) findViewById(R.id.radio6m);
			break;
		default:
			button = (RadioButton) findViewById(R.id.radio1m);
			break;
		}
    	return button.getId();
    }
    
    /**
     * Maps the style group's checked button to 1 through 3; no selection or an unknown id gives 1.
     */
    private int getStyle() {
    	RadioGroup rgStyle = (RadioGroup) findViewById(R.id.rgStyle);
    	int styleSelected;
    	switch (rgStyle.getCheckedRadioButtonId()) {
		case R.id.radio1s:
			styleSelected = 1;
			break;
		case R.id.radio2s:
			styleSelected = 2;
			break;
		case R.id.radio3s:
			styleSelected = 3;
			break;
		default:
			styleSelected = 1;
			break;
		}
    	return styleSelected;
    }
    
    /**
     * Inverse of getStyle, with unknown style numbers falling back to the first style button.
     */
    private int getStyleID(int style) {
    	RadioButton button;
    	switch (style) {
		case 1:
			button = (RadioButton) findViewById(R.id.radio1s);
			break;
		case 2:
			button = (RadioButton) findViewById(R.id.radio2s);
			break;
		case 3:
			button = (RadioButton) findViewById(R.id.radio3s);
			break;
		default:
			button = (RadioButton) findViewById(R.id.radio1s);
			break;
		}
    	return button.getId();
    }
    
    /**
     * Maps the widget-size group's checked button to 1 through 3, with 1 as the fallback. save()
     * stores the result under the shared "Widget1Size" key.
     */
    private int getSize() {
    	RadioGroup rgWidgetSize = (RadioGroup) findViewById(R.id.rgWidgetSize);
    	int sizeSelected;
    	switch (rgWidgetSize.getCheckedRadioButtonId()) {
		case R.id.radio1w:
			sizeSelected = 1;
			break;
		case R.id.radio2w:
			sizeSelected = 2;
			break;
		case R.id.radio3w:
			sizeSelected = 3;
			break;
		default:
			sizeSelected = 1;
			break;
		}
    	return sizeSelected;
    }
    
    /**
     * Inverse of getSize; onCreate uses it to check the saved size button.
     */
    private int getSizeID(int size) {
    	RadioButton button;
    	switch (size) {
		case 1:
			button = (RadioButton) findViewById(R.id.radio1w);
			break;
		case 2:
			button = (RadioButton) findViewById(R.id.radio2w);
			break;
		case 3:
			button = (RadioButton) findViewById(R.id.radio3w);
			break;
		default:
			button = (RadioButton) findViewById(R.id.radio1w);
			break;
		}
    	return button.getId();
    }
    
    /**
     * Expects a one-based month. It overwrites prefDate with the dot-separated storage form, so
     * month 3 and day 9 give "yyyy.03.09". It returns the display text built by
     * Utils.dateFormatByInt, which can differ from the stored form.
     */
    private String setDateText(int pYear, int pMonth, int pDay) {
    	prefDate = new StringBuilder().append(pYear).append(".").append(Utils.padLeft(Integer.toString(pMonth), 2, '0')).append(".")
    			.append(Utils.padLeft(Integer.toString(pDay), 2, '0')).toString();
    	return (Utils.dateFormatByInt(pYear, pMonth, pDay, getApplicationContext()));
    }
    
    /**
     * Builds "HH:mm" text by padding hour and minute through Utils.padLeft with width 2 and '0'.
     * onCreate and import read this text back by splitting on ':'.
     */
    private String setTimeText(int pHour, int pMin) {
        return new StringBuilder()
        .append(Utils.padLeft(Integer.toString(pHour), 2, '0'))
        .append(":")
        .append(Utils.padLeft(Integer.toString(pMin), 2, '0'))
        .toString();
    }  
    
    /**
     * The title must be non-blank, otherwise a toast appears and nothing is written. On success,
     * every setting is written, the widget is told to refresh, and the activity finishes with
     * RESULT_OK.
     */
    private void save() {
    	
    	final EditText mTitle = (EditText) findViewById(R.id.configure_title);
    	
    	if (mTitle.getText().toString().trim().length() == 0) {
    		Toast.makeText(self, getString(R.string.fill_the_title), Toast.LENGTH_SHORT).show();
        	mTitle.requestFocus();
    		
    	} else {	    	
		    final CheckBox chbDynamicResize = (CheckBox) findViewById(R.id.chbDresize);
		    final CheckBox chbTitleHide = (CheckBox) findViewById(R.id.chbTitleHide);
		    final CheckBox chbReminder = (CheckBox) findViewById(R.id.chbReminder);
		    final EditText txReminderHour = (EditText) findViewById(R.id.etReminder);
		    // checkHour turns a blank field into "0" and applies no upper limit. Integer.parseInt
		    // below throws if the text is not numeric.
		    String reminderHour = checkHour(txReminderHour.getText().toString().trim());
		    final EditText txReminderMin = (EditText) findViewById(R.id.etReminderMin);
		    String reminderMin = checkMin(txReminderMin.getText().toString().trim());
		    final CheckBox chbRepeat = (CheckBox) findViewById(R.id.chbRepeat);
		    final EditText txRepeatTime = (EditText) findViewById(R.id.etRepeat);
		    // The repeat interval also goes through checkHour. A blank or "0" interval unchecks
		    // Repeat, so an enabled repeat is never stored with a zero interval.
		    String repeat = checkHour(txRepeatTime.getText().toString().trim());
		    if (repeat.equals("0")) {
		    	chbRepeat.setChecked(false);
		    }
		     
		    SharedPreferences mPrefs = self.getSharedPreferences("Event_countdown_Widget",MODE_PRIVATE);
		    SharedPreferences.Editor edit = mPrefs.edit();
		    // These two keys have no widget-id suffix, so the last widget saved sets them for all
		    // widgets.
		    edit.putInt("Dpi",dDpi);
		    edit.putInt("Widget1Size",getSize());
		    edit.putString("Title-"+appWidgetId, mTitle.getText().toString());
		    // prefDate is stored rather than the date field's text, because the field shows
		    // locale-formatted text while onCreate parses the dot-separated form.
		    edit.putString("Date-"+appWidgetId, prefDate);
		    edit.putString("Time-"+appWidgetId, txTime.getText().toString());
		    edit.putString("Color-"+appWidgetId,Integer.toString(selectedTitleBgColor));
		    edit.putString("ColorTitleFore-"+appWidgetId,Integer.toString(selectedTitleForeColor));
		    edit.putString("ColorFore-"+appWidgetId,Integer.toString(selectedMainForeColor));
		    edit.putInt("Style-"+appWidgetId,getStyle());
		    edit.putInt("CounterMode-"+appWidgetId,getMode());
		    edit.putBoolean("WidgetDynamicResize",chbDynamicResize.isChecked());
		    edit.putInt("Icon-"+appWidgetId,selectedIcon);
		    edit.putString("IconName-"+appWidgetId, selectedIconName);
		    edit.putBoolean("Reminder-"+appWidgetId, chbReminder.isChecked());
		    edit.putInt("ReminderTime-"+appWidgetId, Integer.parseInt(reminderHour));
		    edit.putInt("ReminderMin-"+appWidgetId, Integer.parseInt(reminderMin));
		    edit.putString("ReminderSound-"+appWidgetId, selectedReminderSound);
		    edit.putBoolean("Repeat-"+appWidgetId, chbRepeat.isChecked());
		    edit.putInt("RepeatTime-"+appWidgetId, Integer.parseInt(repeat));
		    edit.putString("Size-"+appWidgetId, prefSize);
		    edit.putBoolean("TitleHide-"+appWidgetId, chbTitleHide.isChecked());
		    // commit writes synchronously, so the new values are on disk before the update
		    // broadcast below is sent.
		    edit.commit();
		    
		    // The broadcast carries the widget id so the receiving provider can redraw just this
		    // widget.
		    Intent i = new Intent(WidgetProviderBase.FORCE_WIDGET_UPDATE);
		    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		    sendBroadcast(i);
	        
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,    appWidgetId);
	        // RESULT_OK with the widget id replaces the cancelled result set in onCreate, so the
	        // host keeps the widget.
	        setResult(RESULT_OK, resultValue);
	        finish();
    	}
		
    }
    
    /**
     * Turns blank input into "0" and otherwise returns the text unchanged, without trimming or
     * range checks; the callers trim before calling.
     */
    private String checkHour(String hour) {
    	if (hour.equals("") || hour == null || hour.length() == 0) {
    		hour = "0";
    	}
    	
    	return hour;
    }
    
    /**
     * Blank input becomes "0", and values above 59 are clamped, so "75" becomes "59". Non-numeric
     * text makes Integer.parseInt throw NumberFormatException.
     */
    private String checkMin(String min) {
    	if (min.equals("") || min == null || min.length() == 0) {
    		min = "0";
    	}    	
    	if (Integer.parseInt(min)>59) {
    	   	min = "59";
    	}    	
    	return min;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.configure_action, menu);

	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The title field is looked up once here because both the share and the export actions
		// check it for blank text.
		EditText mTitle = (EditText) findViewById(R.id.configure_title);
		
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_save:
	            save();
	            return true;

	        case R.id.action_share:
	        	String title = mTitle.getText().toString();
	        	// Store web link that is appended to the shared text.
	        	String url = "http://play.google.com/store/apps/details?id="+getPackageName();
	        	// Uses the same blank-title rule as save(); sharing is refused until a title
	        	// exists.
	        	if (title.trim().length() == 0) {
	        		Toast.makeText(self, getString(R.string.fill_the_title), Toast.LENGTH_SHORT).show();
	            	mTitle.requestFocus();

	        	} else {
		        	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		            sharingIntent.setType("text/plain");
		            // FLAG_ACTIVITY_NEW_DOCUMENT lets the system show the chooser as its own
		            // document task.
		            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,title+"\n"+getString(R.string.eventdate)+" "+txDate.getText().toString()+" "+
		            txTime.getText().toString()+"\n\nShared from Event Countdown Widget\n"+url);
		            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
	            
	        	}
	            return true;
	            
	        case R.id.action_rate:
	        	try {
	        	    // The market: scheme opens the store app. When no activity handles it,
	        	    // ActivityNotFoundException triggers the fallback to the web URL.
	        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	        	} catch (ActivityNotFoundException anfe) {
	        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
	        	}
	        	
	            return true;
	            
	        case R.id.action_export:
	        	
	    	    if (mTitle.getText().toString().trim().length() == 0) {
	        		Toast.makeText(self, getString(R.string.fill_the_title), Toast.LENGTH_SHORT).show();
	            	mTitle.requestFocus();
	            	
	            } else {
		        	
		    	    // One file per widget, so widget 42 exports to "eventwidget42.ini" in the
		    	    // app-specific external files directory.
		    	    String filename = "eventwidget"+appWidgetId+".ini";
		
		    	    File propfile = new File(getExternalFilesDir(null),filename);
		    	    try
		    	    {
		    	    	// createNewFile only returns false when the file already exists. The
		    	    	// FileOutputStream below truncates that file, so re-exporting overwrites
		    	    	// the previous export.
		    	    	propfile.createNewFile();
		    	    }catch (IOException e)
		    	    {
		    	        Log.e("IOException", "Exception in create new File(");
		    			Toast.makeText(self, "Error creating export file! Check your external store!", Toast.LENGTH_SHORT).show();
		    	        return true;
		    	    }
		        
		    	    try {
		    	    	FileOutputStream fOutput = new FileOutputStream(propfile);
		    	    	Properties prop = new Properties();
		    	    	// Keys mirror the preference names without the widget id, and booleans are
		    	    	// written as "1" or "0". Reminder and repeat values are normalised exactly
		    	    	// as save() does. The icon is exported by name only, and import re-derives
		    	    	// its id.
		    	    	prop.setProperty("Title-",mTitle.getText().toString());
		    	    	prop.setProperty("TitleHide-",((CheckBox) findViewById(R.id.chbTitleHide)).isChecked()?"1":"0");
		    	    	prop.setProperty("Date-",prefDate);
		    	    	prop.setProperty("Time-",txTime.getText().toString());
		    	    	prop.setProperty("Color-",Integer.toString(selectedTitleBgColor));
		    	    	prop.setProperty("ColorTitleFore-",Integer.toString(selectedTitleForeColor));
		    	    	prop.setProperty("ColorFore-",Integer.toString(selectedMainForeColor));
		    	    	prop.setProperty("Style-",""+getStyle());
		    	    	prop.setProperty("CounterMode-",""+getMode());
		    	    	prop.setProperty("IconName-",selectedIconName);
		    	    	prop.setProperty("Reminder-",((CheckBox) findViewById(R.id.chbReminder)).isChecked()?"1":"0");
		    	    	prop.setProperty("ReminderTime-",checkHour(((EditText) findViewById(R.id.etReminder)).getText().toString().trim()));
		    	    	prop.setProperty("ReminderMin-",checkMin(((EditText) findViewById(R.id.etReminderMin)).getText().toString().trim()));
		    	    	prop.setProperty("Repeat-",((CheckBox) findViewById(R.id.chbRepeat)).isChecked()?"1":"0");
		    	    	prop.setProperty("RepeatTime-",checkHour(((EditText) findViewById(R.id.etRepeat)).getText().toString().trim()));
		    	    	// Properties.store writes key=value lines. Passing null as the comment
		    	    	// means no comment line is written, only the timestamp line that
		    	    	// Properties adds.
		    	    	prop.store(fOutput, null);
		    	    	fOutput.close(); 
		    	    	Toast.makeText(self, getExternalFilesDir(null).toString()+"/"+filename+" saved!", Toast.LENGTH_SHORT).show();
		    	    	
		    	    } catch (FileNotFoundException e) { Log.e("FileNotFoundException", e.toString());
		    	    	Toast.makeText(self, "Error saving file: "+filename, Toast.LENGTH_SHORT).show(); }
		    	    catch (IOException e) {e.printStackTrace();
		    	    	Toast.makeText(self, "Error saving file: "+filename, Toast.LENGTH_SHORT).show(); }
	            }

	            return true;
	            
	        case R.id.action_import:
	        	// The chosen file's data comes back in onActivityResult under RC_FILE.
	        	Intent i = new Intent(self, FileChooser.class);
				startActivityForResult(i, RC_FILE);

	            return true;
            	         	                      
	        default:
	            return super.onOptionsItemSelected(item);
	    }
		   
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("EventWidget",String.valueOf(requestCode));
    	// Any result other than RESULT_OK, such as the user backing out of a chooser, leaves the
    	// form unchanged.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
			case RC_CALENDAR:
				// The event's begin time is split into fields with a default-zone Calendar. The
				// minute and hour then feed setTimeText, so the time field gets "HH:mm" text.
				CalendarEvent cal = (CalendarEvent) data.getSerializableExtra("selectedCal");
				EditText mTxtTitle = (EditText) findViewById(R.id.configure_title);
				mTxtTitle.setText(cal.getTitle());
				Calendar mCal = Calendar.getInstance();
				mCal.setTime(cal.getBegin());
				selectedYear = mCal.get(Calendar.YEAR);
				selectedMonth = mCal.get(Calendar.MONTH);
				selectedDay = mCal.get(Calendar.DAY_OF_MONTH);
				selectedHour = mCal.get(Calendar.HOUR_OF_DAY);
			    selectedMin = mCal.get(Calendar.MINUTE);
				txDate.setText(setDateText(selectedYear, selectedMonth+1, selectedDay));
				txTime.setText(setTimeText(selectedHour, selectedMin));
				break;
			case RC_SOUND:
                // The ringtone picker returns a null URI when the silent entry is chosen; that
                // case is stored as "" so no sound is configured.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                String title = "";
                if (uri != null) {
                	selectedReminderSound = uri.toString();
                    // The ringtone title is resolved only for the log line below.
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    title = ringtone.getTitle(this);
                } else {
                	selectedReminderSound = "";
                }
				
                Log.d("EventWidget",selectedReminderSound+" - "+title);

				break;

			case RC_FILE:
				// Only the name of the chosen file is used. It is resolved against the same
				// external files directory that export writes to.
				FileData fd = (FileData) data.getSerializableExtra("selectedFileData");
			    File propfile_imp = new File(getExternalFilesDir(null),fd.getName());
			    FileInputStream fInput = null;

			    // If opening fails, fInput stays null. Properties.load(null) then throws
			    // NullPointerException, which the RuntimeException clause catches before showing
			    // the error toast.
			    try {
					fInput = new FileInputStream(propfile_imp);
				} catch (FileNotFoundException e) { Log.e("FileNotFoundException", e.toString()); }
			 	try {
			    	Properties prop_imp = new Properties();
			    	prop_imp.load(fInput);
			    	mTxtTitle = (EditText) findViewById(R.id.configure_title);
			    	mTxtTitle.setText(prop_imp.getProperty("Title-", ""));
			    	CheckBox chbTitleHide = (CheckBox) findViewById(R.id.chbTitleHide);
			    	chbTitleHide.setChecked(prop_imp.getProperty("TitleHide-", "0").equals("1"));
			    	// Parsed the same way as in onCreate. A missing "Date-" key yields "", so
			    	// parseInt throws and the error toast appears, but the title and title-hide
			    	// values already applied stay changed.
			    	prefDate = prop_imp.getProperty("Date-","");
			    	String[] mPrefDateArray = prefDate.split("\\.");
			    	selectedYear = Integer.parseInt(mPrefDateArray[0]);
			    	selectedMonth = Integer.parseInt(mPrefDateArray[1])-1;
			    	selectedDay = Integer.parseInt(mPrefDateArray[2]);
			    	txDate.setText(setDateText(selectedYear, selectedMonth+1, selectedDay));
			    	String prefTime = prop_imp.getProperty("Time-","00:00");
			    	txTime.setText(prefTime);
			    	String[] mPrefTimeArray = prefTime.split(":");
			    	selectedHour = Integer.parseInt(mPrefTimeArray[0]);
			    	selectedMin = Integer.parseInt(mPrefTimeArray[1]);
			    	// "Color-" has no usable default here, so a file without it stops the import
			    	// at this point.
			    	selectedTitleBgColor = Integer.parseInt(prop_imp.getProperty("Color-",""));
			    	selectedTitleForeColor = Integer.parseInt(prop_imp.getProperty("ColorTitleFore-",""+Color.parseColor("#FFFFFF")));
			    	selectedMainForeColor = Integer.parseInt(prop_imp.getProperty("ColorFore-",""+Color.parseColor("#000000")));
			    	selectedIconName = prop_imp.getProperty("IconName-","");
					// The icon id is resolved from the imported name, the same way onCreate does
					// when a name is stored.
					selectedIcon = Utils.getImageIdByName(self, selectedIconName);
			    	imgSelectedTitleBgColor.setBackgroundColor(selectedTitleBgColor);
			    	imgSelectedTitleForeColor.setBackgroundColor(selectedTitleForeColor);
			    	imgSelectedMainForeColor.setBackgroundColor(selectedMainForeColor);
			    	imgSelectedIcon.setImageResource(selectedIcon);
				    RadioGroup rgStyle = (RadioGroup) findViewById(R.id.rgStyle);
				    RadioGroup rgMode = (RadioGroup) findViewById(R.id.rgCounterMode);
				    rgStyle.check(getStyleID(Integer.parseInt(prop_imp.getProperty("Style-", "1"))));
				    rgMode.check(getModeID(Integer.parseInt(prop_imp.getProperty("CounterMode-", "1"))));
				    final CheckBox chbReminder = (CheckBox) findViewById(R.id.chbReminder);
				    final EditText txReminderHour = (EditText) findViewById(R.id.etReminder);
				    final EditText txReminderMin = (EditText) findViewById(R.id.etReminderMin);
				    final CheckBox chbRepeat = (CheckBox) findViewById(R.id.chbRepeat);
				    final EditText txRepeatTime = (EditText) findViewById(R.id.etRepeat);
				    chbReminder.setChecked(prop_imp.getProperty("Reminder-", "0").equals("1"));
					// Reminder and repeat values are placed as raw text. They are normalised only
					// when save() or export reads them back.
					txReminderHour.setText(prop_imp.getProperty("ReminderTime-", "1"));
					txReminderMin.setText(prop_imp.getProperty("ReminderMin-", "0"));
					chbRepeat.setChecked(prop_imp.getProperty("Repeat-", "0").equals("1"));
					txRepeatTime.setText(prop_imp.getProperty("RepeatTime-", "7"));

			         Toast.makeText(self, fd.getName()+" loaded!", Toast.LENGTH_SHORT).show();
			    }
			    
			    catch (IOException | RuntimeException e1) { e1.printStackTrace();
			    Toast.makeText(self, "Error loading file: "+fd.getName(), Toast.LENGTH_SHORT).show();
			    }
			    finally { try { if (fInput != null) fInput.close(); } catch (IOException e2) {} }
				break; 
    		}
    	}
     }
    
    /**
     * Ends configuration with a cancelled result that carries the widget id, the same result
     * onCreate sets up front.
     */
    OnClickListener cancelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
	        Intent i = new Intent();
	        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        setResult(RESULT_CANCELED, i);	
			finish();
		}
	};
	
    /**
     * Delegates to save(), so the blank-title check and the full write happen exactly as with the
     * save menu action.
     */
    OnClickListener okOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
        	save();
		}
	};
	
	/**
	 * Shows a plain message dialog. setCancelable(false) means only the Ok button dismisses it.
	 */
	private void upcomingAlert() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self);
 
		// set dialog message
		alertDialogBuilder
			.setMessage("Upcoming...")
			.setCancelable(false)
			.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

    /**
     * Builds a "what's new" dialog and shows it only when the stored LastVersionCode is below the
     * current versionCode. For example, a stored 0 and a versionCode of 15 show it. The current
     * version is recorded only if the box is ticked when the button is pressed, so otherwise the
     * dialog reappears on each configuration.
     */
    private void whatsNew() {
      AlertDialog.Builder adb= new AlertDialog.Builder(self);
      LayoutInflater adbInflater = LayoutInflater.from(self);
      View l = adbInflater.inflate(R.layout.whatsnew, null);
      dontShowAgain = (CheckBox) l.findViewById(R.id.chbDontShow);
      TextView tx = (TextView) l.findViewById(R.id.txtWhatsnew);
      // Html.fromHtml renders the markup in the string resource into styled text for the TextView.
      tx.setText(Html.fromHtml(getString(R.string.whatsnew_data)));
      adb.setView(l);
	  adb.setPositiveButton(getString(R.string.about_button), new DialogInterface.OnClickListener() {	
	    public void onClick(DialogInterface dialog, int which) {
	    	if (dontShowAgain.isChecked()) {
		    	SharedPreferences pref = getSharedPreferences("Event_countdown_Widget",MODE_PRIVATE);
		    	SharedPreferences.Editor editor = pref.edit();
		    	editor.putInt("LastVersionCode", versionCode);
		    	editor.commit();
	    	}
	        
	    }
	  });
	
	  SharedPreferences mPrefs = getSharedPreferences("Event_countdown_Widget",MODE_PRIVATE);
      int lastVersionCode = mPrefs.getInt("LastVersionCode",0);
	  // When no version has been recorded, the default of 0 means the dialog shows for any
	  // positive versionCode.
	  if (lastVersionCode<versionCode) {
	  	adb.show();
	  }
    }
	

}
