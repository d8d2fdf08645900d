/*
 * A started service that, each time it is started, counts the territories marked overdue, posts
 * one notification with that count, and then stops itself. The notification opens MainActivity
 * when tapped and is removed on tap.
 */
package com.bridara.territorymanagerfree.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.MainActivity;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

import java.util.List;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	public void onCreate(){
		super.onCreate();
	}

	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		
			displayNotification();
			// The notification is posted; the service has nothing more to do.
			stopSelf();
	
	}
	
	private void displayNotification(){
		
		// The source is opened and closed within this call; only the filtered list is kept.
		TerritoryDataSource tds = new TerritoryDataSource(getApplicationContext());
		tds.open();
		
		// Matches only rows whose overdue column is exactly YES; NO or any other value is not
		// counted.
		String where = "overdue = 'YES'";
		List<TerritoryItem> filteredTers = tds.findFiltered(where, null);
		tds.close();
	
		Log.i("ALARM", "The size is "+ filteredTers.size());
		
		Intent mainIntent = new Intent(this, MainActivity.class);
		// FLAG_UPDATE_CURRENT with request code 0 lets repeated runs reuse one PendingIntent
		// rather than pile up new ones.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(pIntent).setAutoCancel(true).setSmallIcon(R.drawable.ic_action_alerts_and_states_warning)
		.setTicker("JW Territory Servant").setContentTitle("JW Territory Servant")
		.setContentText("There are "+ filteredTers.size() +" territories overdue.");
		
		// The fixed id 0 makes each run replace the previous notification, so only the latest
		// count is shown, even when it is 0.
		nm.notify(0, builder.getNotification());
		
	}
	
	public void onDestroy(){
		super.onDestroy();
	}
}
