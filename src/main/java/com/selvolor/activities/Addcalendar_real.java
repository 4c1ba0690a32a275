/*
 * A calendar screen for picking a day for an item or outfit named in the launching intent. A day
 * tap schedules whichever of item_id and outfit_id is present, then returns RESULT_OK and closes.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;

public class Addcalendar_real extends CalendarActivity implements AdapterView.OnItemClickListener {


	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
	  int position, long id) {
	  
	  //save item in given data
	  Intent incoming = this.getIntent();
	  // Both ids are handled independently, so an intent carrying both schedules the item and the
	  // outfit on the same day.
	  if (incoming != null) {
		  String itemId = incoming.getStringExtra("item_id");
		  if (itemId != null) {
			DatabaseHelper helper = new DatabaseHelper(this);  
			Item item = (Item) helper.createRecord("Item");
			item.findById(itemId);
			item.addToCalendar(calendarFragment.getDate(position));
			
	        helper.close();
		  }
		  String outfitId = incoming.getStringExtra("outfit_id");
		  if (outfitId != null) {
			DatabaseHelper helper = new DatabaseHelper(this);  
			Outfit outfit = (Outfit) helper.createRecord("Outfit");
			
			outfit.findById(outfitId);
			// The Boolean result decides whether the toast gets a second line about the wish.
			Boolean wasWish = outfit.scheduleOnDate(calendarFragment.getDate(position));
			
	        helper.close();
	        
	        String toastText = this.getString(R.string.item_added_to_calendar);
	        if (wasWish) {
	        	toastText += "\n" + this.getString(R.string.wish_in_calendar);
	        }
	        
	        
	        
    		Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		  }	        
	  }
	  // RESULT_OK is set even when no id was given and nothing was saved.
	  setResult(Activity.RESULT_OK);
	  finish();
	}	
}
