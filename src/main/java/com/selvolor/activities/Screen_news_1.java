package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.common.ImageLoadTask;
import com.selvolor.Clamotti;
import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import image.loader.core.CacheContext;
import image.loader.core.cache.ImageCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class Screen_news_1 extends BaseActivity implements OnItemClickListener {
	static Logger logger = Logger.getLogger("com.selvolor.activities");

	private List newsList = new ArrayList();
	private String sex = "m";
	public ImageCache imageCache;

	private void initImageCache() {
		// Reuses a cache kept across configuration changes; otherwise creates a new one limited to
		// 10 * 1024 * 1024 = 10485760 bytes.
		imageCache = (ImageCache) getLastCustomNonConfigurationInstance();
		if (imageCache == null) {
			imageCache = new ImageCache((CacheContext) getApplicationContext(), 10 * 1024 * 1024);
		}
	}

	/***
	 * check, if the timestamp of the last loaded news feed is older than an
	 * hour. if yes start the data service otherwise show the news list
	 */
	private void checkRefreshNeeded() {

		try {
			Clamotti app = (Clamotti) this.getApplication();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			Date now = new Date();

			// When nothing is stored, the old default date makes the feed count as stale, so the
			// first visit always loads.
			String date = settings.getString("rssLastLoaded" + sex, "01.01.1999 12:12:12");

			Date lastLoaded = app.getDateTimeFormat().parse(date);
			long diff = now.getTime() - lastLoaded.getTime();

			// 1000 * 60 * 60 = 3600000 ms, one hour.
			if (diff > (1000 * 60 * 60 /* h */)) {
				// start the data Service
				startDataService();
			} else {
				showNewsList();
			}
		} catch (ParseException e) {
			// If the stored date cannot be parsed, no content view is set and the screen stays
			// blank.
			e.printStackTrace();

		}

	}

	/*
	 * display a list of all news items for the selected sex
	 */
	private void showNewsList() {
		setContentView(R.layout.screen_news);
		ListView view = ((ListView) findViewById(android.R.id.list));

		view.setAdapter(buildNewsAdapter());

		view.setOnItemClickListener(this);

		setupAds();
	}

	private void startDataService() {
		setContentView(R.layout.loading);

		// Request code 116 must match the check in onActivityResult, so the service's result comes
		// back here.
		PendingIntent pendingResult = createPendingResult(116, new Intent(), 0);
		Intent intent = new Intent(this, DataService.class);
		intent.putExtra("pi", pendingResult);
		intent.putExtra("code", 116);
		intent.putExtra("sex", this.getIntent().getStringExtra("sex"));

		startService(intent);
	}

	private ListAdapter buildNewsAdapter() {

		newsList = new ArrayList();
		DatabaseHelper dbH = new DatabaseHelper(this);

		Item news = (Item) dbH.createRecord("Item");

		// The news list is filtered by the sex extra from the intent, not by the sex field.
		newsList = news.queryMaps("select * from news where sex = ? order by date desc", new String[] { this.getIntent().getStringExtra("sex") }, 0);

		dbH.close();

		return new NewsListAdapter(this, this, newsList);
	}

	public Bitmap getImage(String url) {
		return this.imageCache.getBitmap(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode should be 116 then....
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 116) {

			// the data service has finished, show the news; a load without error is stamped, so
			// checkRefreshNeeded skips the feed for the next hour
			Clamotti app = (Clamotti) getApplication();
			if (data == null || data.getStringExtra("error") == null)
				app.savePreference("rssLastLoaded" + sex, app.getDateTimeFormat().format(new Date()));
			showNewsList();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// define the sex criteria
		Intent intent = getIntent();

		sex = intent.getStringExtra("sex");

		// check user intent switch between:
		// - list of news
		// - single item detail display
		// intent should contain the item_id if single item detail is requested
		int itemId = intent.getIntExtra("item_id", -1);

		// Without an item_id this is the list screen; with one it shows a single news detail.
		if (itemId == -1) {
			// check if refresh is needed
			checkRefreshNeeded();

		} else {
			// show news detail
			setContentView(R.layout.screen_news_detail);

			DatabaseHelper dbH = new DatabaseHelper(this);

			Item tmp = (Item) dbH.createRecord("Item");
			ContentValues values = tmp.queryFirst("select * from news where _id = ?", new String[] { Integer.toString(itemId) });

			if (values == null) {
				dbH.close();
				finish();
			} else {

				((TextView) findViewById(R.id.title)).setText(values.getAsString("name"));

				TextView tvDate = (TextView) findViewById(R.id.tvDate);
				Clamotti app = (Clamotti) this.getApplication();
				// Dates in the news table are stored as yyyyMMddHHmmss, for example
				// 20240131235959.
				SimpleDateFormat fmt1 = new SimpleDateFormat("yyyyMMddHHmmss");

				try {
					java.util.Date d = fmt1.parse(values.getAsString("date"));
					String cDate = app.getDateFormat().format(d);
					tvDate.setText(cDate);
				} catch (ParseException e) {
					// leave the date empty
				}

				((TextView) findViewById(R.id.text)).setText(values.getAsString("description"));

				String imageUrl = values.getAsString("image");
				ImageView iv = (ImageView) findViewById(R.id.ivImg);
				//
				initImageCache();
				// A cache miss loads the image in the background into the view; a hit sets it at
				// once.
				Bitmap bm = this.getImage(imageUrl);

				if (bm == null) {
					ImageLoadTask loader = new ImageLoadTask(iv, imageCache);

					 loader.execute(imageUrl);
				} else {
					// if found readed it into view
					iv.setImageBitmap(bm);
				}

				dbH.close();
				setupAds();
				this.trackScreen("news: " + sex);

			}

		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		HashMap<String, Object> xValues = (HashMap<String, Object>) parent.getItemAtPosition(position);

		Intent i = new Intent(this, Screen_news_2.class);
		// Opens the swipeable detail screen, which looks up the position of this id.
		i.putExtra("item_id", Integer.parseInt(xValues.get("_id").toString()));
		startActivity(i);
	}

	/***
	 * open the full news at the link stored in its uid
	 */
	public void readFull(View v) {
		// Uses the item_id from this screen's intent, so it only works on the detail layout.
		int itemId = getIntent().getIntExtra("item_id", -1);

		DatabaseHelper dbH = new DatabaseHelper(this);

		Item tmp = (Item) dbH.createRecord("Item");
		ContentValues values = tmp.queryFirst("select * from news where _id = ?", new String[] { Integer.toString(itemId) });
		dbH.close();

		if (values == null) {
			finish();
		} else {
			// read the uid link and deliver it
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(values.getAsString("uid")));
			try {
				// Starting the activity fails when the uid is not a link any app can open, so a
				// message is shown instead.
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.link_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

}
