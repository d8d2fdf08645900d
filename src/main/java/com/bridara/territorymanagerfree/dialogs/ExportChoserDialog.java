/*
 * Offers a choice between exporting the publishers or the territories database; each button starts
 * FileChooser with the action "pub export" or "ter export". Neither start asks for a result.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridara.territorymanagerfree.io.FileChooser;

public class ExportChoserDialog extends DialogFragment{
	
	public static ExportChoserDialog newInstance(){
		ExportChoserDialog ecd = new ExportChoserDialog();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		ecd.setCancelable(false);
		return ecd;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Export");
		dialog.setMessage("Select what database you'd like to export");
		dialog.setPositiveButton("Publishers", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent exportPublishersIntent = new Intent(getActivity(), FileChooser.class);
				// Only this action string tells the two FileChooser starts apart.
				exportPublishersIntent.setAction("pub export");
				startActivity(exportPublishersIntent);				
			}
		});
		dialog.setNegativeButton("Territories", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent exportTerritoriesIntent = new Intent(getActivity(), FileChooser.class);
				exportTerritoriesIntent.setAction("ter export");
				startActivity(exportTerritoriesIntent);	
				
			}
		});
		
		return dialog.show();
	}
}
