package com.bridara.territorymanagerfree.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.interfaces.UndoButtonClickListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Toaster {

	ImageView toastImage;
	TextView toastMessage;
	View customToast;
	Drawable toastBack;
	Activity hostActivity;
	UndoButtonClickListener listener;



	public Toaster(Activity activityRef) {
		hostActivity = activityRef;
	}

	/**
	 * Show error message using Crouton
	 * 
	 * @param activity
	 * @param message
	 */
	public void makeErrorCrouton(Activity activity, String message) {
		Style alertStyle = Style.ALERT;
		// The crouton attaches to hostActivity, the activity passed to the constructor.
		Crouton alert = Crouton.makeText(hostActivity, message, alertStyle);
		alert.show();
	}

	/**
	 * Show success message using Crouton
	 * 
	 * @param activity
	 * @param message
	 */
	public void makeSuccessCrouton(Activity activity, String message) {
		Style missionSuccess = Style.CONFIRM;
		Crouton success = Crouton.makeText(hostActivity, message,
				missionSuccess);
		success.show();
	}

	/**
	 * Show info message using Crouton
	 * 
	 * @param activity
	 * @param message
	 */
	public void makeInfoCrouton(Activity activity, String message) {
		Style infoStyle = Style.INFO;
		Crouton info = Crouton.makeText(hostActivity, message, infoStyle);
		info.show();
	}

	/**
	 * Show message using short Toast
	 * 
	 * @param context
	 * @param toNotify
	 */
	public void popToast(Context context, String toNotify) {
		Toast.makeText(context, toNotify, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Show message using long toast
	 * 
	 * @param context
	 * @param toNotify
	 */
	public void popBurntToast(Context context, String toNotify) {
		Toast.makeText(context, toNotify, Toast.LENGTH_LONG).show();
	}

	public void popUndoCrouton(Activity activity, final TerritoryItem item){
		// The activity must implement UndoButtonClickListener or this cast throws. Since the
		// listener lives in a field, each call replaces it for every undo button.
		listener = (UndoButtonClickListener) activity;
		// Cancelling shown and queued croutons first keeps only one undo bar on screen, so an
		// earlier item's button can no longer be pressed.
		clearCroutons();
		
		//Inflate a custom layout for Crouton
		LayoutInflater inflater = activity.getLayoutInflater();
		// The view is inflated with no parent because Crouton attaches it to the activity itself.
		View view = inflater.inflate(R.layout.custom_crouton_view, null);
		
		//Initialize and get reference to custom button
		Button undoButton = (Button) view.findViewById(R.id.custom_crouton_button);
		
		//Set OnClickListener for the the undo button everytime
		undoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(listener != null){
					listener.onUndoClicked(item);
				}
				
				// One click disables the button, so a single crouton cannot undo the same item
				// twice.
				v.setClickable(false);
			}
		});
		
		//Make the crouton only once the button has been initialized and customized
		Crouton crouton = Crouton.make(activity, view);


		crouton.show();
	}
	

	
	public void clearCroutons(){
		Crouton.cancelAllCroutons();
	}

}
