/*
 * Schedules a repeating broadcast and, each time it fires, stamps the current date onto the
 * outfits and items listed for today in the calendar table. The four-argument constructor only
 * registers the alarm with AlarmManager, and the no-argument one is used when the broadcast is
 * delivered to onReceive.
 */
package com.selvolor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ClamottiAlarmReceiver extends BroadcastReceiver {

	private final String extraKey = "ClamottiAlarmReceiver";
	
	public ClamottiAlarmReceiver() {}
	
	public ClamottiAlarmReceiver(Context context, Bundle extras, int triggerSeconds, int interval) {
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ClamottiAlarmReceiver.class);
		intent.putExtra(extraKey, extras);
		// Request code 0 with FLAG_UPDATE_CURRENT means every scheduling call reuses one
		// PendingIntent, replacing its extras, and setRepeating then replaces the earlier alarm
		// for it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, triggerSeconds);
		
		// RTC does not wake the device; interval is given in seconds, so 3600 becomes 3,600,000
		// ms.
		mgr.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), interval * 1000, pi);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Date date = new Date();
		// Matches the year-month-day format of the calendar table's date column.
		String today = (String) DateFormat.format("yyyy-MM-dd", date);
		
		DatabaseHelper dbh = new DatabaseHelper(context);
		Item item = (Item)dbh.createRecord("Item");

		ArrayList calEntries = item.queryMaps("select * from calendar where date = ?", new String[] { today }, 0);
		for( Map row : (ArrayList<Map>)calEntries ) {
			String type = (String)row.get("item_type");
			// Rows with a null or unrecognised item_type are skipped.
			if ( type != null ) {
				if ( type.equals("outfit")) {
					Outfit outfit = (Outfit)dbh.createRecord("Outfit");
					outfit.findById((String)row.get("item_id"));
					outfit.updateDate(date);
				}
				if ( type.equals("item")) {
					Item it = (Item)dbh.createRecord("Item");
					it.findById((String)row.get("item_id"));
					it.setDate(date);
				}
			}
		}
		
		dbh.close();
	}
}
