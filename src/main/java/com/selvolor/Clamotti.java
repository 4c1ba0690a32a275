/*
 * Application subclass that other components reach through a static instance set in onCreate. It
 * lazily builds analytics trackers, location trackers and an image cache, wraps the default
 * SharedPreferences for login and language settings, reports connectivity, and builds the product
 * API client used by the search tasks. getStorageDir first runs a one-time move of image files
 * from the external cache dir into the external files dir, rewriting stored photo paths as it
 * goes. onCreate must run first, because it fills the language list that getLanguage reads and
 * sets the instance that getInstance returns.
 */
package com.selvolor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewConfiguration;

import com.api.request.ProductRequest;
import com.utils.common.DesCipher;
import com.utils.common.LocationTracker;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import image.loader.core.CacheContext;
import image.loader.core.cache.ImageCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Clamotti extends CacheContext {

	final private String key = "YOUR_SECRET_KEY";

	/**
	 * Location trackers keyed by tag; getLocationTracker adds entries on demand.
	 */
	private HashMap locationTrackers = new HashMap();
	private Map attributes = new HashMap();
	private int mode = 0;
	/**
	 * Supported language codes, filled in onCreate; getLanguage falls back to the first entry.
	 */
	private ArrayList languages = new ArrayList();
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static Clamotti instance;
	private ImageCache cache;

	// Moves thumbnails, outfits and photos from the cache dir into the files dir once;
	// the ".good" marker file records that this has been done.
	private synchronized void prepareFiles() {
		
		// In-memory guard, so later calls in the same process skip the disk check; the marker file
		// covers later process starts.
		if (filesCopied) return;
		
		File d = getExternalFilesDir(null);
        
        Log.i("com.selvolor", "file dir is: " + d.toString());
        
        File f = new File(d.toString() + "/.good");
        // Skipped when the marker exists, so the move runs again only if the marker file is
        // deleted.
        if ( ! f.exists()) {
        	
        	String tPath = d.toString() + "/thumbs/";
        	// mkdirs just returns false for a directory that already exists, so these calls do no
        	// harm on a rerun.
        	new File(tPath).mkdirs();

        	new File( d.toString() + "/outfits/" ).mkdirs();
        	
        	new File( d.toString() + "/photos/").mkdirs();
        
        	String base = getExternalCacheDir().toString();
        	Log.i("com.selvolor", "creating and moving files");

        	DatabaseHelper dbh = new DatabaseHelper(this);
        	Item item = (Item)dbh.createRecord("Item");
        	ArrayList<ContentValues> reccords = (ArrayList<ContentValues>) item.queryValues("select _id, image from items", null, 0);
        	for( ContentValues si : reccords ) {

        		// Thumbnails are named by row id: for row 42, cache/thumbs/42.jpg moves to
        		// files/thumbs/42.jpg, and a missing file is skipped.
        		File os = new File(base + "/thumbs/" + si.getAsString("_id") + ".jpg");
        		Log.i("com.selvolor", os.toString());
        		if (os.exists()) {
        			os.renameTo(new File(d.toString() + "/thumbs/" + si.getAsString("_id") + ".jpg"));
        		}        		

        		String image = si.getAsString("image");
        		// Rows with no stored image have only a thumbnail to move.
        		if ((image == null) || (image.equals(""))) continue;
        		
                Log.i("com.selvolor", "found photo/DL image:" + image);
        		
            	// The image column holds a full path; the file keeps its name but moves into
            	// photos/, and the row is updated so later reads find it there.
            	os = new File(si.getAsString("image"));
                Log.i("com.selvolor", "found photo: " + os.toString());
                if (os.exists()) {
                	String nn = d.toString() + "/photos/" + os.getName();
                	os.renameTo(new File(nn));
                	ContentValues ncv = new ContentValues();
                	ncv.put("image", nn);
                	// The update is keyed by _id, so only this item's path changes.
                	dbh.getWritableDatabase().update("items", ncv, "_id = ?", new String[] { si.getAsString("_id") });
                }
        	}

        	// Outfit images use the same id-based names as thumbnails but need no database update.
        	ArrayList<ContentValues> ols = (ArrayList<ContentValues>) item.queryValues("select _id from outfit", null, 0);
        	for( ContentValues ol : ols ) {

        		File os = new File(base + "/outfits/" + ol.getAsString("_id")+".jpg");
        		if (os.exists()) {
        			os.renameTo(new File(d.toString() + "/outfits/" + ol.getAsString("_id")+".jpg"));
        		} 
        	}
        	
        	// The marker is written last, so if the process stops part way the move runs again on
        	// the next start, and files already moved are no longer in the cache dir and are
        	// skipped.
        	try {
        		f.createNewFile();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        Log.i("com.selvolor", "copy files finished");
        
        // Set even when the marker could not be created, so that case is retried only after the
        // process restarts.
        filesCopied = true;
	}
	
	private final String trackerId = "UA-00000000-0";
	
	private Boolean filesCopied = false;

	/**
	 * One Tracker per TrackerType, created on first request.
	 */
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	public ArrayList subscriptions = new ArrayList();

	private Boolean ready = false;

	public synchronized Tracker getAppTracker() {
		return getTracker(TrackerType.APP_TRACKER);
	}

	/**
	 * Each type gets its own Tracker object, but all are built from the same trackerId field; the
	 * parameter shadows that field, hence this.trackerId.
	 */
	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(this.trackerId);
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	public static Clamotti getInstance() {
		return instance;
	}

	public String getPreference(String v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as "", which isLoggedIn treats as unset.
		return pref.getString(v, "");
	}

	public void setMode( int mode ) {
		this.mode = mode;
	}
	
	public void setReady(Boolean ready) {
		this.ready = ready;
	}

	public void putLocationTracker(String tag, LocationTracker lt) {
		locationTrackers.put(tag, lt);
	}
	
	public void savePreference(String key, String val) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val);
		// commit writes synchronously, so a following getPreference sees the new value.
		editor.commit();
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * Returns the cached tracker for the tag, or creates one, gives it this context and caches it.
	 */
	public LocationTracker getLocationTracker(String tag) {
		LocationTracker lt = (LocationTracker) locationTrackers.get(tag);
		if ( lt == null ) {
			lt = new LocationTracker(tag);
			lt.setContext(this);
			this.putLocationTracker(tag, lt);
		}
		return lt;
	}

	/**
	 * "ALL" is true when Wi-Fi or mobile is connected, "WIFI" and "MOBILE" check only that type,
	 * and any other value returns false; with only mobile up, "ALL" and "MOBILE" give true and
	 * "WIFI" gives false.
	 */
	public Boolean checkNetwork(String nt) {
		ConnectivityManager cm =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		Boolean wifiConnected = false, mobileConnected = false;
		for ( NetworkInfo n : ni )
		{
			// Type names are compared ignoring case; networks of other types never change the
			// result.
			if (n.getTypeName().equalsIgnoreCase("WIFI")) {
				if (n.isConnected()) wifiConnected = true;
			}
			if (n.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (n.isConnected()) mobileConnected = true;
			}
		}
		if (nt.equals("ALL")) {
			if ((wifiConnected == false) && (mobileConnected == false))
				return false;
			return true;
		}
		if (nt.equals("WIFI")) {
			return wifiConnected;
		}
		if (nt.equals("MOBILE")) {
			return mobileConnected;
		}

		return false;		
	}

	public Map getAttributes() {
		return attributes;
	}

	/**
	 * Builds a new client on each call from the decrypted key and secret; if decryption or
	 * construction throws, the client is built from the literal strings in the catch block.
	 */
	public ProductRequest createApiClient() {
		ProductRequest pc = null;
		try {
			pc = new ProductRequest(DesCipher.decryptDes("CHANGEME", "EnsrF6A6wxwUAR491Gq56rJKg3PnFdNn5EUZODmZfw8xDB/Xn5UvhQ=="), 
	    			DesCipher.decryptDes("CHANGEME", "YxTzKn+UfCZ3OLvdF1rKO6juJtVv349FOLki10NCTlKYxsWgcELAD8Hsrb1tM+B8"));
		} catch (Exception e) {
			e.printStackTrace();
			pc = new ProductRequest("YOUR_API_KEY", "YOUR_API_SECRET");
		}
		return pc;
	}

	public synchronized String getStorageDir() {

		// The file move finishes before any caller gets the files dir; both methods lock this
		// instance, so they cannot interleave.
		prepareFiles();
		
		File d = getExternalFilesDir(null);
		return d.toString();
	}
	
	/**
	 * True only when the login, password and token preferences are all non-empty.
	 */
	public Boolean isLoggedIn() {
		String login = getPreference("login");
        String pwd = getPreference("pwd");
        String token = getPreference("token");        
	    
		if (login.equals("")) return false;
	    if (pwd.equals("")) return false;
	    if (token.equals("")) return false;
	    return true;
	}

	public ImageCache getCache() {
		
		// Created on first use, with 10 * 1024 * 1024 = 10,485,760 as its size argument.
		if (cache == null)
			cache = new ImageCache(this, 10 * 1024 * 1024);
		return cache;
		
	}

	public Boolean getReady() {
		return ready;
	}
	
	/**
	 * Returns a new formatter on each call because SimpleDateFormat keeps mutable state and is not
	 * thread-safe.
	 */
	public SimpleDateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		return format;
	}
	
	public SimpleDateFormat getDateTimeFormat() {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		return format;
	}

	public Boolean isOnline() {
		return checkNetwork("ALL");
	}
	
	public ArrayList getLanguages() {
		return this.languages;
	}
	
	/**
	 * Uses the saved "lang" preference, else the device language; any code not in the list becomes
	 * the first entry, so a device set to Japanese with no saved choice gets "en".
	 */
	public String getLanguage() {
	     String deflang = Locale.getDefault().getLanguage();
	     String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", deflang);
	     if (!languages.contains(lang)) lang = (String) languages.get(0);
	     return lang;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so components started after the application can reach it through getInstance.
		instance = this;

		subscriptions.add("subs01");
		
		// Order matters: the first entry, "en", is the fallback in getLanguage.
		languages.add("en");
		languages.add("de");
		languages.add("ru");
		languages.add("es");
		languages.add("fr");
		languages.add("pt");
		languages.add("it");
		
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection on a private platform field; any failure, such as the field being absent,
			// is swallowed so that startup continues.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {} 
		
	}
}
