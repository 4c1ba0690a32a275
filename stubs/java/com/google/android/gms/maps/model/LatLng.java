// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
