/*
 * Shows trend content in one of two modes chosen by the "category" extra in onResume: "gallery"
 * lists labels fetched by a JobService "loadDesigners" job, and "season" shows one collection's
 * photo grid from a "loadCollections" job. Job replies come back through a Messenger wrapping
 * messageHandler and land in collectionsJson, which both modes read and redraw from. The loading
 * flag, the JSON, the collection index, the error and the list position are saved and restored so
 * a recreated activity redraws without starting the job again. Tapping a label opens this activity
 * again in "season" mode, and tapping a photo opens Screen_trends_2 on the same JSON.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.JobService;
import com.selvolor.R;
import com.selvolor.ui.SortButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen_trends_1 extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Ties the collection picker started in changeCollection to its result in onActivityResult.
	 */
	private final int COLLECTION_REQUEST_CODE = 1488;
	/**
	 * Holds a string resource name or literal text; while non-null, onResume shows it instead of
	 * any content.
	 */
	String error;
    /**
     * Set when a job is started and saved under "runs", so onResume after recreation does not
     * start the same job again.
     */
    private boolean loading = false;
    /**
     * Raw JSON array text of the last reply: collections in "season" mode, labels in "gallery"
     * mode; empty until a reply arrives.
     */
    public String collectionsJson = "";
    /**
     * Index into the collections array; set by the picker result and handed on to the coverflow
     * and favorites screens.
     */
    private int currentCollection = 0;
    /**
     * Scroll state of the label list, taken on a label tap and re-applied each time
     * updateLabelList rebuilds the list.
     */
    private Parcelable listViewState;
    /**
     * Copies of the two sort buttons' states, taken in onItemClick and put back by showDesigners
     * after the layout is rebuilt; "off" leaves the button as the layout creates it.
     */
    private String sortFirstState = "desc";
    private String sortThirdState = "off";
    LabelListAdapter adapter;
    private TextWatcher filterWatcher;
    
    private void showCollection(int number) {
    	
    	// Builds the gallery for collection index number; any JSON or index failure is printed
    	// and shown as the load error.
    	Log.e("com.selvolor", "in collection: " + number);
    	
    	try {
    		
    		JSONArray json = new JSONArray(collectionsJson);
        	setContentView(R.layout.trends_gallery_collection);
        	// With one collection or none there is nothing to switch to, so the separator and the
        	// change-collection button are removed from the layout.
        	if (json.length() <= 1) {
        		View separator = findViewById(R.id.trends_separator_othercol);
        		ViewGroup parent = (ViewGroup) separator.getParent();
        		parent.removeView(separator);
        		View button = findViewById(R.id.trends_button_othercol);
        		parent = (ViewGroup) button.getParent();
        		parent.removeView(button);
        	}
        	// An index past the end throws here and ends in the catch below, so a bad
        	// currentCollection shows the load error rather than crashing.
        	JSONObject collection = json.getJSONObject(number);
    		JSONArray photos = collection.getJSONArray("photos");
    		GridView gallery = (GridView) findViewById(R.id.trends_collection);
            gallery.setAdapter(new PhotoGridAdapter(this, this, photos));
            gallery.setOnItemClickListener(this /* OnItemClickListener interface*/);
            TextView collectionName = (TextView) findViewById(R.id.trends_gallery_col_name);
            collectionName.setText(collection.getString("name"));
            TextView labelName = (TextView) findViewById(R.id.trends_gallery_auth_name);
            labelName.setText(getIntent().getStringExtra("label_name"));
            
            setupDrawer();
			setupAds();
			
			trackScreen("trends collection: " + collectionName.getText() + " " + labelName.getText());
			
		} catch (Exception e) {
			e.printStackTrace();
			// If the JSON failed to parse before setContentView ran, this looks up the error views
			// in whichever layout is showing at the time.
			findViewById(R.id.error_blk).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.error_text)).setText(R.string.trends_load_failed);
		}
    }
	
    /**
     * Built in the constructor; JobService replies for both jobs are delivered to it through the
     * Messenger passed in the intent.
     */
    final Handler messageHandler;
    
    final void loadCollections() {

    	// Cached JSON is drawn at once, so returning from the picker redraws with the new
    	// currentCollection and starts no job because loading is already set.
    	if (collectionsJson != null && !collectionsJson.equals("")) showCollection(currentCollection);
    	
    	if (!loading) {
    		loading = true;
    		// Orientation stays locked until processResponse unlocks it when the reply arrives.
    		lockOrientation();
    		Intent intent = new Intent(this, JobService.class);
            Messenger messenger = new Messenger(messageHandler);
            intent.putExtra("MESSENGER", messenger);
            intent.putExtra("job", "loadCollections");
            intent.putExtra("label_id", getIntent().getStringExtra("label_id"));
            startService(intent);
    	}
    }
    
    /**
     * Called by TrendsHandler with the JobService reply in collectionsJson, before it reads the job
     * or error. Frees the orientation; a reply that is no JSON array (null or empty when the
     * request failed) is dropped and shown as an error. loading stays set, so the redraw that
     * follows starts no new job.
     */
    final void processResponse() {
    	unlockOrientation();
    	try {
    		// Parsed only to check that the reply is a JSON array; the result is discarded.
    		new JSONArray(collectionsJson);
    	} catch (Exception e) {
    		// Only a null or blank reply sets an error; other text that is not an array is cleared
    		// without one.
    		if (collectionsJson == null || collectionsJson.trim().equals("")) {
    			error = "trends_load_failed";
    			// onResume is called directly so the error block is drawn at once.
    			onResume();
    		}
    		collectionsJson = "";
    	}
    }
    
    final void showDesigners() {
    	
    	// The label layout is only built once labels are cached; the first call only starts the
    	// job and leaves the loading layout up.
    	if ((collectionsJson != null) && !collectionsJson.equals("")) {
    		setContentView(R.layout.trends_gallery_labels);
    		// The button with id sort1st is kept in sortFirstState and the one with id sort3rd in
    		// sortThirdState.
    		SortButton sort1st = (SortButton) findViewById(R.id.screen_items_sort1st);
    		if (!sortFirstState.equals("off")) {
        		sort1st.setState(sortFirstState);
        	}
    		SortButton sort3rd = (SortButton) findViewById(R.id.screen_items_sort3rd);
    		if (!sortThirdState.equals("off")) {
        		sort3rd.setState(sortThirdState);
        	}
    		updateLabelList();
    		setupDrawer();
			setupAds();
    	}
    	
    	if (!loading) {
    		loading = true;
    		lockOrientation();
    		Intent intent = new Intent(this, JobService.class);
            Messenger messenger = new Messenger(messageHandler);
            intent.putExtra("MESSENGER", messenger);
            intent.putExtra("job", "loadDesigners");
            intent.putExtra("sex", getIntent().getStringExtra("sex"));
            startService(intent);
    	}
    }
    
	/**
	 * A parse failure leaves the empty array, giving an empty list, and a row missing id, name or
	 * date is skipped.
	 */
	private ListAdapter buildLabelAdapter () {
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		JSONArray json = new JSONArray();
		try {
			json = new JSONArray(collectionsJson);
		} catch (JSONException e1) { /*shouldnt be*/ }
		
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject row = (JSONObject) json.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", row.get("id"));
				map.put("name", row.get("name"));
				map.put("date", row.get("date"));
				fillMaps.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SortButton sort3rd = (SortButton) findViewById(R.id.screen_items_sort3rd);
		if (!sort3rd.getState().equals("off")) {
			// Collections.sort is stable, so if both buttons are active the sort1st order applied
			// next is primary and this order only breaks its ties.
			Collections.sort(fillMaps, new StateSortComparator(this, sort3rd.getState()));
		}
		SortButton sort1st = (SortButton) findViewById(R.id.screen_items_sort1st);
		if (!sort1st.getState().equals("off")) {
			Collections.sort(fillMaps, new ReverseSortComparator(this, sort1st.getStateRev()));
		}
		
		String[] from = { "name" };
		int[] to = { R.id.tvValue };
		
		// Kept in a field so updateLabelList can run the text filter on the new adapter.
		adapter = new LabelListAdapter(this, this, fillMaps, R.layout.list_adapter_category_nopic, from, to);
		return adapter;
	}
	
	/**
	 * Rebuilds the adapter from collectionsJson on every call, so each change of sort order
	 * re-reads and re-sorts the whole list.
	 */
	public void updateLabelList() {	
		ListView lv = (ListView) findViewById(R.id.label_list);
			lv.setAdapter(buildLabelAdapter());
		lv.setOnItemClickListener(this);
		if (listViewState != null) {
			Log.i("lala", "resume and reposition");
			lv.onRestoreInstanceState(listViewState);
		}
		EditText filterEditText = (EditText) findViewById(R.id.label_list_filter);
		filterEditText.addTextChangedListener(filterWatcher);
		// Reapplies the text already in the box so a rebuilt list stays filtered.
		adapter.getFilter().filter(filterEditText.getText());
	}
	
	/**
	 * Clearing both before setting one leaves only the tapped button active.
	 */
	public void resetSortButtons() {
		((SortButton)findViewById(R.id.screen_items_sort1st)).clearSort();
		((SortButton)findViewById(R.id.screen_items_sort3rd)).clearSort();
	}
    
	public void changeCollection(View view) {
    	Intent intent = new Intent(this, Screen_trends_change.class);
        // The picker needs the whole JSON to list collection names; it answers with an index.
        intent.putExtra("result", collectionsJson);
        startActivityForResult(intent, COLLECTION_REQUEST_CODE);
    }
	
	public void doFavorites(View view) {
		Intent intent = new Intent(this, Screen_trends_favorites.class);
		intent.putExtra("currentCollection", currentCollection);
        startActivity(intent);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case COLLECTION_REQUEST_CODE:
        		if (data != null) {
	            	String intentResult = data.getStringExtra("selected");
	            	// The picker returns the index as text, e.g. "2" selects the third collection;
	            	// the onResume that follows redraws with it.
	            	currentCollection = Integer.parseInt(intentResult);
        		}
        		break;
        	}
        }
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading layout stays until onResume chooses a mode.
		setContentView(R.layout.loading);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sort states are kept before leaving so showDesigners can restore them; a button is null
		// when the collection layout is showing.
		SortButton sort3rd = (SortButton) findViewById(R.id.screen_items_sort3rd);
		if (sort3rd != null) sortThirdState = sort3rd.getState();
		SortButton sort1st = (SortButton) findViewById(R.id.screen_items_sort1st);
		if (sort1st != null) sortFirstState = sort1st.getState();
		switch (parent.getId()) {
		case R.id.label_list:
			listViewState = ((ListView)parent).onSaveInstanceState();
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			Log.i("com.selvolor", item.toString());
			Intent intent = new Intent(this, Screen_trends_1.class);
	        intent.putExtra("label_id", item.get("id").toString());
	        intent.putExtra("label_name", item.get("name").toString());
	        intent.putExtra("category", "season");
	        startActivity(intent);
	        break;
		// If the photo id is missing or not a number, no selectedId is sent and Screen_trends_2
		// looks up id 0.
		case R.id.trends_collection:
			JSONObject photo = (JSONObject) parent.getItemAtPosition(position);
			Intent intent1 = new Intent(this, Screen_trends_2.class);
	        try {
				intent1.putExtra("selectedId", Integer.parseInt(photo.getString("id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        intent1.putExtra("result", collectionsJson);
	        intent1.putExtra("category", "coverflow");
	        intent1.putExtra("currentCollection", currentCollection);
	        startActivity(intent1);
	        break;
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Keys match those written in onSaveInstanceState.
    	loading = savedInstanceState.getBoolean("runs");
    	collectionsJson = savedInstanceState.getString("result");
    	error = savedInstanceState.getString("error");
    	currentCollection = savedInstanceState.getInt("currentCollection");
    	listViewState = savedInstanceState.getParcelable("lvstate");
    	Log.i("lala", "restore state");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	if (error != null) {
    		View preloader = findViewById(R.id.preloader);
			if (preloader != null) preloader.setVisibility(View.GONE);
			View errorBlk = findViewById(R.id.error_blk);
	    	if (errorBlk != null) {
	    		errorBlk.setVisibility(View.VISIBLE);
		    	TextView errorText = (TextView) findViewById(R.id.error_text);
		    	// error is first tried as a string resource name; getIdentifier returns 0 when
		    	// there is none and the text is shown as it is.
		    	int stringId = getResources().getIdentifier(error, "string", "com.selvolor");
				if (stringId != 0) {
					errorText.setText(stringId);
				} else {
					errorText.setText(error);
				}
	    	}

    	} else {
    		// A missing or unknown category leaves the loading layout up.
    		String category = getIntent().getStringExtra("category");
    		if (category != null) {
    			if (category.equals("gallery")) showDesigners();
    		}
    		if (category != null) {
    			if (category.equals("season")) loadCollections();
		    }
    	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	ListView lv = (ListView) findViewById(R.id.label_list);
    	Log.i("lala", "savinf lv state");
    	outState.putParcelable("lvstate", listViewState);
    	outState.putBoolean("runs", loading);
    	outState.putString("result", collectionsJson);
    	outState.putString("error", error);
    	outState.putInt("currentCollection", currentCollection);
    	super.onSaveInstanceState(outState);
    }
    
    public Screen_trends_1() {
		messageHandler = new TrendsHandler(this);
		filterWatcher = new FilterTextWatcher(this);
	}
    
    /**
     * Toggles the tapped button: any state other than descending becomes descending, and
     * descending becomes ascending; both paths clear the other button first.
     */
    public void sortDate(View view) {
    	Log.i("com.selvolor", "date");
    	SortButton sb = (SortButton) view;
    	if (!sb.getDesc()) {
    		resetSortButtons();
    		sb.sortDescending();
    	} else {
    		resetSortButtons();
    		sb.sortAscending();
    	}
    	updateLabelList();
	}

	public void sortName(View view) {
		SortButton sb = (SortButton) view;
    	if (!sb.getDesc()) {
    		resetSortButtons();
    		sb.sortDescending();
    	} else {
    		resetSortButtons();
    		sb.sortAscending();
    	}
    	updateLabelList();
	}
}
