package com.bridara.territorymanagerfree.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.brilalio.territorymanager.R;
import com.bridara.territorymanagerfree.fragments.PrefsFragment;

/**
 * Hosts the settings screen, PrefsFragment, in settings_container.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_layout);
		setTitle(R.string.settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.settings_container, new PrefsFragment()).commit();
		}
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
