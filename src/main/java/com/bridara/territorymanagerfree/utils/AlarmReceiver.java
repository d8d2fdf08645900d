/*
 * On each alarm broadcast, starts AlarmService, which posts the overdue-territory notification and
 * then stops itself.
 */
package com.bridara.territorymanagerfree.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent){
		
		Intent myService = new Intent(context, AlarmService.class);
		context.startService(myService);
		
	}
	
}
