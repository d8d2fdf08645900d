/*
 * Adds one publisher. A dialog collects a first and last name and refuses the save when either is
 * blank or when a stored person already has both names. Otherwise it stores the new person, tells
 * the host activity through its listener and dismisses. onCreateDialog opens the person data
 * source, which the done path, the cancel path and onDestroy each close. The done and cancel
 * buttons start hidden, are wired to saveAndFinish and cancelAndFinish, and are then revealed
 * together with the rotate-and-fade animation.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import at.markushi.ui.CircleButton;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.PersonDataSource;
import com.bridara.territorymanagerfree.interfaces.FragmentListener;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.List;

public class AddPublisherDialog extends DialogFragment {
	PersonDataSource dataSource;
	List<Person> people;
	Person person;
	EditText lastname;
	EditText firstname;
	boolean isNew, checkforempty;
	private CircleButton doneButton;
	private CircleButton cancelButton;
	/**
	 * Stays null when the host activity does not implement FragmentListener, because onAttach only
	 * prints the cast failure; saveAndFinish then skips the callback.
	 */
	private FragmentListener listener;
	private Animation animation;
	private DecelerateInterpolator interpolator;
	Toaster toaster;

	public static AddPublisherDialog newInstance() {
		AddPublisherDialog apd = new AddPublisherDialog();
		return apd;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog exists by this point, so its window can take the custom enter and exit
		// animation style.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomWindowAnimation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.activity_add_person, null);
		// The source stays open for the life of the dialog, so saveAndFinish can read and write
		// without reopening it.
		dataSource = new PersonDataSource(getActivity());
		dataSource.open();

		toaster = new Toaster(getActivity());

		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_and_fade_in);
		interpolator = new DecelerateInterpolator();
		animation.setInterpolator(interpolator);

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setView(v);

		firstname = (EditText) v.findViewById(R.id.newperson_firstname);
		lastname = (EditText) v.findViewById(R.id.newperson_lastname);
		doneButton = (CircleButton) v.findViewById(R.id.newperson_done_button);
		// Both buttons start invisible and only show once showButtons starts their animation.
		doneButton.setVisibility(View.INVISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndFinish();
			}
		});

		cancelButton = (CircleButton) v
				.findViewById(R.id.newperson_cancel_button);
		cancelButton.setVisibility(View.INVISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAndFinish();
			}
		});

		showButtons();

		return dialog.create();
	}

	private void showButtons() {
		// Clearing any running animation first lets the one shared animation restart from its
		// beginning on both buttons.
		doneButton.clearAnimation();
		cancelButton.clearAnimation();

		doneButton.startAnimation(animation);
		cancelButton.startAnimation(animation);

		doneButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	protected void saveAndFinish() {
		// isNew starts true, meaning the name may be saved; only a name match in the loop below
		// sets it to false.
		isNew = true;
		checkforempty = true;
		// Names are trimmed, so input of only spaces counts as empty and stored names carry no
		// outer spaces.
		String fname = firstname.getText().toString().trim();
		String lname = lastname.getText().toString().trim();
		Log.i("NEWPERSON", fname + " " + lname + " is the name");

		people = dataSource.findAll();
		person = new Person();
		person.setFirstName(fname);
		person.setLastName(lname);

		if (fname.isEmpty() || fname.equals(null) || lname.isEmpty()
				|| lname.equals(null)) {
			// The alert's OK button does nothing, so this dialog stays open with the typed text
			// for correction.
			new AlertDialog.Builder(getActivity())
					.setTitle("You Must Fill All Fields")
					.setMessage("You must fill out all fields before saving.")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			// isNew is false when a person with the same name is already stored
			for (int i = 0; i < people.size(); i++) {
				if (people.size() == 0) {
					isNew = true;
				} else if (people.get(i).getFirstName().equalsIgnoreCase(fname)
						&& people.get(i).getLastName().equalsIgnoreCase(lname)) {

					// Set only when both names match a stored person ignoring case; "anna lee"
					// against a stored "Anna Lee" lands here and the save is refused, while a
					// match on one name alone does not.
					isNew = false;
				}
			}

			if (!isNew) {
				new AlertDialog.Builder(getActivity())
						.setTitle("This Person Already Exists")
						.setMessage("This person already exists in the database.")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				// The source is closed right after the write because the dialog is dismissed on
				// this path; onDestroy closes it again.
				dataSource.create(person);
				dataSource.close();
				if (listener != null) {
					listener.onPublisherCreated(person);
				}
				// The result goes to the host activity; the listener call above is the direct
				// notice of the new person.
				getActivity().setResult(Activity.RESULT_OK);
				getDialog().dismiss();
			}

		}
	}

	protected void cancelAndFinish() {
		// Cancelling closes the source, marks the activity result as cancelled and shows a short
		// "Cancelled" notice through the Toaster before dismissing.
		dataSource.close();
		getActivity().setResult(Activity.RESULT_CANCELED);
		toaster.makeInfoCrouton(getActivity(), "Cancelled");
		getDialog().dismiss();
	}

	// A dismissal by back or an outside touch runs neither button; this closes the source then too.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataSource != null) {
			dataSource.close();
		}
	}

}
