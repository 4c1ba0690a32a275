/*
 * Shows a single item's location on a Google map. onCreate reads the coordinates from the
 * launching intent, places a marker there and zooms the camera from level 10 to 15. The activity
 * listens to camera changes. onCameraChange compares each new camera target and visible diagonal
 * with the last recorded center and range to decide when to start a new ItemMapTask. The screen
 * orientation is locked at creation, so the map keeps the orientation it opened in.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.selvolor.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashMap;
import java.util.Map;

public class Screen_item_map extends Activity implements OnCameraChangeListener {

	private ItemMapTask task;
	Map data = new HashMap();
	private LatLng position;
	GoogleMap map;

	/**
	 * Camera target and visible diagonal, in meters, at the last refresh; lastCenter starts at the
	 * item position and lastRange starts at 0.
	 */
	LatLng lastCenter;
	float lastRange;

	/**
	 * Checked before a new task is started; while it is true, no task is started.
	 */
	Boolean busy = false;

	public Screen_item_map() {
	}

	/**
	 * add item marker
	 */
	void addItemMarker() {

		map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.standpunkt)));

	}

	/**
	 * get the diagonal of the visible region in meters
	 */
	public float getVisibleWidth() {
		// The diagonal runs from the near-left to the far-right corner, so it grows both when
		// zooming out and on a wider screen.
		VisibleRegion vr = map.getProjection().getVisibleRegion();
		return measureDistance(vr.nearLeft, vr.farRight);
	}

	/**
	 * measure distance in meters
	 */
	public float measureDistance(LatLng l1, LatLng l2) {
		// distanceBetween writes the distance in meters into the first element of the array passed
		// to it.
		float res1[] = new float[1];
		Location.distanceBetween(l1.latitude, l1.longitude, l2.latitude, l2.longitude, res1);
		return res1[0];
	}

	/**
	 * lock the current screen orientation
	 */
	@SuppressWarnings("deprecation")
	protected void lockOrientation() {

		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:

				if (Build.VERSION.SDK_INT < 8) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					// The configuration only reports portrait, so the display rotation tells
					// normal portrait from reverse portrait.
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) { // (else orientation will be portrait)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				if (Build.VERSION.SDK_INT < 8) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					int rotation = getWindowManager().getDefaultDisplay().getRotation();
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) { // (else orientation will be landscape)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition pos) {

		Log.i("com.selvolor", "bear:" + pos.bearing);
		Log.i("com.selvolor", "zoom:" + pos.zoom);
		Log.i("com.selvolor", "ll:" + pos.target.latitude + ":" + pos.target.longitude);

		// check if data needs to be updated
		float dist = measureDistance(lastCenter, pos.target);
		float screen = getVisibleWidth();
		double range = lastRange / screen;
		
		
		
		Log.i("com.selvolor", "screen:" + screen + ", dist: " + dist);
		if ((dist > (screen / 3)) || (range> 2) || (range < 0.3 )){
			if (!busy) {
				lastRange = getVisibleWidth();
				lastCenter = pos.target;
				lastRange = screen;
				task = new ItemMapTask(this);
				task.execute("lala");
			}
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.screen_item_maps_v2);

		// keep the current orientation
		lockOrientation();

		// get item location from the intent
		Intent intent = getIntent();
		// Both extras must be present as numeric strings, or parseFloat throws before the map is
		// touched.
		float lat = Float.parseFloat(intent.getStringExtra("locLat"));
		float lon = Float.parseFloat(intent.getStringExtra("locLon"));

		// getMap can return null; then nothing is set up and only a log line is written.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		if (map != null) {
			map.setOnCameraChangeListener(this);
			map.getUiSettings().setZoomControlsEnabled(false);

			position = new LatLng(lat, lon);
			// Seeds the distance check so the first camera change is measured from the item
			// itself.
			lastCenter = position;

			addItemMarker();

			// Move the camera instantly to the item with a zoom of 10.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));

			// Zoom in, animating the camera.
			map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		} else {
			Log.i("com.selvolor", "map is null!");
		}
	}

}
