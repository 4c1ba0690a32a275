/*
 * Shows one collection's photos as a swipeable pager, taking the collections JSON and collection
 * index from the intent and opening at the photo whose id is in "selectedId". As the PageCallback,
 * it gives each page an image URL through getTitle and lets pages switch swiping on or off.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvolor.R;
import com.selvolor.ui.DisViewPager;
import image.loader.core.CacheContext;
import image.loader.core.cache.ImageCache;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen_trends_2 extends BaseActivity implements View.OnClickListener, PageCallback {
    
	static Logger logger = Logger.getLogger("com.selvolor.activities");
	public ImageCache imageCache;
	private CoverflowPagerAdapter pagerAdapter;
	private DisViewPager viewPager;
	private String resultJson;
	private JSONArray photos;
	
	private void initImageCache() {
    	imageCache = new ImageCache((CacheContext) getApplicationContext());
    }

    /**
     * Linear scan; if no photo has the id, or rows lack one, it returns 0 and the pager opens on
     * the first photo.
     */
    public int findPositionById(int id) {
    	for (int i = 0; i < photos.length(); i++) {
            try {
                if (id == photos.getJSONObject(i).getInt("id")) {
                	return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	return 0;
    }
    
    @Override
	public void setSwipeEnabled(boolean enabled) {
		viewPager.setSwipe(enabled);
	}
    
    /**
     * Returns null when the index is out of range or the row has no "image".
     */
    @Override
    public String getTitle(int i) {
    	String title = null;
    	try {
    		title = "https://images.example/fashion/i/" + photos.getJSONObject(i).getString("image");
    	} catch (JSONException e) {/*do nothing*/}
    	return title;
    }
    
    @Override
    public void onClick(View arg0) {
        viewPager.setSwipe(!viewPager.isSwipeEnabled());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_gallery_coverflow);
        initImageCache();
        
        Intent intent = getIntent();
        resultJson = intent.getStringExtra("result");
        int collection = intent.getIntExtra("currentCollection", 0);
        
        // finish does not stop onCreate; an empty string goes on, fails to parse and the catch
        // calls finish again.
        if (resultJson == null) {
        	finish();
        	return;
        }
        if (resultJson.equals("")) {
        	finish();
        }
        
        try {
        	JSONArray json = new JSONArray(resultJson);
        	JSONObject oneCollection = json.getJSONObject(collection);
			photos = oneCollection.getJSONArray("photos");
            // One page per photo, with this activity as the page callback.
            pagerAdapter = new CoverflowPagerAdapter(getSupportFragmentManager(), photos.length(), this);
            viewPager = (DisViewPager) findViewById(R.id.trends_coverflow);
            viewPager.setAdapter(pagerAdapter);
            int currentItem = intent.getIntExtra("selectedId", 0);
            int item = findPositionById(currentItem);
            viewPager.setCurrentItem(item);
        } catch (JSONException e) {
        	finish();
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
}
