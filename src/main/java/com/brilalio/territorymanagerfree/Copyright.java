package com.brilalio.territorymanagerfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.brilalio.territorymanager.R;

/**
 * Shows the copyright statement, reached from the main menu.
 */
public class Copyright extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_copyright);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
