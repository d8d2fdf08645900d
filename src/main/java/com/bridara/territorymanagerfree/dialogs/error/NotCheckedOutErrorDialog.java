package com.bridara.territorymanagerfree.dialogs.error;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brilalio.territorymanager.R;

/**
 * Refuses the row action when a territory that is already checked in is checked in again.
 */
public class NotCheckedOutErrorDialog extends DialogFragment {

	public static NotCheckedOutErrorDialog newInstance() {
		return new NotCheckedOutErrorDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("Not Checked Out")
				.setMessage("You cannot check this territory in as it is not checked out.")
				.setPositiveButton(R.string.ok, null).create();
	}
}
