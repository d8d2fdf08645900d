/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.bridara.territorymanagerfree.activity;

import android.app.Activity;

public class EditTerritoryActivity extends Activity {
	
}
