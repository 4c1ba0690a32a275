/*
 * Reuses the Settings screen to offer two demo choices. A click starts MainActivity with action
 * "load_test" and a sex code, then closes this screen.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class Settings_demo extends Settings implements AdapterView.OnItemClickListener{
	public static int REQUEST_CODE = 119;
	
	@Override
	protected void buildItems(){
		items = new ArrayList();
		items.add("demo_men");
		items.add("demo_women");
	}

	public void openMaleDemo(Integer id){
		Intent intent = new Intent(this, MainActivity.class);
		
		// If MainActivity is already in the task, the screens above it, including these settings,
		// are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("action", "load_test");
		intent.putExtra("sex", "m");
		startActivity(intent);
		// Finishing here keeps the demo chooser off the back stack.
		finish();
	}
	public void openFemaleDemo(Integer id){
		Intent intent = new Intent(this, MainActivity.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("action", "load_test");
		intent.putExtra("sex", "w");
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// get category selected from the items
		String action = (String) items.get(position);

		if (action.equals("demo_women")){
			openFemaleDemo(1);
		}
		if (action.equals("demo_men")){
			openMaleDemo(1);
		}
		
	}

}
