/*
 * Reuses the Settings screen to list the application's languages. A click stores the choice under
 * "lang" in the default preferences, applies it, starts DataService to reload data, and closes the
 * screen.
 */
package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.selvolor.Clamotti;
import com.selvolor.DataService;

public class Settings_lang extends Settings implements AdapterView.OnItemClickListener{
	public static int REQUEST_CODE = 119;
	
	@Override
	protected void buildItems(){
		// The clicked position indexes this list, and onItemClick casts each entry to String.
		items = ((Clamotti)this.getApplication()).getLanguages();
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// get category selected from the items
		String lang = (String) items.get(position);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putString("lang", lang);
		// commit writes the preference synchronously, so it is stored before the locale changes
		// and the service starts.
		prefsEditor.commit();
		
		// change the language
		setLocale(lang);
		
		// reload data
        PendingIntent pi = createPendingResult(REQUEST_CODE, new Intent(), 0);
        Intent intent = new Intent(this, DataService.class);
        // The service receives a pending result from createPendingResult that reports back with
        // REQUEST_CODE.
        intent.putExtra("pi", pi);
        intent.putExtra("code", REQUEST_CODE);
        startService(intent);
		
		// destroy this activity
		finish();
	}
		
}
