/*
 * Opens the screen for a clicked side-menu entry. It takes the label's string resource id from
 * element 0 of the entry list and switches on it, starting the matching activity from the hosting
 * BaseActivity. Adding to the wishlist opens Screen3 with the extra "iswish" set to true. The
 * dotnet entry launches another installed app, or opens its store page when the app is missing. An
 * id not listed does nothing.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.selvolor.R;

import java.util.List;

/**
 * Handles clicks on the side menu entries.
 */
class SideMenuClickListener implements AdapterView.OnItemClickListener {

	final BaseActivity activity;
	
	SideMenuClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * When item from list clicked
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Logs the position and the clicked entry's list.
		Log.i("com.selvolor", "click! " + position);
		Log.i("com.selvolor", "click! " + parent.getItemAtPosition(position).toString());

		// The item is the [label, icon] list built by SideMenuAdapter.addMenuItem.
		List l = (List) parent.getItemAtPosition(position);
		Integer i = (Integer) l.get(0);

		Intent subActivity = null;

		// Switching on R.string fields needs them to be compile-time constants, as they are in an
		// application module.
		switch (i) {
		case R.string.screen2_btn_calendar:
			subActivity = new Intent(activity, Addcalendar_page.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_closet:
			subActivity = new Intent(activity, Screen5v3.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_wishlist:
			subActivity = new Intent(activity, Wish.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_addtowishlist:
			subActivity = new Intent(activity, Screen3.class);
			// The same Screen3 screen as "add" is opened, and this extra tells it the item is for
			// the wishlist.
			subActivity.putExtra("iswish", true);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_add:
			subActivity = new Intent(activity, Screen3.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_addoutfit:
			subActivity = new Intent(activity, Addoutfit.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_outfits:
			subActivity = new Intent(activity, Outfits.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_trends:
			subActivity = new Intent(activity, Screen_trends.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_suitcase:
			subActivity = new Intent(activity, Suitcase.class);
			activity.startActivity(subActivity);
			break;
			
		case R.string.screen2_btn_news:
			subActivity = new Intent(activity, Screen_news.class);
			activity.startActivity(subActivity);
			break;

		case R.string.screen2_btn_dotnet:
			PackageManager manager = activity.getPackageManager();
			
			try {
				String packageName = "com.selvolor.oo";
			    Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
			    // getLaunchIntentForPackage returns null when the package is missing or has no
			    // launcher activity. The null is turned into NameNotFoundException so that both
			    // cases take the store fallback.
			    if (launchIntent == null) {
			        throw new PackageManager.NameNotFoundException();
			    }
			    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    activity.startActivity(launchIntent);
			} catch (PackageManager.NameNotFoundException e) {
				// A market: URI opens the package's store listing in whichever app handles that
				// scheme.
				Uri url = Uri.parse("market://details?id=com.selvolor.oo");
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
			    activity.startActivity(intent);
			}
					
			
		// The dotnet case runs on into this branch, which only breaks.
		default:
			break;
		}
	}
}
