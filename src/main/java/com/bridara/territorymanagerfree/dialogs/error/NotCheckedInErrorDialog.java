package com.bridara.territorymanagerfree.dialogs.error;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brilalio.territorymanager.R;

/**
 * Refuses the row action when a territory that is already checked out is checked out again.
 */
public class NotCheckedInErrorDialog extends DialogFragment {

	public static NotCheckedInErrorDialog newInstance() {
		return new NotCheckedInErrorDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("Not Checked In")
				.setMessage("You cannot check this territory out as it is not checked in.")
				.setPositiveButton(R.string.ok, null).create();
	}
}
