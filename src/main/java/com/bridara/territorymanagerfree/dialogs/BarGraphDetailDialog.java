/*
 * Shows a non-cancelable alert dialog that lists float values, taken from the fragment's
 * arguments, through a BarGraphDetailDialogAdapter in a ListView, with one OK button that
 * dismisses it.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.list.adapter.BarGraphDetailDialogAdapter;

public class BarGraphDetailDialog extends DialogFragment {
	private float[] points;
	
	public static BarGraphDetailDialog newInstance() {
		BarGraphDetailDialog bgdd = new BarGraphDetailDialog();
		// Back presses and outside touches do not close the dialog, so the OK button is the only
		// way out.
		bgdd.setCancelable(false);
		return bgdd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// newInstance sets no arguments, so the caller must attach a Bundle holding a float array
		// under "DATA" before the dialog is shown.
		points = getArguments().getFloatArray("DATA");
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bar_graph_detail_dialog, null);
		dialog.setView(v);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		BarGraphDetailDialogAdapter adapter = new BarGraphDetailDialogAdapter(getActivity(), points);
		listView.setAdapter(adapter);
		dialog.setPositiveButton(getResources().getString(R.string.ok), new ThisDialogListener());
		
		return dialog.create();
	}
	
	private class ThisDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			getDialog().dismiss();
		}
	}

}
