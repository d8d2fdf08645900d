/*
 * Shows a non-cancelable error dialog saying a Google account is required, and offers to open
 * SettingsActivity or to close. The host activity becomes the detach listener in onAttach when it
 * implements OnDialogDetachListener; otherwise setOnDetachListener can supply one. When the
 * fragment detaches, the listener gets the fragment's tag, so a single host can tell several
 * dialogs apart. Get instances through newInstance so that the non-cancelable flag is set.
 */
package com.bridara.territorymanagerfree.dialogs.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.activity.SettingsActivity;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

public class MustHaveGoogleAccountErrorDialog extends DialogFragment{
	
	private OnDialogDetachListener listener = null;	
	private SharedPreferences prefs;
	private AlertDialog.Builder dialog;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the cast throws and the message is
		// logged. The listener then keeps its earlier value: null, or one given through the
		// setter.
		try{
			listener = (OnDialogDetachListener) activity;
		}catch(ClassCastException ex){
			Log.d("MUSTHAVEDIALOG", ex.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if(listener != null){
			listener.onDialogDetach(getTag());
		}
	}

	public static MustHaveGoogleAccountErrorDialog newInstance() {
        final MustHaveGoogleAccountErrorDialog mhgaed = new MustHaveGoogleAccountErrorDialog();
        // Back presses and touches outside cannot close the dialog; only its two buttons do.
        mhgaed.setCancelable(false);
        return mhgaed;
    }

	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(getActivity());
		
		dialog.setTitle(getResources().getString(R.string.no_google_account_title));
		dialog.setMessage(getResources().getString(R.string.must_have_google_accnt_error_message));
		
		dialog.setPositiveButton(getResources().getString(R.string.go_to_settings_button_title), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// SettingsActivity is started from this fragment's activity before the dialog
				// closes.
				Intent prefsIntent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(prefsIntent);
				getDialog().dismiss();
			}
		});
		
		dialog.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
			}
		});

		return dialog.create();
	}

	/**
	 * @param listener the listener to set
	 */
	public void setOnDetachListener(OnDialogDetachListener listener) {
		this.listener = listener;
	}
}
