/*
 * Lets the user pick one collection from the JSON passed in "result" and returns its position in
 * the array as text under "selected" with RESULT_OK; pressing back returns no result.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen_trends_change extends BaseActivity implements AdapterView.OnItemClickListener {
	
	static Logger logger = Logger.getLogger("com.selvolor.activities");
	private String resultJson = "";
	
	private CollectionListAdapter buildCollectionAdapter () {
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		JSONArray json = new JSONArray();
		try {
			json = new JSONArray(resultJson);
		} catch (JSONException e1) { /*shouldnt be*/ }
		
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject row = (JSONObject) json.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The id is the row's position in the array, not a JSON field, so the caller can
				// use it directly as a collection index.
				map.put("id", i);
				map.put("name", row.get("name"));
				fillMaps.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String[] from = { "name" };
		int[] to = { R.id.tvValue };
		
		CollectionListAdapter adapter = new CollectionListAdapter(this, this, fillMaps, R.layout.list_adapter_category_nopic, from, to);
		
		return adapter;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is only shown while the input is checked; the list layout below replaces it.
		setContentView(R.layout.trends_gallery_coverflow);
		
		resultJson = getIntent().getStringExtra("result");
        
        if (resultJson == null) {
        	finish();
        	return;
        }
        // finish does not end onCreate; the empty string fails to parse, giving an empty list
        // until the activity closes.
        if (resultJson.equals("")) {
        	finish();
        }
        
        setContentView(R.layout.trends_gallery_change);
		ListView lv = (ListView) findViewById(R.id.label_list);
		lv.setAdapter(buildCollectionAdapter());
		lv.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

		// The launching intent is reused as the result, so it still carries the "result" extra.
		Intent intent = getIntent();
        intent.putExtra("selected", item.get("id").toString());
        setResult(RESULT_OK, intent);
        finish();
	}

    @Override
    public void onResume() {
    	super.onResume();
    }
}
