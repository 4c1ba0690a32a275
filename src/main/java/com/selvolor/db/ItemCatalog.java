/*
 * Loads each item's _id, name and img once, together with its category links, and filters that
 * in-memory list by taxonomy categories. Filters narrow filteredItems and never widen it, so
 * successive calls, including separate applyJsonFilter calls, combine as AND. Only a JSON parse
 * error resets the list to all items.
 */
package com.selvolor.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCatalog
{
	private final String dbName = "com.wardrobe.db";
	
	private Context context;
	private List allItems;
	private List filteredItems;
	
	/**
	 * Indexes each item's tax_id and cat_id rows in its ItemEntry and then closes the helper, so
	 * later filtering needs no database access.
	 */
	public ItemCatalog (Context context)
	{
		this.context = context;
		
		DatabaseHelper h = new DatabaseHelper (this.context);
		Item i = (Item)h.createRecord ("Item");
		List result = i.queryAll ("select i._id, i.name, i.img from items i");
		
		Iterator iterator = result.iterator ();
		List itemEntries = new ArrayList ();
		while (iterator.hasNext ())
		{
			ContentValues values = (ContentValues)iterator.next ();
			ItemEntry data = new ItemEntry (values);
			data.indexCategories (i.queryMaps ("select tax_id, cat_id from items_taxonomy where item_id = ?", 
			                                    new String[]{values.getAsString ("_id")}, 0));
			itemEntries.add (data);
		}
		
		allItems = itemEntries;
		filteredItems = allItems;
		
		h.close ();
	}
	
	/**
	 * Searches the full list, not the filtered one, by _id string equality, and returns null when
	 * absent.
	 */
	public ContentValues findValuesById (String itemId)
	{
		ContentValues result = null;
		
		Iterator iterator = allItems.iterator ();
		while (iterator.hasNext ())
		{
			ItemEntry entry = (ItemEntry)iterator.next ();
			if (entry.getValues ().get ("_id").equals (itemId))
			{
				result = entry.getValues ();
				break;
			}
		}
		
		return result;
	}
	
	public List getAllValues ()
	{
		List result = new ArrayList ();
		Iterator iterator = filteredItems.iterator ();
		while (iterator.hasNext ())
		{
			ItemEntry entry = (ItemEntry)iterator.next ();
			result.add (entry.getValues ());
		}
		
		return result;
	}
	
	
	/**
	 * Keeps entries linked to every listed category of the taxonomy; entries with no link in it
	 * are dropped even for an empty list.
	 */
	public void filterByAllCategories (String taxonomyId, List categoryIds)
	{
		List filtered = new ArrayList ();
		
		Iterator iterator = filteredItems.iterator ();
		while (iterator.hasNext ())
		{
			ItemEntry entry = (ItemEntry)iterator.next ();
			if (entry.containsAllCategories (taxonomyId, categoryIds))
			{
				filtered.add (entry);
			}
		}
		
		filteredItems = filtered;
	}
	
	/**
	 * Each key is a taxonomy id mapping to an array of category ids. Taxonomy 1 requires all
	 * listed categories, the others any one, so {"1":["3","8"],"2":["5","6"]} keeps items linked
	 * to both 3 and 8 and to 5 or 6.
	 */
	public List applyJsonFilter (String filterDesc)
	{
		try
		{
			JSONObject jFilter = new JSONObject (filterDesc);
			Iterator iterator = jFilter.keys ();
			while (iterator.hasNext ())
			{
				String key = (String)iterator.next ();
				JSONArray list = jFilter.getJSONArray (key);
				List categoryIds = new ArrayList ();
				for (int f = 0; f < list.length (); f ++)
				{
					categoryIds.add (list.get (f).toString ());
				}
				if (key.equals ("1"))
				{
					filterByAllCategories (key, categoryIds);
				}
				else
				{
					filterByAnyCategory (key, categoryIds);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace ();
			// On error, the filters already applied in this call are discarded as well.
			filteredItems = allItems;
		}
		
		return getAllValues ();
	}
	
	/**
	 * Keeps entries linked to at least one listed category; an empty list keeps every entry that
	 * has any link in the taxonomy.
	 */
	public void filterByAnyCategory (String taxonomyId, List categoryIds)
	{
		List filtered = new ArrayList ();
		
		Iterator iterator = filteredItems.iterator ();
		while (iterator.hasNext ())
		{
			ItemEntry entry = (ItemEntry)iterator.next ();
			if (entry.containsAnyCategory (taxonomyId, categoryIds))
			{
				filtered.add (entry);
			}
		}
		
		filteredItems = filtered;
	}
}
