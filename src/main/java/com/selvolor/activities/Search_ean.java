/*
 * Looks up products by EAN barcode through DataService and lets the user pick one result to turn
 * into a new item. A search starts from an "ean" intent extra or a barcode scan, goes to
 * DataService with request code 1391, and returns through onActivityResult, which stores the JSON
 * in result; onResume then renders it unless a request is still waiting. Picking a row sends a
 * second DataService request, code 1390, with a target image path, and its answer either returns
 * that path to a caller that asked for a retake or opens Screen4 with the product's name,
 * description and brand.
 */
package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.DataService;
import com.selvolor.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_ean extends PickerActivity implements AdapterView.OnItemClickListener {

	private SearchEanAdapter adapter;
	/**
	 * Raw JSON of the last search answer, expected to hold a "results" array; it is null before
	 * any search and "" while one runs, and either value fails to parse and shows not found.
	 */
	private String result;
	/**
	 * True from doSearch until the 1391 answer arrives; while it is set, onResume leaves the
	 * preloader up instead of redrawing the list.
	 */
	private Boolean waiting = false;
	/**
	 * EAN of the last search, saved across recreation so that onCreate does not search the
	 * intent's EAN a second time.
	 */
	protected String lastSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		lockOrientation();
		super.onCreate(savedInstanceState);

		// A restored lastSearch means the search for the intent's EAN already ran before
		// recreation.
		if (savedInstanceState != null) {
			lastSearch = savedInstanceState.getString("lastSearch");
		}

		setContentView(R.layout.search_ean);

		adapter = new SearchEanAdapter(this,this);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		Intent i = getIntent();
		String ean = i.getStringExtra("ean");

		if (ean != null) {
			if (lastSearch == null) {
		  	  Log.i("com.selvolor", "ean received: " + ean);
		  	  doSearch(ean);
		    }
		}

		setupAds();
	}

	/**
	 * Button handler that starts the barcode scanner; its answer returns with
	 * IntentIntegrator.REQUEST_CODE.
	 */
	public void doSearch(View v) {
	   IntentIntegrator ii = new IntentIntegrator(this);
	   ii.initiateScan();
	}
	
	/**
	 * Resets result and found, shows the EAN and a preloader, and hands the text to DataService,
	 * whose answer comes back to onActivityResult as request 1391 through the pending result.
	 */
	public void doSearch(String str) { //search for a product based on EAN
		result = "";
		lockOrientation();
		found = false;

		lastSearch = str;
		waiting = true;
        final TextView t = (TextView) findViewById(R.id.text);
        t.setText(str);
        showPreloader();

    	PendingIntent pi =
                        createPendingResult(1391, new Intent(), 0);
                Intent intent = new Intent(this,
                        DataService.class);
                intent.putExtra("pi", pi);
                intent.putExtra("text", str);
                intent.putExtra("code", 1391);
                startService(intent);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any answer carrying an "error" extra ends here: the text is looked up as a string
		// resource name in com.selvolor and shown translated, or shown as is when no such resource
		// exists.
		if (data != null) {
		   String error = data.getStringExtra("error");
		   if (error != null) {
			   unlockOrientation();
			   showError();
			   TextView tv = (TextView) findViewById(R.id.error_text);
			   int res = getResources().getIdentifier(error,
				"string", "com.selvolor");
			   if (res != 0 ) 
				  tv.setText(res);
			   else
				  tv.setText(error);
			   return;
		   }
		}
		// A scan result starts a new EAN search on the scanned contents.
		if (resultCode == RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {

		    IntentResult scanResult =
		    IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		    String contents = scanResult.getContents();
		    doSearch(contents);
		}
		else {
		// The answer is only stored here; onResume, which runs after onActivityResult, renders it
		// because waiting is now false.
		if (requestCode == 1391 ) {
			waiting = false;
			unlockOrientation();
		     result = data.getStringExtra("result");
		}

		if (requestCode == 1390) { //THIS HAPPENS AFTER DATASERVICE RETURNS DATA, ONITEMCLICK
			Intent originalIntent = getIntent();

			// A "retake" extra on the launching intent means the caller wants only the downloaded
			// image path back, so no item is built.
			if( originalIntent.getStringExtra("retake") != null) {
				Intent retAnswerIntent = new Intent();
				Log.i("com.selvolor","retake from ean: " + data.getStringExtra("saveto"));
				retAnswerIntent.putExtra("imgpath",data.getStringExtra("saveto"));
				setResult(RESULT_OK, retAnswerIntent);
				finish();
			}else {

			//build the item json and open Screen4
			JSONObject j = new JSONObject();
			try {
				j.put("name", data.getStringExtra("name"));
				j.put("description", data.getStringExtra("description"));
				j.put("label", data.getStringExtra("brand"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Otherwise the product goes to Screen4 at step 0, with brand stored under "label" and
			// the wish flag carried over from the launching intent.
			Intent i = new Intent(Search_ean.this, Screen4.class);
			i.putExtra("imgpath", data.getStringExtra("saveto"));
			i.putExtra("step",0);
			i.putExtra("json",j.toString());
			i.putExtra("iswish", originalIntent.getBooleanExtra("iswish",false));
			startActivityForResult(i, 1113);
			}
		}
	}
  }
	
	@Override
	public void onResume() {
		super.onResume();

		// Outside a running search the list is redrawn from result, which also covers returning
		// from Screen4 and recreation.
		if (!waiting) {
		  showList();
		  renewItems(result);
		}
	}
	
	private void showResults(JSONArray results) {
		adapter.setResults(results);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setSelectionAfterHeaderView();
		
	}
	
	/**
	 * Expects {"results": [...]}; an empty array, a null or empty result, or any parse error shows
	 * the not-found state.
	 */
	private void renewItems(String json) {
		Log.i("com.selvolor","renew Items: " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray results = jsonObject.getJSONArray("results");
			if (results.length() == 0 ) {
				showNotFound();
				return;
			}
			showResults(results);
		}
		catch(Exception e) {
			showNotFound();
		}
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// found is saved under the key "juststarted", and the EAN shown in the text field is kept
    	// too.
    	outState.putString("res", result);
    	outState.putString("lastSearch", lastSearch);
    	outState.putBoolean("juststarted", found);
    	final TextView t = (TextView) findViewById(R.id.text);
        outState.putString("text",t.getText().toString());
    	
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	result = savedInstanceState.getString("res");
    	found = savedInstanceState.getBoolean("juststarted");
    	final TextView t = (TextView) findViewById(R.id.text);
    	t.setText(savedInstanceState.getString("text"));
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			ListView lv = (ListView) findViewById(R.id.list);
			SearchEanAdapter s = (SearchEanAdapter) lv.getAdapter();
			Map m =(Map) s.getItem(position);

	    	showPreloader();

	        String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        PendingIntent pi = createPendingResult(1390, new Intent(), 0);
            Intent intent = new Intent(this, DataService.class);
            intent.putExtra("pi", pi);
            intent.putExtra("name", (String)m.get("name"));
            intent.putExtra("description", (String)m.get("description"));
            intent.putExtra("brand", (String)m.get("brand"));
            intent.putExtra("image", (String)m.get("image"));
            intent.putExtra("saveto", getImageBaseUrl()+"/photos/DL_"+ file_name+".jpg");
            intent.putExtra("code", 1390);
            startService(intent);
	}

	public void searchClick(View view) {
		Intent i = new Intent(this, Search_item.class);
		Intent originalIntent = getIntent();
		i.putExtra("iswish",originalIntent.getBooleanExtra("iswish",false));
		i.putExtra("retake", originalIntent.getStringExtra("retake"));
		// This screen closes right after starting the text search, which answers this screen's
		// caller instead.
		i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(i);
		finish();
	}

}
