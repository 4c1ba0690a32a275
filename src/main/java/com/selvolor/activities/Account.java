/*
 * Builds the account menu as a list of string keys, chosen by login state, and sends taps on those
 * keys to login, subscription, profile, the sync dialog, the website, the network site or the
 * companion app. The list is rebuilt in onResume, so coming back from the login screen shows the
 * logged-in entries. The matching in onItemClick depends on the exact key strings added in
 * buildItems.
 */
package com.selvolor.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.fragment.SyncDialogFragment;

import java.util.ArrayList;

public class Account extends Settings {
	public static int requestCode = 15999;
	
	/**
	 * Replaces items with a new list on each call. Logged-in users get profile and synchronize,
	 * others get login and subscribe, and three link entries follow in both cases, so the list
	 * always holds five keys.
	 */
	@Override
	protected void buildItems() {
		final TextView tv = (TextView)findViewById(R.id.account_text);
		items = new ArrayList<String>();
		if (((Clamotti) this.getApplication()).isLoggedIn()) {
			items.add("profile");
			items.add("synchronize");
		}
		else {
			items.add("login");
			items.add("subscribe");	
		}
		items.add("website");	
		items.add("network");
		items.add("network_app");		
	}
	
	public void openWebsite() {
	    Uri uriUrl = Uri.parse("http://wardrobe.example/");
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    startActivity(launchBrowser);
	}
	
	public void openSubscribe() {
		  Intent intent = new Intent(this,Account_subscribe.class);
	      startActivity(intent);
	}

	public void openLogin() {
		  Intent intent = new Intent(this,Account_login.class);
	      startActivity(intent);
	}
	
	public void doTest(View v) {
		AccountManager am = AccountManager.get(this);
		android.accounts.Account[] all = am.getAccountsByType("com.selvolor");
		if(all.length == 0) {
			Log.i("com.selvolor","no suitable accounts found, creating one");
		}
	}
	
	public void openSyncDialog() {
		SyncDialogFragment dlg = new SyncDialogFragment();
		dlg.setListener(this);
		dlg.show(getSupportFragmentManager(), "SyncDialog");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.trackScreen("account");	
    }

    @Override
    public void onItemClick(AdapterView parent, final View view,
        int position, long id) {
    	
    	// position indexes the same items list that buildItems filled, so the key here is exactly
    	// one of the strings added there.
    	String item = (String) items.get(position);

    	if (item.equals("subscribe")) {
    		this.openSubscribe();
    	}
    	
    	if (item.equals("website")) {
    		this.openWebsite();
    	}
    	
    	if (item.equals("network")) {
    	    Uri uriUrl = Uri.parse("http://wardrobe-network.example/");
    	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	    startActivity(launchBrowser);
    	}
    	
    	if (item.equals("network_app")) {
    		PackageManager pm = this.getPackageManager();
    	    try {
    	        // getLaunchIntentForPackage returns null when the package is not installed.
    	        // Throwing NameNotFoundException sends that case into the same catch block that
    	        // opens the store details page.
    	        Intent app = pm.getLaunchIntentForPackage("com.selvolor.oo");
    	        if (app == null) {
    	            throw new PackageManager.NameNotFoundException();
    	        }
    	        app.addCategory(Intent.CATEGORY_LAUNCHER);
    	        startActivity(app);
    	    } catch (PackageManager.NameNotFoundException e) {
    	        Uri uri = Uri.parse("market://details?id=com.selvolor.oo");
    	        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	        startActivity(myAppLinkToMarket);
    	    }
    	}    	

    	if (item.equals("login")) {
    		this.openLogin();
    	}
    	
    	if (item.equals("synchronize")) {
    		this.openSyncDialog();
    	}
    	
    	if (item.equals("profile")) {
    		Intent intent = new Intent(this,Account_profile.class);
			startActivity(intent);	
    	}
    }    

    @Override
    public void onResume() {
    	  // Rebuilding on every resume picks up a login made on another screen, and it happens
    	  // before the parent's onResume runs.
    	  this.buildItems();
    	  super.onResume();
    	  
    }
    
    
}
