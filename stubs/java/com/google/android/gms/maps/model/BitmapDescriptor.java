// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// the image of a marker, kept as the resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource of this image. */
	public int getResourceId() {
		return resourceId;
	}
}
