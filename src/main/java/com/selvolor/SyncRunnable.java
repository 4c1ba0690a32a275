/*
 * Runs one two-way sync pass between the local SQLite tables and a remote JSON API, then reports
 * back to whoever started it. run() drives a fixed order: it uploads new items, exchanges item
 * deletions, compares item modification stamps and pushes or pulls items, then repeats that cycle
 * for outfits. After that, helper methods reconcile calendar, suitcase, profile categories and
 * favorites. Each request is a POST carrying the session token read from application preferences.
 * Server-issued timestamps kept in preferences are sent on the next pass so the server can decide
 * what to return. The service's busy flag is set on entry and cleared at the end, and the callback
 * PendingIntent is sent from a finally block.
 */
package com.selvolor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.utils.common.HttpRequest;
import com.selvolor.activities.Account;
import com.selvolor.activities.BaseActivity;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance performs one sync pass. The constructor sets all three fields, and run() and the
 * private helpers read them.
 */
class SyncRunnable implements Runnable {
	/**
	 * Intent to report about finishing.
	 */
	PendingIntent callback;
	/**
	 * Additional info to pass back with report.
	 */
	Intent request;
	/**
	 * Parent service.
	 */
	final DataService service;

	/**
	 * Prepare runnable.
	 * 
	 * @param callback
	 * @param request
	 */
	public SyncRunnable(DataService service, PendingIntent callback,
			Intent request) {
		// The service supplies the application object (preferences), resources, the system
		// notification service, the handler and the busy flag used by run().
		this.service = service;
		this.callback = callback;
		this.request = request;
	}

	/**
	 * Save outfit on server.
	 * 
	 * @param it
	 * @param token
	 */
	private void uploadOutfit(Outfit it, String token) {
		// The outfit is serialized with toJson() and posted as the "json" form field next to the
		// token.
		String s = it.toJson().toString();
		Log.i("com.selvolor.service", s);
		HttpRequest r = new HttpRequest("https://wardrobe.example/api.uploadoutfit.json").addParam("json", s).addParam("token", token);
		try {
			r.usePost().execute();
			JSONObject response = r.asJsonObject();
			Log.i("com.selvolor.service", response.toString());
			// If the response has no "syncid", nothing is written locally. The outfit keeps an
			// empty syncid and is picked up again by run()'s "syncid is null or syncid = ''" query
			// on a later pass.
			if (response.has("syncid")) {
				it.put("syncid", response.getString("syncid"));
				Log.i("com.selvolor.service", "success outfit with " + it.get("syncid"));
				it.setSlots(it.getSlots());
				// save() persists the server-assigned syncid together with the slot map that was
				// just set again.
				it.save();
			}
		} catch (Exception ex) {
			// Network or JSON failures are only printed, so run() goes on with the next outfit.
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronize access to favorites on the server.
	 * 
	 * @param token
	 * @param helper
	 */
	private void syncFavorites(String token, DatabaseHelper helper) {
		Log.i("com.selvolor.service", "syncing favorites");
		JSONObject data = new JSONObject();
		Clamotti app = (Clamotti) this.service.getApplication();
		// The timestamp from the last "renew" answer is sent back so the server can tell whether
		// the local copy is current.
		String favoritesUpdated = app.getPreference("favoritesUpdated");
		Item tmp = (Item)helper.createRecord("Item");
		try {
			data.put("favoritesUpdated", favoritesUpdated);
			// Every local favorite row is sent, but only its "url" column, under the key "u".
			List<ContentValues> favs = tmp.queryAll("select * from trends_image_favorites");
			Log.i("com.selvolor.service", "count favorites: " + favs.size());
			JSONArray localFavs = new JSONArray();
			for (ContentValues favorite : favs) {
				JSONObject row = new JSONObject();
				row.put("u", favorite.getAsString("url"));
				localFavs.put(row);
			}
			data.put("favs", localFavs);
			Log.i("com.selvolor.service", "data to send: " + data.toString());
			HttpRequest r = new HttpRequest("https://wardrobe.example/api.syncfav.json")
					.addParam("json", data.toString()).addParam("token", token);
			r.usePost().execute();
			JSONObject response = r.asJsonObject();
			Log.i("com.selvolor.service", response.toString());
			// getString throws when "result" is missing. The outer catch then handles it and the
			// local favorites table is left untouched.
			String result = response.getString("result");
			// Only the answer "renew" changes local data. Any other result keeps the current
			// favorites as they are.
			if (result != null && result.equals("renew")) {
				//full refresh needed
				try {
					// This has its own try so that a missing "favoritesUpdated" in the answer does
					// not stop the table replacement below.
					app.savePreference("favoritesUpdated", response.getString("favoritesUpdated"));
				} catch(Exception e) {
					// ignored
				}
				// The table is emptied before the server list is read, so afterwards it holds
				// exactly the rows inserted in the loop below.
				tmp.db.delete("trends_image_favorites", null, new String[] {});
				JSONArray serverFavs = response.getJSONArray("favs");
				for(Integer n = 0; n < serverFavs.length(); n++) {
					try {
						JSONObject fav = serverFavs.getJSONObject(n);
						String url = fav.getString("u");
						ContentValues row = new ContentValues();
						// The server sends each favorite as a path under "u", and it is stored as
						// a full URL by prefixing a fixed image base. For example, "a/b.jpg" is
						// stored as that base followed by "a/b.jpg".
						row.put("url", "https://images.example/fashion/i/" + url);
						tmp.db.insert("trends_image_favorites", null, row);
					} catch (Exception e) {
						// A malformed entry is skipped, and the remaining entries are still
						// inserted.
						Log.i("com.selvolor.service", "row failed!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renew outfit double in local database.
	 * 
	 * @param syncid
	 * @param token
	 * @param helper
	 */
	private void renewOutfit(String syncid, String token, DatabaseHelper helper) {
		Log.i("com.selvolor.service", "trying to renew outfit with " + syncid);
		// Posts only the syncid and token, and expects the complete outfit in the JSON answer.
		HttpRequest r = new HttpRequest("https://wardrobe.example/api.downloadoutfit.json").addParam("syncid", syncid).addParam("token", token);
		try {
			r.usePost().execute();
			JSONObject response = r.asJsonObject();
			Log.i("com.selvolor.service", response.toString());
			// The local copy is matched by syncid, so both new outfits and refreshed ones go
			// through this one method.
			Outfit outfit = (Outfit) helper.createRecord("Outfit").loadFirst("select * from outfit where syncid = ?", new String[]{syncid});
			if(outfit == null) {
				// No local match, so a fresh record is created and save() adds a new row.
				outfit = (Outfit)helper.createRecord("Outfit");
			} else {
				// The loaded row's _id is copied into rowId so that save() writes back to that row
				// and does not add a duplicate. The value is held as a String, which is why it is
				// parsed.
				outfit.rowId = Long.parseLong((String) outfit.get("_id"));
			}
			outfit.put("syncid", response.getString("syncid"));
			outfit.put("modified", response.getString("modified"));
			outfit.put("date", response.getString("date"));
			outfit.put("name", response.getString("name"));
			outfit.put("description", response.getString("description"));
			outfit.put("rating", response.getString("rating"));
			// The default is "no". Only the exact string "true" in an optional "isdemo" field
			// turns it into "yes".
			outfit.put("isdemo", "no");
			if(response.has("isdemo")) {
				if(response.getString("isdemo").equals("true")) {
					outfit.put("isdemo", "yes");
				}
			}
			JSONArray slots = response.getJSONArray("slots");
			Map<String, String> layering = new HashMap<String, String>();
			Item tmp = (Item)helper.createRecord("Item");
			// Each slot entry pairs a slot key "s" with an item syncid "i", and this loop maps the
			// slot key to the local item _id. For example, {"s":"top","i":"abc"}, where local item
			// "abc" has _id 7, yields top -> "7". Slots whose item is not stored locally are
			// dropped.
			for(Integer j = 0; j < slots.length(); j++) {
				JSONObject tileObject = slots.getJSONObject(j);
				ContentValues item = tmp.queryFirst("select _id from items where syncid = ?", new String[]{tileObject.getString("i")});
				if(item != null) {
					layering.put(tileObject.getString("s"), item.getAsString("_id"));
				}
			}
			// Slots are set before save() so they are written with the outfit, and saveCollage()
			// runs after save() using the service as context.
			outfit.setSlots(layering);
			outfit.save();
			outfit.saveCollage(this.service);
		} catch(Exception e) {
			// A missing field throws before save(), so a failed download leaves the local outfit
			// unchanged. run() then continues with the next syncid.
			e.printStackTrace();
		}
	}

	/**
	 * Synchronize suitcase and calendar.
	 * 
	 * @param token
	 * @param helper
	 */
	private void syncSuitcaseAndCalendar(String token, DatabaseHelper helper) {
		Log.i("com.selvolor.service", "syncing suitcase and calendar");
		JSONObject data = new JSONObject();
		Clamotti app = (Clamotti) this.service.getApplication();
		// All three timestamps are sent back as the server last issued them, and each one is
		// replaced only when its section comes back with a "date".
		String calendarUpdated = app.getPreference("calendarUpdated");
		String suitcaseUpdated = app.getPreference("suitcaseUpdated");
		String profileUpdated = app.getPreference("profileUpdated");
		Item tmp = (Item)helper.createRecord("Item");
		try {
			data.put("suitcaseUpdated", suitcaseUpdated);
			data.put("calendarUpdated", calendarUpdated);
			data.put("profileUpdated", profileUpdated);
			//--- preparing data
			//calendar
			List<ContentValues> cal = tmp.queryAll("select * from calendar");
			Log.i("com.selvolor.service", "count calendar items: " + cal.size());
			JSONArray localCal = new JSONArray();
			for (ContentValues line : cal) {
				// item_type decides whether item_id points into the items table or the outfit
				// table. Rows of any other type are not sent.
				String typ = line.getAsString("item_type");
				Log.i("com.selvolor.service", typ+" = "+line.getAsString("item_id"));
				if (typ.equals("item")) {
					// Calendar entries are sent by the linked record's syncid, not its local _id.
					// The receive path below maps syncids back to local _id values.
					Item linked = (Item) helper.createRecord("Item").findById(line
							.getAsString("item_id"));
					// Entries whose linked record no longer exists locally are left out of the
					// payload.
					if (linked != null) {
						Log.i("com.selvolor.service", "has item!");
						JSONObject row = new JSONObject();
						row.put("typ", typ);
						row.put("date", line.getAsString("date"));
						row.put("syncid", linked.get("syncid").toString());
						localCal.put(row);
					}
				}
				if (typ.equals("outfit")) {
					Outfit linkedOutfit = (Outfit) helper
							.createRecord("Outfit").findById(line
							.getAsString("item_id"));
					if (linkedOutfit != null) {
						Log.i("com.selvolor.service", "has outfit!");
						JSONObject row = new JSONObject();
						row.put("typ", typ);
						row.put("date", line.getAsString("date"));
						row.put("syncid", linkedOutfit.get("syncid").toString());
						localCal.put(row);
					}
				}
			}
			//suitcase items
			List<ContentValues> mycases = tmp.queryAll("select s.checker, s.sn_id, i.syncid from suitcase s, items i where s.item_id = i._id");
			// The join gives each suitcase row its item's syncid, along with its checked flag and
			// sn_id, which is the local _id of a suitcase_name row.
			JSONArray mysuitcase = new JSONArray();
			for(ContentValues mine : mycases) {
				JSONObject jo = new JSONObject();
				jo.put("checker", mine.getAsString("checker"));
				jo.put("syncid", mine.getAsString("syncid"));
				jo.put("sn_id", mine.getAsString("sn_id"));
				mysuitcase.put(jo);
			}
			//suitcase names
			List<ContentValues> mysuitcasenames = tmp.queryAll("select * from suitcase_name");
			JSONArray mysuitcasez = new JSONArray();
			for(ContentValues jsz : mysuitcasenames) {
				JSONObject jo = new JSONObject();
				// Suitcase names are sent with their local _id, which is the value that suitcase
				// rows reference through sn_id.
				jo.put("id", jsz.getAsString("_id"));
				jo.put("name", jsz.getAsString("name"));
				mysuitcasez.put(jo);
			}
			//add to request
			data.put("calendar", localCal);
			data.put("suitcase", mysuitcase);
			data.put("suitcase_name", mysuitcasez);
			//profile
			List<ContentValues> myprofile = tmp.queryAll("select * from profile_categories");
			JSONArray cprofile = new JSONArray();
			for(ContentValues rec : myprofile) {
				// Only category ids are sent. parent_id is looked up again locally when the
				// profile is rebuilt.
				cprofile.put(rec.getAsString("cat_id"));
			}
			data.put("profile", cprofile);
			//--- sending request
			Log.i("com.selvolor.service", data.toString());
			HttpRequest r = new HttpRequest("https://wardrobe.example/api.synccalsui.json")
					.addParam("json", data.toString()).addParam("token", token);
			r.usePost().execute();
			JSONObject response = r.asJsonObject();
			Log.i("com.selvolor.service", "received info: "+response.toString());
			//--- refreshing calendar
			if (response.has("calendar")) {
				// The calendar, suitcase and profile sections are each optional. A missing section
				// leaves its local table and its stored timestamp unchanged.
				JSONObject calResponse = response.getJSONObject("calendar");
				if(calResponse.has("calendar")) {
					JSONArray rcal = calResponse.getJSONArray("calendar");
					// The calendar is rebuilt from scratch. Server entries are resolved to local
					// rows by syncid, which is why run() calls this only after items and outfits
					// have been synced, and entries with no local match are dropped.
					helper.getWritableDatabase().delete("calendar", "", new String[]{});
					Item tmp2 = (Item)helper.createRecord("Item");
					for (Integer x = 0; x < rcal.length(); x++) {
						JSONObject loc = rcal.getJSONObject(x);
						String typ = loc.getString("typ");
						String syncid = loc.getString("syncid");
						if (typ.equals("item")) {
							ContentValues linked = tmp2.queryFirst("select _id from items where syncid = ?", new String[] {syncid});
							if (linked != null) {
								ContentValues row = new ContentValues();
								row.put("date", loc.getString("date"));
								row.put("item_id", linked.getAsString("_id"));
								row.put("item_type", "item");
								helper.getWritableDatabase().insert("calendar", null, row);
							}
						}
						if (typ.equals("outfit")) {
							ContentValues linkedOutfit = tmp2.queryFirst("select _id from outfit where syncid = ?", new String[] {syncid});
							if (linkedOutfit != null) {
								ContentValues row = new ContentValues();
								row.put("date", loc.getString("date"));
								row.put("item_id", linkedOutfit.getAsString("_id"));
								row.put("item_type", "outfit");
								helper.getWritableDatabase().insert("calendar", null, row);
							}
						}
					}
				}
				// The date is saved only after the rebuild loop finishes. If an entry throws, the
				// old timestamp stays and the next pass asks again.
				if(calResponse.has("date")) {
					app.savePreference("calendarUpdated", calResponse.getString("date"));
				}
			}
			//--- refreshing suitcase
			if(response.has("suitcase")) {
				JSONObject sucResponse = response.getJSONObject("suitcase");
				if(sucResponse.has("suitcase")) {
					// Suitcase names are inserted first so that idStore can map each server name
					// id to its new local _id. For example, server id "3" inserted as local row 12
					// gives "3" -> 12, and a suitcase entry with sname "3" then gets sn_id "12".
					JSONArray rsuitcase = sucResponse.getJSONArray("scnames");
					helper.getWritableDatabase().delete("suitcase_name", "", new String[]{});
					//suitcase names
					Map<String, Long> idStore = new HashMap<String, Long>();
					for(Integer i = 0; i < rsuitcase.length(); i++) {
						JSONObject jr = rsuitcase.getJSONObject(i);
						ContentValues szname = new ContentValues();
						szname.put("name", jr.getString("name"));
						Long newId = helper.getWritableDatabase().insert("suitcase_name", null, szname);
						// get(...).toString() gives the same key whether the server sends the id
						// as a number or as a string, so it matches the sname lookup below.
						idStore.put(jr.get("id").toString(), newId);
					}
					rsuitcase = sucResponse.getJSONArray("suitcase");
					//suitcase records = item id, checker, sn_id
					helper.getWritableDatabase().delete("suitcase", "", new String[]{});
					// Suitcase rows are resolved to local items by syncid, and entries for items
					// not stored locally are skipped.
					Item lt = (Item)helper.createRecord("Item");
					for(Integer x = 0; x < rsuitcase.length(); x++) {
						JSONObject sl = rsuitcase.getJSONObject(x);
						ContentValues lrecord = lt.queryFirst("select _id from items where syncid = ?", new String[]{sl.getString("syncid")});
						if(lrecord != null) {
							ContentValues actRecord = new ContentValues();
							actRecord.put("item_id", lrecord.getAsString("_id"));
							actRecord.put("checker", "0");
							// The checker is "1" only for the exact string "true" and "0"
							// otherwise.
							if(sl.getString("checked").equals("true")) {
								actRecord.put("checker", "1");
							}
							String sn = sl.getString("sname");
							if(sn != null) {
								// An sname that has no matching name row leaves sn_id unset on the
								// inserted row.
								if(idStore.containsKey(sn)) {
									actRecord.put("sn_id", idStore.get(sn).toString());
								}
							}
							helper.getWritableDatabase().insert("suitcase", null, actRecord);
						}
					}
				}
				if(sucResponse.has("date")) {
					app.savePreference("suitcaseUpdated", sucResponse.getString("date"));
				}
			}
			//--- refresh profile
			if(response.has("profile")) {
				JSONObject profResponse = response.getJSONObject("profile");
				if(profResponse.has("profile")) {
					JSONArray prof = profResponse.getJSONArray("profile");
					// Profile categories are replaced as a whole: they are cleared and then
					// rebuilt from the server's list of category ids.
					helper.getWritableDatabase().execSQL("delete from profile_categories", new String[]{});
					Item lt = (Item)helper.createRecord("Item");
					for(Integer x = 0; x < prof.length(); x++) {
						Integer itm = prof.getInt(x);
						Log.i("com.selvolor.service", "new itm: "+itm);
						// A category id is kept only if that category exists locally, and its
						// parent_id is copied from the categories table.
						ContentValues lclcat = lt.queryFirst("select * from categories where _id = ?", new String[]{""+itm});
						if(lclcat != null) {
							String pid = lclcat.getAsString("parent_id");
							ContentValues pcat = new ContentValues();
							pcat.put("parent_id", pid);
							pcat.put("cat_id", ""+itm);
							helper.getWritableDatabase().insert("profile_categories", null, pcat);
						}
					}
				}
				if(profResponse.has("date")) {
					app.savePreference("profileUpdated", profResponse.getString("date"));
				}
			}
		} catch (JSONException e) {
			// Both handlers only print. Sections already applied before a failure stay applied,
			// and any later sections are skipped.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show notification.
	 */
	public void showNotification(int messageId) {
		Context ctx = this.service.getApplicationContext();
		CharSequence title = this.service.getResources().getString(
				R.string.app_name);
		// messageId is a string resource id, and its text is used as both the ticker and the
		// content text.
		CharSequence text = this.service.getResources().getString(messageId);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Intent intent = new Intent(this.service, BaseActivity.class);

		// Tapping the notification opens BaseActivity, using request code 0 and no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(this.service,
				0, intent, 0);
		Notification notification = new Notification.Builder(ctx).setSmallIcon(icon).setTicker(text).setWhen(when)
				.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();
		NotificationManager notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means each call replaces the previously shown notification instead of
		// stacking a new one.
		notificationManager.notify(1, notification);
		Log.i("com.selvolor.service", "sync finished");
	}
	public void run() {
		// busy is raised before any work starts and is cleared after the finally block below.
		this.service.busy = true;
		try {
			Log.i("com.selvolor.service", "sync started");
			DatabaseHelper helper = new DatabaseHelper(service);
			Item tmp = (Item) helper.createRecord("Item");
			// get current session token
			Clamotti app = (Clamotti) this.service.getApplication();
			// The token goes with every request in this pass. An empty token throws straight to
			// the catch, so no request is made but the callback is still sent.
			String token = app.getPreference("token");
			if (token.equals("")) {
				throw new Exception("failed!");
			}
			// get ids of items in db to upload
			List<ContentValues> ids = tmp
					.queryValues(
							"select _id from items where syncid is null or syncid = ''",
							new String[] {}, 0);
			// for each id reload instance and upload it
			for (ContentValues item : ids) {
				// Items without a syncid exist only locally. Each one is reloaded by _id and
				// uploaded, so that it has a syncid before the comparison step below.
				Log.i("com.selvolor.service",
						"Loading:" + item.getAsLong("_id"));
				Item loader = (Item) helper.createRecord("Item")
						.findById(item.getAsLong("_id"));
				File pic = loader.getThumbnailFile(service);
				String s = loader.toJson().toString();
				HttpRequest r = new HttpRequest(
						"https://wardrobe.example/api.upload.json")
						.addParam("json", s).addParam("token", token);
				// The thumbnail is attached only when its file exists, and the item JSON is sent
				// either way.
				if (pic.exists()) {
					r.addFile("pic", pic);
				}
				r.usePost().execute();
				JSONObject response = r.asJsonObject();
				Log.i("com.selvolor.service", response.toString());
				// Without a "syncid" in the answer, the item stays unsynced and is uploaded again
				// on a later pass.
				if (response.has("syncid")) {
					loader.put("syncid", response.getString("syncid"));
					Log.i("com.selvolor.service",
							"success with " + loader.get("syncid"));
					loader.save();
				}
				Log.i("com.selvolor.service", s);
			}
			// send deletions
			Log.i("com.selvolor.service", "sending deletions");
			// The deletions table lists the syncids of items removed locally. They are all sent in
			// one array.
			List<ContentValues> deletions = tmp.queryValues(
					"select * from deletions where typ = 'item'",
					new String[] {}, 0);
			JSONArray json = new JSONArray();
			for (ContentValues dels : deletions) {
				json.put(dels.getAsString("syncid"));
			}
			Log.i("com.selvolor.service", json.toString());
			HttpRequest delr = new HttpRequest(
					"https://wardrobe.example/api.delete.json").addParam("json",
					json.toString()).addParam("token", token);
			delr.usePost().execute();
			JSONObject confirmation = delr.asJsonObject();
			Log.i("com.selvolor.service", confirmation.toString());
			// "confirmations" lists the syncids the server has accepted, and their tracking rows
			// are removed so they are not sent again.
			if (confirmation.has("confirmations")) {
				// loop through confirmations and remove deletions
				JSONArray confs = confirmation.getJSONArray("confirmations");
				tmp = (Item) helper.createRecord("Item");
				for (Integer i = 0; i < confs.length(); i++) {
					tmp.removeDeletion(confs.getString(i));
				}
			}
			// "deletions" lists items removed on the server. Each one found locally is deleted,
			// after its rowId is set from the loaded _id as in the other load-then-write paths.
			if (confirmation.has("deletions")) {
				// loop through deletions and remove them
				JSONArray confs = confirmation.getJSONArray("deletions");
				for (Integer i = 0; i < confs.length(); i++) {
					String syncid = confs.getString(i);
					Log.i("com.selvolor.service", "deleting item: " + syncid);
					Item dell = (Item) helper.createRecord("Item")
							.loadFirst("select * from items where syncid = ?",
									new String[] { syncid });
					if (dell != null) {
						Log.i("com.selvolor.service", "found");
						dell.rowId = Long.parseLong(dell.get("_id").toString());
						dell.delete();
					}
				}
			}
			// send information about item modifications to have updated items
			// receive from server + some items can be marked for or renewal
			List<ContentValues> mods = tmp.queryValues(
					"select syncid, modified from items", new String[] {}, 0);
			// Every local item's syncid and modified stamp is sent as {"i":..,"d":..}. Items
			// uploaded earlier in this pass are included with their new syncid.
			JSONArray modifications = new JSONArray();
			for (ContentValues m : mods) {
				JSONObject jo = new JSONObject();
				jo.put("i", m.getAsString("syncid"));
				jo.put("d", m.getAsString("modified"));
				modifications.put(jo);
			}
			String mod = modifications.toString();
			Log.i("com.selvolor.service", mod);
			HttpRequest modr = new HttpRequest(
					"https://wardrobe.example/api.compare.json").addParam("json",
					mod).addParam("token", token);
			modr.usePost().execute();
			JSONObject modc = modr.asJsonObject();
			Log.i("com.selvolor.service", modc.toString());
			// upload items
			tmp = (Item) helper.createRecord("Item");
			if (modc.has("toupload")) {
				// "toupload" names items whose local version the server wants. The answer is only
				// logged, and nothing is changed locally.
				JSONArray itemsToUpload = modc.getJSONArray("toupload");
				for (Integer i = 0; i < itemsToUpload.length(); i++) {
					String syi = itemsToUpload.getString(i);
					Log.i("com.selvolor.service", syi);
					Item toUpload = (Item) helper.createRecord("Item")
							.loadFirst("select * from items where syncid = ?",
									new String[] { syi });
					// upload
					if (toUpload != null) {
						toUpload.rowId = Long.parseLong(toUpload.get("_id")
								.toString());
						File pic = toUpload.getThumbnailFile(service);
						String s = toUpload.toJson().toString();
						HttpRequest upr = new HttpRequest(
								"https://wardrobe.example/api.upload.json")
								.addParam("json", s).addParam("token", token);
						if (pic.exists()) {
							upr.addFile("pic", pic);
						}
						upr.usePost().execute();
						JSONObject rp = upr.asJsonObject();
						Log.i("com.selvolor.service", rp.toString());
					}
				}
			}
			// get new items from server
			if (modc.has("newtoload")) {
				// "newtoload" names items the server has that are not stored locally. Each one is
				// downloaded and imported into a fresh record.
				Log.i("com.selvolor.service", "loading new items from server");
				JSONArray itemsToLoad = modc.getJSONArray("newtoload");
				for (Integer i = 0; i < itemsToLoad.length(); i++) {
					String syi = itemsToLoad.getString(i);
					HttpRequest dlr = new HttpRequest(
							"https://wardrobe.example/api.download.json")
							.addParam("syncid", syi).addParam("token", token);
					dlr.usePost().execute();
					JSONObject rp = dlr.asJsonObject();
					Log.i("com.selvolor.service", rp.toString());
					// import and save new item from server
					Item toImport = (Item) helper.createRecord("Item");
					toImport.importFromJson(rp, service);
				}
			}
			// refresh data on items
			if (modc.has("toload")) {
				// "toload" names existing items to refresh. Syncids with no local row are skipped,
				// and found rows get rowId set so the import updates them in place.
				Log.i("com.selvolor.service", "updating items from server");
				JSONArray itemsToLoad = modc.getJSONArray("toload");
				for (Integer i = 0; i < itemsToLoad.length(); i++) {
					String syi = itemsToLoad.getString(i);
					HttpRequest dlr = new HttpRequest(
							"https://wardrobe.example/api.download.json")
							.addParam("syncid", syi).addParam("token", token);
					dlr.usePost().execute();
					JSONObject rp = dlr.asJsonObject();
					Log.i("com.selvolor.service", rp.toString());
					// import and refresh item from server
					Item toImport = (Item) helper.createRecord("Item")
							.loadFirst("select * from items where syncid = ?",
									new String[] { syi });
					if (toImport != null) {
						toImport.rowId = Long.parseLong(toImport.get("_id")
								.toString());
						toImport.importFromJson(rp, service);
					}
				}
			}
			//--- go for outfits ---
			List<ContentValues> listOutfitsToUpload = tmp.queryValues(
					"select _id from outfit where syncid is null or syncid = ''",
					new String[] {}, 0);
			// for each id reload instance and upload it
			for (ContentValues item : listOutfitsToUpload) {
				// Outfits without a syncid are uploaded through uploadOutfit. The null check skips
				// ids whose record cannot be loaded.
				Outfit loader = (Outfit) helper
						.createRecord("Outfit").findById(item
						.getAsLong("_id"));
				if (loader != null) {
					uploadOutfit(loader, token);
				}
			}
			// send deletions
			Log.i("com.selvolor.service", "sending outfit deletions");
			// Outfit deletions follow the same exchange as item deletions but use their own
			// endpoint and typ filter.
			List<ContentValues> outfitDeletions = tmp.queryValues(
					"select * from deletions where typ = 'outfit'",
					new String[] {}, 0);
			JSONArray outfitJson = new JSONArray();
			for (ContentValues dels : outfitDeletions) {
				outfitJson.put(dels.getAsString("syncid"));
			}
			Log.i("com.selvolor.service", outfitJson.toString());
			HttpRequest odelr = new HttpRequest(
					"https://wardrobe.example/api.deleteoutfits.json").addParam(
					"json", outfitJson.toString()).addParam("token", token);
			odelr.usePost().execute();
			JSONObject outfitConfirm = odelr.asJsonObject();
			Log.i("com.selvolor.service", outfitConfirm.toString());
			if (outfitConfirm.has("confirmations")) {
				// loop through confirmations and remove deletions
				JSONArray confs = outfitConfirm.getJSONArray("confirmations");
				Outfit outf = (Outfit) helper.createRecord("Outfit");
				for (Integer i = 0; i < confs.length(); i++) {
					outf.removeDeletion(confs.getString(i));
				}
			}
			// Outfits deleted on the server are removed locally, with rowId set from the loaded
			// _id before delete().
			if (outfitConfirm.has("deletions")) {
				// loop through deletions and remove them
				JSONArray confs = outfitConfirm.getJSONArray("deletions");
				for (Integer i = 0; i < confs.length(); i++) {
					String syncid = confs.getString(i);
					Log.i("com.selvolor.service", "deleting outfit: " + syncid);
					Outfit dell = (Outfit) helper
							.createRecord("Outfit").loadFirst(
							"select * from outfit where syncid = ?",
							new String[] { syncid });
					if (dell != null) {
						Log.i("com.selvolor.service", "found");
						dell.rowId = Long.parseLong(dell.get("_id").toString());
						dell.delete();
					}
				}
			}
			// send information about outfit modifications to have updated outfits
			// receive from server + some outfits can be marked for or renewal
			Log.i("com.selvolor.service", "sending outfits modifications data");
			List<ContentValues> modso = tmp.queryValues(
					"select syncid, modified from outfit", new String[] {}, 0);
			// The same {"i":..,"d":..} stamp list as for items is built from the outfit table, and
			// the answer uses the same three keys.
			JSONArray modificationso = new JSONArray();
			for (ContentValues m : modso) {
				JSONObject jo = new JSONObject();
				jo.put("i", m.getAsString("syncid"));
				jo.put("d", m.getAsString("modified"));
				modificationso.put(jo);
			}
			String modo = modificationso.toString();
			Log.i("com.selvolor.service", modo);
			HttpRequest modro = new HttpRequest(
					"https://wardrobe.example/api.compareoutfits.json").addParam(
					"json", modo).addParam("token", token);
			modro.usePost().execute();
			JSONObject modco = modro.asJsonObject();
			Log.i("com.selvolor.service", modco.toString());
			// upload outfits
			if (modco.has("toupload")) {
				// Unlike the item case, requested outfits go through uploadOutfit, so a returned
				// syncid is saved locally.
				JSONArray outfitsToUpload = modco.getJSONArray("toupload");
				for (Integer i = 0; i < outfitsToUpload.length(); i++) {
					String syi = outfitsToUpload.getString(i);
					Log.i("com.selvolor.service", syi);
					Outfit toUpload = (Outfit) helper
							.createRecord("Outfit").loadFirst(
							"select * from outfit where syncid = ?",
							new String[] { syi });
					// upload
					if (toUpload != null) {
						toUpload.rowId = Long.parseLong(toUpload.get("_id")
								.toString());
						uploadOutfit(toUpload, token);
					}
				}
			}
			// get new outfits from server
			if (modco.has("newtoload")) {
				// New and changed outfits are both handled by renewOutfit, which inserts or
				// updates depending on whether the syncid is already stored locally.
				Log.i("com.selvolor.service",
						"loading new outfits from server");
				JSONArray fitsToLoad = modco.getJSONArray("newtoload");
				for (Integer i = 0; i < fitsToLoad.length(); i++) {
					String syi = fitsToLoad.getString(i);
					renewOutfit(syi, token, helper);
				}
			}
			// refresh data on outfits
			if (modco.has("toload")) {
				Log.i("com.selvolor.service", "refreshing outfits from server");
				JSONArray fitsToLoad = modco.getJSONArray("toload");
				for (Integer i = 0; i < fitsToLoad.length(); i++) {
					String syi = fitsToLoad.getString(i);
					renewOutfit(syi, token, helper);
				}
			}
			// get info about suitcase, calendar and profile
			syncSuitcaseAndCalendar(token, helper);
			// sync favorites
			syncFavorites(token, helper);
			
			// report completion through the service handler
			this.service.handler.post(new SyncNotifier(this));
		} catch (Exception e) {
			// Any exception stops the remaining steps, including the handler post, but the finally
			// block still reports back to the caller.
			e.printStackTrace();
		} finally {
			Intent intent = new Intent();
			// The "item_id" extra from the starting intent, if present, is copied into the reply
			// so the receiver can tell which item the sync was started for.
			if(this.request.hasExtra("item_id")) {
				Log.i("com.selvolor.service", "sending back item id: "+this.request.getStringExtra("item_id"));
				intent.putExtra("item_id", this.request.getStringExtra("item_id"));
			}
			try {
				// The callback always gets Account.requestCode, whether the sync finished or
				// stopped early.
				this.callback.send(this.service, Account.requestCode, intent);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		// busy is cleared only after the callback has been sent.
		this.service.busy = false;
	}
}
