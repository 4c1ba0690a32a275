/*
 * Lists the categories of one taxonomy level, shows how many items are filed under each, and opens
 * the item list for a tapped category. The taxonomy id and parent id are read from the launching
 * intent on every resume, and the adapter is rebuilt then, so the counts are fresh when the user
 * comes back. An empty or absent parent id selects the top-level categories, shown with pictures.
 * Otherwise the children of that parent are shown without pictures.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Taxonomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Screen5v3_lvl extends BaseActivity implements AdapterView.OnItemClickListener {
	private String taxonomyId = "";
	private String parentId = "";

	List<HashMap<String, Object>> categories;
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen5v3_lvl);
		setupAds();
	
    }
	@Override
	public void onResume() {
		super.onResume();
		Intent i3 = getIntent();
		if (i3 != null) {
			try {
				taxonomyId = i3.getStringExtra("tax_id");
				parentId = i3.getStringExtra("parent_id");
			}catch(Exception ex) {
			}
		}
		
		ListView lv = (ListView)findViewById(R.id.screen_items_ist);
		if (lv != null) {
			lv.setAdapter(this.createAdapter());
			lv.setOnItemClickListener(this);
		}
	}
	
	private ListAdapter createAdapter() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		Taxonomy t = (Taxonomy) ((Taxonomy)dbHelper.createRecord("Taxonomy")).findById(1);
		
		int res = R.layout.list_adapter_category;
		String from[] = new String[]{"name", "count", "image"};
		int to[] = new int[]{R.id.tvValue, R.id.tvCount, R.id.ivImg};
		
		CategoryTable cat = ((CategoryTable)dbHelper.createRecord("Category"));
		
		if (parentId == null || parentId.length() == 0){ //root level, no parent id
			categories = cat.queryMaps("select c.* from categories c where c.taxonomy_id = ? and c.parent_id is null order by c.ord asc, c._id asc", 
					new String[] { this.taxonomyId }, 0);
		}
		else {
			res = R.layout.list_adapter_category_nopic; //use layout without images...
			categories = cat.queryMaps("select * from categories where taxonomy_id = ? and parent_id = ? order by ord asc, _id asc", 
					new String[] { this.taxonomyId, parentId }, 0);
		}
		String closet_count_string = getString(R.string.closet_count_string);
		
		// Pobranie z preferencji użytkownika decyzji, co ma to listy być wyświetlane...
		String hide_empty_cat = ((Clamotti)getApplication()).getPreference("hide_empty_cat");
		
		List<HashMap<String, Object>> cats = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> m : categories) {
			// Each category costs one extra count query against items_taxonomy, so a level with 20
			// categories runs 21 queries in all.
			List<HashMap<String, Object>> tmp = cat.queryMaps("select count(*) as co from items_taxonomy where cat_id = ?", new String[]{m.get("_id").toString()}, 0);
			HashMap<String, Object> tmp_res = tmp.get(0);
			// The "#1#" marker in the string resource is replaced by the count, so a template "#1#
			// items" with 4 items gives "4 items".
			m.put("count", closet_count_string.replace("#1#", tmp_res.get("co").toString()));
			// Only the exact preference value "true" hides categories with a zero count. They
			// still get their count text set, but they are left out of the list.
			if (hide_empty_cat.equals("true") && tmp_res.get("co").toString().equals("0")) continue;
			else cats.add(m);
			
		}
		// After this the field holds only the rows handed to the adapter, so its positions match
		// the rows in the list.
		categories = cats; //replace object...
		
		AssetImageAdapter adapter = new AssetImageAdapter(this, this, categories, res, from, to);
		dbHelper.close();
		return adapter;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		
		// The clicked row is the category map itself, so its _id is passed on as the "category_id"
		// extra.
		HashMap<String, Object> map = (HashMap<String, Object>) av.getItemAtPosition(position);
		Intent intent = new Intent(Screen5v3_lvl.this, Screen_items.class);
		intent.putExtra("category_id", map.get("_id").toString());
		startActivity(intent);
	}
}
