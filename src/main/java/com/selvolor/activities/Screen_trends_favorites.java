/*
 * Shows favorite trend images whose URLs are read from the trends_image_favorites table. Without a
 * "selected" extra it shows a grid, and tapping an image starts this activity again with that
 * position, which then shows a swipeable pager opened at it. The URL list is reloaded on every
 * onResume and also feeds the pager through getTitle.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.ui.DisViewPager;
import image.loader.core.cache.ImageCache;
import image.loader.core.CacheContext;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Screen_trends_favorites extends BaseActivity implements AdapterView.OnItemClickListener, PageCallback {
    
	static Logger logger = Logger.getLogger("com.selvolor.activities");
	public ImageCache imageCache;
	private DisViewPager viewPager;
	private ArrayList favoriteUrls;
	
	@Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
	
	private void initImageCache() {
		// Reuses an object kept across recreation if one exists; otherwise a new cache is built.
		imageCache = (ImageCache) getLastCustomNonConfigurationInstance();
		if (imageCache == null)
			imageCache = new ImageCache((CacheContext) getApplicationContext(), 10485760);
    }
	
	private void showCoverflow() {
		setContentView(R.layout.trends_gallery_coverflow);
		FragmentPageAdapter pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), favoriteUrls.size(), this);
        viewPager = (DisViewPager) findViewById(R.id.trends_coverflow);
        viewPager.setAdapter(pagerAdapter);
        
        String selected = getIntent().getStringExtra("selected");
        // "selected" is the grid position sent as text by onItemClick, e.g. "3" opens the fourth
        // favorite.
        viewPager.setCurrentItem(Integer.parseInt(selected));
        
        setupDrawer();
	}
	
	private void showFavoritesGrid() {
		setContentView(R.layout.trends_gallery_collection);
		// The collection layout is shared with the collection screen; its "tops" header block is
		// removed here.
		LinearLayout parent = (LinearLayout) findViewById(R.id.tops);
		((ViewGroup) parent.getParent()).removeView(parent);
			GridView gallery = (GridView) findViewById(R.id.trends_collection);
			TrendsImageAdapter adapter = new TrendsImageAdapter(this, this, favoriteUrls);
            gallery.setAdapter(adapter);
            gallery.setOnItemClickListener(this /* OnItemClickListener interface*/);
            // With no favorites the grid is hidden and the empty message shown instead.
            if (adapter.getCount() == 0) {
            	showEmptyMessage();
            }
            setupDrawer();
            setupAds();
	}
	
	private void showEmptyMessage() {
		View preloader = findViewById(R.id.trends_collection);
    	findViewById(R.id.error_blk).setVisibility(View.VISIBLE);
    	preloader.setVisibility(View.GONE);
    	TextView errorText = (TextView) findViewById(R.id.error_text);
		errorText.setText(R.string.mytrends_empty);
	}

    @Override
    public void setSwipeEnabled(boolean enabled) {
			viewPager.setSwipe(enabled);
	}
    
    private void loadFavorites() {
    	Log.i("com.selvolor", "getting favs!");
    	DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getSharedDb();
		// Column 1 of each row is url; _id is selected but not read.
		Cursor cur = db.rawQuery("select " +
				"_id, " +
    			"url " +
    			"from trends_image_favorites", new String[] {});
		favoriteUrls = new ArrayList();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					favoriteUrls.add(cur.getString(1));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		// The helper is closed once the URLs have been copied into the list.
		dbHelper.close();
    }
    
    @Override
    public String getTitle(int position) {
    	// A page may ask for its URL before onResume has loaded the list, so it is loaded here on
    	// demand.
    	if (favoriteUrls == null) {
    		loadFavorites();
    	}
    	return (String) favoriteUrls.get(position);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageCache();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Screen_trends_favorites.class);
        // Sent as text because showCoverflow reads it with getStringExtra and parses it.
        intent.putExtra("selected", position + "");
        startActivity(intent);
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Reloaded on every resume so favorites added or removed elsewhere appear.
    	loadFavorites();
    	if (getIntent().getStringExtra("selected") == null) {
    		showFavoritesGrid();
    		trackScreen("trends favorites");
    	} else {
    		showCoverflow();
    	}
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
}
