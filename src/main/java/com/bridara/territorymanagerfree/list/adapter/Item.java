/*
 * Declares a list entry that reports its view type and builds its view.
 */
package com.bridara.territorymanagerfree.list.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
	public int getViewType();
	public View getView(LayoutInflater inflater, View convertView);

}
