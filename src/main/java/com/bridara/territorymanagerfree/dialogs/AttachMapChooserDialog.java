/*
 * Shows a list of four ways to attach a map to a territory: take a photo, pick an image, open the
 * map editor or choose a file from Google Drive. The territory comes from the fragment's arguments
 * under "data.TerritoryItem". newInstance does not set these arguments, so the caller must add
 * them before the dialog is shown. Each choice dismisses the dialog and then starts its activity
 * from the host activity, passing the territory to the map editor and the Drive chooser.
 */
package com.bridara.territorymanagerfree.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MapActivity;
import com.bridara.territorymanagerfree.fragments.MainListFragment;
import com.bridara.territorymanagerfree.googledrive.ChooseMapFileActivity;

import java.util.ArrayList;
import java.util.List;

public class AttachMapChooserDialog extends DialogFragment {
	
	private ListView listView;
	private TerritoryItem selectedItem;
	
	public static AttachMapChooserDialog newInstance(){
		AttachMapChooserDialog amcd = new AttachMapChooserDialog();
		// With cancelable false, back and outside touches do not close the dialog; only a list
		// choice does.
		amcd.setCancelable(false);
		amcd.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
		return amcd;		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Read here rather than in newInstance because the caller sets the arguments after
		// construction.
		selectedItem = getArguments().getParcelable("data.TerritoryItem");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_attach_map_chooser,null);

		List<String>titles = new ArrayList<String>();
		titles.add("Take Photo");
		titles.add("Choose Photo");		
		titles.add("Create New Map");
		titles.add("Choose from Google Drive");

		// Each title shows as one plain text row.
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,titles);
		
		// The inflated layout must contain a ListView with the id android.R.id.list.
		listView = (ListView)v.findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Cases follow the order of titles above, so reordering one means reordering the
				// other. Results reach the host activity's onActivityResult with TAKE_PHOTO_REQUEST
				// for the camera, CHOOSE_PHOTO_REQUEST for the picker and 1061 for the map editor. The Drive choice
				// expects no result.
				switch(i){
				case 0:			
					getDialog().dismiss();
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					getActivity().startActivityForResult(takePictureIntent, MainListFragment.TAKE_PHOTO_REQUEST);
					break;
				case 1:
					getDialog().dismiss();
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);						
					photoPickerIntent.setType("image/*");					
					getActivity().startActivityForResult(photoPickerIntent, MainListFragment.CHOOSE_PHOTO_REQUEST);
					
					break;
				case 2:			
					getDialog().dismiss();
					Intent mapIntent = new Intent(getActivity(),MapActivity.class);
					mapIntent.putExtra("data.TerritoryItem", selectedItem);
					getActivity().startActivityForResult(mapIntent, 1061);
					break;
				case 3:			
					getDialog().dismiss();
					Intent googleDriveChoose = new Intent(getActivity(),ChooseMapFileActivity.class);
					googleDriveChoose.putExtra("data.TerritoryItem", selectedItem);
					getActivity().startActivity(googleDriveChoose);
					break;			
				}		
			}
		});
		listView.setAdapter(adapter);
		
		dialog.setView(v);
		
		return dialog.create();
	}

}
