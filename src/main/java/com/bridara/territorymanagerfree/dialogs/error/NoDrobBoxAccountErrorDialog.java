/*
 * Builds a non-cancelable AlertDialog reporting that no Dropbox account is set, with three
 * buttons. OK and Not now only close it. The third button records in the shared preferences file
 * that the user has no account. The preferences are opened in onCreateDialog, and that button
 * exists only on the dialog built there, so prefs is set before it can be clicked.
 */
package com.bridara.territorymanagerfree.dialogs.error;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.dialogs.BaseDialogFragment;

public class NoDrobBoxAccountErrorDialog extends BaseDialogFragment{
	private SharedPreferences prefs;

	public static NoDrobBoxAccountErrorDialog newInstance() {
        final NoDrobBoxAccountErrorDialog ndbaed = new NoDrobBoxAccountErrorDialog();
        // Back presses and touches outside cannot close the dialog, so the user has to pick one of
        // the buttons.
        ndbaed.setCancelable(false);
        return ndbaed;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getResources().getString(R.string.no_drop_box_account_error_title));
		dialog.setMessage(getResources().getString(R.string.no_drop_box_account_error_message));
		
		dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
			}
		});
		
		dialog.setNeutralButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
			}
		});
		
		dialog.setNegativeButton(getResources().getString(R.string.dont_have_an_account), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores "noDropBoxAcount" under "dropBoxAccount". commit writes synchronously
				// before the dialog is dismissed.
				prefs.edit().putString("dropBoxAccount", "noDropBoxAcount").commit();
				getDialog().dismiss();
			}
		});

		return dialog.create();
	}
}
