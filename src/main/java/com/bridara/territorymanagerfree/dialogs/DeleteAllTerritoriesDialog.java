/*
 * Asks for confirmation, then removes every territory returned by TerritoryDataSource.findAll one
 * at a time, with a progress dialog and a success crouton at the end. The data source opens when
 * the dialog is built and is closed by either button and again in onDestroy, so it stays open only
 * for the dialog's lifetime.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.util.List;

public class DeleteAllTerritoriesDialog extends DialogFragment {
	
	TerritoryDataSource dataSource;
	TerritoryItem territory;
	Toaster toaster;
	List<TerritoryItem> territoriesList;
	
	public static DeleteAllTerritoriesDialog newInstance() {
		DeleteAllTerritoriesDialog datd = new DeleteAllTerritoriesDialog();
		return datd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dataSource = new TerritoryDataSource(getActivity());
		dataSource.open();
		
		toaster = new Toaster(getActivity());
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Delete Territories");
		dialog.setMessage("This will delete all territories in the database, are you sure you wish to proceed?");
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ProgressDialog pd = ProgressDialog.show(getActivity(), "Deleting...", "Please wait.");
				pd.setProgress(0);
				pd.setMax(100);
				// Unlike the publisher dialog, no entry is kept: the list is read when OK is
				// pressed and every item in it is removed.
				territoriesList = dataSource.findAll();
			
				for (int i=0;i<territoriesList.size();i++) {
					TerritoryItem territory = territoriesList.get(i);
					dataSource.remove(territory);
					// With 3 territories, integer division gives progress steps of 0, 33 and 66;
					// an empty list never enters the loop.
					pd.setProgress(i*100/territoriesList.size());
				}
				pd.dismiss();
				dataSource.close();
				toaster.makeSuccessCrouton(getActivity(),"Success. Please Refresh Display." );
				getDialog().dismiss();
			}});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the territories untouched; it only reports the cancellation and
				// closes the source.
				toaster.makeInfoCrouton(getActivity(), "Cancelled");
				dataSource.close();
				dialog.dismiss();	
			}});

		return dialog.create();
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
