/*
 * Shows help in a dialog by loading a bundled HTML page into a WebView inside the help layout,
 * with an OK button that closes it.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brilalio.territorymanager.R;

public class HelpDialogFragment extends DialogFragment{
	
	/**
	 * Left cancelable, unlike the other dialogs here, so back also closes it.
	 */
	public static HelpDialogFragment newInstance(){
		HelpDialogFragment hdf = new HelpDialogFragment();
		return hdf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_help_layout, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Help");
		dialog.setView(dialogView);
		WebView mWebView = (WebView) dialogView.findViewById(R.id.activity_help_webview);
		mWebView.loadUrl("file:///android_asset/bluetooth_help.html");
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return dialog.create();
	}

}
