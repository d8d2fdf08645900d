/*
 * Shows one territory passed in the fragment's arguments: its number, who last had it, its
 * check-in and check-out dates, its status, and an image decoded from the file path it stores.
 */
package com.bridara.territorymanagerfree.fragments;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

public class TerritoryViewFragment extends Fragment{
    private TerritoryItem mTerritory;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_territory, null);
        // The arguments must hold a TerritoryItem under the key ".data.TerritoryItem"; without
        // them, the reads below fail.
        mTerritory = getArguments().getParcelable(".data.TerritoryItem");

        TextView tv_ter_number = (TextView)v. findViewById(R.id.tv_ternumber);
        TextView tv_whoHasIt = (TextView)v. findViewById(R.id.tv_whohasit);
        TextView tv_date = (TextView)v. findViewById(R.id.tv_date);
        TextView tv_status = (TextView)v.findViewById(R.id.tv_status);
        TextView tv_last_checkout = (TextView)v.findViewById(R.id.tv_last_checkout);
        ImageView iv = (ImageView)v.findViewById(R.id.imageView);

		// Each value is shown exactly as stored, with no date reformatting.
		tv_ter_number.setText("Territory Number: "+ mTerritory.getTerritoryNumber());
        tv_whoHasIt.setText("Last Checked Out To: "+ mTerritory.getWhoHasIt());
        tv_date.setText("Last Check In: "+ mTerritory.get_last_checkin_date());
        tv_status.setText("Status: " + mTerritory.getStatus());
        tv_last_checkout.setText("Last Check Out: "+mTerritory.getLast_checkout_date());
        // BitmapFactory.decodeFile returns null for a path it can't decode, which clears the
        // ImageView. The catch covers any exception from logging or decoding, leaving the view as
        // it was inflated.
        try {
            Log.i("TERVIEWFRAG", mTerritory.getImage());
            iv.setImageBitmap(BitmapFactory.decodeFile(mTerritory.getImage()));
        }catch(Exception e){
            Log.i("TERVIEWFRAG", e.getMessage());
        }
        return v;
    }
}
