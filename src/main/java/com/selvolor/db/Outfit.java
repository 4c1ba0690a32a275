/*
 * Stores an outfit row and up to nine item slots, numbered 1 to 9, in outfit_items. save writes
 * the slots map given by setSlots and replaces all slot rows, while getSlots reads the rows back
 * from the database. Callers that want the current slots kept must set them before save, as
 * updateDate does. Calendar rows, a 3 by 3 collage image in the outfits folder and deletion
 * records for sync follow the same pattern as Item.
 */
package com.selvolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;

import com.utils.common.BitmapUtils;
import com.selvolor.Clamotti;
import com.selvolor.R;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Outfit extends TableRecord
{

    /**
     * Slot number as a string, "1" to "9", to item id string. It starts empty, so saving an outfit
     * without setSlots removes all its slot rows.
     */
    private Map slots = new HashMap ();
    
    public Outfit ()
    {
        super ();
        table = "outfit";
    }
    
    /* Adds the outfit to the calendar for the given day and returns true
     * if any of the items in the outfit is a wishlist item.
     */
    public Boolean scheduleOnDate (Date date)
    {
        // Stays false and schedules nothing when the count query yields no row.
        Boolean contains = false;
        String day = (String)DateFormat.format ("yyyy-MM-dd", date);
        
        ContentValues result = queryFirst ("select count(*) as co from calendar where " +
                                                  "item_id = ? and item_type = ? and date = ?",
                                                  new String[]{"" + rowId, "outfit", day});
        if (result != null)
        {
        	// Only one calendar row per outfit and day, keyed by yyyy-MM-dd, so the time of date
        	// is ignored.
        	if (result.getAsInteger ("co") == 0)
	        {
		        ContentValues content = new ContentValues ();
		        content.put ("item_id", rowId);
		        content.put ("item_type", "outfit");
		        content.put ("date", day);
		        db.insert ("calendar", null, content);
            
		        /* Mark calendar as updated */
		        Date time = new Date ();
		        Clamotti clamotti = Clamotti.getInstance ();
		        clamotti.savePreference ("calendarUpdated", clamotti.getDateTimeFormat ().format(time));
	        }
        
	        // The wish check runs on every call, also when the day was already scheduled, and
	        // reads slots from the database.
	        Map slots = getSlots ();
	        Iterator i = slots.values ().iterator ();
	        while (i.hasNext ())
	        {
	            String id = (String)i.next ();
	            ContentValues values = queryFirst ("select iswish from items where _id = ?", new String[]{id});
	            if (values.getAsString ("iswish").equals ("yes"))
	            {
	                contains = true;
	            }
	        }
        }

        return contains;
    }

    /**
     * After the base save, deletes and reinserts this outfit's slot rows from the slots field.
     * Only keys "1" to "9" with a non-null item id are written, and slots are untouched while
     * rowId is still null.
     */
    @Override
    public void save ()
    {
        super.save ();
        
        if (rowId != null)
        {
            db.delete ("outfit_items", "outfit_id = ?", new String[]{rowId.toString ()});

            for (int i = 1; i <= 9; i ++)
            {
                if (slots.containsKey ("" + i))
                {
                    String itemId = (String)slots.get ("" + i);
                    if (itemId != null)
                    {
                        ContentValues content = new ContentValues ();
                        content.put ("outfit_id", rowId.toString());
                        content.put ("item_id", itemId);
                        content.put ("slot", "" + i);
                        db.insert ("outfit_items", null, content);
                    }
                }
            }
        }
    }

    /**
     * Removes the collage file outfits/<rowId>.jpg if present, then deletes the row through
     * deleteById.
     */
    public void deleteOutfit (Context context)
    {
        String thumbDir = Clamotti.getInstance ().getStorageDir () + "/outfits/";
        String filename = thumbDir + this.rowId + ".jpg";
        File file = new File (filename);
        if (file.exists ())
        {
            file.delete ();
        }

        deleteById (rowId);
    }

    @Override
    public void deleteById (Long rowId)
    {
        // Calendar entries and slot rows go with the outfit, also when sync or the demo-data
        // removal calls delete().
        db.delete ("calendar", "item_id = ? and item_type = ?", new String[]{rowId.toString (), "outfit"});
        db.delete ("outfit_items", "outfit_id = ?", new String[]{rowId.toString ()});
        super.deleteById (rowId);
    }

    /**
     * Replaces the map the next save writes; the reference is stored as given.
     */
    public void setSlots (Map slots)
    {
        this.slots = slots;
    }

    /* Generates and saves a collage for the current outfit. */
    public void saveCollage (Context context)
    {
        // Draws a white 1000 px square and places nine 320 px tiles at a 340 px step, column (f -
        // 1) % 3 and row (f - 1) / 3. Slot 1 lands at (0, 0), slot 5 at (340, 340) and slot 9 at
        // (680, 680), ending at 1000, so tiles have 20 px gaps and no outer margin.
        Map items = getSlots ();
        String thumbDir = Clamotti.getInstance ().getStorageDir () + "/thumbs/";
        String targetDir = Clamotti.getInstance ().getStorageDir () + "/outfits/";
        FileOutputStream fileOutputStream;

        File folder = new File (targetDir);
        if (! folder.exists ())
        {
            folder.mkdirs ();
        }

        Bitmap export = Bitmap.createBitmap (1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (export);
        canvas.drawARGB (255, 255, 255, 255);

        for (int f = 1; f <= 9; f ++)
        {
            // Filled slots use the item's thumbs/<id>.jpg as Item.saveThumbnail writes it; empty
            // slots become a plain white tile.
            String itemId = (String)items.get ("" + f);
            Bitmap image;
            if (itemId != null) {
            	image = new BitmapUtils (context).decodeThumbnail (thumbDir + itemId + ".jpg", 320);
            } else {
            	image = Bitmap.createBitmap (320, 320, Bitmap.Config.ARGB_8888);
                new Canvas (image).drawARGB (255, 255, 255, 255);
            }
            canvas.drawBitmap (image, (((f - 1) % 3) * 340), ((f - 1) / 3) * 340, null);
        }

        try
        {
        	// Named by rowId so deleteOutfit can find it; only IOException is caught here.
        	String targetFilePath = targetDir + this.rowId + ".jpg";
            fileOutputStream = new FileOutputStream (targetFilePath);
            export.compress (Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close ();
        }
        catch (IOException error)
        {
            error.printStackTrace ();
        }
    }

    /**
     * Writes the same date-time string into the outfit and into every item currently in a slot, so
     * each item's getLastWornText follows the outfit.
     */
    public void updateDate (Date date)
    {
        String dateTime = Clamotti.getInstance ().getDateTimeFormat ().format (date);
        put ("date", dateTime);

        ContentValues values = new ContentValues ();
        values.put ("date", dateTime);
        Collection itemIds = getSlots ().values ();
        Iterator i = itemIds.iterator ();
        while (i.hasNext ())
        {
            String itemId = (String)i.next ();
            db.update ("items", values, "_id = ?", new String[]{itemId});
        }

        // Loads the stored slots into the field before save, since save rewrites outfit_items from
        // that field and would otherwise clear them.
        setSlots (getSlots ());
        save ();
    }
    
    /* Set modified field to current date/time */
    public void updateModified ()
    {
        // Uses super.save so the slot rows are not rewritten from a possibly empty slots field.
        Date time = new Date();
        put ("modified", Clamotti.getInstance().getDateTimeFormat().format(time));
        super.save();
    }
    
    /**
     * Removes only deletion rows of type outfit for this syncid.
     */
    public void removeDeletion (String syncId)
    {
        db.delete ("deletions", "syncid = ? and typ = 'outfit'", new String[]{syncId});
    }
    
    /**
     * Works like Item.getLastWornText: the stored date-time is shown date-only in place of #1#, or
     * the never text when the date is missing or unparsable.
     */
    public String getLastWornText ()
    {
        Clamotti clamotti = Clamotti.getInstance ();

        String sLastWorn = clamotti.getString (R.string.last_worn_never);
        String sLastWornBase = clamotti.getString (R.string.last_worn);
        String date = (String)get("date");
        if (date != null)
        {
            SimpleDateFormat targetFormat = clamotti.getDateFormat ();
            SimpleDateFormat sourceFormat = clamotti.getDateTimeFormat ();
            try
            {
                sLastWorn = targetFormat.format (sourceFormat.parse (date));
            }
            catch (Exception error) {}
        }

        return sLastWornBase.replace ("#1#", sLastWorn);
    }
    
    /**
     * Reads the slot rows for rowId from the database on each call and ignores the slots field; a
     * later row for the same slot overwrites an earlier one.
     */
    public Map getSlots ()
    {
        Map map = new HashMap ();
        ArrayList list = queryValues ("select * from outfit_items where outfit_id = ?",
                                            new String[]{"" + rowId}, 0);
        Iterator i = list.iterator ();
        while (i.hasNext ())
        {
            ContentValues row = (ContentValues)i.next ();
            map.put (row.getAsString ("slot"), row.getAsString ("item_id"));
        }

        return map;
    }

    /**
     * Slots are exported as {s, i} pairs where i is the item's syncid rather than its local id; a
     * pair that fails to build is printed and skipped.
     */
    public JSONObject toJson ()
    {
        ArrayList images = queryValues ("select oi.slot, i.syncid from outfit_items oi, items i "+
                            "where oi.item_id = i._id and oi.outfit_id = ?",
                            new String[]{"" + rowId}, 0);
        JSONArray jImages = new JSONArray ();
        Iterator i = images.iterator ();
        while (i.hasNext ())
        {
            ContentValues image = (ContentValues)i.next ();
            JSONObject jImage = new JSONObject ();

            try
            {
                jImage.put ("s", image.getAsString ("slot"));
                jImage.put ("i", image.getAsString ("syncid"));
                jImages.put (jImage);
            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
        }
        
        JSONObject json = new JSONObject ();
        try
        {
            json.put ("slots", jImages);
            
            json.put ("name", get ("name"));
            json.put ("description", get ("description"));
            json.put ("modified", get ("modified"));
            json.put ("date", get ("date"));
            json.put ("syncid", get ("syncid"));
            json.put ("rating", get ("rating"));
            json.put ("_id", get ("_id"));
            json.put ("isdemo", get ("isdemo"));
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
        
        return json;
    }

    /**
     * Writes a deletions row of type outfit only when the outfit has a syncid.
     */
    public void recordDeletion ()
    {
        String syncId = (String)get ("syncid");
        if (syncId != null)
        {
            ContentValues cv = new ContentValues ();
            cv.put ("syncid", syncId);
            cv.put ("typ", "outfit");
            db.insert ("deletions", null, cv);
        }
    }
}
