/*
 * Builds one tab per row of the taxonomies table, in _id order, each labelled with the row's name
 * and bound to a TaxonomyFragment whose arguments carry the tab's tag. Tabs go through the
 * inherited addTab and tabs map. The first tab is shown before the activity becomes the tab change
 * listener, and a saved tag, if any, is restored after setup.
 */
package com.selvolor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Taxonomy;
import com.selvolor.fragment.TaxonomyFragment;

import java.util.HashMap;
import java.util.List;

public class Screen5v2 extends BaseActivity {
	
	private void setupTabs(Bundle savedInstanceState){
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
		
		DatabaseHelper dbh = new DatabaseHelper(this);
		Taxonomy tax = ((Taxonomy)dbh.createRecord("Taxonomy"));
		
		List<HashMap<String, Object>> l = tax.queryMaps("select * from taxonomies order by _id", null, 0);
	    String tabTag_first = "";
	    for(HashMap<String,Object> m : l){
	    	// Tags are "tab_" plus the row id, so a row with _id 3 gives "tab_3". The same tag
	    	// keys the tabs map and reaches the fragment as "tab_tag".
	    	String tabTag = "tab_"+m.get("_id").toString();
	    	if (tabTag_first == "") {tabTag_first = tabTag; }
	    	View tab = getLayoutInflater().inflate(R.drawable.tab_indicator, null, false);
	    	TextView title = (TextView)tab.findViewById(android.R.id.title);
	    	title.setText(m.get("name").toString());
	    	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tab);
			Bundle args = new Bundle();
			args.putString("tab_tag", tabTag);
			TabInfo tabInfo = new TabInfo(this, tabTag, TaxonomyFragment.class, args);
			addTab(this, this.tabHost, tabSpec, tabInfo);
			tabs.put(tabInfo.tag, tabInfo);
	    }	    
		this.onTabChanged(tabTag_first);
		this.tabHost.setOnTabChangedListener(this);
	}
	
//  Runs once per Activity session
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen5v2);
        setupTabs(savedInstanceState);
        if (savedInstanceState != null) {
        	tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));  //set the tab as per the saved state
        }
    }	

}
