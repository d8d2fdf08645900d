/*
 * Marks a territory as checked in. It takes the TerritoryItem parcel from the launching intent and
 * lets the user pick a date, which is written into a text field in the format chosen by the
 * "dateformat" preference. The done button checks that text and then writes the status, the last
 * check-in date and the overdue flag to the "territories" table. The same preference drives
 * formatting in the picker and parsing in checkDate, so the two must stay in step. The done
 * handler stores its results in dateCheck and fieldCheck, and saveAndFinish reads those fields to
 * decide between finishing with RESULT_OK and showing one of two error dialogs.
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
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.crashlytics.android.Crashlytics;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.ParseException;

@SuppressLint("SimpleDateFormat")
public class CheckInActivity extends Activity {

	/**
	 * Both buttons share one loaded animation and interpolator, so a change to rotate changes how
	 * both appear.
	 */
	private CircleButton doneButton, cancelButton;
	private Animation rotate;
	private DecelerateInterpolator interpolator;

	SharedPreferences prefs;
	EditText etDate;
	TerritoryItem territory;
	TerritoryDataSource dataSource;
	String territoryNumberCurrent;
	/**
	 * check stays false until every database write in the done handler has run. dateCheck and
	 * fieldCheck start true and are overwritten on each done click before saveAndFinish reads
	 * them.
	 */
	boolean check, dateCheck, fieldCheck;
	final Calendar calendar = Calendar.getInstance();
	SimpleDateFormat sdf;
	Toaster toaster;
	private TextView terNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle("Check In Territory");
		
		interpolator = new DecelerateInterpolator();
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_and_fade_in);
		rotate.setInterpolator(interpolator);

		toaster = new Toaster(this);

		// This is the same preferences file that checkDate opens again, so the picker and the
		// parser see the same "dateformat" value.
		prefs = getSharedPreferences("com.brilalio.territorymanager",
				MODE_PRIVATE);

		dataSource = new TerritoryDataSource(this);
		// The source opened here is closed in saveAndFinish after a successful save, and again in
		// onDestroy for every exit.
		dataSource.open();

		// get the territory sent with the intent
		territory = getIntent().getExtras().getParcelable(
				".data.TerritoryItem");
		// This number is the WHERE argument for all three updates in the done handler.
		territoryNumberCurrent = territory
				.getTerritoryNumber();
		check = false;
		dateCheck = true;
		fieldCheck = true;

		etDate = (EditText) findViewById(R.id.editTextCheckInDate);
		etDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on today's date and does not use the text already in the field.
				Calendar mcurrentDate = Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog mDatePicker = new DatePickerDialog(
						CheckInActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {

								Calendar cal = Calendar.getInstance();

								// An empty or "american" preference gives MM/dd/yy. A stored value
								// that matches none of the four branches leaves the field
								// unchanged. The picker's month is zero-based, as Calendar's is,
								// so selectedmonth 0 passes straight to cal.set as January.
								if (prefs.getString("dateformat", "")
										.equalsIgnoreCase("american")
										|| prefs.getString("dateformat", "")
												.equalsIgnoreCase("")) {
									cal.set(selectedyear, selectedmonth,
											selectedday);
									sdf = new SimpleDateFormat("MM/dd/yy");
									String dateString = sdf.format(cal
											.getTime());
									etDate.setText(dateString);
								} else if (prefs.getString("dateformat", "")
										.equalsIgnoreCase("european")) {
									cal.set(selectedyear, selectedmonth,
											selectedday);
									sdf = new SimpleDateFormat("dd/MM/yy");
									String dateString = sdf.format(cal
											.getTime());
									etDate.setText(dateString);
								} else if (prefs.getString("dateformat", "")
										.equalsIgnoreCase("amerFull")) {
									cal.set(selectedyear, selectedmonth,
											selectedday);
									sdf = new SimpleDateFormat("MMMM dd, yyyy");
									String dateString = sdf.format(cal
											.getTime());
									etDate.setText(dateString);
								} else if (prefs.getString("dateformat", "")
										.equalsIgnoreCase("euroFull")) {
									cal.set(selectedyear, selectedmonth,
											selectedday);
									sdf = new SimpleDateFormat("dd MMMM yyyy");
									String dateString = sdf.format(cal
											.getTime());
									etDate.setText(dateString);
								}
							}
						}, mYear, mMonth, mDay);

				mDatePicker.setTitle("Select Date");
				mDatePicker.show();

			}

		});

		doneButton = (CircleButton) findViewById(R.id.check_in_ter_done_button);
		// The buttons stay hidden until showButtons makes them visible together with the
		// animation.
		doneButton.setVisibility(View.INVISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {

				String checkInDate = etDate.getText().toString();

				// The empty check runs first, so blank text gets the "fill all fields" dialog
				// instead of a parse attempt. Both early returns happen before any database write.
				fieldCheck = checkField(checkInDate);
				if (!fieldCheck) {
					saveAndFinish(check);
					return;
				}

				// Text that is in the future or that cannot be parsed stops the save here, and
				// saveAndFinish shows the "Future Date" dialog.
				dateCheck = checkDate(checkInDate);
				if (!dateCheck) {
					saveAndFinish(check);
					return;
				}

				// change status to "Checked In" in the DB
				ContentValues statusValues = new ContentValues();
				statusValues.put("status",
						"Checked In");
				String[] statusArgs = { territoryNumberCurrent };
				// Each of the three updates matches rows by binding the territory number to the ?
				// placeholder.
				dataSource.update("territories",
						statusValues, "territoryNumber"
								+ " = ?", statusArgs, territory);

				// change the last check in date to entered date in the DB
				ContentValues lastCheckInValues = new ContentValues();
				// The date is stored exactly as shown in the field, so its stored format follows
				// the preference that was active at check-in time.
				lastCheckInValues
						.put("lastCheckInDate",
								checkInDate);
				String[] lastCheckInArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						lastCheckInValues,
						"territoryNumber" + "=?",
						lastCheckInArgs, territory);

				// set the territory to no longer be over due
				ContentValues overdueValues = new ContentValues();
				overdueValues.put("overdue", "NO");
				String[] overdueArgs = { territoryNumberCurrent };
				dataSource.update("territories",
						overdueValues, "territoryNumber"
								+ "=?", overdueArgs, territory);

				// mark the result as successful
				check = true;

				saveAndFinish(check);
			}

		});

		cancelButton = (CircleButton) findViewById(R.id.check_in_ter_cancel_button);
		cancelButton.setVisibility(View.INVISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancel finishes without touching the database; onDestroy closes the source.
				setResult(RESULT_CANCELED);
				finish();
			}

		});
		
		terNumber = (TextView) findViewById(R.id.check_in_ter_number);
		if ( territory.getTerritoryNumber() != null ){
			terNumber.setText("Territory: " + territory.getTerritoryNumber());
		}

	}

	@Override
	protected void onResume() {
		// The buttons are animated in again on every resume, not only on the first start.
		showButtons();
		super.onResume();
	}

	private void showButtons() {
		// Clearing first makes a repeated resume restart the animation from its beginning.
		doneButton.clearAnimation();
		cancelButton.clearAnimation();

		doneButton.startAnimation(rotate);
		cancelButton.startAnimation(rotate);

		doneButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	protected void updateLabel() {
		String myFormat = "MM/dd/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		etDate.setText(sdf.format(calendar.getTime()));
	}

	protected void saveAndFinish(boolean resultCheck) {

		// Both flags must hold before the screen closes. With either one false the screen stays
		// open and an explanatory dialog is shown.
		if (dateCheck && fieldCheck) {
			if (resultCheck) {
				setResult(Activity.RESULT_OK);
				toaster.makeSuccessCrouton(this, "Checked In");
			}
			// The screen finishes before the source is closed, and onDestroy closes it a second
			// time.
			finish();
			dataSource.close();
		} else if (!fieldCheck) {
			// The OK handler does nothing, so dismissing the dialog returns the user to the form
			// to correct it.
			new AlertDialog.Builder(this)
					.setTitle("You Must Fill All Fields")
					.setMessage(
							"You must fill out all fields before saving.")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else if (!dateCheck) {
			new AlertDialog.Builder(this)
					.setTitle("Future Date")
					.setMessage(
							"You cannot check in a territory in the future. Please try again.")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes without calling setResult, so the caller receives the default canceled
		// result. The method returns true for every item.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Returns false when the parsed date is later than now. A parse failure is logged and the
	 * method returns false too.
	 */
	@SuppressLint("SimpleDateFormat")
	protected boolean checkDate(String enteredDate) {

		boolean localStatus = true;
		try {
			SharedPreferences prefs = getSharedPreferences(
					"com.brilalio.territorymanager", MODE_PRIVATE);

			String dateFormat = prefs.getString("dateformat", "");

			SimpleDateFormat sdf;

			// The pattern mirrors the one the picker uses. Any unrecognised preference falls back
			// to MM/dd/yy here.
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

			// "Now" includes the time of day, while a parsed date is midnight. Picking today
			// therefore passes: midnight is not after, for example, 15:00 on the same day.
			Date dateToday = Calendar.getInstance().getTime();

			// Text that does not fit the pattern throws java.text.ParseException, which the second
			// catch turns into false.
			oldDate = sdf.parse(enteredDate);

			if (oldDate.after(dateToday)) {
				localStatus = false;
			}

		} catch (ParseException e) {
			Crashlytics.logException(e);
			localStatus = false;
		} catch (java.text.ParseException e) {
			Crashlytics.logException(e);
			localStatus = false;
		}
		return localStatus;

	}

	protected boolean checkField(String enteredDate) {

		boolean checkFieldCheck = true;

		// An empty string counts as missing and makes the method return false.
		if (enteredDate.isEmpty() || enteredDate.equals(null)) {
			checkFieldCheck = false;

		}

		return checkFieldCheck;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The success crouton never shows on a finished screen; clearing it lets later ones show.
		toaster.clearCroutons();
		// Cancel and back leave without saving; closing again after a save is harmless.
		dataSource.close();
	}

}
