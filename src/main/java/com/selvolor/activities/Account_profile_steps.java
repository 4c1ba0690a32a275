/*
 * Runs a profile wizard in which each step is a new instance of this activity, started with step
 * and json extras. Step 0 shows an intro. Steps 1 to 9 show the child categories of the step-th
 * top-level category of taxonomy 5. Step 10 saves the collected answers and shows a closing
 * screen. Answers map a step number to the chosen category id and pass between instances as JSON,
 * along with the item_id or fromoutfit extras that decide where the final tap leads.
 */
package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.CategoryImporter;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account_profile_steps  extends BaseActivity implements AdapterView.OnItemClickListener {
	private int step;
	/**
	 * Fixed end step: the wizard moves from step 9 to this one no matter how many top-level
	 * categories the taxonomy has.
	 */
	private int finalStep = 10;

	/**
	 * Keys are step numbers as strings and values are category ids as strings, e.g.
	 * {"1":"42","2":"57"}.
	 */
	private JSONObject answers = new JSONObject();
	
	private void showStartStep() {
		Log.i("com.selvolor","in  begin");
		setContentView(R.layout.account_profile_step_1);	

		TextView tv = (TextView) findViewById(R.id.screen4_txt2);
		tv.setText(R.string.profile_create_h1);
		
		tv = (TextView) findViewById(R.id.screen4_txt);
		tv.setText(R.string.profile_create_text);

		ListView lv = (ListView)findViewById(R.id.screen4_list);
		StepAdapter adp = new StepAdapter(this);
		lv.setAdapter(adp);
		lv.setOnItemClickListener(this);
		
		adp.addStep(1, this.getResources().getString(R.string.profile_create_btn));		
	}

	/**
	 * Clears every profile row and rebuilds the table from answers. Each chosen category is stored
	 * with its parent id, so chClick in Account_profile can later replace it per parent.
	 */
	private void saveProfile() {
		
	    DatabaseHelper hlpr = new DatabaseHelper(this);

	    hlpr.getWritableDatabase().execSQL("delete from profile_categories", new String[] { });
	    
	    JSONArray messages = answers.names();
		for (int i = 0; i < messages.length(); ++i) {
		  String rowKey = "";
		try {
			// A JSON error skips only that answer; the remaining rows are still inserted.
			rowKey = messages.getString(i);
			String catId = answers.getString(rowKey);
			
	        CategoryTable pc = (CategoryTable) hlpr.createRecord("Category");
	        pc = (CategoryTable) pc.findById(catId);
	        //get his parent, this parent becode unique in table
	        String parentId = (String) pc.get("parent_id");
	        
            ContentValues cv = new ContentValues();
            cv.put("cat_id", catId);
            cv.put("parent_id", parentId);
            hlpr.getWritableDatabase().insert("profile_categories", null, cv);			
	        
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		}
		
		// The profileUpdated timestamp is written whether or not any rows were inserted.
		Date date = new Date();
        Clamotti clamotti = com.selvolor.Clamotti.getInstance();   
		clamotti.savePreference("profileUpdated", clamotti.getDateTimeFormat().format(date));
		Log.i("com.selvolor",clamotti.getPreference("profileUpdated"));
	}
	
	private void showEndStep() {
		Log.i("com.selvolor","in  end");
	
		//now we are ready to save
		this.saveProfile();
		
		// Saving happens before the view is built, so the end screen appears only after the table
		// has been rewritten.
		setContentView(R.layout.account_profile_step_1);	

		TextView tv = (TextView) findViewById(R.id.screen4_txt2);
		tv.setText(R.string.profile_create_end_h1);;
		
		tv = (TextView) findViewById(R.id.screen4_txt);
		tv.setText(R.string.profile_create_end_text);

		ListView lv = (ListView)findViewById(R.id.screen4_list);
		StepAdapter adp = new StepAdapter(this);
		lv.setAdapter(adp);
		lv.setOnItemClickListener(this);
		
		adp.addStep(1, this.getResources().getString(R.string.profile_create_end_btn));		
	}
	
	private void showStep() {
		Log.i("com.selvolor","in  step: " + step);
		
		Item pc = (Item) (new DatabaseHelper(this)).createRecord("Item");
		//select taxonomy data
		List<ContentValues> taxs = pc.queryValues("select _id, name from categories where taxonomy_id = 5 and parent_id is null order by ord, _id", new String[] {}, 0);
		Log.i("com.selvolor", "taxs size: " + taxs.size() + " curr. id: " + step);
		
		
		// step is 1-based while the list is 0-based, so step 3 reads the third top-level category
		// at index 2.
		if (taxs.size() > (step - 1) ) { 
		  ContentValues cv = taxs.get(step - 1);
		  Log.i("com.selvolor", "" + cv);

			
			setContentView(R.layout.account_profile_step_1);	

			TextView tv = (TextView) findViewById(R.id.screen4_txt2);
			tv.setText( cv.getAsString("name") );
			
			tv = (TextView) findViewById(R.id.screen4_txt);
			

			ListView lv = (ListView)findViewById(R.id.screen4_list);
			StepAdapter adp = new StepAdapter(this);
			lv.setAdapter(adp);
			lv.setOnItemClickListener(this);			
			//get categories			
			ArrayList<ContentValues> cats = (ArrayList<ContentValues>) pc.queryValues("select _id, name from categories where taxonomy_id = 5 and parent_id = ? order by ord, _id", new String[] {cv.getAsString("_id")}, 0);
			// Each child category becomes a choice whose id is the category _id, which onItemClick
			// stores as the answer for this step.
			for (ContentValues cet: cats) {
				adp.addStep(cet.getAsInteger("_id"), cet.getAsString("name"));
			}			
		}
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
		
		//import categories
		DatabaseHelper helper = new DatabaseHelper(this);
		Log.i("com.selvolor","in step form");
		int taxId = 5;
		CategoryImporter imp = new CategoryImporter(this);
		if (imp.isTaxonomyEmpty(taxId)) {
			try {
				imp.importTaxonomyCategories(taxId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		//check where we whant to go
		Intent receivedIntent = this.getIntent();
		// A missing step extra defaults to 0, so launching without extras shows the intro.
		step = receivedIntent.getIntExtra("step", 0);
		String str = receivedIntent.getStringExtra("json");
		if (str != null) {
			try {
				// Unparseable json is logged and the empty answers object is kept.
				answers = new JSONObject(str);
			} catch (JSONException e) {
				Log.e("com.selvolor", "canot parse input json");
			}
		}		
		
		Log.i("com.selvolor", "incoming data: " + answers.toString() );
		
		//wizard:
		//first step - simple view
		//1-9 steps - based on categories table
		// 10 - finish wizard and show account_profile activity 
		if (step == 0) {
			showStartStep();
		} else if (step == finalStep) {
			showEndStep();
		} else {
			showStep();
		}
		
		this.setupDrawer();	
		
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
        int position, long id) {
    	
    	// The adapter holds ProfileStep entries. On the intro and end screens the single entry has
    	// id 1, which is never stored as an answer.
    	ProfileStep item = (ProfileStep) parent.getAdapter().getItem(position);
    	
	    Log.i("com.selvolor",item.label);
	    Log.i("com.selvolor","step: " + step);
	    
	     //category menu
	     if (step == 0) {
	         //first screen
	    	 Log.i("com.selvolor", "go to the screen 1");
	    	 Intent intent = new Intent(this,Account_profile_steps.class);
	    	 intent.putExtra("step", 1);
	    	 this.startActivity(intent);
	     }
	     else if (step == finalStep) {
	    	 //this is exit, we have created profile, now lets go to profile page
	    	 Intent intent = new Intent(this, Account_profile.class);
	    	 
	    	 // item_id and fromoutfit each trigger a save and a redirect. When both are present,
	    	 // fromoutfit wins because its check runs last, and saveProfile runs once for each.
	    	 Intent receivedIntent = this.getIntent();
	    	 if (receivedIntent != null) {
		    	 if (receivedIntent.hasExtra("item_id")) {
		    		 this.saveProfile();
		 	    	 intent = new Intent(this, Screen_item.class);
		 	    	 intent.putExtra("item_id", receivedIntent.getStringExtra("item_id"));
		    	 }
		    	 if (receivedIntent.hasExtra("fromoutfit")) {
		    		 this.saveProfile();
		 	    	 intent = new Intent(this, Outfits.class);
		    	 }
	    	 }
	    		    	 
	    	 this.startActivity(intent);
	     }
	     else {
	    	 Log.i("com.selvolor", "go to the next screen");
	    	 Intent intent = new Intent(this,Account_profile_steps.class);
	    	 try {
				// put overwrites any earlier value for this step key, so each step holds one
				// category.
				answers.put("" + step, "" + item.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	 intent.putExtra("step", ( step + 1 ) );
	    	 
	    	 // The origin extras are copied forward so the final step still knows where to go.
	    	 Intent receivedIntent = this.getIntent();
	    	 if (receivedIntent != null) {
		    	 if (receivedIntent.hasExtra("item_id")) {
		    		 String itemId = receivedIntent.getStringExtra("item_id");
		    		 Log.i("com.selvolor", "item_id is: " + itemId);
		    		 intent.putExtra("item_id", itemId);
		    	 }
		    	 if (receivedIntent.hasExtra("fromoutfit")) {
		    		 intent.putExtra("fromoutfit", "yes");
		    	 }
	    	 }	    	 
	    	 // answers is passed as a string because each step is a new activity holding its own
	    	 // copy.
	    	 intent.putExtra("json", answers.toString() );
	    	 this.startActivity(intent);    	 
	     }    	
    	
    }    
   
}
