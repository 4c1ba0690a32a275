/*
 * Lets the user edit the category filters for one outfit slot and return them to the calling
 * activity. onCreate parses the "hard" and "soft" JSON extras into maps from taxonomy id to a list
 * of category ids, then merges them into effectiveFilters. updateFilterButtons labels the buttons
 * from those three maps. Tapping a button opens a CategoryFilterFragment over the layout, and
 * setFilter stores a new soft selection, remerges and relabels. The do* handlers finish with an
 * Intent carrying the slot and an action of "clear" or "update"; only the soft map is
 * re-serialized, while the hard JSON goes back as received.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.TableRecord;
import com.selvolor.db.Taxonomy;
import com.selvolor.fragment.CategoryFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Outfits_filter extends BaseActivity
{
	/**
	 * Echoed back unchanged in every result Intent; onCreate finishes at once when the "slot"
	 * extra is absent.
	 */
	String slot = "";
	/**
	 * The raw JSON strings as received; hardJson is returned as is by doClearFilters and doReturn.
	 */
	String hardJson = "", softJson = "";
	/**
	 * Each map is keyed by taxonomy id string and holds lists of category id strings; hardFilters
	 * is only read here, softFilters is what the user edits, and effectiveFilters is soft merged
	 * with hard, rebuilt after every change.
	 */
	Map hardFilters, softFilters, effectiveFilters;
	/**
	 * Id of a top-level category (null parent_id) found in effectiveFilters under "1"; doSelect
	 * uses it as the parent for the subcategory picker, and it keeps its last value when none is
	 * found.
	 */
	String topCategoryId;
	
	/**
	 * Opens a helper for each call, looks up the Taxonomy row by id and returns its "name".
	 */
	private String getTaxonomyName (String tId)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		
		Taxonomy taxonomy = (Taxonomy) dbHelper.createRecord("Taxonomy").findById(tId);
		
		dbHelper.close();
		
		return (String) taxonomy.get("name");
	}
	
	/**
	 * Joins two filter maps key by key; a key present in both gets first's ids followed by second's,
	 * and duplicates are kept. Neither input map nor its lists are changed, e.g. {"1":[a]} +
	 * {"1":[b],"2":[c]} gives {"1":[a,b],"2":[c]}.
	 */
	private Map mergeFilters (Map first, Map second)
	{
		// A shallow copy, so keys found only in first keep first's own list objects in the result;
		// changing such a list in the result would change first too.
		Map<String, List> merged = new HashMap<String, List>(first);
		
		for (Map.Entry<String, List> entry : ((Map<String, List>) second).entrySet())
		{
	        String key = entry.getKey();
	        
	        if (merged.containsKey(key))
	        {
	        	ArrayList<String> addedIds = new ArrayList<String>(entry.getValue());
	        	// copy, so the list of the source map stays unchanged
	        	List<String> ids = new ArrayList<String>(merged.get(key));
	        	
	        	ids.addAll(addedIds);

	        	merged.put(key, ids);
	        }
	        else
	        	merged.put(key, new ArrayList<String>(entry.getValue()));
	    }
		
		return merged;
	}
	
	@SuppressWarnings("rawtypes")
	private Map jsonToMap (JSONObject jObj)
	{
		// A key whose value is a JSON array becomes a list of its elements cast to String; a key
		// whose value is not an array throws JSONException, which is logged, and that key is left
		// out while the rest are kept.
		Map<String, List> result = new HashMap<String, List>();
		
		Iterator<String> keys = jObj.keys();
		
		while(keys.hasNext()) 
		{
		    String key = keys.next();
		    
		    try
		    {
			    JSONArray jarr = jObj.getJSONArray(key);
			    List<String> vals = new ArrayList<String>();
			    
			    for (int i = 0; i < jarr.length(); i ++)
			    	vals.add((String) jarr.get(i));
			    
			    result.put(key, vals);
		    }
		    catch (JSONException e) { e.printStackTrace(); }
		}
		
		return result;
	}
	
	/**
	 * Soft choices set the labels of button_0 to button_4, a hard choice under "1" overrides and
	 * locks button_1, and effectiveFilters decides the state of button_1_1.
	 */
	private void updateFilterButtons ()
	{
		Resources res = getResources();
		
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		
		CategoryTable category = (CategoryTable)dbHelper.createRecord("Category");
		
		// Buttons are found by the names "button_0" to "button_4", resolved at run time; a name
		// missing from the layout gives null and is skipped.
		for (int i = 0; i <= 4; i ++)
		{
			Button fBtn = (Button)findViewById(res.getIdentifier("button_" + i, "id", "com.selvolor"));
		
			if (fBtn == null)
				continue;
		
			if (softFilters.containsKey("" + i))
			{
				String label = "";
				String suffix = "";
				
				List catNames = new ArrayList();
				
				for (String catId : (List<String>) softFilters.get("" + i))
				{
					TableRecord cat = category.findById(catId);
					
					// Names are joined only while the label is shorter than 15 characters; after
					// that, further ids only set the " ..." suffix. Example: "Shirts, Jeans" (13)
					// still takes "Dresses", giving 22 characters, and any fourth id adds " ...".
					if (label.length() < 15)
					{
						catNames.add(cat.get("name"));
						label = org.apache.commons.lang3.StringUtils.join(catNames, ", ");
					}
					else
						suffix = " ...";
				}
				
				fBtn.setText(label + suffix);
				
				// An empty id list leaves both strings empty, so the button falls back to the
				// "all" text.
				if ((label + suffix).equals(""))
					fBtn.setText(R.string.filter_all);
			}
			else
				fBtn.setText(R.string.filter_all);
				
			// Each hard category of taxonomy 1 overwrites the label in turn, so the last one
			// shows; the button is then disabled because hard filters cannot be edited here.
			if (i == 1)
			{
				if (hardFilters.containsKey("1"))
				{
					for (String catId : (List<String>) hardFilters.get("1"))
					{
						TableRecord cat = category.findById(catId);
						fBtn.setText((String) cat.get("name"));
					}

					fBtn.setEnabled(false);
				}
			}
		}
		
		// button_1_1 is reset on each call, then stays enabled only when effectiveFilters["1"]
		// holds a top-level category; a subcategory in that list puts its name on it.
		Button b11Btn = (Button)findViewById(R.id.button_1_1);
		b11Btn.setEnabled(true);
		b11Btn.setText(R.string.filter_all);
		
		if (effectiveFilters.containsKey("1"))
		{
			boolean categoryFlag = false;
			
			CategoryTable category2 = (CategoryTable)dbHelper.createRecord("Category");
			
			for (String catId : (List<String>) effectiveFilters.get("1"))
			{
				TableRecord cat = category2.findById(catId);
				
				if (cat.get("parent_id") == null)
				{
					// Stores the top-level id for doSelect and puts its name on button_1,
					// replacing the label set in the loop above.
					topCategoryId = (String) cat.get("_id");
					
					((Button)findViewById(R.id.button_1)).setText((String) cat.get("name"));
					categoryFlag = true;
				}
				else
					b11Btn.setText((String) cat.get("name"));
			}
			
			if (!categoryFlag)
				b11Btn.setEnabled(false);
		}
		else
			b11Btn.setEnabled(false);
		
		dbHelper.close();
	}
	
	@SuppressWarnings("rawtypes")
	public String mapToJson (Map theMap)
	{
		JSONObject jObj = new JSONObject();
		
		try
		{
			for (Map.Entry<String, List> entry : ((Map<String, List>) theMap).entrySet())
			{
				String key = entry.getKey();

				JSONArray valArray = new JSONArray();
				
				for (String theVal : (List<String>) entry.getValue())
					valArray.put(theVal);
				
				jObj.put(key, valArray);
			}
		}
		catch (JSONException e) { e.printStackTrace(); }
		
		return jObj.toString();
	}
	
	@SuppressWarnings("rawtypes")
	public void setFilter (String key, List values)
	{
		// Replaces the key's list rather than adding to it; effectiveFilters must be rebuilt
		// before relabeling because button_1_1 reads it. Soft comes first in the merge, so its ids
		// precede the hard ones under a shared key.
		softFilters.put(key, values);
		effectiveFilters = mergeFilters(softFilters, hardFilters);
		
		updateFilterButtons();
	}
	
	public void hideOverlay ()
	{
		View curView = findViewById(R.id.layer);
		
		if (curView != null)
			curView.setVisibility(View.GONE);
	}
	
    public void dismissOverlay (View v) { hideOverlay(); }
    
	/**
	 * The result carries only the slot and the action "clear", with no filter data.
	 */
	public void doClear (View v)
	{
		Intent i = new Intent();
		i.putExtra("slot", slot);
		
		i.putExtra("action", "clear");
		
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Soft filters are sent back as "" while the hard filters are kept as received.
	 */
	public void doClearFilters (View v)
    {
		Intent i = new Intent();
		i.putExtra("slot", slot);
		
		i.putExtra("action", "update");
		i.putExtra("hard", hardJson);
		i.putExtra("soft", "");
		
		setResult(RESULT_OK, i);
		finish();
    }

	public void doReturn (View v)
	{
		Intent i = new Intent();
		i.putExtra("slot", slot);
		
		i.putExtra("action", "update");
		i.putExtra("hard", hardJson);
		i.putExtra("soft", mapToJson(softFilters));
		
		setResult(RESULT_OK, i);
		finish();
	}
    
    /**
     * When the layout has no overlay view, the activity just finishes. Otherwise the picker gets
     * its taxonomy from the tapped button, with button_1_1 also limited to children of
     * topCategoryId, and receives the current soft selections. Any earlier picker under the same
     * tag is detached before the new one is added and the overlay shown.
     */
    public void doSelect (View v)
    {
    	View curView = findViewById(R.id.layer);
     
    	if (curView == null)
    		finish();
    	else
    	{
	    	CategoryFilterFragment filterFragment = new CategoryFilterFragment();
	    	
	    	switch (v.getId())
	    	{
	    		case R.id.button_1: filterFragment.setTaxonomyId("1"); break;
	    		case R.id.button_1_1: filterFragment.setTaxonomyId("1"); filterFragment.setParentId(topCategoryId); break;
	    			
	    		case R.id.button_2: filterFragment.setTaxonomyId("2"); break;
	    		case R.id.button_3: filterFragment.setTaxonomyId("3"); break;
	    		case R.id.button_4: filterFragment.setTaxonomyId("4"); break;
	    	}
	    	
	        filterFragment.setSelections(softFilters);
	    	
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	
	        Fragment prev = getSupportFragmentManager().findFragmentByTag("lal");
	        
	        if (prev != null)
	            ft.detach(prev);
	
	        ft.add(R.id.frame, filterFragment, "lal").commit();
	        
	        curView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.outfits_filter);
    	lockOrientation();
    	
    	final Intent theIntent = getIntent();
    	
    	slot = theIntent.getStringExtra("slot");
    	
    	// Nothing else is set up in this case, so no handler should run.
    	if (slot == null)
    		finish();
    	else
    	{
    		// getString with a default gives "" when the key is absent.
    		hardJson = theIntent.getExtras().getString("hard", "");
        	softJson = theIntent.getExtras().getString("soft", "");
        	
        	// A missing JSON extra reads as "", which parses below as an empty filter.
        	if (hardJson == null || softJson == null)
        	{}
        	else
        	{
	        	// Any text that is not a JSON object falls back to an empty object, so parsing
	        	// itself never leaves the maps unset.
	        	JSONObject hardObj, softObj;
	        	
	        	/* ========== hard filters ========== */
	        	try { hardObj = new JSONObject(hardJson); }
	        	catch (JSONException e) { hardObj = new JSONObject(); }
	        	
	        	/* ========== soft filters ========== */
	        	try { softObj = new JSONObject(softJson); }
	        	catch (JSONException e) { softObj = new JSONObject(); }
	        	
	        	hardFilters = jsonToMap(hardObj);
	        	
	        	softFilters = jsonToMap(softObj);
	        	
	        	// Built here because updateFilterButtons reads it for button_1_1.
	        	effectiveFilters = mergeFilters(softFilters, hardFilters);
    		}
        	
	        Resources res = getResources();
	        
	        // The labels "label_0" to "label_4" take their taxonomy names from the database, with
	        // each lookup opening and closing its own helper.
	        for (int i = 0; i <= 4; i ++)
	        {
	        	TextView sLbl = (TextView)findViewById(res.getIdentifier("label_" + i, "id", "com.selvolor"));
	        	
	        	if (sLbl == null)
	        		continue;
	
	           	sLbl.setText(getTaxonomyName("" + i));
	        }
	        
	        ((TextView)findViewById(R.id.label_1_1)).setText(R.string.category_cap);
	        
	        // Must run after the maps are built, since it reads all three.
	        updateFilterButtons();
	    	
	    	((TextView)findViewById(R.id.trends_gallery_col_name)).setText(getResources().getString(R.string.compl_item));
    	}
	}
}
