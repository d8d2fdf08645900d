/*
 * Lets the user choose between importing publishers or territories, launching FileChooser for that
 * kind and having the host activity receive the result.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridara.territorymanagerfree.fragments.MainListFragment;
import com.bridara.territorymanagerfree.io.FileChooser;

/**
 * Asks what to import. Each button starts FileChooser with the action "pub import" or "ter
 * import", for a result the activity hands on to the list it shows.
 */
public class ImportChoserDialog extends DialogFragment{
	
	public static ImportChoserDialog newInstance(){
		ImportChoserDialog icd = new ImportChoserDialog();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		icd.setCancelable(false);
		return icd;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Import");
		dialog.setMessage("Select what you'd like to import.");
		dialog.setPositiveButton("Publishers", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent importPublishersIntent = new Intent(getActivity(), FileChooser.class);
				importPublishersIntent.setAction("pub import");
				// Started through the activity, so the result arrives in the activity's
				// onActivityResult rather than this fragment's. Both buttons use the same request
				// code, so only the action string tells publishers from territories.
				getActivity().startActivityForResult(importPublishersIntent, MainListFragment.TERRITORIES_REQUEST_IMPORT);
				
			}
		});
		dialog.setNegativeButton("Territories", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent importTerritoriesIntent = new Intent(getActivity(), FileChooser.class);
				importTerritoriesIntent.setAction("ter import");
				getActivity().startActivityForResult(importTerritoriesIntent, MainListFragment.TERRITORIES_REQUEST_IMPORT);
				
			}
		});
		return dialog.create();
	}

}
