/*
 * Shows one news entry inside a ViewPager that pages through all news of the same sex, newest
 * first. onCreate looks up the requested item_id, loads the full list for that entry's sex into
 * newsList, sizes a NewsPagerAdapter to it and opens the pager at the entry's index. readFull
 * later maps the current page back to its id through getItem and opens the entry's uid link in a
 * viewer.
 */
package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import image.loader.core.CacheContext;
import image.loader.core.cache.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class Screen_news_2 extends BaseActivity {

	/**
	 * Scans newsList in order, comparing each _id, parsed from its string form, with itemId. An id
	 * not in the list yields 0, so the pager opens on the first page.
	 */
	public int findPositionById(int itemId) {

		int i = 0;
		for (i = 0; i < newsList.size(); i++) {
			Map v = (Map) newsList.get(i);
			if (Integer.parseInt(v.get("_id").toString()) == itemId) {
				// break loop
				return i;
			}
		}

		return 0;
	}

	static Logger logger = Logger.getLogger("com.selvolor.activities");

	public NewsPagerAdapter pagerAdapter;
	public ImageCache imageCache;

	private String sex = "m";
	private List newsList = new ArrayList();
	public Bitmap getImage(String url) {
		return this.imageCache.getBitmap(url);
	}
	public void initImageCache() {
		// Reuses the cache kept across a configuration change when one exists; otherwise it
		// creates one with a size argument of 10 * 1024 * 1024, which is 10485760.
		imageCache = (ImageCache) getLastCustomNonConfigurationInstance();
		if (imageCache == null) {
			imageCache = new ImageCache((CacheContext) getApplicationContext(), 10 * 1024 * 1024);
		}
	}

	/**
	 * The index is a pager position and must lie within newsList, or List.get throws.
	 */
	public Map getItem(int i) {
		return (Map) newsList.get(i);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// define the sex criteria
		Intent intent = getIntent();

		sex = intent.getStringExtra("sex");

		// intent should contain the item_id of the news to show
		int itemId = intent.getIntExtra("item_id", -1);

		// Without an item_id there is no entry to page to, so the activity closes.
		if (itemId == -1) {	
			finish();;	

		} else {
			// show news detail
			setContentView(R.layout.news_coverflow);

			DatabaseHelper dbH = new DatabaseHelper(this);

			Item tmp = (Item) dbH.createRecord("Item");

			ContentValues values = tmp.queryFirst("select * from news where _id = ?", new String[] { Integer.toString(itemId) });

			if (values == null) {
				finish();
			} else {
				// set the list adapter
				newsList = tmp.queryMaps("select * from news where sex = ? order by date desc", new String[] { values.getAsString("sex") }, 0);

				this.pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), newsList.size());

				ViewPager pager = (ViewPager) findViewById(R.id.news_coverflow);

				pager.setAdapter(pagerAdapter);

				int position = this.findPositionById(itemId);
				pager.setCurrentItem(position);
			}

			dbH.close();

		}
		setupAds();
	}

	/***
	 * open the full news at the link stored in its uid
	 */
	public void readFull(View v) {
		// Opens the link of the page currently shown in the pager.
		int itemId = Integer.parseInt(getItem(((ViewPager) findViewById(R.id.news_coverflow)).getCurrentItem()).get("_id").toString());

		DatabaseHelper dbH = new DatabaseHelper(this);

		Item tmp = (Item) dbH.createRecord("Item");
		ContentValues values = tmp.queryFirst("select * from news where _id = ?", new String[] { Integer.toString(itemId) });
		dbH.close();

		if (values == null) {
			finish();
		} else {
			// read the uid link and deliver it
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(values.getAsString("uid")));
			// If no installed activity handles the link, startActivity throws and a toast is shown
			// instead.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.link_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

}
