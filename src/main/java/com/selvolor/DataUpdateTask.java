/*
 * Refreshes the local reference tables from bundled raw resources. Taxonomies are read first, then
 * brands if images were requested, then categories for each taxonomy row and for two fixed ids.
 * The shared service.busy flag is set for the whole run. Afterwards the time of the update is
 * stored under "last_update" in the default preferences, and the pending intent is fired. The
 * preference write and the intent happen even when a load step throws, because run catches the
 * exception first.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.selvolor.db.DatabaseHelper;

public class DataUpdateTask implements Runnable {


	 /**
	  * with_images controls two things: whether loadBrands runs and whether category rows get an
	  * image file name. It must be non-null, because it is unboxed in plain if tests.
	  */
	 public DataUpdateTask(DataService dataService, PendingIntent pi, Boolean with_images) {
		super();
		 
		service = dataService;
		withImages = true;
		pendingIntent = pi;
		withImages = with_images;
	}

	final DataService service;
	
	private Boolean withImages;
	
	PendingIntent pendingIntent;
	
	

	/**
	 * Builds only the file name and does not check that the file exists. For example, id "12"
	 * gives "cat_12.png".
	 */
	public String imageFileName(String s) {
		return "cat_" + s + ".png";
	}
	
	
	
	
	
	/**
	 * Each line of the raw brands file is one brand name, and a line becomes a row only if no row
	 * with that exact name exists yet. Rows inserted earlier in the same transaction are counted
	 * too, so duplicate lines in the file are also skipped. If anything throws,
	 * setTransactionSuccessful is never reached, so endTransaction rolls back the whole batch.
	 */
	public void loadBrands() {

		
		
		InputStream stream = service.getResources().openRawResource(R.raw.brandst);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		
		DatabaseHelper databaseHelper = new DatabaseHelper(service);
			
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
				
		
		 // The insert statement is prepared once and the column index is looked up once, then both
		 // are reused for every line.
		 android.database.DatabaseUtils.InsertHelper iHelper = new android.database.DatabaseUtils.InsertHelper(db, "brands");
		 
		 
		int nameColumn = iHelper.getColumnIndex("name");
		
  	
         try {
        	 String line;
  	        db.beginTransaction();

  	        while ((line = reader.readLine()) != null) {
  	            if (android.database.DatabaseUtils.queryNumEntries(db, "brands", "name = ?", new String[] {line}) > 0) continue;
  	            iHelper.prepareForInsert();
  	            iHelper.bind(nameColumn, line);
  	            iHelper.execute();
  	        }
  	        db.setTransactionSuccessful();
  	        reader.close();
  	    }
         
  	    catch (Exception e) {
  	        e.printStackTrace();
  	    }
  	    finally {
  	        // Runs on both the success and the exception path; without the successful mark it
  	        // discards all inserts.
  	        db.endTransaction();
  	    }
         iHelper.close();
         databaseHelper.close(); 
         
         
         
         
         
	
}

	

	
	
	
	
	
	/**
	 * Re-reads and re-parses the whole categories resource on every call. It passes the root's
	 * direct children with no parent, so the top-level categories get no parent_id. The int is
	 * turned into a string, for example 3 becomes "3", because it is compared with the "tax"
	 * attribute text.
	 */
	public void loadCategories(int tax_id ) throws IOException, ParserConfigurationException, SAXException
	{
		
		String lang = ((Clamotti)service.getApplication()).getLanguage();
		
		
		InputStream stream = service.getResources().openRawResource(R.raw.categories);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(stream);
		stream.close();
		
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		
		
		storeCategories(nodes, tax_id+"", lang, null);
		
	}
	
	
	
	/**
	 * Recursive upsert of category elements. Only children named "category" whose tax attribute
	 * equals taxonomy_id are stored, so text nodes and other taxonomies are skipped. A skipped
	 * category also skips its whole subtree. Each stored category then recurses into its own
	 * children, passing its id as their parent_id.
	 */
	public void storeCategories(NodeList nodes, String taxonomy_id, String lang, String parent_cat_id)
	{
		DatabaseHelper databaseHelper = new DatabaseHelper(service);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeName().equals("category"))
			{
				Element element = (Element) node;
				if (element.getAttribute("tax").equals(taxonomy_id))
				{
					String id = element.getAttribute("id");
					// The cursor is only used to test whether the id already exists, which chooses
					// between insert and update.
					Cursor cursor = db.rawQuery("select * from categories where _id = ?",  new String[] {id});
					ContentValues values = new ContentValues();
					
					
					values.put("taxonomy_id", taxonomy_id);
					values.put("ord", element.getAttribute("ord"));
					if (withImages)
						values.put("image", imageFileName(id));
					
					if (parent_cat_id != null)
						values.put("parent_id", parent_cat_id);
					
					NodeList cat_nodes = node.getChildNodes();
					// Every <l> child whose lang matches overwrites name, so the last match wins.
					// With no match, name stays unset and an update keeps the old name.
					for (int j = 0; j < cat_nodes.getLength(); j++)
					{
						Node cat_node = cat_nodes.item(j);
						if (cat_node.getNodeName().equals("l"))
						{
							Element cat_element = (Element) cat_node;
							if (cat_element.getAttribute("lang").equals(lang)) {
								values.put("name",cat_element.getAttribute("name"));
							}
						}
					}
					
					// _id is added only for an insert; for an update the WHERE clause already
					// fixes the row.
					if (cursor.getCount() == 0) {
						values.put("_id", id);
						db.insert("categories", null, values );
					} else {
						db.update("categories", values, "_id = ?", new String[] {id});
					}
					cursor.close();
					
					storeCategories(cat_nodes,taxonomy_id, lang, id);
					
					
				}
			}

		}

		db.close();
	
	}
	
	


	
	
	/**
	 * getElementsByTagName finds taxonomy elements at any depth, not only direct children. The
	 * database comes from getSharedDb and is not closed here. Each taxonomy is upserted by its id,
	 * with the name and addtext taken from the first <l> in the app language. The break stops at
	 * that first match, unlike categories, where the last match wins.
	 */
	public void loadTaxonomies() throws IOException, ParserConfigurationException, SAXException
	{
		
		String lang = ((Clamotti)service.getApplication()).getLanguage();
		
		
		InputStream stream = service.getResources().openRawResource(R.raw.taxonomies);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(stream);
		stream.close();
		
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("taxonomy");
		
		
		DatabaseHelper databaseHelper = new DatabaseHelper(service);
		SQLiteDatabase db = databaseHelper.getSharedDb();

		for (int i = 0; i < nodes.getLength(); i++)
		{
			ContentValues values = new ContentValues();
			
			Element element = (Element) nodes.item(i);
			
			String id = element.getAttribute("id");
			Cursor cursor = db.rawQuery("select * from taxonomies where _id = ?",  new String[] {id});
			
			values.put("_id",id);
			
			NodeList cat_nodes = element.getChildNodes();
			for (int j = 0; j < cat_nodes.getLength(); j++)
			{
				Node node = cat_nodes.item(j);
				if (node.getNodeName().equals("l"))
				{
					Element cat_element = (Element) node;
					if (cat_element.getAttribute("lang").equals(lang)) {
						values.put("name",cat_element.getAttribute("name"));
						values.put("addtext",cat_element.getAttribute("addtext"));
						break;
					}
				}
			}
			
			if (cursor.getCount() == 0) {
				values.put("_id",id);
				db.insert("taxonomies", null, values );
			} else {
				db.update("taxonomies", values, "_id = ?", new String[] {id.toString()});
			}
			cursor.close();

		}

		
	
	}
	
	
		
	
	/**
	 * Taxonomies must be loaded first, because the category loop reads the taxonomies table.
	 * Column 0 of each row is read as the taxonomy id. An exception in any step skips all the
	 * remaining steps.
	 */
	@Override
	public void run() {
		
		
		service.busy = true;
		
		try {
			loadTaxonomies();
			if (withImages)
				loadBrands();
			
			DatabaseHelper databaseHelper = new DatabaseHelper(service);
			SQLiteDatabase db = databaseHelper.getSharedDb();
				
			
			Cursor cursor = db.rawQuery("select * from taxonomies", null);
			
			if (cursor.moveToFirst()) {
				do {
					loadCategories(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			loadCategories(5);
			loadCategories(6);
			
			
			
			 databaseHelper.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Pattern: day, month, four-digit year, hour 1–24, minutes, seconds, with no separators,
		// written as a 14-digit string.
		String date = new SimpleDateFormat("ddMMyyyykkmmss").format(new Date());
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(service).edit();
		e.putString("last_update", date);
		
		// commit writes synchronously. The timestamp is written even when the refresh failed.
		e.commit();
		
		// Cleared before the intent is sent, so the receiver already sees the service as not busy.
		service.busy = false;
	
		Intent sendIntent = new Intent();
		
		try {
			// The number is the result code delivered to the pending intent's target; the intent
			// carries no extras.
			pendingIntent.send(service, 112, sendIntent);
		} catch (PendingIntent.CanceledException e1) {
			e1.printStackTrace();
		}
		
	}	
	
	
	
}
