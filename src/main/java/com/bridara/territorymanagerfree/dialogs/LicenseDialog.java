/*
 * Shows the bundled licenses page in a WebView, reusing the help layout, inside a dialog that
 * closes through its OK button.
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

public class LicenseDialog extends DialogFragment {
	
	public static LicenseDialog newInstance(){
		LicenseDialog ld = new LicenseDialog();
		// Not cancelable, so back and outside taps are ignored until OK is pressed.
		ld.setCancelable(false);
		return ld;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_help_layout, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Licenses");
		dialog.setView(dialogView);
		WebView mWebView = (WebView) dialogView.findViewById(R.id.activity_help_webview);
		// Read from the app's packaged assets folder.
		mWebView.loadUrl("file:///android_asset/licenses.html");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		return dialog.create();
	}
}
