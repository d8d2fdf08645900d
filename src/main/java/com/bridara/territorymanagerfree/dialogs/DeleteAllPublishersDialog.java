/*
 * Asks for confirmation, then deletes every person in the PersonDataSource except entries whose
 * first name contains "Select", showing a progress dialog and a success crouton. The data source
 * opens when the dialog is built and is closed by whichever button runs and again in onDestroy, so
 * it is open only while the dialog exists.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.List;

public class DeleteAllPublishersDialog extends DialogFragment {
	
	PersonDataSource personDataSource;
	Person person;
	Toaster toaster;
	List<Person> people;
	
	public static DeleteAllPublishersDialog newInstance() {
		DeleteAllPublishersDialog dapd = new DeleteAllPublishersDialog();
		return dapd;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		personDataSource = new PersonDataSource(getActivity());
		personDataSource.open();
		personDataSource.findAll();
		
		toaster = new Toaster(getActivity());
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Delete Publishers");
		dialog.setMessage("This will delete all publishers in the database, are you sure you wish to proceed?");
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The list is fetched when OK is pressed, so it reflects the database at that
				// moment.
				people = personDataSource.findAll();
				ProgressDialog pd = ProgressDialog.show(getActivity(), "Deleting...", "Please wait.");
				pd.setProgress(0);
				pd.setMax(100);
				for (int i=0;i<people.size();i++) {
					Person person = people.get(i);
					// keep the "Select..." placeholder entry
					if (!person.getFirstName().contains("Select")) personDataSource.remove(person);
					// Progress is i*100/size in integer math; for example, 4 people give 0, 25, 50
					// and 75. An empty list skips the loop, so there is no division by zero.
					pd.setProgress(i*100/people.size());
				}
				pd.dismiss();
				personDataSource.close();
				toaster.makeSuccessCrouton(getActivity(), "Success. Please refresh view.");
				getDialog().dismiss();
			}});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel deletes nothing; it only reports the cancellation and closes the source.
				toaster.makeInfoCrouton(getActivity(), "Cancelled");
				personDataSource.close();
				dialog.dismiss();
			}});

		return dialog.create();
	}

	// A dismissal by back or an outside touch runs neither button; this closes the source then too.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (personDataSource != null) {
			personDataSource.close();
		}
	}

}
