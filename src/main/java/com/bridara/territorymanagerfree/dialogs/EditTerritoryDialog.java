/*
 * Shows a form for one territory, passed in as a parcelable argument, where the user can change
 * who has it and its checked-out and checked-in dates; a save writes the item to the territory
 * database and reports it to the host activity. onCreateDialog opens the data source, fills the
 * views from the item and wires the buttons. The first edit, by typing or by tapping a date
 * button, starts animations on cancel and done and makes done visible. Both date pickers share one
 * Calendar and format the chosen day by the "dateformat" preference.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditTerritoryDialog extends DialogFragment{
	
	private DatePickerDialog mDatePicker;
	private DecelerateInterpolator interpolator;
	private CircleButton editOutDateButton, editInDateButton, cancelButton,
	doneButton;
	private EditText personEditText;
	private TextView outDate, inDate, terNumber;
	private Animation inAnimation, outAnimation;
	/**
	 * Shared by both pickers: each picker opens on its current day, and each chosen day is set
	 * into it, so the next picker starts from the last picked date.
	 */
	private Calendar mCal;
	private SharedPreferences prefs;
	/**
	 * False until exchangeButtons first runs; it stops the swap animation from replaying and gates
	 * saving in the done handler.
	 */
	private boolean isEdited;
	private TerritoryItem territoryItem;
	private TerritoryDataSource tds;
	/**
	 * Stays null when the host activity does not implement FragmentListener, and the done handler
	 * then skips the notification.
	 */
	private FragmentListener listener;
	private ImageView imageView;
	
	public static EditTerritoryDialog newInstance(){
		EditTerritoryDialog etd = new EditTerritoryDialog();
		// Not cancelable, so back or an outside tap does not close it; only cancel or a successful
		// save dismisses it.
		etd.setCancelable(false);
		return etd;
	}

	@Override
	public void onAttach(Activity activity) {
		// A failed cast is only logged, leaving listener null.
		try {
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		tds.close();
		listener = null;
		super.onDetach();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		interpolator = new DecelerateInterpolator();
		outAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		inAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_fade_in_and_translate_left);
		inAnimation.setInterpolator(interpolator);
		outAnimation.setInterpolator(interpolator);
		// Kept open for the dialog's life because the done handler writes through it; onDetach
		// closes it.
		tds = new TerritoryDataSource(getActivity());
		tds.open();
		// Read by the date listeners for the "dateformat" key.
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
		mCal = Calendar.getInstance();
		
		// Precondition: the caller must set arguments holding the item under this key; newInstance
		// sets none, and a missing Bundle throws here.
		territoryItem = getArguments().getParcelable("data.TerritoryItem");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_territory_layout, null);
		
		isEdited = false;
		
		terNumber = (TextView) dialogView.findViewById(R.id.edit_ter_ter_number);
		if(territoryItem.getTerritoryNumber() != null){
			terNumber.setText("Territory: " + territoryItem.getTerritoryNumber());
		}
		
		imageView = (ImageView) dialogView.findViewById(R.id.edit_ter_ter_image);
		// A null image path is replaced by the marker "NO" and stored, so the equalsIgnoreCase
		// test below never sees null.
		if(territoryItem.getImage() == null){
			territoryItem.setImage("NO");
			tds.updateTerritory(territoryItem);
		}
		if(territoryItem.getImage().equalsIgnoreCase("NO")){
			imageView.setBackgroundColor(getResources().getColor(R.color.app_stack_color));
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Bitmap image = null;
			// decodeFile returns null for a path it cannot read or decode, and that case gets the
			// same plain background as the marker.
			try {
				image = BitmapFactory.decodeFile(
						territoryItem.getImage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image != null) {
				imageView.setImageBitmap(image);
			} else {
				imageView
						.setBackgroundColor(getResources().getColor(R.color.app_stack_color));
			}
		}
		
		cancelButton = (CircleButton) dialogView.findViewById(R.id.edit_ter_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getDialog().dismiss();
			}
		});
		
		doneButton = (CircleButton) dialogView.findViewById(R.id.edit_ter_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The progress dialog appears before validation and is taken down on both paths.
				final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Saving...");
				dialog.setCancelable(false);
				
				// Saves only when the name is non-empty and something was edited; otherwise the
				// form stays open with its changes.
				if(personEditText.getText().toString().equalsIgnoreCase("") || personEditText.getText().toString().isEmpty() || !isEdited){
					// nothing to save, so the progress dialog must not stay on screen
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					return;
				} else {
					territoryItem.setWhoHasIt(personEditText.getText().toString());
					// The display prefixes are stripped so only the formatted date is stored; an
					// empty label stores an empty string.
					territoryItem.setLast_checkout_date(outDate.getText().toString().replace("Out: ", ""));
					territoryItem.set_last_checkin_date(inDate.getText().toString().replace("In: ", ""));
					tds.updateTerritory(territoryItem);
					if(listener != null){
						listener.onTerritoryEdited(territoryItem);
					}
					
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					// The edit dialog closes only after a save.
					dismiss();
				}
				
				
				
			}
		});
		// Hidden until the first edit; exchangeButtons reveals it.
		doneButton.setVisibility(View.INVISIBLE);
		
		inDate = (TextView) dialogView.findViewById(R.id.edit_ter_checked_in_date);
		outDate  = (TextView) dialogView.findViewById(R.id.edit_ter_checked_out_date);
		// These prefixes are the ones the done handler strips before storing.
		if(territoryItem.get_last_checkin_date() != null){
			inDate.setText("In: "+territoryItem.get_last_checkin_date());
		} else {
			inDate.setText("");
		}
		if(territoryItem.getLast_checkout_date() != null){
			outDate.setText("Out: "+territoryItem.getLast_checkout_date());
		} else {
			outDate.setText("");
		}
		
		personEditText = (EditText) dialogView.findViewById(R.id.edit_ter_checked_out_to);
		// Filled before the watcher is attached, so loading the current holder does not count as
		// an edit.
		personEditText.setText(territoryItem.getWhoHasIt());
		personEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any text change counts as an edit, including one that empties the field.
				exchangeButtons();
				
			}
		});
		
		editOutDateButton = (CircleButton) dialogView.findViewById(R.id.edit_ter_edit_out_date_button);
		editOutDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap counts as an edit even if the picker is then closed without choosing a
				// day.
				exchangeButtons();
				mDatePicker = new DatePickerDialog(getActivity(), outDateListener, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
				mDatePicker.show();
			}
		});
		
		editInDateButton = (CircleButton) dialogView.findViewById(R.id.edit_ter_edit_in_date_button);
		editInDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exchangeButtons();
				mDatePicker = new DatePickerDialog(getActivity(), inDateListener, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
				mDatePicker.show();
			}
		});
		
		dialog.setView(dialogView);
		
		return dialog.create();
	}
	
	/**
	 * Its body runs once per dialog: it starts the rotate animation on cancel and the fade-in on
	 * done, shows done and sets isEdited; clearAnimation first drops any animation still attached.
	 */
	private void exchangeButtons(){
		if (!isEdited) {
			cancelButton.clearAnimation();
			doneButton.clearAnimation();
			cancelButton.startAnimation(outAnimation);
			doneButton.startAnimation(inAnimation);
			doneButton.setVisibility(View.VISIBLE);
			isEdited = true;
		}
	}
	
	private DatePickerDialog.OnDateSetListener outDateListener = new DatePickerDialog.OnDateSetListener() {
		
		private SimpleDateFormat sdf;

		@Override
		public void onDateSet(DatePicker arg0, int selectedyear, int selectedmonth,
				int selectedday) {
			// An unset preference reads as the empty default and gets the American short form.
			// DatePicker months are zero-based like Calendar's, so selectedmonth goes straight
			// into mCal.set; selectedmonth 2 with day 7 formats under MM/dd/yy as "03/07/" plus
			// the two-digit year.
			if (prefs.getString("dateformat", "").equalsIgnoreCase("american") || prefs.getString("dateformat", "").equalsIgnoreCase("")) { 
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "MM/dd/yy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				outDate.setText("Out: "+ dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("european")){
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "dd/MM/yy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				outDate.setText("Out: " + dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("amerFull")) {
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "MMMM dd, yyyy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				outDate.setText("Out: " + dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("euroFull")){
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "dd MMMM yyyy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				outDate.setText("Out: " + dateString);
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener inDateListener = new DatePickerDialog.OnDateSetListener() {
		
		private SimpleDateFormat sdf;

		@Override
		public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth,
				int selectedday) {
			// Same format choice as outDateListener, but it writes the In label; it also moves
			// mCal, so the out and in pickers share their starting day.
			if (prefs.getString("dateformat", "").equalsIgnoreCase("american") || prefs.getString("dateformat", "").equalsIgnoreCase("")) { 
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "MM/dd/yy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				inDate.setText("In: "+ dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("european")){
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "dd/MM/yy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				inDate.setText("In: " + dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("amerFull")) {
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "MMMM dd, yyyy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				inDate.setText("In: " + dateString);
			} else if (prefs.getString("dateformat", "").equalsIgnoreCase("euroFull")){
				mCal.set(selectedyear, selectedmonth, selectedday);
				String myFormat = "dd MMMM yyyy";
				sdf = new SimpleDateFormat(myFormat);
				String dateString = sdf.format(mCal.getTime());
				inDate.setText("In: " + dateString);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Closes a picker still on screen so it is not left showing after the fragment is
		// destroyed.
		if(mDatePicker != null && mDatePicker.isShowing()){
			mDatePicker.dismiss();
		}
		super.onDestroy();
	}
	
	
}
