/*
 * Marks a territory as checked out to a person. It takes the TerritoryItem parcel from the intent
 * and loads all people from PersonDataSource into a spinner, and choosing a person copies that
 * person's text into an editable name field. A date picker fills the date field in the format set
 * by the "dateformat" preference, and checkDate parses it with the same mapping. The done button
 * runs both checks, stores the results in dateCheck and fieldCheck, and then either writes five
 * column updates for the territory or lets saveAndFinish show an error dialog. Both data sources
 * are opened in onCreate and closed in onDestroy.
 */
package com.brilalio.territorymanagerfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;

@SuppressLint("SimpleDateFormat")
public class CheckOutActivity extends Activity {

	private CircleButton cancelButton, doneButton;
	/**
	 * tvName is assigned only inside the done and spinner listeners, which look the view up again
	 * before use.
	 */
	EditText tvDate, tvName;
	TerritoryItem territory;
	TerritoryDataSource dataSource;
	PersonDataSource pDataSource;
	String territoryNumberCurrent;
	/**
	 * The list is loaded once in onCreate and is not refreshed while the screen is open.
	 */
	List<Person> people;
	Person person;
	
	boolean check, dateCheck, fieldCheck;

	SimpleDateFormat sdf;

	private TextView terNumber;
	Toaster toaster;

	SharedPreferences prefs;
	
	private DecelerateInterpolator interpolator;
	private Animation rotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_out);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Check Out Territory");
		
		interpolator = new DecelerateInterpolator();
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_and_fade_in);
		rotate.setInterpolator(interpolator);
		
		prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);
		
		toaster = new Toaster(this);
		
		dataSource = new TerritoryDataSource(this);
		dataSource.open();
		
		pDataSource = new PersonDataSource(this);
		pDataSource.open();
		// The list must be loaded before the spinner adapter is built further down, because the
		// adapter wraps this same list.
		people = pDataSource.findAll();
		
		// get the territory sent with the intent
		territory = getIntent().getExtras().getParcelable(".data.TerritoryItem");
		territoryNumberCurrent = territory.getTerritoryNumber();

		cancelButton = (CircleButton) findViewById(R.id.check_out_ter_cancel_button);
		cancelButton.setVisibility(View.INVISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				setResult(RESULT_CANCELED);
				finish();

			}

		});

		doneButton = (CircleButton) findViewById(R.id.check_out_ter_done_button);
		doneButton.setVisibility(View.INVISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The view is looked up again here because the field has not been assigned if no
				// spinner choice was made.
				tvName = (EditText) findViewById(R.id.editTextCheckOutName);
				
				String newName = tvName.getText().toString();

				String newDate = tvDate.getText().toString();

				// Unlike check-in, both checks always run before either result is looked at.
				// saveAndFinish then decides which message wins.
				dateCheck = checkDate(newDate);

				fieldCheck = checkField(newName, newDate);

				Log.i("CHECK OUT", "The new date is : " + newDate);

				// Either failure leaves before any database write. check is still false at this
				// point.
				if (!fieldCheck || !dateCheck) {
					saveAndFinish(check);
					return;
				}

				// change status to "Checked Out" in the DB
				ContentValues statusValues = new ContentValues();
				statusValues.put("status", "Checked Out");
				// This reads the number from the parcel, while the later updates use
				// territoryNumberCurrent. Both hold the same value because territoryNumberCurrent
				// is taken from the parcel in onCreate.
				String[] statusArgs = { territory.getTerritoryNumber() };
				dataSource.update("territories", statusValues,
						"territoryNumber" + "= ? ", statusArgs, territory);

				// change name (who has territory)
				ContentValues whoHasItValues = new ContentValues();
				// The typed or chosen name is stored verbatim as the holder of the territory.
				whoHasItValues.put("whoHasIt", newName);
				String[] whoHasItArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						whoHasItValues, "territoryNumber" + "=?",
						whoHasItArgs, territory);

				// change the last check out date in the DB
				ContentValues lastCheckOutValues = new ContentValues();
				// As on check-in, the date text is stored as displayed, in the preference's
				// format.
				lastCheckOutValues.put(
						"lastCheckOutDate", newDate);
				String[] lastCheckOutArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						lastCheckOutValues, "territoryNumber"
								+ "=?", lastCheckOutArgs, territory);

				// set the territory to no longer be over due
				ContentValues overdueValues = new ContentValues();
				overdueValues.put("overdue", "NO");
				String[] overdueArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						overdueValues, "territoryNumber" + "=?",
						overdueArgs, territory);

				// set the territory to not have needwork
				ContentValues needworkValues = new ContentValues();
				// Check-out also clears the needwork flag, a column the check-in screen does not
				// touch.
				needworkValues.put("needwork", "NO");
				String[] needworkArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						needworkValues, "territoryNumber" + "=?",
						needworkArgs, territory);

				// mark the result as successful
				check = true;

				saveAndFinish(check);
			}
		});

		terNumber = (TextView) findViewById(R.id.check_out_ter_number);
		if ( territory.getTerritoryNumber() != null ){
			terNumber.setText("Territory" + territory.getTerritoryNumber());
		}

		// The flags are reset here, before any click can reach the listeners registered above.
		check = false;
		dateCheck = true;
		fieldCheck = true;
		
		tvDate = (EditText) findViewById(R.id.editTextCheckOutDate);
		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Calendar mcurrentDate = Calendar.getInstance();
	            int mYear = mcurrentDate.get(Calendar.YEAR);
	            int mMonth = mcurrentDate.get(Calendar.MONTH);
	            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

	             // The picker starts at today's date.
	             DatePickerDialog mDatePicker = new DatePickerDialog(CheckOutActivity.this, new DatePickerDialog.OnDateSetListener() {
	                 public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
	                	 
	                	 // create date format
	                	Calendar cal = Calendar.getInstance();
	                	
	                	// An empty or "american" preference gives MM/dd/yy, and a value matching
	                	// none of the four branches leaves the field unchanged. The zero-based
	                	// month from the picker passes straight to Calendar.set.
	                	if ( prefs.getString("dateformat", "").equalsIgnoreCase("american") 
	                			|| prefs.getString("dateformat", "").equalsIgnoreCase("")){
	                		cal.set(selectedyear, selectedmonth, selectedday);
	     	                sdf = new SimpleDateFormat("MM/dd/yy");
	     	                String dateString = sdf.format(cal.getTime());
	     	                tvDate.setText(dateString);
	                    } else if ( prefs.getString("dateformat", "").equalsIgnoreCase("european") ){
	                    	cal.set(selectedyear, selectedmonth, selectedday);
		     	            sdf = new SimpleDateFormat("dd/MM/yy");
		     	            String dateString = sdf.format(cal.getTime());
		     	            tvDate.setText(dateString);
	                    } else if ( prefs.getString("dateformat", "").equalsIgnoreCase("amerFull") ){
	                    	cal.set(selectedyear, selectedmonth, selectedday);
		     	            sdf = new SimpleDateFormat("MMMM dd, yyyy");
		     	            String dateString = sdf.format(cal.getTime());
		     	            tvDate.setText(dateString);
	                    } else if ( prefs.getString("dateformat", "").equalsIgnoreCase("euroFull") ){
	                    	cal.set(selectedyear, selectedmonth, selectedday);
		     	            sdf = new SimpleDateFormat("dd MMMM yyyy");
		     	            String dateString = sdf.format(cal.getTime());
		     	            tvDate.setText(dateString);
	                    }

	                 }
	             }, mYear, mMonth, mDay);
				
	             mDatePicker.setTitle("Select Date");
	             mDatePicker.show();

			}

		});
		
		Spinner names = (Spinner) findViewById(R.id.spinner_check_out);
		// give the spinner an adapter of the people
		ArrayAdapter<Person> personAdapter = new ArrayAdapter<Person>(this,
				android.R.layout.simple_dropdown_item_1line, people);
		names.setAdapter(personAdapter);

		// A selection only fills the name field and saves nothing; the name is written to the
		// database by the done button.
		names.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Any entry whose text contains "Select" or "select" is ignored, so choosing the
				// placeholder leaves the name field as it was.
				String name = parentView.getItemAtPosition(position)
						.toString();
				// ignore the "Select" placeholder entry
				if (name.contains("Select") || name.contains("select")) {

				} else {
					tvName = (EditText) findViewById(R.id.editTextCheckOutName);
					tvName.setText(name);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

			
	}
	
	@Override
	protected void onResume() {
		// The buttons are hidden in onCreate and animated back in on every resume.
		showButtons();		
		super.onResume();
	}
	
	private void showButtons(){
		// Clearing first makes a repeated resume restart the animation.
		doneButton.clearAnimation();
		cancelButton.clearAnimation();

		doneButton.startAnimation(rotate);
		cancelButton.startAnimation(rotate);

		doneButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}
	
	protected boolean checkField( String newName, String newDate ){
		
		boolean checkFieldCheck = true;
		
		// The name is checked before the date. Either one being empty gives the same false result
		// and the same dialog.
		if ( newName.isEmpty() || newName.equals(null) ){
			checkFieldCheck = false;
		} else if ( newDate.isEmpty() || newDate.equals(null)){
			checkFieldCheck = false;
		}
				
		return checkFieldCheck;
	}

	@SuppressLint("SimpleDateFormat")
	protected boolean checkDate(String newDate) {

		boolean localStatus = true;
		try {
			SharedPreferences prefs = getSharedPreferences("com.brilalio.territorymanager", MODE_PRIVATE);

			String dateFormat = prefs.getString("dateformat", "");

			SimpleDateFormat sdf;

			// The pattern mirrors the picker's, and unrecognised preference values fall back to
			// MM/dd/yy.
			if (dateFormat.equalsIgnoreCase("amerFull")) {
				sdf = new SimpleDateFormat("MMMM dd, yyyy");
			} else if (dateFormat.equalsIgnoreCase("european")) {
				sdf = new SimpleDateFormat("dd/MM/yy");
			} else if (dateFormat.equalsIgnoreCase("euroFull")) {
				sdf = new SimpleDateFormat("dd MMMM yyyy");
			} else {
				sdf = new SimpleDateFormat("MM/dd/yy");
			}

			Date oldDate;

			// Parsed dates are midnight and "now" includes the time, so a date of today is not
			// after now and passes.
			Date dateToday = Calendar.getInstance().getTime();

			oldDate = sdf.parse(newDate);

			if (oldDate.after(dateToday)) {
				localStatus = false;
			}

		} catch (ParseException e) {
			Crashlytics.logException(e);
		} catch (java.text.ParseException e) {
			Crashlytics.logException(e);
		}
		return localStatus;

	}

	protected void saveAndFinish(boolean resultCheck) {

		// The "fill all fields" dialog takes precedence over the future-date dialog when both
		// checks fail.
		if ( fieldCheck && dateCheck ){
			if ( resultCheck ){
				toaster.makeSuccessCrouton(CheckOutActivity.this, "Checked Out");
				setResult(Activity.RESULT_OK);
			}
			// Unlike check-in, the data sources are not closed here; onDestroy closes them for
			// every exit.
			finish();
		} else if (!fieldCheck){
			new AlertDialog.Builder(this).setTitle("You Must Fill All Fields")
					.setMessage("You must fill out all fields before saving.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog, int which) {
								}
							}).show();
		} else if (!dateCheck){
			new AlertDialog.Builder(this).setTitle("Future Date")
					.setMessage("You cannot check a territory out in the future. Please try again.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes with the default canceled result, and every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The success crouton never shows on a finished screen; clearing it lets later ones show.
		toaster.clearCroutons();
		// Both sources are opened in onCreate; done, cancel and back all end here.
		dataSource.close();
		pDataSource.close();
	}

}
