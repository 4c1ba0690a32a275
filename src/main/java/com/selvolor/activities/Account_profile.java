/*
 * Shows and edits the user's profile choices from taxonomy 5. onCreate imports that taxonomy when
 * it is empty. It then either lists the taxonomy in an expandable list or, when the importer
 * reports a changed category count, hands over to the step wizard. chClick records a tapped
 * category as the single choice for its parent in profile_categories, refreshes the adapter and
 * stamps the profileUpdated preference.
 */
package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.CategoryImporter;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.ui.Htxbutton;

import java.util.Date;

public class Account_profile  extends BaseActivity {
	public static int loginCode = 1411;
	public static int secondaryCode = 1402;
	ProfileGroupAdapter groupAdapter;
	
	public void chClick(View v) {
		Htxbutton b = (Htxbutton) v;
		Log.i("com.selvolor",b.getIdd());
		Log.i("com.selvolor",b.getType());

		// The button carries the group index in its type and the category id in its idd, both as
		// decimal strings; a non-numeric value makes parseInt throw.
		int gr = Integer.parseInt(b.getType());
		int cm = Integer.parseInt(b.getIdd());
		String stro = groupAdapter.getGroup(gr).toString();
		
		DatabaseHelper hlp = new DatabaseHelper(this);
	    Item pc = (Item) hlp.createRecord("Item");
        
        //get id of item we add
        CategoryTable currentItem = (CategoryTable)hlp.createRecord("Category");
        currentItem = (CategoryTable) currentItem.findById(b.getIdd());
        String parentId = (String) currentItem.get("parent_id");
        
        // Deleting every row for this parent before inserting keeps at most one chosen category
        // per parent. For example, picking category 12 under parent 3 replaces whatever category
        // was stored for parent 3.
        hlp.getSharedDb().execSQL("delete from profile_categories where parent_id = ? ", new String[] { parentId });
		
	                    ContentValues cv = new ContentValues();
	                    cv.put("parent_id", parentId);
	                    cv.put("cat_id", b.getIdd());
	                    hlp.getSharedDb().insert("profile_categories", null, cv);		
		
		// The reload has to come before notifyDataSetChanged so the list redraws with the new
		// choice.
		this.groupAdapter.loadCategories();
		this.groupAdapter.notifyDataSetChanged();
		this.groupAdapter.highlightRow(cm);
		
		Date date = new Date();
        Clamotti clamotti = com.selvolor.Clamotti.getInstance();     
        
		clamotti.savePreference("profileUpdated", clamotti.getDateTimeFormat().format(date));
		Log.i("com.selvolor",clamotti.getPreference("profileUpdated"));
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_profile);	

		//import categories
		DatabaseHelper helper = new DatabaseHelper(this);
		int taxId = 5;
		CategoryImporter imp = new CategoryImporter(this);
		if (imp.isTaxonomyEmpty(taxId)) {
			try {
				imp.importTaxonomyCategories(taxId);
			} catch (Exception e) {
				e.printStackTrace();
				this.showMessage("cannot import categories");
			}
		}
		
		// A changed category count sends the user through the wizard instead of showing the list,
		// and finish drops this screen from the back stack.
		if (!imp.isCategoryCountChanged()) {
		
			ExpandableListView lv = (ExpandableListView) findViewById(R.id.explist);
			
			groupAdapter = new ProfileGroupAdapter(this,this);
			lv.setAdapter(groupAdapter);
				
		
			for(int i=0;i<lv.getExpandableListAdapter().getGroupCount();i++) {
			}
			
			this.setupDrawer();	
		}
		else {
			startActivity(new Intent(this, Account_profile_steps.class));	
			this.finish();
		}
    }
    
}
