/*
 * Background task that asks the Google Places nearby-search service for clothing stores around the
 * map screen's last center and range, then adds a marker for each new result on the UI thread. The
 * JSON reply is held in the response field from doInBackground until onPostExecute reads it. The
 * screen's data map holds markers by place id, so places already shown are skipped, and once it
 * holds more than 100 entries a new reply clears the map and starts again.
 */
package com.selvolor.activities;

import android.os.AsyncTask;
import android.util.Log;

import com.selvolor.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import image.loader.core.ImageSource;

class ItemMapTask extends AsyncTask<String, Void, Void> {

	JSONObject response;
	final Screen_item_map screen;

	ItemMapTask(Screen_item_map screen) {
		super();

		this.screen = screen;
	}

	@Override
	protected Void doInBackground(String... params) {
		return fetchNearbyShops(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showResults(result);
	}

	protected Void fetchNearbyShops(String... params) {
		// busy is raised while the request runs and lowered afterwards. It is lowered even when
		// the request fails, because the catch absorbs the error.
		screen.busy = true;

		try {
			// The radius is the screen's lastRange divided by 1.6, so 1600 becomes 1000.0.
			String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?radius="+(screen.lastRange/1.6) + "&types=clothing_store&sensor=false";
			url = url  + "&location=" + screen.lastCenter.latitude + "," + screen.lastCenter.longitude;

			// logged before the key is appended
			Log.i("com.selvolor", url);
			url += "&key=YOUR_GOOGLE_PLACES_API_KEY";

			ImageSource is = new ImageSource(url);
			response = is.connect().asJson();
		}
		catch(Exception e) {
			Log.e("com.selvolor", "err:" + e.getMessage());
			e.printStackTrace();
		}

		screen.busy = false;
		return null;
	}

	protected void showResults(Void result) {
		super.onPostExecute(result);

		// If the fetch failed, response is still null and this lookup throws; the catch below then
		// ends the method with the map unchanged.
		try {
			JSONArray jr = response.getJSONArray("results");
			Log.e("com.selvolor", "received: " + jr.length());

			// Pruning runs only when results arrived, so an empty reply never wipes existing
			// markers. addItemMarker puts the screen's own marker back after the clear.
			if(jr.length() > 0 && screen.data.size() > 100) {
				screen.map.clear();
				screen.addItemMarker();
				screen.data = new HashMap();
			}

			for(int i = 0; i < jr.length(); i++) {
				Log.e("com.selvolor", "trying for: " + i);
				JSONObject f = jr.getJSONObject(i);
				String id = f.getString("id");

				// A place that already has a marker is skipped, so searching the same area again
				// adds no duplicate markers.
				if(screen.data.containsKey(id))
					continue;

				f = f.getJSONObject("geometry");
				f = f.getJSONObject("location");
				float lat, lon;

				lat = Float.parseFloat(f.getString("lat"));
				lon = Float.parseFloat(f.getString("lng"));
				// A missing name or vicinity falls back to "---", so every marker gets a title and
				// a snippet.
				String name = jr.getJSONObject(i).optString("name", null);
				if(name == null)
					name = "---";

				String vicinity = jr.getJSONObject(i).optString("vicinity", null);
				if(vicinity == null)
					vicinity = "---";

				Marker marker = screen.map.addMarker(new MarkerOptions()
	            .position(new LatLng(lat, lon))
	            .title(name)
	            .snippet(vicinity)
	            .icon(BitmapDescriptorFactory.fromResource(R.drawable.shop)));

				screen.data.put(id, marker);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
