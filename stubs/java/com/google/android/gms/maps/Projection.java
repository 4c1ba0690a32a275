// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// turns positions into screen points and back for one camera and view size, in the Web Mercator
// projection the maps use: the whole world is 256dp wide at zoom 0 and doubles with each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width, height;
	private final double worldSize;

	/** width and height of the view in pixels, density its pixels per dp. */
	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.worldSize = 256 * density * Math.pow(2, camera.zoom);
	}

	private double worldX(LatLng p) {
		return (p.longitude + 180) / 360 * worldSize;
	}

	private double worldY(LatLng p) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	private LatLng fromWorld(double x, double y) {
		double lon = x / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize)));
		return new LatLng(lat, lon);
	}

	/**
	 * Ignores the camera's bearing, unlike the real projection, which turns points with a rotated
	 * map.
	 */
	public LatLng fromScreenLocation(Point point) {
		return fromWorld(worldX(camera.target) + point.x - width / 2.0,
				worldY(camera.target) + point.y - height / 2.0);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location) - worldX(camera.target) + width / 2.0),
				(int) Math.round(worldY(location) - worldY(camera.target) + height / 2.0));
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0)));
	}
}
