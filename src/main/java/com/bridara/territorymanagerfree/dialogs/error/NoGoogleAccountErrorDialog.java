/*
 * Asks the user, in a non-cancelable dialog, whether to add a Google account, and acts on one of
 * three answers. Yes opens the Google account picker, Not now closes the dialog, and the third
 * answer stores a flag saying the user has no Google account. The host activity becomes the detach
 * listener in onAttach if it implements OnDialogDetachListener, and onDetach passes that listener
 * this fragment's tag. The picker's result goes to the activity, not to this fragment, under
 * request code 999.
 */
package com.bridara.territorymanagerfree.dialogs.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.interfaces.OnDialogDetachListener;

public class NoGoogleAccountErrorDialog extends DialogFragment{
	private OnDialogDetachListener listener;
	private SharedPreferences prefs;
	
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is logged and leaves in place any listener given earlier through
		// setOnDialogDetachListener.
		try{
			listener = (OnDialogDetachListener) activity;
		}catch(ClassCastException ex){
			Log.d("NOGOOGLEACCOUNT", ex.getMessage());
		}
	}

	public static NoGoogleAccountErrorDialog newInstance() {
        final NoGoogleAccountErrorDialog ngaed = new NoGoogleAccountErrorDialog();
        ngaed.setCancelable(false);
        return ngaed;
    }
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("com.brilalio.territorymanager", Context.MODE_PRIVATE);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getResources().getString(R.string.no_google_account_title));
		dialog.setMessage(getResources().getString(R.string.no_google_account_error_message));
		
		dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker lists only accounts of type com.google, and the true flag makes it
				// prompt even when there is just one account. It is launched through
				// getActivity(), so the activity's onActivityResult receives the choice.
				getActivity().startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null), 999);
				getDialog().dismiss();
			}
		});
		
		dialog.setNeutralButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDialog().dismiss();
			}
		});
		
		dialog.setNegativeButton(getResources().getString(R.string.dont_have_an_account), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Written to the same preferences file that NoDrobBoxAccountErrorDialog uses,
				// under the key "googleAccount".
				prefs.edit().putString("googleAccount", "noGoogleAccount").commit();
				getDialog().dismiss();
			}
		});
		return dialog.create();
	}

	/**
	 * @param listener the listener to set
	 */
	public void setOnDialogDetachListener(OnDialogDetachListener listener) {
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onDetach()
	 */
	@Override
	public void onDetach() {
		if(listener != null){
			listener.onDialogDetach(getTag());	
		}
		super.onDetach();
	}
	
}
