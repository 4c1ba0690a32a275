/*
 * Turns a JSON array of search results into list rows. setResults rebuilds the item list as one
 * map per result, holding name, brand, description and, when present, the first image URL, and
 * then tells the list to redraw. getView fills a recycled or new row from that map and loads the
 * image into a 125 by 125 view.
 */
package com.selvolor.activities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.ui.LoadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEanAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Raw list of maps, replaced rather than cleared on each setResults call.
   */
  private List items;
  
  final Search_ean searchScreen;

  public SearchEanAdapter(Search_ean searchScreen, Context context)
  {
	  super();
	  
	  this.searchScreen = searchScreen;
	  this.context = context;
	  
	  items = new ArrayList();
  }

  public void setResults(JSONArray jresults)
  {
    // Because the list is new, an empty array leaves the adapter with zero rows.
    items = new ArrayList();

    Log.i("com.selvolor", "renewing data "+jresults.length());
    for(int i = 0;i<jresults.length();i++){ 
		JSONObject jitem;
		try {
			jitem = jresults.getJSONObject(i);
		
	        Map map = new HashMap();
	        map.put("name", jitem.getString("name"));
	        map.put("brand", jitem.getString("brand"));
	        // The fixed note text is cut from the description wherever it occurs.
	        map.put("description", jitem.getString("description").replace("(visit site URLs for full description)", ""));
	        JSONArray imgs = jitem.getJSONArray("images");
	        if ( 0 < imgs.length())
	        	map.put("image", imgs.getString(0));
	        
	        items.add(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    notifyDataSetInvalidated();
    notifyDataSetChanged();
  }

  public int getCount()
  {
    return items.size();
  }

  public Object getItem(int position)
  {
    return items.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
	  
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_adapter_result, null);
    }
    Map item = (Map)getItem(position);
    LoadImageView iv = (LoadImageView)convertView.findViewById(R.id.ivImg);
    iv.setSize(125, 125);
    iv.loadImage((String) item.get("image"));

    TextView tv = (TextView)convertView.findViewById(R.id.tvValue);
    tv.setText((String)item.get("name"));

    tv = (TextView)convertView.findViewById(R.id.tvCount);
    tv.setText((String)item.get("description"));

    return convertView;
  }

}
