// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// the map of a MapFragment: keeps its markers and camera, draws them into the fragment's view and,
// as the real map does, tells the camera listener after each camera change (on the main thread).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private OnCameraChangeListener cameraListener;
	View view;

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void clear() {
		markers.clear();
		redraw();
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		redraw();
		final CameraPosition moved = camera;
		handler.post(new Runnable() {
			public void run() {
				if (cameraListener != null)
					cameraListener.onCameraChange(moved);
			}
		});
	}

	/** Moves the camera once durationMs have passed, then calls back. */
	public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
		// Jumps to the new camera after the delay with nothing in between and never calls
		// onCancel, unlike the real map, which animates.
		handler.postDelayed(new Runnable() {
			public void run() {
				moveCamera(update);
				if (callback != null)
					callback.onFinish();
			}
		}, durationMs);
	}

	/** The projection for the current camera and the view's size (the screen's before layout). */
	public Projection getProjection() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels, height = metrics.heightPixels;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			width = view.getWidth();
			height = view.getHeight();
		}
		return new Projection(camera, width, height, metrics.density);
	}

	private void redraw() {
		if (view != null)
			view.invalidate();
	}
}
