/*
 * Fills the Calendar screen's list with one row per entry in calendar.entries, each a map with
 * "name", "item_type" and "id". A row shows the name and passes the type and id to its Hbutton.
 * Rows of type "item" or "outfit" also load a square thumbnail from the storage directory.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.common.BitmapUtils;
import com.selvolor.R;
import com.selvolor.ui.Hbutton;

import java.util.Map;

class CalendarAdapter extends BaseAdapter {
	
    /**
     * Supplies the entries, the context for inflating rows and the image base path.
     */
    final Calendar calendar;

	CalendarAdapter(Calendar calendar) {
		super();
		this.calendar = calendar;
	}

	public int getCount() {
        return calendar.entries.size();
    }

    public Object getItem(int position) {
        return calendar.entries.get(position);
        }

    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Reuses a recycled row when there is one; otherwise inflates list_adapter_calendar.
        if (convertView == null) {
        LayoutInflater li = (LayoutInflater) calendar.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = li.inflate(R.layout.list_adapter_calendar, null);
        }
        
        // Every entry must hold non-null "item_type" and "id", since both are converted with
        // toString below.
        Map<String, String> m = (Map<String, String>)calendar.entries.get(position);
        TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
        tvValue.setText(m.get("name"));              
        
        // Converts 125dp to pixels for the thumbnail size; a new BitmapUtils is made for each row.
        BitmapUtils bitmapUtils = new BitmapUtils(calendar);
        int desiredWidth = (int)bitmapUtils.dpToPx(125.0f);        
        
        // Gives the delete button the entry's type and id.
        Hbutton b = (Hbutton)v.findViewById(R.id.hbDel);
        
        b.setType(m.get("item_type").toString());
        b.setIdd(m.get("id").toString());
        
        ImageView imageView = (ImageView)v.findViewById(R.id.ivImg);
        // Cleared first, so a recycled row does not keep the previous entry's image.
        imageView.setImageBitmap(null);
    	// Only "item" and "outfit" types load an image, from "/thumbs/" and "/outfits/"
    	// respectively; any other type, or a failed decode, leaves the row without one.
    	if(m.get("item_type").toString().equals("item"))
    	{
            // load image
            String thumbU = calendar.getImageBaseUrl()
                    + "/thumbs/" + m.get("id").toString()+".jpg";

            // A failed decode is swallowed, so the row renders without an image.
            try {
           	 // With a storage dir of /d and an id of 42, the file read is /d/thumbs/42.jpg. It is
           	 // decoded at the target width and cropped to a centred square of that size.
           	 imageView.setImageBitmap(bitmapUtils.cropCenter(
                bitmapUtils.decodeThumbnail(thumbU, desiredWidth),
                desiredWidth, desiredWidth));
			} catch (Exception e) {
			}
    	}
    	
    	if(m.get("item_type").toString().equals("outfit"))
    	{
            // load image
            String thumbU = calendar.getImageBaseUrl()
                    + "/outfits/" + m.get("id").toString()+".jpg";

            // Same decode and crop as above, read from the outfits folder; a failure is swallowed
            // here too.
            try {
           	 imageView.setImageBitmap(bitmapUtils.cropCenter(
                bitmapUtils.decodeThumbnail(thumbU, desiredWidth),
                desiredWidth, desiredWidth));
			} catch (Exception e) {
			}
    	}         
        
        
        return v;

    }
	
}
