/*
 * Base screen for the app's activities. Before creation it applies the stored language. On each
 * resume it builds the side-menu drawer and sets the action bar title from the activity's manifest
 * label, and it routes the action bar menu items. Tabbed subclasses put a TabInfo per tag into
 * `tabs` and register each spec through addTab; onTabChanged then swaps the matching fragment into
 * realtabcontent, detaching the previous one. Login state from the application object decides
 * whether the sync item is shown and whether content is accessible. lockOrientation pins the
 * current rotation until unlockOrientation releases it.
 */
package com.selvolor.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Surface;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.fragment.SyncDialogFragment;
import com.selvolor.fragment.TextDialogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * This is the base activity which contains the common tab implementation. To
 * create a new tab activity, simply extend this class and add the corresponding
 * TabInfo objects.
 */

public class BaseActivity extends SherlockFragmentActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Assigned by subclasses; here only onSaveInstanceState reads it, to store the current tab
	 * tag.
	 */
	protected TabHost tabHost;
	/**
	 * Maps tab tag to TabInfo. onTabChanged looks the selected tag up here, so every tag
	 * registered through addTab must also be put into this map, or selecting it only detaches the
	 * current fragment.
	 */
	protected HashMap tabs = new HashMap();
	/**
	 * Tab whose fragment is attached; null until the first onTabChanged, which compares it by
	 * reference to skip reselecting the same tab.
	 */
	protected TabInfo currentTab = null;
	/**
	 * Read and written only inside setupAds.
	 */
	protected Boolean adHidden = false;

	/**
	 * Created only by setupDrawer when the layout has a drawer, so it stays null otherwise and
	 * every use checks for that.
	 */
	protected ActionBarDrawerToggle drawerToggle;

	/**
	 * Null when the layout has no drawer_layout; onOptionsItemSelected uses that to choose between
	 * toggling the drawer and returning to MainActivity.
	 */
	DrawerLayout drawerLayout;

	/**
	 * Assigned only when setupAds takes its ad-loading branch.
	 */
	protected AdView adView;

	/**
	 * Registers one tab. The tab host gets an empty view as content, because the real content is
	 * the fragment that onTabChanged attaches. A fragment the manager already holds under the
	 * tab's tag is linked to tabInfo, so it is reused rather than created twice.
	 */
	protected static void addTab(final BaseActivity activity,
			final TabHost tabHost, final TabHost.TabSpec tabSpec,
			final TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new EmptyTabContentFactory(Objects
				.requireNonNull(activity), activity));

		// The spec tag doubles as the fragment tag, matching the tag onTabChanged uses in ft.add.
		String tag = tabSpec.getTag();

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state.  If so, deactivate it, because our
		// initial state is that a tab isn't shown.
		tabInfo.fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(tag);

		// A restored fragment that is still attached is detached, so that onTabChanged can later
		// attach it like any other unselected tab.
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			// Runs the detach at once, before addTab below lets the tab host select a tab.
			activity.getSupportFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(tabSpec);
	}

	/**
	 * Called from onPrepareOptionsMenu each time the menu is prepared. Clearing first keeps
	 * repeated inflation from duplicating items. The sync item is removed unless the user is
	 * logged in.
	 */
	protected Menu inflateMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);

		if (!((Clamotti) getApplication()).isLoggedIn()) {
			menu.removeItem(R.id.menu_sync);
		}

		return menu;
	}

	/**
	 * Shows a string resource in a TextDialogFragment under the tag "TextDialog".
	 */
	protected void showTextDialog(int iIdRes) {
		TextDialogFragment dialog = new TextDialogFragment();
		dialog.setMessageResId(iIdRes);
		dialog.show(getSupportFragmentManager(), "TextDialog");
	}

	/**
	 * Runs on every onResume, so the toggle and the side-menu adapter are rebuilt each time. It
	 * does nothing for layouts without drawer_layout; a layout that has one is expected to also
	 * contain sidemenu_list.
	 */
	protected void setupDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Both description resource ids are passed as 0.
			drawerToggle = new MenuDrawerToggle(this, this, drawerLayout,
					R.drawable.ic_drawer, 0, 0);
			// Set the drawer toggle as the DrawerListener
			drawerLayout.setDrawerListener(drawerToggle);
			// Matches the drawer indicator to the drawer's current open or closed state.
			drawerToggle.syncState();

			ListView menuList = (ListView) findViewById(R.id.sidemenu_list);
			SideMenuAdapter adapter = new SideMenuAdapter(this);
			menuList.setAdapter(adapter);
			menuList.setOnItemClickListener(new SideMenuClickListener(this));
		}
	}

	/**
	 * Returns the same value as isLoggedIn.
	 */
	public Boolean isPaid() {
		return ((Clamotti) getApplication()).isLoggedIn();
	}

	/**
	 * Sends one screen-view hit to the application's analytics tracker, naming the screen.
	 */
	public void trackScreen(String screen_name) {
		Tracker t = ((Clamotti) getApplication()).getAppTracker();
		t.setScreenName(screen_name);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/*
	 * Ads are currently always hidden; the ad block is removed from the layout.
	 */
	protected void setupAds() {
		LinearLayout adBlock = (LinearLayout) findViewById(R.id.adblock);
		// Layouts without an adblock view are left untouched.
		if (adBlock != null) {

			if (((Clamotti) getApplication()).isLoggedIn()) {
				adHidden = true;
			}

			adHidden = true;

			// Removing the block from its parent frees the space it took in the layout.
			if (adHidden) {
				((ViewManager) adBlock.getParent()).removeView(adBlock);
			} else {
				this.adView = new AdView(this);
				this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
				this.adView.setAdSize(AdSize.BANNER);
				adBlock.addView(this.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				this.adView.loadAd(adRequest);
			}
		}
	}

	/**
	 * Switches the app to use the given language
	 */
	protected void setLocale(final String language) {
		// Changes both the JVM default locale and the base context's resource configuration, so
		// resources loaded afterwards come in that language; onCreate calls this before
		// super.onCreate for that reason.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * The application's logged-in state: login, password and token are all stored.
	 */
	protected Boolean isLoggedIn() {

		return ((Clamotti) getApplication()).isLoggedIn();

	}

	protected void showMessage(String message) {

		TextDialogFragment dialog = new TextDialogFragment();

		// A message that names a string resource in the com.selvolor package is shown translated;
		// anything else is shown verbatim.
		int idd = getResources().getIdentifier(message, "string",
				"com.selvolor");

		// getIdentifier returns 0 when no string resource has that name. So a message such as
		// "Network error" yields 0 and is shown as written.
		if (idd != 0) {
			dialog.setMessageResId(idd);
		} else {
			dialog.setMessage(message);
		}

		dialog.show(getSupportFragmentManager(), "TextDialog");
	}

	/**
	 * Returns false only when the user is neither logged in nor set up. Logged in but not ready
	 * gives true, and ready but logged out also gives true.
	 */
	protected Boolean canAccessContent() {

		Boolean ret = true;

		Boolean logged = isLoggedIn();
		Boolean isSetup = ((Clamotti) this.getApplicationContext()).getReady();

		if (!logged && !isSetup) {
			ret = false;
		}

		return ret;
	}

	/**
	 * A storage directory path; the adapters append "/thumbs/" or "/outfits/" and "<id>.jpg" to
	 * it.
	 */
	public String getImageBaseUrl() {
		return ((Clamotti) getApplication()).getStorageDir();
	}

	protected void lockOrientation() {

		// Pins the current screen orientation, keeping its reverse variant where the rotation API
		// exists. Before Froyo only plain portrait or landscape can be requested. Orientation
		// values other than portrait and landscape leave the request unchanged.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				int rotation = getWindowManager().getDefaultDisplay()
						.getRotation();
				// For example, portrait with ROTATION_180 locks to reverse portrait, and
				// ROTATION_0 locks to portrait.
				if (rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_180) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				int rotation = getWindowManager().getDefaultDisplay()
						.getRotation();
				// For example, landscape with ROTATION_270 locks to reverse landscape, and
				// ROTATION_90 locks to landscape.
				if (rotation == Surface.ROTATION_0
						|| rotation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			break;
		}
	}

	protected void unlockOrientation() {

		// UNSPECIFIED hands the orientation back to the system.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA surface for the window.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The locale has to be set before super.onCreate so that everything created afterwards
		// uses the stored language.
		Clamotti app = (Clamotti) getApplication();
		String language = app.getLanguage();
		setLocale(language);
		super.onCreate(savedInstanceState);

		// Our default is that empty cats WILL be hidden.
		String hideNoItems = app.getPreference("hide_empty_cat");
		// Only a missing or empty value is replaced; an explicit "false" is kept.
		if (hideNoItems == null || hideNoItems.equals("")) {
			app.savePreference("hide_empty_cat", "true");
		}

		// The action bar may be absent, so it is checked before use.
		ActionBar t = getSupportActionBar();
		if (t != null) {
			t.setHomeButtonEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case handled here reports the item as consumed; the default branch returns
		// whatever the superclass decides.
		boolean ret = true;

		Intent subActivity;

		switch (item.getItemId()) {

		// Home Icon OR the drawer open/close button
		case android.R.id.home:
			// With a drawer, Home opens or closes the sidemenu view. Without one, it returns to
			// MainActivity.
			if (drawerLayout != null) {
				// Click on the 'Up' button
				View v = findViewById(R.id.sidemenu);
				if (v != null) {
					if (drawerLayout.isDrawerOpen(v)) {
						drawerLayout.closeDrawer(v);
					} else {
						drawerLayout.openDrawer(v);
					}
				}
			} else {
				// go back normally
				subActivity = new Intent(BaseActivity.this, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity instead of
				// stacking another copy of it.
				subActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(subActivity);
			}
			break;

		case R.id.menu_settings:
			subActivity = new Intent(BaseActivity.this, Settings.class);
			startActivity(subActivity);
			break;

		case R.id.menu_sync:

			SyncDialogFragment sync = new SyncDialogFragment();
			// Registers this activity as the sync dialog's listener.
			sync.setListener(this);
			sync.show(getSupportFragmentManager(), "SyncDialog");

			break;

		case R.id.menu_account:
			subActivity = new Intent(BaseActivity.this, Account.class);
			startActivity(subActivity);
			break;

		case R.id.menu_about:
			subActivity = new Intent(BaseActivity.this, About.class);
			startActivity(subActivity);
			break;

		default:
			// Unknown item ? The super might know it.
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On a fresh instance this is still null, because setupDrawer runs later in onResume and
		// calls syncState itself.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Rebuilds the menu every time, including after the drawer toggle invalidates it, so the
		// sync item follows the current login state.
		inflateMenu(menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		setupDrawer();

		// Use the activity's label as the action bar title
		try {
			// Reads this activity's own manifest entry to get its label resource. If the lookup
			// fails, the exception is ignored and the title stays as it was.
			ActivityInfo info = getPackageManager().getActivityInfo(
					new ComponentName(this, this.getClass().getName()), 0);
			int label = info.labelRes;

			getSupportActionBar().setTitle(label);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (tabHost != null) {
			// Saved under "tab"; this class never reads it back.
			outState.putString("tab", tabHost.getCurrentTabTag()); // save the
																	// tab
																	// selected
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * This is called when a tab is selected.
	 */

	public void onTabChanged(final String tag) {
		// Looks up the TabInfo for the tag. If the tag is not in `tabs`, newTab is null and the
		// switch only detaches fragments.
		TabInfo newTab = (TabInfo) this.tabs.get(tag);

		FragmentManager fragMan = getSupportFragmentManager();

		// A fragment tagged "tagg" is also detached whenever the tab changes.
		Fragment fragment = fragMan.findFragmentByTag("tagg");

		if (this.currentTab != newTab) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			if (fragment != null) {
				ft.detach(fragment);
			}
			if (this.currentTab != null && this.currentTab.fragment != null) {
				ft.detach(this.currentTab.fragment);
			}
			if (newTab != null) {
				// On first selection the fragment is created from its class, with an empty Bundle
				// when args is null, and added under the tab's tag. Later selections reattach the
				// same instance, so its state is kept.
				if (newTab.fragment == null) {
					Bundle args = newTab.args;
					if (args == null) {
						args = new Bundle();
					}
					newTab.fragment = Fragment
							.instantiate(this, newTab.fragmentClass.getName(),
									args);
					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			this.currentTab = newTab;
			ft.commit();
			// Runs the transaction at once, so the new fragment is in place when this method
			// returns.
			this.getSupportFragmentManager().executePendingTransactions();
		}

	}
}
