// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// a marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	/** The marker's image, or null for the default pin. */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
