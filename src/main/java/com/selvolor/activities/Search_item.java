/*
 * Searches products by free text through DataService and lets the user pick one result to become a
 * new item. doSearch sends the typed text with request code 1389; onActivityResult stores the JSON
 * answer, and onResume parses it into the list. Picking a row sends request 1390 with the
 * product's fields and a target image path, and that answer either goes back to a retake caller as
 * imgpath or opens Screen4. A barcode scan result is handed to Search_ean instead.
 */
package com.selvolor.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Search_item extends PickerActivity implements AdapterView.OnItemClickListener {

	/**
	 * JSON of the last search answer, kept across recreation; it is null until the first answer,
	 * and parseResults shows that as not found.
	 */
	private String result;
	/**
	 * Replaced with a fresh adapter each time a result set is shown.
	 */
	private SearchItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_item);

		adapter = new SearchItemAdapter(this,this);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Button handler that clears the list and hides the keyboard before the request, so only the
	 * preloader shows while DataService works.
	 */
	public void doSearch(View view) {

		lockOrientation();

	    found = false;

		final EditText t = (EditText) findViewById(R.id.text);
		String str = t.getText().toString();
        showPreloader();
		adapter.setResults(new JSONArray());

		final InputMethodManager imm = (InputMethodManager) getSystemService(
		   Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(
		   t.getWindowToken(), 0);
        
		PendingIntent pi =
                createPendingResult(1389, new Intent(), 0);
        Intent intent = new Intent(this,
                        DataService.class);
                intent.putExtra("pi", pi);
                intent.putExtra("text", str);
                intent.putExtra("code", 1389);
                startService(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// As in the EAN search, an error extra is treated as a string resource name or shown
		// literally, and it stops any further handling.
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
		
		if (resultCode == RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
		    IntentResult scanResult =
		    IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		    String contents = scanResult.getContents();
		    // A scanned barcode is handed over to the EAN search, carrying the wish and retake extras
		    // and this screen's caller, and this screen closes.
		    Intent ean = new Intent(Search_item.this, Search_ean.class);
		    ean.putExtra("ean", contents);
			Intent originalIntent = getIntent();
			ean.putExtra("iswish", originalIntent.getBooleanExtra("iswish",false));
		    ean.putExtra("retake", originalIntent.getStringExtra("retake"));
		    ean.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		    startActivity(ean);
		    finish();
		}
		else {
			// Stores the answer and shows the list; the rows themselves are filled by onResume
			// through parseResults.
			if (requestCode == 1389) {
				unlockOrientation();
				showList();
				result = data.getStringExtra("result");
			}
		    if (requestCode == 1390) { //THIS HAPPENS AFTER DATASERVICE RETURNS DATA, ONITEMCLICK
		    	Intent originalIntent = getIntent();

		    	// With a retake request, only the downloaded image path is returned to the caller.
		    	if( originalIntent.getStringExtra("retake") != null) {
					Intent retAnswerIntent = new Intent();
					Log.i("com.selvolor","retake from google: " + data.getStringExtra("saveto"));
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
					Intent i = new Intent(Search_item.this, Screen4.class);
					i.putExtra("imgpath", data.getStringExtra("saveto"));
					i.putExtra("step", 0);
					i.putExtra("json", j.toString());
					i.putExtra("iswish", originalIntent.getBooleanExtra("iswish", false));
					startActivityForResult(i, 1113);
				}
		    }
		}
	}
	
	/**
	 * Runs after onActivityResult when coming back, so a just-stored result is drawn here; on
	 * first start result is null and the not-found state shows.
	 */
	@Override
	public void onResume() {
		super.onResume();

		parseResults(result);

		setupAds();
	}
	
	/**
	 * A new adapter per result set replaces the rows of any earlier search.
	 */
	private void showResults(JSONArray results) {
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setSelectionAfterHeaderView();
		
		adapter = new SearchItemAdapter(this,this);
		lv.setAdapter(adapter);
		adapter.setResults(results);
	}
	
	/**
	 * An empty "results" array, or any parse failure including a null result, shows not found
	 * instead of the list.
	 */
	private void parseResults(String json) { //parse the json and rebuild items list
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray results = jsonObject.getJSONArray("results");
			if (results.length()==0) {
				showNotFound();
				return;
			}
			showResults(results);
		}
		catch (Exception e) {
			showNotFound();
		}
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putString("res", result);
    	// found is saved under "juststarted" together with the typed search text.
    	outState.putBoolean("juststarted", found);
    	final EditText t = (EditText) findViewById(R.id.text);
        outState.putString("text",t.getText().toString());
    	
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	result = savedInstanceState.getString("res");
    	found = savedInstanceState.getBoolean("juststarted");
    	final EditText t = (EditText)findViewById(R.id.text);
    	t.setText(savedInstanceState.getString("text"));
    	
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			ListView lv = (ListView) findViewById(R.id.list);
			SearchItemAdapter s = (SearchItemAdapter) lv.getAdapter();
			Map m =(Map) s.getItem(position);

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
		//start again
		adapter.setResults(new JSONArray());
		showList();
		final EditText t = (EditText) findViewById(R.id.text);
		t.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as doSearch does before
		// sending a query.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
