/*
 * Represents one row of the items table and keeps its linked rows and image files in step with it.
 * Category links live in items_taxonomy and are added through assignCategory, which checks that
 * the category belongs to the taxonomy and skips duplicates. replaceCategories, applyJsonFields
 * and importFromJson all build on assignCategory. Methods that touch linked tables use rowId, so
 * the record must be saved first, which is why applyJsonFields and importFromJson call save before
 * assigning categories. Thumbnails are JPEG files named by row id in the thumbs folder of the
 * storage directory; saveThumbnail writes them, import downloads them and getThumbnailFile reads
 * them back.
 */
package com.selvolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.text.format.DateFormat;
import android.util.Log;

import com.utils.common.BitmapUtils;
import com.utils.common.HttpRequest;
import org.apache.commons.lang3.StringUtils;
import com.selvolor.Clamotti;
import com.selvolor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item extends TableRecord
{
    /**
     * The superclass constructor runs first, then table is set, so later queries and saves target
     * items.
     */
    public Item ()
    {
        super ();
        table = "items";
    }
    
    /**
     * Follows the chain of child categories this item is assigned to, starting below parentId, and
     * returns each name preceded by " / ". Each call takes only the first matching child and
     * recurses on its _id until no assigned child remains. With Tops > Shirts > Long assigned,
     * starting from Tops gives " / Shirts / Long"; with no assigned child the result is an empty
     * string.
     */
    private String buildCategoryPath (String parentId)
    {
        String path = "";
        ContentValues cat = queryFirst ("select c.* from categories c, " +
                                        "items_taxonomy t where t.cat_id = c._id " +
                                        "and c.parent_id = ? and t.item_id = ?", 
                                        new String[]{parentId, rowId.toString ()});
        if (cat != null)
        {
            path += " / " + cat.getAsString ("name");
            path += buildCategoryPath (cat.getAsString ("_id"));
        }
        
        return path;
    }
    
    /**
     * Defaults to thumbs/<_id>.jpg under the storage directory, but a wish item whose image field
     * names an existing file uses that file instead; the default path is not checked for
     * existence.
     */
    public File getThumbnailFile (Context context)
    {
        String filePath = Clamotti.getInstance ().getStorageDir () + "/thumbs/" + get ("_id") + ".jpg";
        
        String isWish = (String)get ("iswish");
        if (isWish != null && isWish.equals ("yes"))
        {
            String imgPath = (String)get ("image");
            if (imgPath != null && imgPath.length () > 0 && new File (imgPath).exists ())
            {
                filePath = imgPath;
            }
        }
        
        return new File (filePath);
    }

    @Override
    public void save ()
    {
        super.save ();
    }

    /* Set item location to given Location object */
    public void setLocation (Location location)
    {
        // Stores the values as strings without saving; a later save or updateModified persists
        // them.
        put ("locLon", "" + location.getLongitude ());
        put ("locLat", "" + location.getLatitude ());
        put ("locAcc", "" + location.getAccuracy ());
    }

    /* Remove old categories and assign list of new categories */
    public void replaceCategories (String taxId, JSONArray categories)
    {
        // Drops every link this item has in taxId before adding the new list, so categories absent
        // from the array are removed. Entries that cannot be read as strings are printed and
        // skipped, and ids that are not categories of taxId are logged and skipped by
        // assignCategory.
        db.delete ("items_taxonomy", "item_id = ? and tax_id = ?", new String[]{rowId.toString (), taxId});
        for (int f = 0; f < categories.length (); f++)
        {
            try
            {
                assignCategory (taxId, categories.getString (f));
            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
        }

        // Stamps modified and saves even for an empty array, so a cleared taxonomy still counts as
        // a change.
        updateModified ();
    }

    /* Set item's date to given Date object */
    public void setDate (Date date)
    {
        // Uses the same date-time format that getLastWornText parses back, and saves at once.
        put ("date", Clamotti.getInstance ().getDateTimeFormat ().format (date));
        save ();
    }

    /* Assign fields from given JSON object */
    public void applyJsonFields (JSONObject form)
    {
        // A missing key throws JSONException, which is swallowed: fields put before it stay
        // pending, and if it comes before save nothing reaches the database.
        try
        {
            put ("name", form.getString ("name"));
            put ("description", form.getString ("description"));
            put ("image", form.getString ("image"));
            put ("rating", form.getString ("rating"));
            put ("label", form.getString ("label"));
            put ("iswish", form.getString ("iswish"));

            // Saved before touching items_taxonomy so a new record has a rowId for the link rows.
            save ();

            // step0 and step1 are added to taxonomy 1 without clearing it first, while steps 2 to
            // 4 replace their taxonomies.
            assignCategory ("1", form.getString ("step0"));
            // step1 may be missing, because its failure is caught here; step0 is required.
            try
            {
                assignCategory ("1", form.getString ("step1"));
            }
            catch (Exception error) {}
            replaceCategories ("2", form.getJSONArray ("step2"));
            replaceCategories ("3", form.getJSONArray ("step3"));
            replaceCategories ("4", form.getJSONArray ("step4"));
        }
        catch (JSONException e)
        {
        }
    }

    /* Assign fields from a JSON object as downloaded from server */
    public void importFromJson (JSONObject json, Context context)
    {
        // A JSONException from a missing key stops the import and is printed; fields already put
        // are persisted only if save had been reached.
        try
        {
            put ("syncid", json.getString ("syncid"));
            put ("name", json.getString ("name"));
            put ("description", json.getString ("description"));
            put ("rating", json.getString ("rating"));
            put ("locLon", json.getString ("locLon"));
            put ("locLat", json.getString ("locLat"));
            put ("locAcc", json.getString ("locAcc"));
            put ("label", json.getString ("label"));
            put ("date", json.getString ("date"));
            put ("created", json.getString ("created"));
            put ("modified", json.getString ("modified"));
            // Only the string "true" becomes "yes"; an absent key or any other value leaves "no".
            put ("iswish", "no");
            if (json.has ("iswish") && json.getString ("iswish").equals ("true"))
            {
                put ("iswish", "yes");
            }
            put ("isdemo", "no");
            if (json.has ("isdemo") && json.getString ("isdemo").equals ("true"))
            {
                put ("isdemo", "yes");
            }
            
            // Saved before categories and thumbnail so rowId exists for the link rows and the file
            // name.
            save ();

            JSONArray categories = json.getJSONArray ("categories");
            for (int f = 0; f < categories.length (); f++)
            {
                // Server categories carry only ids; assignCategoryById looks up each one's
                // taxonomy and ignores ids unknown locally.
                assignCategoryById (categories.getString (f));
            }
            
            /* Download and save thumbnail */
            String imageUrl;
            // The server's image value is appended as a path on the image host; it is not stored
            // in the image column.
            imageUrl = "https://wardrobe.example/fashion/i/" + json.getString ("image");

            try
            {
                // A failed download is printed and does not undo the save, so the item can exist
                // without a thumbnail file.
                new HttpRequest (imageUrl).useGet ().execute ().saveToFile(Clamotti.getInstance ().getStorageDir () + "/thumbs/", "" + rowId + ".jpg");
            }
            catch (Exception error)
            {
            	error.printStackTrace ();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
    }

    /* Write thumbnail to storage */
    public void saveThumbnail (Context context)
    {
        // Returns without writing when the item has no image path.
        String filePath = (String)get ("image");
        
		if (filePath == null || filePath.length () == 0)
		{
			return;
		}
		
		BitmapUtils bitmapUtils = new BitmapUtils (context);
        String thumbDir = Clamotti.getInstance ().getStorageDir () + "/thumbs/";

        // Decodes the source scaled for 500 px and crops its centre to the 500 by 500 square this
        // method writes.
        Bitmap image = bitmapUtils.decodeThumbnail (filePath, 500);
        Bitmap cropped = bitmapUtils.cropCenter (image, 500, 500);

        Bitmap export;
        String isWish = (String)get ("iswish");
        if (isWish != null && isWish.equals ("yes"))
        {
            // Wish items are redrawn onto a fresh 500 by 500 bitmap with a heart scaled to 52 px
            // at x 428, y 20, so it sits 20 px from the top and right edges (428 + 52 = 480).
            export = Bitmap.createBitmap (500, 500, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas (export);
            canvas.drawBitmap (cropped, 0, 0, null);
            Bitmap herz = BitmapFactory.decodeResource (context.getResources (), R.raw.herz);
            herz.setDensity(Bitmap.DENSITY_NONE);
            herz = Bitmap.createScaledBitmap (herz, 52, 52, true);
            canvas.drawBitmap (herz, 428, 20, null);
        }
        else
        {
            export = cropped;
        }

        try
        {
            // Creates the thumbs folder on first use; write errors are printed and the method
            // still returns normally.
            File folder = new File (thumbDir);
            if (! folder.exists ())
            {
                folder.mkdirs ();
            }
            // Named by rowId, the same id getThumbnailFile reads through _id and
            // Outfit.saveCollage reads through slot item ids.
            FileOutputStream fileOutputStream = new FileOutputStream (thumbDir + rowId + ".jpg");
            export.compress (Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close ();
        }
        catch (Exception error)
        {
        	error.printStackTrace ();
        }
    }

    /**
     * Removes the item's calendar entries of type item, its category links, outfit slot rows and
     * suitcase rows before the row itself, so no linked table keeps its id.
     */
    @Override
    public void deleteById (Long rowId)
    {
        db.delete ("calendar", "item_id = ? and item_type = ?", new String[]{rowId.toString (), "item"});
        db.delete ("items_taxonomy", "item_id = ?", new String[]{ rowId.toString ()});
        db.delete ("outfit_items", "item_id = ?", new String[]{rowId.toString ()});
        db.delete ("suitcase", "item_id = ? ", new String[]{rowId.toString ()});

        super.deleteById (rowId);
    }

    /* Assign a category to current item */
    public void assignCategory (String taxId, String catId)
    {
        // Rejects a category that does not exist under taxId, logging the pair and closing the
        // cursor before returning.
        Cursor result = db.rawQuery ("select * from categories where _id = ? and taxonomy_id = ?", new String[]{catId, taxId});

        if (result.getCount () == 0)
        {
            Log.e (baseDbName, "cannot find category to assign: " + taxId + ":" + catId);
            result.close ();
            return;
        }

        // Inserts a link only when the same item, category and taxonomy triple is absent;
        // assigning cat 5 in tax 2 twice leaves one row.
        Cursor existing = db.rawQuery ("select * from items_taxonomy where item_id = ? and cat_id = ? and tax_id = ?",
                              new String[]{rowId.toString (), catId, taxId});
        if (existing.getCount () == 0)
        {
            ContentValues content = new ContentValues ();
            content.put ("item_id", rowId);
            content.put ("tax_id", taxId);
            content.put ("cat_id", catId);
            db.insert ("items_taxonomy", null, content);
        }
        existing.close ();
        result.close ();
    }

    /**
     * Adds one calendar row of type item for the day of date, formatted yyyy-MM-dd so the time is
     * ignored. A second call for the same day inserts nothing, and nothing happens if the count
     * query returns no row.
     */
    public void addToCalendar (Date date)
    {
        String day = (String)DateFormat.format ("yyyy-MM-dd", date);

        ContentValues result = queryFirst ("select count(*) as co from calendar where " +
                                           "item_id = ? and item_type = ? and date = ?",
                                           new String[]{"" + rowId, "item", day});
        if (result != null && result.getAsInteger ("co") == 0)
        {
            ContentValues content = new ContentValues ();
            content.put ("item_id", rowId);
            content.put ("item_type", "item");
            content.put ("date", day);
            db.insert ("calendar", null, content);
            
            /* Mark calendar as updated */
            Date time = new Date ();
            Clamotti clamotti = Clamotti.getInstance ();
            clamotti.savePreference ("calendarUpdated", clamotti.getDateTimeFormat ().format(time));
        }
    }

    /**
     * Removes the thumbnail and, only when the image path starts with the storage directory, the
     * original image too. A single-thread executor then runs a ThumbnailWorker, and shutdown lets
     * that task finish while accepting no more. The row and its linked rows go through deleteById;
     * no deletions row is written here.
     */
    public void deleteImages (Context context)
    {
        String thumbDir = Clamotti.getInstance ().getStorageDir () + "/thumbs/";
        String filename = thumbDir + this.rowId + ".jpg";
        File file = new File (filename);
        if (file.exists ())
        {
            file.delete ();
        }
        
        /* Also delete original image if it is stored in local storage */
        if (get ("image") != null && get ("image").toString ().startsWith (Clamotti.getInstance ().getStorageDir ()))
        {
            file = new File (get ("image").toString ());
            if (file.exists ())
            {
                file.delete ();
            }
        }

        ExecutorService executor = Executors.newFixedThreadPool (1);
        executor.execute (new ThumbnailWorker (this, context));
        executor.shutdown ();

        deleteById (rowId);
    }

    /* Searches a record with the given sync id and wraps it in an Item object. */
    public Item findBySyncId (String syncId)
    {
        // Queries by syncid and casts the record loadFirst builds to Item.
        return (Item)loadFirst ("select * from " + table + " where syncid = ? ", 
                         new String[]{syncId});
    }

    /**
     * Parses the stored date with the date-time format and reformats it date-only, substituting it
     * for #1# in the last_worn string; a null or unparsable date leaves the last_worn_never text
     * in its place.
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

    /* Returns a list of category IDs the item is assigned to for a given taxonomy */
    public List getCategoryIds(String taxonomyId)
    {
        // Collects the _id of each category linked in taxonomyId, ordered by the category's ord
        // then _id; empty when none are linked.
        List result = new ArrayList ();
        ArrayList values = queryValues ("select c.* from categories c, items_taxonomy t where t.cat_id = c._id " +
                                            "and t.item_id = ? and t.tax_id = ? order by c.ord, c._id",
                                            new String[]{rowId.toString(), taxonomyId}, 0);
        Iterator iterator = values.iterator ();
        while (iterator.hasNext ())
        {
            ContentValues row = (ContentValues)iterator.next ();
            result.add (row.getAsString ("_id"));
        }
        
        return result;
    }

    /* Set modified field to current date/time */
    public void updateModified ()
    {
        Date time = new Date();
        put ("modified", Clamotti.getInstance().getDateTimeFormat().format(time));
        super.save();
    }
    
    /* Returns a Map containing a caption and a name element set to the item's
     * top-level category of taxonomy 1 followed by its subcategory path.
     */
    public HashMap getSummary ()
    {
        // Expects a taxonomies row with _id 1, whose name becomes the caption. The name starts
        // from the assigned category in that taxonomy with a null parent_id, followed by
        // buildCategoryPath, giving for example "Tops / Shirts"; it stays empty when no top-level
        // category is assigned.
        HashMap result = new HashMap ();
        
        ContentValues cat = queryFirst ("select * from taxonomies where _id = 1", null);
        result.put ("caption", cat.get("name"));
        
        String name = "";
        cat = queryFirst ("select c.* from categories c, items_taxonomy t where t.cat_id = c._id " +
                          " and c.parent_id is null and t.item_id = ? and t.tax_id = 1", 
                          new String[]{rowId.toString ()});
        if (cat != null)
        {
            name += cat.getAsString ("name");
            name += buildCategoryPath (cat.getAsString ("_id"));
        }
        
        result.put ("name", name);
        
        return result;
    }
    
    /* Returns a Map containing a caption and the list of active category names for 
     * a given taxonomy.
     */
    public HashMap getTaxonomySummary (String taxonomyId)
    {
        // The name joins every linked category name in ord then _id order with ", ", for example
        // "Red, Blue", and is empty when nothing is linked.
        HashMap result = new HashMap ();
        
        ContentValues cat = queryFirst ("select * from taxonomies where _id = ?", new String[]{taxonomyId});
        result.put ("caption", cat.get("name"));
        
        List list = new ArrayList ();
        
        Iterator i = queryValues ("select c.* from categories c, "+
                                  "items_taxonomy t where t.cat_id = c._id and "+
                                  "t.item_id = ? and t.tax_id = ? order by c.ord, c._id",
                                  new String[]{rowId.toString(), cat.getAsString ("_id")}, 0).iterator();
        while (i.hasNext())
        {
            cat = (ContentValues)i.next();
            list.add (cat.getAsString ("name"));
        }
        result.put ("name", StringUtils.join (list, ", "));
        
        return result;
    }
    
    /* Enter a deletion record so the item will be deleted from other devices on next sync */
    public void recordDeletion ()
    {
        // Writes a deletions row of type item only for records with a syncid; unsynced items leave
        // none.
        String syncId = (String)get ("syncid");
        if (syncId != null)
        {
            ContentValues cv = new ContentValues ();
            cv.put ("syncid", syncId);
            cv.put ("typ", "item");
            db.insert ("deletions", null, cv);
        }
    }
    
    /**
     * Deletes only rows of type item, so an outfit deletion with the same syncid is kept.
     */
    public void removeDeletion (String syncId)
    {
        db.delete ("deletions", "syncid = ? and typ = 'item'", new String[]{syncId});
    }
    
    /**
     * Builds the payload from the current field values plus a categories array of {cat, tax} pairs
     * read from items_taxonomy. A JSONException is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJson ()
    {
        JSONObject json = new JSONObject ();
        try
        {
            json.put ("name", get ("name"));
            json.put ("description", get ("description"));
                                json.put ("image", get ("image"));
                                json.put ("rating", get ("rating"));
                                json.put ("label", get ("label"));
                                json.put ("iswish", get ("iswish"));
                                json.put ("locLon", get ("locLon"));
                                json.put ("locLat", get ("locLat"));
                                json.put ("locAcc", get ("locAcc"));
                json.put ("img", get ("img"));
                json.put ("_id", get ("_id"));
                json.put ("date", get ("date"));
                json.put ("isdemo", get ("isdemo"));
                                json.put ("iswish", get ("iswish"));
                json.put ("created", get ("created"));
                json.put ("modified", get ("modified"));
                json.put ("syncid", get ("syncid"));
            
            ArrayList categories = queryValues ("select * from items_taxonomy t where t.item_id = ?", 
                                                new String[]{(String)get ("_id")}, 0);
            JSONArray jsonCats = new JSONArray ();
            Iterator i = categories.iterator ();
            while (i.hasNext ())
            {
                ContentValues cv = (ContentValues)i.next ();
                JSONObject jsonCat = new JSONObject ();
                jsonCat.put ("cat", cv.getAsString ("cat_id"));
                jsonCat.put ("tax", cv.getAsString ("tax_id"));
                jsonCats.put (jsonCat);
            }
            json.put ("categories", jsonCats);
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
        return json;
    }

    /**
     * Deletes every link of this item in one taxonomy without stamping modified or saving.
     */
    public void removeTaxonomy (String taxonomyId)
    {
        db.delete ("items_taxonomy", "item_id = ? and tax_id = ?", new String[]{rowId.toString (), taxonomyId});
    }

    /**
     * Resolves the category's taxonomy_id and hands the pair to assignCategory; an unknown id does
     * nothing.
     */
    public void assignCategoryById (String categoryId)
    {
        TableRecord category = loadFirst ("select * from categories where _id = ? ", new String[]{categoryId});
        if (category != null)
        {
            assignCategory ((String)category.get ("taxonomy_id"), categoryId);
        }
    }
}
