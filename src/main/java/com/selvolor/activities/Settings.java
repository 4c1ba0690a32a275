/*
 * Lists setting actions as plain strings and turns clicks into actions. onCreate calls buildItems,
 * and onResume attaches a SettingsCategoryAdapter with this activity as the click listener.
 * onItemClick matches the string at the clicked position to a handler, which opens a screen, saves
 * the empty-category choice and closes, or deletes demo data. Settings_demo and Settings_lang
 * reuse this flow by overriding buildItems and onItemClick.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Settings extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Action keys in row order, filled by buildItems and read by position in onItemClick.
	 */
	protected List items;

	/** Just build some hardcoded categories. Every category has an action
	 * With corresponding handling function
	 */
	protected void buildItems(){
		items = new ArrayList();
		
		items.add("demo");
		items.add("demo_del");
		
		// Only one of the two toggle keys is added, the opposite of the stored state: "true"
		// offers to show empty categories, and any other value offers to hide them.
		String hide = ((Clamotti)this.getApplication()).getPreference("hide_empty_cat");
		if (hide.equals("true")){
			items.add("show_empty_cat");
		}
		else{
			items.add("hide_empty_cat");
		}
		
		items.add("language");

		items.add("about");
	}
	

	public void openLanguage(Integer id){
		Intent intent = new Intent(this, Settings_lang.class);

		startActivity(intent);
	}
	
	public void openDemo(Integer id){
		Intent intent = new Intent(this, Settings_demo.class);

		startActivity(intent);
	}
	public void openAbout(Integer id){
		Intent intent = new Intent(this, About.class);
		startActivity(intent);
	}
	
	public void showEmptyCategories(Integer id){
		((Clamotti)this.getApplication()).savePreference("hide_empty_cat", "false");
		// Closing right after saving means the toggle row, built once in onCreate, is not left
		// showing the old choice.
		finish();
	}

	public void hideEmptyCategories(Integer id){
		((Clamotti)this.getApplication()).savePreference("hide_empty_cat", "true");
		finish();
	}
	
	/** delete all items having "isdemo = yes", delete all outfits having "isdemo = yes"
	 */
	public void deleteDemoData(Integer id){
		DatabaseHelper DBHelper = new DatabaseHelper(this);
		int message = R.string.demo_deleted;
		try{
			// All deletions share one transaction: if any step throws, setTransactionSuccessful is
			// skipped, endTransaction rolls everything back and the failure text is shown.
			DBHelper.getSharedDb().beginTransaction();

			Item item = (Item) DBHelper.createRecord("Item");
			// Ids are fetched first, then each id is loaded into its own record before
			// recordDeletion and delete run on it.
			List<Map<String, String>> demoItemIds = item.queryMaps("select _id from items where isdemo = 'yes'", new String[]{}, 0);
			for (Map row: demoItemIds){
				Item demoItem = (Item) DBHelper.createRecord("Item");
				demoItem.findById((String) row.get("_id"));
				
				// everything is set up for the deletion propagation
				demoItem.recordDeletion();
				demoItem.delete();
			}

			Outfit outfit = (Outfit) DBHelper.createRecord("Outfit");
			// The outfit ids are queried through the same Item record, because the SQL names its
			// table itself.
			List<Map<String, String>> demoIds = item.queryMaps("select _id from outfit where isdemo = 'yes'", new String[]{}, 0);
			for (Map row: demoIds){
				Outfit demoOutfit = (Outfit) DBHelper.createRecord("Outfit");
				demoOutfit.findById((String) row.get("_id"));
				
				// everything is set up for the deletion propagation
				demoOutfit.recordDeletion();
				demoOutfit.delete();
			}

			DBHelper.getSharedDb().setTransactionSuccessful();
			
		} catch (Exception e){
			message = R.string.demo_delete_failed;
		} finally{
			DBHelper.getSharedDb().endTransaction();
		}
		
		DBHelper.close();
		
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_page);
		
		// Runs before onResume attaches the adapter, and a subclass's override is the one called
		// here.
		buildItems();
	}



	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// get category selected from the items
		String action = (String) items.get(position);
		if (action.equals("demo_del")){
			deleteDemoData(1);
		}
		if (action.equals("demo")){
			openDemo(1);
		}
		if (action.equals("language")){
			openLanguage(1);
		}
		if (action.equals("about")){
			openAbout(1);
		}
		if (action.equals("hide_empty_cat")){
			hideEmptyCategories(1);
		}
		if (action.equals("show_empty_cat")){
			showEmptyCategories(1);
		}
	}

	// ---------------------------------------------------------
    // software lifecycle
    // ---------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
    public void onResume(){
		super.onResume();
		
		ListView list = (ListView) findViewById(R.id.screen_items_ist);
		SettingsCategoryAdapter catAdapter = new SettingsCategoryAdapter(this);
		list.setAdapter(catAdapter);
		// Because the listener is this, a subclass's onItemClick receives the clicks.
		list.setOnItemClickListener(this);
	}
}
