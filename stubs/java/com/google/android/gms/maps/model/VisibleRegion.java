// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// the corners of the area the camera shows (bottom left and top right).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLng nearLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.farRight = farRight;
	}
}
