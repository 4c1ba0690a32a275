/*
 * Lists the categories of one taxonomy, either top-level ones or the children of one parent, each
 * with its item count, and opens the next screen when a row is tapped. onCreate reads the taxonomy
 * id and an optional parent id from its arguments and lets a saved parent id take precedence. It
 * then builds the adapter once through createAdapter. A tap counts the tapped category's children:
 * with none it opens the item list for that category, otherwise a deeper category screen. The
 * parent id is saved with the instance state, so a recreated fragment shows the same level.
 */
package com.selvolor.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Screen5v3_lvl;
import com.selvolor.activities.Screen_items;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Taxonomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxonomyFragment extends SherlockListFragment {
	
	/**
	 * Empty strings mean "not set"; an empty parentId selects the top-level query in
	 * createAdapter.
	 */
	private String taxId = "", parentId="";
	/**
	 * Per-category HashMaps from queryMaps; after createAdapter it holds only the rows that are
	 * shown.
	 */
	List categories;
	
	private int layoutId;
	
	/**
	 * Queries the categories of taxId, either top level when parentId is empty or the children of
	 * parentId, both ordered by ord and then _id. It adds a formatted item count to each map,
	 * optionally drops empty categories, and wraps the result in the image-resolving adapter.
	 * Child levels use a row layout without a picture.
	 */
	private ListAdapter createAdapter() {
		DatabaseHelper dbhelper = new DatabaseHelper(getActivity());
		Taxonomy taxonomyTable = (Taxonomy) dbhelper.createRecord("Taxonomy");
		taxonomyTable.findById(1);
		int rowLayoutId = R.layout.list_adapter_category;		
		String[] from = { "name", "count", "image" };
		int[] to = { R.id.tvValue , R.id.tvCount, R.id.ivImg };
		CategoryTable categoryTable = (CategoryTable) dbhelper.createRecord("Category");
		if (parentId.equals(""))
		 categories =
			categoryTable.queryMaps(
				"select c.* from categories c where c.taxonomy_id = ? and c.parent_id is null order by c.ord asc, c._id asc", 
					new String[] { taxId }, 0);
		else {
			categories =
				categoryTable.queryMaps(
					"select * from categories where taxonomy_id = ? and parent_id = ? order by ord asc, _id asc", 
						new String[] { taxId, parentId }, 0);
			rowLayoutId = R.layout.list_adapter_category_nopic;
		}
		List<?> list = null;
		Map<?, ?> map = null;
		// The "#1#" token in this string is replaced by each category's count; for example, a
		// count of 3 puts "3" in its place.
		String res = getString(R.string.closet_count_string);
		String hideEmptyCategories = ((Clamotti) 
				getActivity().getApplication()).getPreference("hide_empty_cat");
		List categoriesCopy = new ArrayList();
		for (Object category:categories) {
			map = (Map<?, ?>) category;
			// One count query per category; count(*) yields exactly one row, which is read as
			// get(0).
			list = categoryTable.queryMaps(
					"select count(*) as co from items_taxonomy where cat_id = ?", 
					new String[] { map.get("_id").toString() }, 0);
			map = (Map<?, ?>) list.get(0);
			((HashMap<String, String>) category).put("count", res.replace("#1#", map.get("co").toString()));
			// A category is dropped only when the preference is exactly "true" and its count is
			// "0". Any other preference value keeps every category.
			if (!(hideEmptyCategories.equals("true") && map.get("co").toString().equals("0")))
				categoriesCopy.add(category);
		}		
		// The adapter gets the filtered list, so list positions match the rows on screen.
		categories = categoriesCopy;		
		TaxonomyCategoryAdapter adapter = new TaxonomyCategoryAdapter(this, getActivity(), categories, rowLayoutId , from, to);
		dbhelper.close();			
		return adapter;
	} // createAdapter
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutId = R.layout.tab_frag1_layout;
		Bundle args = getArguments();
		if (args != null) {
			// A tag such as "tab_7" becomes the taxonomy id "7".
			taxId = args.getString("tab_tag").replace("tab_", "");
			String savedParentId = args.getString("parent_id");
			if (savedParentId != null)
				parentId = savedParentId;
		}
		// A saved parent id takes precedence over the argument, so after recreation the fragment
		// returns to the level it was showing.
		if (savedInstanceState != null) {
			String savedParentId = savedInstanceState.getString("parent_id");
			if (savedParentId != null)
				parentId = savedParentId;
		}
		// The adapter is built here, before any view exists, so the counts reflect the moment of
		// creation.
		ListAdapter adapter = createAdapter();
		setListAdapter(adapter);
	} // onCreate
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		String tag = savedInstanceState.getString("tag");
    	}
    	return inflater.inflate(layoutId, container, false);		    	
    } // onCreateView	
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are the category maps given to the adapter, so "_id" is the tapped category's id.
		Map<?, ?> mapp = (HashMap<?, ?>) l.getItemAtPosition(position);
		Bundle b = new Bundle();		
		b.putString("tab_tag", "tab_" + taxId);
		b.putString("parent_id", mapp.get("_id").toString());		
		DatabaseHelper dbh = new DatabaseHelper(getActivity());
		SQLiteDatabase db = dbh.getSharedDb();
		// Counts the direct children of the tapped category to choose the next screen.
		Cursor c = db.rawQuery("select count(*) as co from categories where parent_id = ?",
				new String[] { mapp.get("_id").toString() });
		c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        dbh.close();
        Intent i = null;
        // A category with no children opens its items; otherwise the same taxonomy opens one level
        // deeper with this category as the parent.
        if (count == 0) {
        	i = new Intent(getActivity(), Screen_items.class);
        	i.putExtra("category_id", mapp.get("_id").toString());
        	startActivity(i);
        }
        else {
		    i = new Intent(getActivity(), Screen5v3_lvl.class);
		    i.putExtra("tax_id", taxId);
			i.putExtra("parent_id", mapp.get("_id").toString());
			startActivity(i);
        }
	} // onListItemClick
	
	@Override
	public void onSaveInstanceState(Bundle state) {		
		// Read back in onCreate, where it takes precedence over the argument value.
		state.putString("parent_id", parentId);
		super.onSaveInstanceState(state);
	} // onSaveInstanceState		
} // TaxonomyFragment
