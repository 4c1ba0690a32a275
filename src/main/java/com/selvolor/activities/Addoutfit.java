/*
 * Lets the user compose an outfit from one item id per slot, with the slots picked in two tab
 * fragments. Each fragment hands its picks to collectFragmentItems, which copies them into
 * slotItems. onCreate seeds slotItems from an existing outfit, a single passed-in item, or a JSON
 * "magik" payload. It also sets fixed hard filters for slots "2", "5" and "8" and loads the soft
 * filters from the application object, then builds the tabs. Filters are edited in Outfits_filter,
 * whose result comes back through onActivityResult to onFilterResult and to the current fragment.
 * saveOutfit gathers the fragment picks once more, stores the slots and collage, then opens
 * Addoutfit_edit with the row id and finishes.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvolor.CategoryImporter;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;
import com.selvolor.fragment.AdditemFragment;
import com.selvolor.fragment.BaseExtrasFragment;
import com.selvolor.fragment.OutfitFragment;
import com.utils.common.JsonMapMerger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Addoutfit extends BaseActivity {

	/**
	 * Row id of the outfit being edited; it stays null for a new outfit, which makes saveOutfit
	 * fill defaults instead of loading an existing record.
	 */
	private Long outfitId;
	/**
	 * Maps a slot number string to an item id string; onCreate replaces the whole map with
	 * outfit.getSlots() when an existing outfit is edited.
	 */
	private Map slotItems = new HashMap();
	/**
	 * Filter JSON per slot, fixed in onCreate and only read afterwards: it is sent to the filter
	 * screen and merged with the soft filters in mergeFilters.
	 */
	private Map hardFilters = new HashMap();
	/**
	 * Filter JSON per slot chosen by the user; onCreate replaces it with the application object's
	 * map, and every change is written back there, so it outlives this activity.
	 */
	private Map softFilters = new HashMap();
	private final String packageName = "com.selvolor.activities";

	/**
	 * Turns a map of key to List into a JSON object of arrays, e.g. {"1" → ["7","9"]} becomes
	 * {"1":["7","9"]}. Every value must be a List or the cast throws; a key that fails to put is
	 * logged and skipped.
	 */
	private String toJson(Map m) {
		JSONObject j = new JSONObject();
		for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			List list = (List) e.getValue();
			JSONArray array = new JSONArray(list);
			try {
				j.put((String) e.getKey(), array);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return j.toString();
	}

	private void handleEditResult(Intent i) {
	}

	/**
	 * Builds one tab per entry in list order, tagged "tab_0" (AdditemFragment) and "tab_1"
	 * (OutfitFragment), and registers each TabInfo in tabs. The change listener is attached only
	 * after the direct onTabChanged call, so the first selection is handled by that call alone.
	 */
	private void setupTabs(Bundle savedInstanceState) {
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		DatabaseHelper db = new DatabaseHelper(this);
		List tabMap = new ArrayList();
		String tab1 = getResources().getString(R.string.main_items);
		String tab2 = getResources().getString(R.string.full_outfit);
		String firstTabName = "";
		Map m;

		m = new HashMap();
		m.put("name", tab1);
		m.put("tab", AdditemFragment.class);
		tabMap.add(m);

		m = new HashMap();
		m.put("name", tab2);
		m.put("tab", OutfitFragment.class);
		tabMap.add(m);

		int tabCount = 0;
		for (Iterator i = tabMap.iterator(); i.hasNext();) {
			Map catInfo = (Map) i.next();
			String tag = "tab_" + tabCount;
			// Only the first pass sets the tag, so firstTabName ends up as "tab_0".
			firstTabName = (firstTabName == "") ? tag : firstTabName;
			// VIEW
			View tabview = getLayoutInflater().inflate(
					R.drawable.tab_indicator, null, false);
			TextView tv = (TextView) tabview.findViewById(android.R.id.title);
			tv.setText(catInfo.get("name").toString());

			// SPEC
			TabSpec spec = tabHost.newTabSpec(tag).setIndicator(tabview);

			// CREATE TAB
			TabInfo ti = new TabInfo(this, tag, (Class) catInfo.get("tab"),
					savedInstanceState);
			addTab(this, this.tabHost, spec, ti);

			// ADD TAB TO MAP
			this.tabs.put(ti.tag, ti);
			tabCount++;
		}
		db.close();

		// select first tab
		onTabChanged(firstTabName);
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected Menu inflateMenu(Menu menu) {
		menu = super.inflateMenu(menu);
		// Always-visible action item with id 7756, handled in onOptionsItemSelected.
		MenuItem mi1 = menu.add(Menu.NONE, 7756, 1,
				R.string.magik_select_tooltip);
		mi1.setIcon(R.drawable.mw);
		mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return menu;
	}

	/**
	 * Gives an empty string for every slot other than "2", "5" and "8".
	 */
	public String getHardFilter(String slot) {
		return (hardFilters.containsKey(slot)) ? (String) hardFilters.get(slot)
				: "";
	}

	/**
	 * Overwrites the slots present in the visible fragment's position map and leaves other slots
	 * untouched. It does nothing when no tab is current or its fragment does not exist yet.
	 */
	public void collectFragmentItems() {
		if (null == currentTab)
			return;
		BaseExtrasFragment f = (BaseExtrasFragment) currentTab.fragment;
		if (f != null) {
			Map map = f.createPositionMap();
			for (Iterator i = map.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = (String) map.get(key);
				setItem(key, value);
			}
		}
	}

	/**
	 * Acts only on request 1488 with RESULT_OK, and needs both "slot" and "action": "clear" drops
	 * the slot's item, "update" stores the returned "soft" string as that slot's soft filter, and
	 * any other action is ignored.
	 */
	public void onFilterResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 1488) {
			String slot = data.getStringExtra("slot");
			String action = data.getStringExtra("action");
			if (action != null && slot != null) {
				if (action.equals("clear"))
					removeItem(slot);
				if (action.equals("update")) {
					String filterString = data.getStringExtra("soft");
					saveSoftFilter(slot, filterString);
				}
			}
		}
	}

	public void saveSoftFilter(String slot, String filterString) {
		softFilters.put(slot, filterString);
		((Clamotti) this.getApplication()).setAttributes(softFilters);
	}

	/**
	 * Sends the slot's current hard and soft filters (an empty string when a slot has none); the
	 * answer arrives in onActivityResult as request 1488.
	 */
	public void openFilter(String slot) {
		Intent intent = new Intent(this, Outfits_filter.class);
		intent.putExtra("slot", slot);
		intent.putExtra("hard", getHardFilter(slot));
		intent.putExtra("soft", getSoftFilter(slot));
		startActivityForResult(intent, 1488);
	}

	public void setItem(String slot, String item) {
		slotItems.put(slot, item);
	}

	public String getSoftFilter(String slot) {
		return (softFilters.containsKey(slot)) ? (String) softFilters.get(slot) : "";
	}

	/**
	 * A missing or unparsable filter string falls back to an empty JSON object, e.g. slot "2" with
	 * no soft filter merges {} with {'1':['7']}. If merging or serializing throws, the empty
	 * string is returned.
	 */
	public String mergeFilters(String slot) {
		String soft = (softFilters.containsKey(slot)) ? (String) softFilters
				.get(slot) : "";
		String hard = (hardFilters.containsKey(slot)) ? (String) hardFilters
				.get(slot) : "";
		JSONObject softObj = new JSONObject();
		JSONObject hardObj = new JSONObject();
		try {
			hardObj = new JSONObject(hard);
		} catch (Exception e) {
		}
		try {
			softObj = new JSONObject(soft);
		} catch (Exception e) {
		}
		String result = "";
		try {
			Map newMap = (new JsonMapMerger()).mergeJson(softObj, hardObj);
			result = toJson(newMap);
		} catch (Exception e) {
		}
		return result;
	}

	public void removeItem(String slot) {
		slotItems.remove(slot);
	}

	/**
	 * An empty slot yields null here, unlike the filter getters, which yield "".
	 */
	public String getItem(String slot) {
		return slotItems.containsKey(slot) ? (String) slotItems.get(slot) : null;
	}

	/**
	 * Request 14882 (started by saveOutfit) goes to handleEditResult. Every other result goes to
	 * onFilterResult and then to the current fragment, even when it is not RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 14882) {
			handleEditResult(data);
		} else {
			onFilterResult(requestCode, resultCode, data);
			if (currentTab != null) {
				((BaseExtrasFragment) currentTab.fragment).handleResult(data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addoutfit);
		lockOrientation();

		Intent intent = getIntent();
		String outfitIdParam = intent.getStringExtra("outfit_id");
		String magikData = intent.getStringExtra("magik");
		if (outfitIdParam != null) {
			setTitle(R.string.title_outfits_edit);
			DatabaseHelper db = new DatabaseHelper(this);
			Outfit outfit = (Outfit) db.createRecord("Outfit");
			outfit.findById(outfitIdParam);
			// finish() only schedules closing; the rest of onCreate still runs.
			if (outfit.rowId == null) {
				Toast.makeText(this, R.string.screen_item_no_item,
						Toast.LENGTH_LONG).show();
				finish();
			}
			outfitId = outfit.rowId;
			slotItems = outfit.getSlots();

			db.close();
		}
		String itemid = intent.getStringExtra("item_id");
		String autoSelect = "1";

		// Hard filters per slot: slots "2", "5" and "8" are limited to values "7", "8" and "9"
		// under key '1'; org.json accepts the single quotes when mergeFilters parses them.
		hardFilters.put("2", "{'1':['7']}");
		hardFilters.put("5", "{'1':['8']}");
		hardFilters.put("8", "{'1':['9']}");
		softFilters = ((Clamotti) this.getApplication()).getAttributes();

		// Places the passed-in item by its category ids under "1", tested in order: "7" → slot
		// "2", "8" → "5", "9" → "8", anything else → "1". An item holding both "7" and "9" lands
		// in slot "2". autoSelect keeps the slot for OutfitFragment.
		if (itemid != null) {
			DatabaseHelper db = new DatabaseHelper(this);
			Item item = (Item) db.createRecord("Item");
			item.findById(itemid);
			List categories = item.getCategoryIds("1");
			String slot = "1";

			if (categories.contains("7")) {
				slot = "2";
			} else if (categories.contains("8")) {
				slot = "5";
			} else if (categories.contains("9")) {
				slot = "8";
			}
			setItem(slot, itemid);
			autoSelect = slot;
			db.close();
		}

		// load from magician
		if (magikData != null) {
			// Expects an "outfit" object keyed "1" to "9" holding sync ids. Each id found locally
			// sets that slot to the local _id, replacing earlier picks; unknown ids are logged and
			// skipped. A parse error silently stops the loop, and slots set before it stay.
			JSONObject magikObj;
			try {
				magikObj = new JSONObject(magikData);
				if (magikObj.has("outfit")) {
					JSONObject magic_items = magikObj.getJSONObject("outfit");
					DatabaseHelper db = new DatabaseHelper(this);
					Item item = (Item) db.createRecord("Item");
					for (int i = 1; i <= 9; i++) {
						if (magic_items.has(i + "")) {
							String item_tt_id = magic_items.getString((i) + "");
							Log.i("com.selvolor", "pos:" + i + " item:"
									+ item_tt_id);
							// find item in local db using tt id
							Item found = item.findBySyncId(item_tt_id);
							if (null != found) {
								Log.i("com.selvolor",
										"item found! id is: "
												+ found.get("_id"));
								setItem(i + "", found.get("_id") + "");
							} else {
								Log.e("com.selvolor", "no item for this pos");
							}
						}
					}
					db.close();
					Log.i("com.selvolor", "all items here!");
				}
			} catch (Exception e) {
			}
		}

		setupTabs(savedInstanceState);
		// When an item was passed in, opens tab_1 and, if its fragment is an OutfitFragment,
		// preselects the slot chosen above.
		if (itemid != null) {
			this.tabHost.setCurrentTabByTag("tab_1");
			if (this.currentTab != null) {
				Fragment f = this.currentTab.fragment;
				if (f.getClass().getName().equals(OutfitFragment.class.getName())) {
					((OutfitFragment) f).selectSlotByNumber(autoSelect);
				}
			}

		}

		// On re-creation the tab stored under "tab" is restored; otherwise tab_1 opens and the
		// screen view is tracked.
		if (savedInstanceState != null) {
			this.tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		} else {
			this.tabHost.setCurrentTabByTag("tab_1");
			trackScreen("create outfit");
		}
	}

	@Override
	public void onDestroy() {
		// reset tt
		Clamotti app = (Clamotti) this.getApplication();
		// Clearing the flag lets onResume show the tooltip again next time, unless the do-not-show
		// preference is "true".
		app.savePreference("tt_addoutfit_displayed", "");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// Users who are not logged in go to WantReg. Otherwise Outfits opens with "infoscreen" set
		// to "1" if the category count changed and "2" if not, and this screen's item_id extra is
		// passed on when present.
		case 7756: // magik outfit
			Intent intent;
			Clamotti app = (Clamotti) this.getApplication();
			if (!app.isLoggedIn()) {
				intent = new Intent(this, WantReg.class);
				startActivity(intent);
			} else {
				CategoryImporter catImporter = new CategoryImporter(
						this);
				boolean catsChanged = catImporter.isCategoryCountChanged();
				if (catsChanged) {
					intent = new Intent(this, Outfits.class);
					intent.putExtra("infoscreen", "1");
					Intent i = getIntent();
					if (null != i && i.hasExtra("item_id")) {
						intent.putExtra("item_id", i.getStringExtra("item_id"));
					}
					startActivity(intent);
				} else {
					intent = new Intent(this, Outfits.class);
					intent.putExtra("infoscreen", "2");
					Intent i = getIntent();
					if (null != i && i.hasExtra("item_id")) {
						intent.putExtra("item_id", i.getStringExtra("item_id"));
					}
					startActivity(intent);
				}
			}
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	public void onResume() {
		super.onResume();
		Clamotti app = (Clamotti) this.getApplication();
		String is_displayed = app.getPreference("tt_addoutfit_displayed");
		String showTt = app.getPreference("tt_addoutfit_donotshow");
		// The tooltip opens on every resume while neither preference equals "true".
		if (!is_displayed.equals("true") && !showTt.equals("true")) {
			Intent intent = new Intent(this, TooltipAddoutfit.class);
			startActivity(intent);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The picks are gathered before super changes currentTab, so they come from the tab being
		// left.
		collectFragmentItems();
		super.onTabChanged(tabId);
	}

	public void picClick(View v) {
		collectFragmentItems();
		// Saves the current picks first, then passes the clicked view to the fragment tagged
		// "tab_1", if it exists.
		OutfitFragment f1 = (OutfitFragment) getSupportFragmentManager().findFragmentByTag("tab_1");
		if (f1 != null) {
			f1.selectSlot(v);
		}
	}

	public void saveOutfit(View v) {
		collectFragmentItems();
		DatabaseHelper db = new DatabaseHelper(this);
		Outfit outfit = (Outfit) db.createRecord("Outfit");
		// New outfits get an empty name and description and rating "3"; existing ones are reloaded
		// by outfitId so their other fields survive.
		if (outfitId != null) {
			outfit.findById(outfitId);
		} else {
			outfit.put("name", "");
			outfit.put("description", "");
			outfit.put("rating", "3");
		}

		// Slots are set before save, and saveCollage runs after it; the edit screen then receives
		// rowId as a string, and this activity finishes right after starting it.
		outfit.setSlots(slotItems);

		outfit.save();
		outfit.saveCollage(this);

		db.close();

		Intent intent = new Intent(this, Addoutfit_edit.class);
		intent.putExtra("outfit_id", outfit.rowId + "");
		startActivityForResult(intent, 14882);
		finish();
	}
}
