/*
 * Creates a territory record. A dialog takes a territory number, a holder's first and last name,
 * typed or picked from a spinner of stored people, and a check-in date from a date picker
 * formatted by the "dateformat" preference. saveAndFinish first stores the holder as a new person
 * if no stored person has both names. It then builds the territory and saves it only when all
 * fields are filled, the date is not after now and no stored territory has the same number;
 * otherwise it shows one alert. The sdf field links picking and checking: the date picker sets the
 * pattern it wrote, and checkDate parses with it.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.bridara.territorymanagerfree.interfaces.FragmentListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;

@SuppressLint("SimpleDateFormat")
public class AddTerritoryDialog extends DialogFragment{
	PersonDataSource personDataSource;
	TerritoryDataSource dataSource;
	List<TerritoryItem> territoriesList;
	List<Person> people;
	boolean numberIsNew, fieldCheck, dateCheck;
	Person person;
	TerritoryItem territory;
	TextView tvTerNumber, tvFirstname, tvLastname;
	EditText tvDate;
	SharedPreferences prefs;
	/**
	 * Pattern last used by the date picker; it is null until a date is picked, and checkDate then
	 * falls back to the short American pattern.
	 */
	SimpleDateFormat sdf;
	private CircleButton doneButton;
	private CircleButton cancelButton;
	private Animation animation;
	private DecelerateInterpolator interpolator;
	private FragmentListener mFragmentListener;

	public static AddTerritoryDialog newInstance(){
		AddTerritoryDialog atd = new AddTerritoryDialog();
		return atd;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			mFragmentListener = (FragmentListener)activity;
		}catch(ClassCastException e){
			// A host without FragmentListener fails here at attach, so saveAndFinish can call the
			// listener without a null check.
			throw new ClassCastException(activity.toString() + " must implement FragmentListener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomWindowAnimation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {  
		// These preferences supply "sortdropdownby" for the spinner order and "dateformat" for the
		// date text.
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager",Context.MODE_PRIVATE);
		LayoutInflater li = getActivity().getLayoutInflater();
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_and_fade_in);
		interpolator = new DecelerateInterpolator();
		animation.setInterpolator(interpolator);

		View v = li.inflate(R.layout.activity_new_territory,null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setView(v);

		personDataSource = new PersonDataSource(getActivity());
		dataSource = new TerritoryDataSource(getActivity());
		dataSource.open();
		personDataSource.open();

		// Loaded once here for the spinner; saveAndFinish reloads the list for its own name match.
		people = personDataSource.findAll();

		doneButton = (CircleButton) v.findViewById(R.id.new_ter_done_button);
		doneButton.setVisibility(View.INVISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndFinish();
			}
		});

		cancelButton = (CircleButton)
				v.findViewById(R.id.new_ter_cancel_button);
		cancelButton.setVisibility(View.INVISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAndFinish();
			}
		});

		tvFirstname = (TextView) v.findViewById(R.id.firstName);
		tvLastname = (TextView) v.findViewById(R.id.lastName);
		tvTerNumber = (TextView) v.findViewById(R.id.terNumber);

		Spinner names = (Spinner) v.findViewById(R.id.spinner_of_names);

		// keep the first entry on top while the rest gets sorted
		Person selectPerson = people.get(0);
		people.remove(0);

		// Sorting runs only when more than two people remain after the first is held out, so
		// shorter lists keep their stored order. The comparator sorts by first name when the
		// preference is "sortbyfirst" in any case, and by last name otherwise, including when the
		// preference is unset. String compareTo is case sensitive, so "Zed" sorts before "adam".
		if(people != null && people.size() > 2){
			Collections.sort(people, new Comparator<Person>(){
				@Override
				public int compare(Person lhs, Person rhs) {
					if(lhs==null ||rhs==null) return -1;
					else{
						if(prefs.getString("sortdropdownby", "").equalsIgnoreCase("sortbyfirst"))
							return lhs.getFirstName().compareTo(rhs.getFirstName());
						else return lhs.getLastName().compareTo(rhs.getLastName());
					}
				}
			});
		}


		// Put back at index 0, so the held-out entry stays the spinner's first item.
		people.add(0,selectPerson);
		ArrayAdapter<Person> personAdapter = new ArrayAdapter<>(
				getActivity(), android.R.layout.simple_dropdown_item_1line,people);
		names.setAdapter(personAdapter);

		names.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Entries whose text contains "Select" or "select" leave the name fields as they
				// are. Any other entry is split at its first space, so "Mary Ann Lee" gives first
				// name "Mary" and last name "Ann Lee".
				String name = parentView.getItemAtPosition(position).toString();
				if(name.contains("Select")||name.contains("select")){

				}else{
					int where = name.indexOf(" ");
					String firstname = name.substring(0, where);
					String lastname = name.substring(where+1, name.length());

					tvFirstname.setText(firstname);
					tvLastname.setText(lastname);
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// do nothing

			}
		});

		tvDate = (EditText) v.findViewById(R.id.date);
		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens on today's date.
				Calendar mcurrentDate = Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {					
					@Override
					public void onDateSet(DatePicker datepicker, int selectedyear,
							int selectedmonth, int selectedday) {
						Calendar cal = Calendar.getInstance();
						// An unset preference counts as American and gives MM/dd/yy; "european"
						// gives dd/MM/yy, and "amerFull" and "euroFull" spell the month out in
						// full. Any other value leaves the date field unchanged. Each branch also
						// replaces sdf, which checkDate later reads.
						if(prefs.getString("dateformat", "").equalsIgnoreCase("american")||
								prefs.getString("dateformat", "").equalsIgnoreCase("")){

							// The picker's month is zero-based, as Calendar.set expects, so it
							// passes through unchanged.
							cal.set(selectedyear, selectedmonth, selectedday);

							sdf = new SimpleDateFormat("MM/dd/yy");
							String dateString = sdf.format(cal.getTime());					
							tvDate.setText(dateString);

						}else if(prefs.getString("dateformat", "").equalsIgnoreCase("european")){

							cal.set(selectedyear, selectedmonth, selectedday);

							sdf = new SimpleDateFormat("dd/MM/yy");

							String dateString = sdf.format(cal.getTime());					
							tvDate.setText(dateString);

						}else if(prefs.getString("dateformat", "").equalsIgnoreCase("amerFull")){

							cal.set(selectedyear, selectedmonth, selectedday);

							sdf = new SimpleDateFormat("MMMM dd, yyyy");
							String dateString = sdf.format(cal.getTime());					
							tvDate.setText(dateString);

						}else if(prefs.getString("dateformat", "").equalsIgnoreCase("euroFull")){

							cal.set(selectedyear, selectedmonth, selectedday);

							sdf = new SimpleDateFormat("dd MMMM yyyy");
							String dateString = sdf.format(cal.getTime());					
							tvDate.setText(dateString);
						}



					}
				},mYear, mMonth, mDay);
				mDatePicker.setTitle("Select Date");
				mDatePicker.show();
			}
		});

		showButtons();

		return dialog.create();
	}
	
	private void showButtons() {
		doneButton.clearAnimation();
		cancelButton.clearAnimation();

		doneButton.startAnimation(animation);
		cancelButton.startAnimation(animation);

		doneButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			cancelAndFinish();
			break;
		}
		// Returns false for every item, including home after it has cancelled.
		return false;
	}

	protected void saveAndFinish() {
		fieldCheck = true;
		dateCheck = true;
		numberIsNew = true;
		// Stored territories are read before the checks for the duplicate number test below.
		territoriesList = dataSource.findAll();

		String terNumber=tvTerNumber.getText().toString();
		String firstName = tvFirstname.getText().toString();
		String lastname = tvLastname.getText().toString();
		String enteredDate = tvDate.getText().toString();

		//before we make the new territory we must make sure the new person exists

		if(!firstName.equals(null) && !firstName.isEmpty() && !firstName.equalsIgnoreCase("")&&
				!lastname.equals(null) && !lastname.isEmpty() && !lastname.equalsIgnoreCase("")){
			//if the person doesnt exist then this should make a new person
			boolean foundMatch = false;
			people = personDataSource.findAll();
			for(int i=0; i<people.size(); i++){
				person = people.get(i);
				if(person.getFirstName().equalsIgnoreCase(firstName)&&person.getLastName().equalsIgnoreCase(lastname)){
					foundMatch=true;
				}				
			}

			// This runs before the field and date checks, so a holder whose names are both
			// non-empty and who matches no stored person, ignoring case, is stored even if the
			// territory is then refused.
			if(!foundMatch){
				Person newPerson = new Person();
				newPerson.setFirstName(firstName);
				newPerson.setLastName(lastname);
				// Opened again before the write; the source was first opened in onCreateDialog.
				personDataSource.open();
				personDataSource.create(newPerson);
				Log.i("PERSONSTUFF", "Person created");
			}
		}

		// Alerts are tried in this order and only the first failing one shows; an empty date fails
		// both checkField and checkDate but gets the fill-all-fields alert.
		fieldCheck=checkField(terNumber,firstName,lastname,enteredDate);
		dateCheck=checkDate(enteredDate);

		String status = "Checked In";
		territory = new TerritoryItem();
		territory.setTerritoryNumber(tvTerNumber.getText().toString());
		// The holder is stored as one string: first name, a space, last name.
		territory.setWhoHasIt(tvFirstname.getText().toString()+" "+tvLastname.getText().toString());
		territory.set_last_checkin_date(tvDate.getText().toString());
		// A new territory starts checked in, with "N/A" as its checkout date and every flag set to
		// "NO".
		territory.setLast_checkout_date("N/A");
		territory.setStatus(status);
		territory.setNeedwork("NO");
		territory.setOverdue("NO");
		territory.setCampaignDone("NO");
		territory.setImage("NO");
		territory.setConvenCampDone("NO");
		territory.setWebCampDone("NO");

		// checkNumberIsNew reads the territory field, so it must run after the territory is built
		// above.
		numberIsNew = checkNumberIsNew(territoriesList);

		// save only when the date, the fields and the territory number all pass their checks
		if(dateCheck && fieldCheck && numberIsNew){
			dataSource.create(territory);
			// The listener is told before the sources close and the dialog is dismissed.
			mFragmentListener.onTerritoryCreated(territory);
			dataSource.close();
			personDataSource.close();
			getDialog().dismiss();


		}else if(!fieldCheck){
			new AlertDialog.Builder(getActivity())
			.setTitle("You Must Fill All Fields")
			.setMessage("You must fill out all fields before saving.")
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			}).show();
		}else if(!dateCheck){
			new AlertDialog.Builder(getActivity())
			.setTitle("Future Date")
			.setMessage("You cannot create a territory in the future. Please try again.")
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			}).show();
		}else if(!numberIsNew){
			new AlertDialog.Builder(getActivity())
			.setTitle("Already Exists")
			.setMessage("This territory already exists")
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			}).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkDate(String enteredDate) {
		boolean localStatus=true;
		try {
			// parse with the pattern the date picker wrote the date in
			SimpleDateFormat sdf = this.sdf != null ? this.sdf : new SimpleDateFormat("MM/dd/yy");
			Date dateToday = Calendar.getInstance().getTime();
			Date inputDate = sdf.parse(enteredDate);
			if (inputDate.after(dateToday)) {				
				localStatus=false;
			}
		} catch (ParseException e) {
			// org.apache.http.ParseException is unchecked; the java.text one below is what parse
			// declares.
			Crashlytics.logException(e);
			localStatus=false;
		} catch (java.text.ParseException e) {
			// a date that does not read in the chosen pattern is refused too
			Crashlytics.logException(e);
			localStatus=false;
		}
		return localStatus;	
	}
	
	/**
	 * Reads the fieldCheck field, which saveAndFinish resets to true first, and returns false when
	 * any of the four strings is empty; text is not trimmed, so a number of only spaces passes.
	 */
	private boolean checkField(String terNumber,String firstName,String lastname,String enteredDate){
		// Check if any field is empty 
		if(terNumber.isEmpty()||firstName.isEmpty()||lastname.isEmpty()||enteredDate.isEmpty()||
				terNumber.equals(null)||firstName.equals(null)||lastname.equals(null)||enteredDate.equals(null)){			
			fieldCheck = false;
		}
		return fieldCheck;
	}

	private boolean checkNumberIsNew(List<TerritoryItem> list) {
		boolean status = true;
		for(TerritoryItem territoryItem : list){			
			// Numbers match ignoring case, so "12a" is refused when "12A" is stored; every item is
			// scanned even after a match.
			if(territoryItem.getTerritoryNumber().equalsIgnoreCase(territory.getTerritoryNumber())){
				status = false;
			}
		}
		return status;
	}

	protected void cancelAndFinish() {
		// Only the territory source is closed here; the person source stays open until onDestroy.
		dataSource.close();
		getActivity().setResult(Activity.RESULT_CANCELED);
		getDialog().dismiss();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closing again is harmless; this releases the sources after any dismissal.
		if (dataSource != null) {
			dataSource.close();
			// Both sources are created together in onCreateDialog, so the one null check on
			// dataSource covers this source as well.
			personDataSource.close();
		}
	}
}
