/*
 * Serves as the app's start screen, and each onResume chooses between loading demo data, prompting
 * for a vote, refreshing data in the background, or showing content. The demo load and the refresh
 * both run in DataService. Each hands the service a PendingIntent from createPendingResult, so the
 * service answers through onActivityResult with request code 114 for the demo load or 112 for the
 * refresh. Timestamps and flags that steer these choices live in the default SharedPreferences.
 * Once content is allowed, showPager builds a ViewPager that opens on the application's stored
 * mode, and onSaveInstanceState writes the current page back into that mode.
 */
package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.utils.common.BitmapUtils;
import com.selvolor.Clamotti;
import com.selvolor.ClamottiAlarmReceiver;
import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.activities.tt.LoadTestScreen;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.ui.SelvolorPagerIndicator;
import com.selvolor.ui.ScreenPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Becomes true when the demo-load result (request 114) arrives, and survives recreation
	 * through instance state; while false, an intent with action load_test makes onResume start
	 * the demo load again.
	 */
	private boolean mDone = false;
	
	private int page = 0;
	
	
	/**
	 * After the pager is shown, a follow-up screen may open: LoadTestScreen when testLoaded was
	 * never stored, otherwise WantReg when wantRegTT is empty and the user is not logged in.
	 */
	protected void showPager()
	{
		setContentView(R.layout.screen2pager);
		setupAds();
        
        setupDrawer();
        
		trackScreen("main logged user");
		
        ScreenPagerAdapter adapter = new ScreenPagerAdapter();
        ViewPager pager = (ViewPager) findViewById(R.id.screen2pager);
        pager.setAdapter(adapter);
        
        
        SelvolorPagerIndicator indicator = (SelvolorPagerIndicator)findViewById(R.id.titles);
        indicator.setViewPager(pager);
        BitmapUtils utils = new BitmapUtils(this);
        // Converts a 6dp radius to pixels so the indicator dots keep the same physical size on any
        // screen density.
        indicator.setRadius(utils.dpToPx(6.0F));
        
        indicator.setFillColor(0xFF34251A);
        indicator.setStrokeColor(0xFF34251A);
        
        // The starting page is the application's mode, which onSaveInstanceState updates, so the
        // pager reopens on the page last viewed.
        pager.setCurrentItem(((Clamotti)getApplication()).getMode());
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The empty default makes a preference that was never written count the same as one stored
        // empty.
        String testloaded = sp.getString("testLoaded", "");
        if (!testloaded.equals("")) {
        	String wantttreg = sp.getString("wantRegTT", "");
        	if (wantttreg.equals("") && !isLoggedIn()) {
            	// offer registration
        		startActivity(new Intent(this, WantReg.class));
        	}
        }
        else {
        	startActivity(new Intent(this, LoadTestScreen.class));
        }
	}
	
	
	
	/**
	 * Logged-in users go straight to the pager; guests get the screen1 layout instead.
	 */
	protected void showHome()
	{		
		Clamotti application = (Clamotti)getApplication();
		if (application.isLoggedIn()) {
			showPager();
		}
		else {
			setContentView(R.layout.screen1);
			trackScreen("main logged guest");
		}
	}
	
	
	/**
	 * Marks the application ready before opening the subscription screen; the intent is built from
	 * the tapped view's context.
	 */
	public void doRegister(View v)
	{
		((Clamotti)getApplicationContext()).setReady(true);
        Intent intent = new Intent(v.getContext(), Account_subscribe.class);
        startActivity(intent);
	}
	/**
	 * Sets the same ready flag as doRegister but skips registration and shows the pager at once,
	 * just as the screen1_btn2 case in onClick does.
	 */
	public void freeClick(View v)
	{
		((Clamotti)getApplicationContext()).setReady(true);
		showPager();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 114 is the code onResume gives the demo load; setting mDone keeps later onResume calls
		// from starting it again.
		if (requestCode == 114) {
			mDone = true;
			// A demo load that failed, or found no network, answers with the name of its message.
			if (data != null && data.getStringExtra("error") != null) showMessage(data.getStringExtra("error"));
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
        switch (v.getId()) {
	        case R.id.screen1_btn2:
	        	((Clamotti)getApplicationContext()).setReady(true);
	        	showPager();
	            break;
	        
	        case R.id.screen2_btn_add:
	        	intent = new Intent(v.getContext(), Screen3.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_closet:
	        	intent = new Intent(v.getContext(), Screen5v3.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_add3:
	        	intent = new Intent(v.getContext(), Addoutfit.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_outfits:
	        	intent = new Intent(v.getContext(), Outfits.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_addwish:
	        	// Opens the same screen as the add button, with iswish set to true.
	        	intent = new Intent(v.getContext(), Screen3.class);
	        	intent.putExtra("iswish", true);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_wish:
	        	intent = new Intent(v.getContext(), Wish.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_calendar:
	        	intent = new Intent(v.getContext(), Addcalendar_page.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_suitcase:
	        	intent = new Intent(v.getContext(), Suitcase.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_trends:
	        	intent = new Intent(v.getContext(), Screen_trends.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_news:
	        	intent = new Intent(v.getContext(), Screen_news.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_account:
	        	intent = new Intent(v.getContext(), Account.class);
	        	startActivity(intent);
	        	break;
	        case R.id.screen2_btn_settings:
	        	PackageManager pm 	 = getPackageManager();  
	        	Intent appStartIntent = null;
	        	try
	        	{
	        	    // A null launch intent is turned into NameNotFoundException, so a missing
	        	    // package and a package without a launcher entry both fall back to the market
	        	    // details page.
	        	    appStartIntent = pm.getLaunchIntentForPackage("com.selvolor.oo");
	        	    if (null == appStartIntent) throw new PackageManager.NameNotFoundException();

	        	    appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        	    startActivity(appStartIntent);

	        	} catch (PackageManager.NameNotFoundException e) {

	        	    //-- Open the market app so we can download the other app                  
	        	    Uri marketUri = Uri.parse("market://details?id=com.selvolor.oo");
	        	    Intent toMarket = new Intent(Intent.ACTION_VIEW, marketUri);
	        	    startActivity(toMarket);
	        	}
	        	break;
	        default:
	        	break;
	    }
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(false);
		
		
		Bundle bundle = new Bundle();
		
		new ClamottiAlarmReceiver(this, bundle, 120, 36000);
	}

	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key reads as false, which lets onResume start the demo load again.
		mDone = savedInstanceState.getBoolean("done");
		page = savedInstanceState.getInt("page");
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Intent intent = getIntent();
		
		// The demo load starts only while mDone is false and the launching intent carries action
		// load_test; every other case runs the vote and refresh checks.
		if (!mDone && intent != null && intent.getStringExtra("action") != null && intent.getStringExtra("action").equals("load_test")) {
			
			// load test data
			String sex = intent.getStringExtra("sex");
			// Any value other than m or w, null included, becomes m.
			if (sex == null || (!sex.equals("m") && !sex.equals("w"))) {
				sex = "m";
			}
			
			setContentView(R.layout.loading);
			
			// The service answers through this PendingIntent, so the result reaches
			// onActivityResult with request code 114; the loading layout stays on screen until
			// then.
			PendingIntent pi = createPendingResult(114, new Intent(), 0);
			
			Intent service_intent = new Intent(this, DataService.class);
			service_intent.putExtra("pi", pi);
			service_intent.putExtra("sex", sex);
			service_intent.putExtra("code", 114);
			
			startService(service_intent);
			
		}
		else {
		
			// checks to vote
			
			Boolean update = true;
	         
           	SharedPreferences sp 	   = PreferenceManager.getDefaultSharedPreferences(this);
           	SimpleDateFormat df_update = new SimpleDateFormat("ddMMyyyykkmmss");
           	Clamotti clamotti = ((Clamotti)getApplication());
           	
           	// checks if 10 days passed
           	
           	String init_vote = sp.getString("firstrun_vote", "");
           	// On first run the current time is stored in the ddMMyyyykkmmss form (kk is the hour
           	// from 1 to 24), then read back through sp so that the parse below sees the stored
           	// text.
           	if (init_vote.equals("")) {
           		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyykkmmss");
           		clamotti.savePreference("firstrun_vote", sdf.format(new Date()));
           		init_vote = sp.getString("firstrun_vote", "");
           	}
        	Date date = new Date();
        	// If the stamp cannot be parsed, date stays at now, the due time lands 10 days ahead,
        	// and no prompt is shown.
        	try {
        		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyykkmmss");
        		date = sdf.parse(init_vote);
        	}
        	catch (ParseException pe) {
        		
        	}
        	java.util.Calendar now = java.util.Calendar.getInstance();
        	now.setTime(date);
        	now.add(java.util.Calendar.DATE, 10);
    		
    		java.util.Date cDate = now.getTime();
    		
    		Log.i("com.selvolor", "checking to vote: " + now.getTime().toString());
    		
    		Date c2 = new Date();
    		// dd is positive only when more than 10 days have passed since the stamp; for a stamp
    		// 11 days old the due time was one day ago and dd is about 86,400,000 ms.
    		long dd = c2.getTime() - cDate.getTime();
    		Log.i("com.selvolor", "diff:" + dd);
    		
    		// NeedVote re-stamps firstrun_vote, so the page opens again only 10 days after it was shown.
    		if (dd > 0) {
    			// show vote page
    			Intent voteIntent = new Intent(this, NeedVote.class);
    			startActivity(voteIntent);
    		}
    		
           	// refresh the data if the last update is older than 60 days or unreadable
           	String last_update = sp.getString("last_update", "");
           	// An empty last_update leaves update true, so data that was never loaded is always
           	// fetched.
           	if (!last_update.equals("")) {
           		update = false;
           		try {
           			Date d = df_update.parse(last_update);
           			Date now2 = new Date();
           			// Reuses the calendar from the vote check, which is no longer needed, to
           			// compute the stamp plus 60 days.
           			now.setTime(d);
           			now.add(java.util.Calendar.DATE, 60);
           			if (now2.compareTo(now.getTime()) > 0) {
           				update = true;
           			}
           		}
           		catch (Exception e) {
           			update = true;
           		}
           	}
           	// The refresh answers with request code 112 and shows the loading layout; without a
           	// refresh, canAccessContent picks the pager or the home screen.
           	if (update) {
           		PendingIntent pi = createPendingResult(112, new Intent(), 0);
           		Intent service_intent = new Intent(this, DataService.class);
           		service_intent.putExtra("pi", pi);
           		service_intent.putExtra("code", 112);
           		startService(service_intent);
           		
           		setContentView(R.layout.loading);
           	}
           	else {
               	if (canAccessContent()) {
               		showPager();
               	}
               	else {
               		showHome();
               	}
           	}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("done", mDone);
		// The pager exists only after showPager has run; when it does, its page goes both into the
		// bundle and into the application's mode, which showPager reads back.
		ViewPager pager = (ViewPager) findViewById(R.id.screen2pager);
		if (pager != null) {
			outState.putInt("page", pager.getCurrentItem());
	        ((Clamotti)getApplication()).setMode(pager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}
	
}
