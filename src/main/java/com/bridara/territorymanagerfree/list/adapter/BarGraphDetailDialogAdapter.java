package com.bridara.territorymanagerfree.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalio.territorymanager.R;

import java.text.DateFormatSymbols;

/**
 * One row a month for the bar graph's detail dialog: the month's name and its count. Index 0 is
 * January, as in the bar graph.
 */
public class BarGraphDetailDialogAdapter extends BaseAdapter {

	private final Context context;
	private final float[] points;
	private final String[] monthNames = new DateFormatSymbols().getMonths();

	public BarGraphDetailDialogAdapter(Context context, float[] points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points == null ? 0 : points.length;
	}

	@Override
	public Object getItem(int position) {
		return points[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.dialog_bar_graph_list_item, parent, false);
		}
		((TextView) v.findViewById(R.id.month_text_view)).setText(monthNames[position]);
		((TextView) v.findViewById(R.id.month_number)).setText(String.valueOf((int) points[position]));
		return v;
	}
}
