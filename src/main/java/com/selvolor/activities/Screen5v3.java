/*
 * Shows the taxonomy tabs plus a final brands tab above a ViewPager, and keeps the tab strip and
 * the pager in step. Tabs and page fragments are created in the same loop and in the same order,
 * so a tab's index is also its page index. Each taxonomy page gets its tag under "tab_tag", and
 * the brands page gets no arguments. onTabChanged moves the pager to the selected tab, and
 * onPageSelected selects the matching tab and scrolls the tab strip. onCreate builds all this,
 * restores a saved tab, then sets up ads and screen tracking.
 */
package com.selvolor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Taxonomy;
import com.selvolor.fragment.BrandsFragment;
import com.selvolor.fragment.TaxonomyFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Screen5v3 extends BaseActivity implements ViewPager.OnPageChangeListener  {
	private TabsPagerAdapter pAdapter;
	private ViewPager viewPager;
	
	private void setupTabs(Bundle savedInstanceState){
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
		
		DatabaseHelper dbh = new DatabaseHelper(this);
		Taxonomy tax = ((Taxonomy)dbh.createRecord("Taxonomy"));
		
		List<HashMap<String, Object>> l = tax.queryMaps("select * from taxonomies order by _id", null, 0);
	    String tabTag_first = "";
	    
	    List<Fragment> fragments = new Vector<Fragment>();
	    
	    LayoutInflater mInflater = getLayoutInflater();
	    
	    for(HashMap<String, Object> m : l){
	    	String tabTag = "tab_"+m.get("_id").toString();
	    	if (tabTag_first == "") {tabTag_first = tabTag; }
	    	// INIT TAB
	    	View tab = mInflater.inflate(R.drawable.tab_indicator, null, false);
	    	TextView title = (TextView)tab.findViewById(android.R.id.title);
	    	title.setText(m.get("name").toString());
	    	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tab);
			// This TabInfo only registers the tab with the inherited tab bookkeeping. The fragment
			// handed to the pager is the one instantiated below with its own arguments.
			TabInfo tabInfo = new TabInfo(this, tabTag, TaxonomyFragment.class, savedInstanceState);
			addTab(this, this.tabHost, tabSpec, tabInfo);
			tabs.put(tabInfo.tag, tabInfo);
			
			// INIT FRAGMENT 
			Bundle args1 = new Bundle();
			args1.putString("tab_tag", tabTag);
			Fragment f1 = Fragment.instantiate(this, TaxonomyFragment.class.getName(), args1);
		    fragments.add(f1);
	    }	    
	    
	    // INIT BRANDS TAB
    	View tab = mInflater.inflate(R.drawable.tab_indicator, null, false);
    	TextView title = (TextView)tab.findViewById(android.R.id.title);
    	title.setText(R.string.brands_tab);
    	TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab_brands").setIndicator(tab);
		TabInfo tabInfo = new TabInfo(this, "tab_brands", BrandsFragment.class, savedInstanceState);
		addTab(this, this.tabHost, tabSpec, tabInfo);
		tabs.put(tabInfo.tag, tabInfo);
		
		// INIT FRAGMENT 
		Fragment f1 = Fragment.instantiate(this, BrandsFragment.class.getName(), null);
		fragments.add(f1);	
	    
		tabHost.setOnTabChangedListener(this);
		
		this.pAdapter = new TabsPagerAdapter(this, super.getSupportFragmentManager(), fragments);
	    viewPager = (ViewPager) super.findViewById(R.id.viewpager);
	    viewPager.setAdapter(this.pAdapter);
	    viewPager.setOnPageChangeListener(this);
         
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	// This method will be invoked when the current page is scrolled
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// This method will be invoked when the scroll state changes
	}	
	@Override
	public void onPageSelected(int position) {
    	// When the position differs from the current tab, this fires onTabChanged, which sets the
    	// pager to that same position.
    	tabHost.setCurrentTab(position);
    	// w1 is the full measured width of the tab row and w2 the visible width of the scroll view
    	// around it, so w1-w2 is how far the strip can scroll.
    	int w1 = findViewById(android.R.id.tabs).getMeasuredWidth();
    	HorizontalScrollView v1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    	int w2 = v1.getMeasuredWidth();
    	// Scrolls the tab strip in steps of its overflow shared over the pages after the first. For
    	// example, five tabs 1000px wide in a 400px view on page 2 gives (1000-400)*2/4 = 300, and
    	// the last page scrolls to the end.
    	int width = (w1-w2)*position/(pAdapter.getCount()-1);
    	v1.smoothScrollTo(width,0);
	}
	
//  Runs once per Activity session
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen5v3);
        setupTabs(savedInstanceState);
        if (savedInstanceState != null) {
        	// The tab listener is already set by setupTabs, so restoring a different tab here also
        	// moves the pager to the matching page.
        	tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));  //set the tab as per the saved state
        }
    	setupAds();
    	
		trackScreen("wardrobe");
    }
    
	@Override
	public void onTabChanged(String tabId) {
		// The pager is moved by index, not tag, which relies on tabs and fragments having been
		// added in the same order.
		int pos = tabHost.getCurrentTab();
        viewPager.setCurrentItem(pos);
	}
}
