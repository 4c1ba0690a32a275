/*
 * Grid adapter over a JSON array of photo objects. Each cell loads its image from a URL made of a
 * base path, the device's density and the object's image field. getItem returns an empty
 * JSONObject instead of throwing when an element cannot be read.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvolor.R;
import com.selvolor.ui.LoadImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private final JSONArray items;
	final Screen_trends_1 screenTrends;

	/**
	 * Constructor
	 *
	 */
	public PhotoGridAdapter(Screen_trends_1 screenTrends, Context context, JSONArray items) {
		this.screenTrends = screenTrends;

		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		// The empty object is returned when get throws, for example for an index past the end of
		// the array.
		JSONObject jobj = new JSONObject();
		try {
			jobj = (JSONObject)items.get(position);
		} catch (JSONException e) {
		}

		return jobj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trends_gallery_collection_image, null);
		}

		LoadImageView iv = (LoadImageView) convertView.findViewById(R.id.trends_collection_image);
		// densityDpi becomes a path segment, so on a 480 dpi screen the base is followed by "480/"
		// and then the image name.
		String density = ""+screenTrends.getResources().getDisplayMetrics().densityDpi;
		String url = "https://images.example/fashion/i/" + density + "/";
		// If the element has no image string, the exception is printed and no load is started for
		// this cell.
		try {
			url += ((JSONObject)items.get(position)).getString("image");
			iv.loadImage(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
