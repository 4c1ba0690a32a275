/*
 * Imports a demo dataset named by the caller. Items are created first, each marked as demo,
 * assigned its categories and given a downloaded thumbnail. Outfits follow, with slots pointing at
 * the new items, and a collage is saved for each. The pending intent then reports success with a
 * null "error" extra, or "demo_load_failed".
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.common.HttpRequest;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;

 class OutfitSyncTask implements Runnable {

	 public OutfitSyncTask(DataService dataService, PendingIntent pi, String dataset) {
		super();

		service = dataService;
		pendingIntent = pi;
		this.dataset = dataset;
	}

	/**
	 * Items must be imported before outfits, because outfits refer to items by realid through
	 * itemsMap. Nothing runs in a transaction, so an exception partway keeps the records already
	 * saved.
	 */
	public void importTestData() throws IOException, JSONException
	{
		
		HttpRequest request = new HttpRequest("https://wardrobe.example/api.test_data."+dataset);
		request.useGet().execute();
		JSONObject obj = request.asJsonObject();
	
		DatabaseHelper databaseHelper = new DatabaseHelper(service);

		JSONArray  items = obj.getJSONArray("items");
		
		Map itemsMap = new HashMap();
		
		for (int i = 0; i < items.length(); i++)
		{

			JSONObject io = items.getJSONObject(i);
			
			Item item_record = (Item) databaseHelper.createRecord("Item");
			
			
			item_record.put("name",io.getString("name"));
			item_record.put("description", io.getString("description"));
			item_record.put("rating",io.getString("rating"));
			item_record.put("locLon",io.getString("locLon"));
			item_record.put("locLat",io.getString("locLat"));
			item_record.put("locAcc",io.getString("locAcc"));
			item_record.put("label",io.getString("label"));
			item_record.put("date",io.getString("date"));
			item_record.put("isdemo","yes");
			item_record.put("iswish","no");
			// The record is saved before its categories are assigned and before its thumbnail is
			// named after its rowId.
			item_record.save();
		
			// Maps the server's realid to the new local record, so outfit slots can be translated
			// later.
			itemsMap.put(io.getString("realid"),item_record);
			
			JSONArray categories = io.getJSONArray("categories");
			
			for (int j = 0; j < categories.length(); j++)
			{
				item_record.assignCategoryById(categories.getString(j));		
			}
			
			
			String imageURL = "https://wardrobe.example/fashion/i/"+io.getString("image");
			
			HttpRequest iRequest = new HttpRequest(imageURL);
			// Each thumbnail is stored as <storage dir>/thumbs/<rowId>.jpg.
			iRequest.useGet().execute().saveToFile(((Clamotti)service.getApplication()).getStorageDir()+"/thumbs/",item_record.rowId+".jpg");		
		}		


		
		JSONArray  outfits = obj.getJSONArray("outfits");
		
		for (int i = 0; i < outfits.length(); i++)
		{

			JSONObject oo = outfits.getJSONObject(i);
			
			Outfit outfit_record = (Outfit) databaseHelper.createRecord("Outfit");
			
			outfit_record.put("name",oo.getString("name"));
			outfit_record.put("description", oo.getString("description"));
			outfit_record.put("date",oo.getString("date"));
			outfit_record.put("rating",oo.getString("rating"));
			outfit_record.put("isdemo","yes");
			
			Map slotsMap = new HashMap();
			
			JSONObject oi = oo.getJSONObject("oi");

			@SuppressWarnings("unchecked")
			Iterator<String> iter = oi.keys();
			
			while (iter.hasNext()) {
				String slotId = iter.next();
				// Concatenating with "" turns a numeric or string JSON value into the String key
				// used in itemsMap. An unknown id yields null, which throws on the next lookup and
				// aborts the import.
				String itemRealId = "" + oi.get(slotId);
				Item item = ((Item) itemsMap.get(itemRealId));
				
				// Each slot maps to the local item's row id as text.
				slotsMap.put(slotId,item.rowId.toString());	
			}
			
			outfit_record.setSlots(slotsMap);
			
			outfit_record.save();
			outfit_record.saveCollage(service);
				
		}
		
		databaseHelper.close();
		
	}

	final DataService service;
	
	PendingIntent pendingIntent;	

	String dataset;
	
	@Override
	public void run() {
		
		service.busy = true;
		// Stays null on success, so the receiver gets a null "error" extra.
		String error = null;
		
		try {
			
			importTestData();
			
		} catch (Exception e) {
			e.printStackTrace();
			error = "demo_load_failed";
		}
		
		Intent outfitSyncIntent = new Intent();
		outfitSyncIntent.putExtra("error", error);

		try {
			pendingIntent.send(service, 114, outfitSyncIntent);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		
		service.busy = false;
		
		
		
	}	
	
}
