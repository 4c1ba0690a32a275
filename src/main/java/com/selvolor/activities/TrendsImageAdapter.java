/*
 * Shows a gallery of trend images from a list of URLs. getView puts a placeholder in the row and
 * rewrites the URL for the screen density. It then takes the bitmap from the screen's image cache
 * or, on a miss, starts an ImageLoadTask for that view.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvolor.R;
import com.utils.common.ImageLoadTask;

import java.util.ArrayList;

public class TrendsImageAdapter extends BaseAdapter {
	final Screen_trends_favorites screen;
	
	private Context context;
	private ArrayList urls;
	
	public TrendsImageAdapter(Screen_trends_favorites screen, Context context,
			ArrayList urls) {
		super();

		this.screen = screen;
		this.context = context;
		this.urls = urls;
	}
	
	  private Bitmap getCachedBitmap(String url)
	  {
	    return screen.imageCache.getBitmap(url);
	  }
	
	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trends_gallery_collection_image, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.trends_collection_image);
		// The placeholder is set first, so a recycled row does not show the previous image while
		// the new one loads.
		iv.setImageResource(R.drawable.sun);
		
		// images are served per screen density
		String dpi =""+screen.getResources().getDisplayMetrics().densityDpi;
		// For example, at 320 dpi .../fashion/i/a.jpg becomes .../fashion/i/320/a.jpg; a URL
		// without that segment is left unchanged, and the rewritten URL is the cache key.
		String url = ((String)this.urls.get(position)).replace("/fashion/i/", "/fashion/i/"+dpi+"/");

		Bitmap result = getCachedBitmap(url);
		if(result== null)
			new ImageLoadTask(iv,screen.imageCache).execute(url);
		else iv.setImageBitmap(result);
		
		return convertView;
	}

}
