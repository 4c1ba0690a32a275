// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// makes marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
