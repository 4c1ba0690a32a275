/*
 * Turns a JSON array of item search results into list rows. setResults rebuilds one map per
 * result, holding name, brand, the description when present and the first image URL when the
 * images array is non-empty. getView writes those values into a reused or new row.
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

public class SearchItemAdapter extends BaseAdapter
{
  private Context context;
  private List items;
  
  final Search_item itemScreen;

  public SearchItemAdapter(Search_item itemScreen, Context context)
  {
	  super();
	  
	  this.itemScreen = itemScreen;
	  this.context = context;
	  
	  items = new ArrayList();
  }

  public void setResults(JSONArray jresults)
  {
    // The list is emptied and observers are told before parsing, then told again after the loop
    // once the list is filled.
    items = new ArrayList();
    
    this.notifyDataSetInvalidated();
    this.notifyDataSetChanged();

    Log.i("com.selvolor", "renewing data "+jresults.length());
    for(int i = 0;i<jresults.length();i++){ 
		JSONObject jitem;
    	// A new map per result, which joins items only if every required key was read.
    	Map map = new HashMap();

    	try {
			jitem = jresults.getJSONObject(i);
	        map.put("name", jitem.getString("name"));
	        map.put("brand", jitem.getString("brand"));
	        // Description is optional here, unlike name, brand and images, whose absence makes
	        // getString or getJSONArray throw and drops the item.
	        if ( jitem.has("description"))
	        	map.put("description", jitem.getString("description").replace("(visit site URLs for full description)", ""));
	        JSONArray imgs = jitem.getJSONArray("images");
	        // An empty images array leaves no image key, so getView passes null to loadImage for
	        // that row.
	        if ( 0 < imgs.length())
	        {
	        	map.put("image", imgs.getString(0));
	        }
	        
			items.add(map);
		} catch (JSONException e) {
			// Failures are logged per result, and the loop continues with the next one.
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

    // When the item has no description, the description text is cleared, so a recycled row does
    // not keep the one it showed before.
    if ( item.containsKey("description"))
    {
    	tv = (TextView)convertView.findViewById(R.id.tvCount);
    	tv.setText((String)item.get("description"));
    }
    else
    	((TextView)convertView.findViewById(R.id.tvCount)).setText("");

    return convertView;
  }

}
