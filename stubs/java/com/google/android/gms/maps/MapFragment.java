// Stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps, whose
// renderer needs Google Play services on a device; its served versions need basement 17):
// a plain fragment whose view draws the markers of its GoogleMap (their icons and titles) where
// the camera puts them; usable from a layout's <fragment> tag.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

	private GoogleMap map;

	/** The fragment's map; it exists as soon as the fragment is attached. */
	public GoogleMap getMap() {
		// Made on the first call once attached, before any view exists. In the real fragment the
		// map stays null until onCreateView has run.
		if (map == null && getActivity() != null)
			map = new GoogleMap(getActivity().getApplicationContext());
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView view = new MapView(getActivity());
		getMap().view = view;
		return view;
	}

	private class MapView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Projection projection = map.getProjection();
			float density = getResources().getDisplayMetrics().density;
			paint.setTextSize(12 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			for (Marker marker : map.getMarkers()) {
				Point p = projection.toScreenLocation(marker.getPosition());
				Bitmap icon = marker.getIcon() == null ? null
						: BitmapFactory.decodeResource(getResources(), marker.getIcon().getResourceId());
				if (icon != null) {
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y, 8 * density, paint);
				}
				if (marker.getTitle() != null) {
					paint.setColor(Color.BLACK);
					canvas.drawText(marker.getTitle(), p.x, p.y + paint.getTextSize() + 2 * density, paint);
				}
			}
		}
	}
}
