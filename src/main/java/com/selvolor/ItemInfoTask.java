/*
 * Runs one item-info query. It looks up the item's sync id locally, then posts it with the city
 * and the stored token. The JSON reply goes back through the pending intent as the "json" extra.
 * service.busy is set for the duration and cleared on every path.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.utils.common.HttpRequest;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import org.json.JSONObject;

 class ItemInfoTask implements Runnable {


	 public ItemInfoTask(DataService dataService, PendingIntent pi, Intent intent) {
		super();

		service = dataService;
		pendingIntent = pi;
		this.intent = intent;
	}

	final DataService service;
	
	PendingIntent pendingIntent;	
	Intent intent;

	
	@Override
	public void run() {
		
		service.busy = true;
		
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(service);
			Item item = (Item) databaseHelper.createRecord("Item");
			
			String token = ((Clamotti)service.getApplication()).getPreference("token");
			
			// An empty token aborts before any network call. In that case, and on any other
			// failure, no intent is sent.
			if (token.equals(""))
				throw new Exception("failed!");

			Log.i("com.selvolor.service", "magiq started");
			
			
			String item_id = intent.getStringExtra("item_id");
			String city = intent.getStringExtra("city");
			// Stays "of" when the lookup throws, for example when the item or its syncid is
			// missing, because the catch below swallows the error.
			String sync_item_id = "of";
			
			Log.i("com.selvolor.service", "item: "+item_id+ " city:"+city);

			try {
				  sync_item_id =   (String) item.findById(item_id).get("syncid");
				} catch (Exception e)
				{
				
				}
			
			HttpRequest request = new HttpRequest("https://wardrobe.example/api.magik.json");
			request.addParam("item_id", sync_item_id).addParam("city_id",city)
				.addParam("token",token);
				
			request.usePost().execute();
			JSONObject obj = request.asJsonObject();
			Log.i("com.selvolor.service", obj.toString());


			Intent sendIntent = new Intent();
			sendIntent.putExtra("json",obj.toString());
			
			try {
				pendingIntent.send(service, 438324, sendIntent);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		service.busy = false;
		
	}	
	
	
	
}
