/*
 * Holds one item's column values with its category ids grouped by taxonomy id, so category filters
 * run without queries. indexCategories must be called before the contains checks; otherwise they
 * see no taxonomies and return false.
 */
package com.selvolor.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemEntry
{
    private ContentValues values;
    private List taxonomyRows;
    /**
     * Maps each tax_id value from the rows to the list of its cat_id values, in row order.
     */
    private Map categoriesByTaxonomy = new HashMap ();
    
    public ItemEntry (ContentValues values)
    {
        this.values = values;
    }
    
    public ContentValues getValues ()
    {
        return values;
    }
    
    /**
     * Appends each row's cat_id to the list for its tax_id, creating the list the first time a
     * taxonomy is seen; duplicate rows add duplicate ids.
     */
    public void indexCategories (List taxonomyRows)
    {
        this.taxonomyRows = taxonomyRows;
        
        Iterator iterator = taxonomyRows.iterator ();
        while (iterator.hasNext ())
        {
            Map row = (Map)iterator.next ();
            if (categoriesByTaxonomy.containsKey (row.get ("tax_id")))
            {
                List list = (List)categoriesByTaxonomy.get (row.get ("tax_id"));
                if (list == null)
                {
                    list = new ArrayList ();
                }
                list.add (row.get ("cat_id"));
            }
            else
            {
                List list = new ArrayList ();
                list.add (row.get ("cat_id"));
                categoriesByTaxonomy.put (row.get ("tax_id"), list);
            }
        }
    }
    
    /* Returns true if current entry contains all categories listed in the
     * given list for the given taxonomy.
     */
    public boolean containsAllCategories (String taxonomyId, List categoryIds)
    {
        // Stops at the first missing id. An empty list returns true, but only when the taxonomy
        // has at least one link.
        if (categoriesByTaxonomy.containsKey (taxonomyId))
        {
            List cats = (List)categoriesByTaxonomy.get (taxonomyId);
            
            Iterator iterator = categoryIds.iterator ();
            while (iterator.hasNext ())
            {
                String testCat = (String)iterator.next ();
                if (cats.contains (testCat) == false)
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }
    
    /* Same as containsAllCategories but only one of the given categories must be
     * present, not all.
     */
    public boolean containsAnyCategory (String taxonomyId, List categoryIds)
    {
        // Scans all ids without stopping early. An empty list matches when the taxonomy is
        // present. An item with no taxonomy-2 links gives false even for ["4"] in taxonomy 2.
        if (categoriesByTaxonomy.containsKey (taxonomyId))
        {
            List cats = (List)categoriesByTaxonomy.get (taxonomyId);

            boolean found = false;
            Iterator iterator = categoryIds.iterator ();
            while (iterator.hasNext ())
            {
                String testCat = (String)iterator.next ();
                if (cats.contains (testCat))
                {
                    found = true;
                }
            }
            
            if (categoryIds.size () == 0)
            {
                found = true;
            }

            return found;
        }
        else
        {
            return false;
        }
    }
}
