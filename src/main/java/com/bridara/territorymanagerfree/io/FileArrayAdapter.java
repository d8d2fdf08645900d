/*
 * Adapter that shows Option items as rows inflated from the layout id given to the constructor.
 * Each row gets the option's name and data in two text views, read from the same list passed to
 * the superclass.
 */
package com.bridara.territorymanagerfree.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilalio.territorymanager.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option>{
	
	private Context context;
	private int resourceId;
	private List<Option> optionItems;
	
	public FileArrayAdapter(Context context, int textViewResourceId,
			List<Option> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		optionItems = objects;
	}
	
	@Override
	public Option getItem(int position){
		return optionItems.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		// A recycled row is reused; a new one is inflated only when none is given, without
		// attaching it to the parent.
		if(v == null){
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(resourceId, null);
		}
		final Option option = optionItems.get(position);
		// A null entry leaves a recycled row showing its old text.
		if(option != null){
			TextView textViewOne = (TextView)v.findViewById(R.id.tv_file_view_1);
			TextView textViewTwo =(TextView)v.findViewById(R.id.tv_file_view_2);
			
			// Each text view is filled only if the layout has that id.
			if(textViewOne != null){
				textViewOne.setText(option.getName());
			}if(textViewTwo != null){
				textViewTwo.setText(option.getData());
			}
		}
		return v;
	}
	
	
	
	
}
