/*
 * Lists labels with their item counts from the local database and opens the items screen for a
 * tapped label. onCreate builds the adapter once with a grouped query. onCreateView inflates the
 * layout and attaches a text watcher to the filter field. A row tap passes the label as the
 * "label" extra to Screen_items.
 */
package com.selvolor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.selvolor.R;
import com.selvolor.activities.Screen_items;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrandsFragment extends SherlockListFragment {
	private int layoutId;
	private List items;

	CategoryAdapter adapter;

	/**
	 * Created by the field initialiser, so one watcher instance is attached to every view this
	 * fragment inflates.
	 */
	private TextWatcher filterWatcher = new LabelFilterWatcher(this);

	/**
	 * Builds the adapter listing labels with their item counts
	 */
	private ListAdapter buildAdapter() {

		DatabaseHelper db = new DatabaseHelper(getActivity());

		String countString = getString(R.string.closet_count_string);

		// Groups items by label, excluding wish items. Each map holds "name" and a numeric
		// "count". Rows whose iswish is NULL are also dropped, since NULL != 'yes' is not true in
		// SQL.
		items = ((Item) db.createRecord("Item")).queryMaps("select label as name, count(_id) as count from items where iswish != 'yes' group by name order by name", new String[0], 0);

		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			Map item = (Map) iterator.next();
			// Overwrites the count in place with display text; e.g. if the template were "#1#
			// items", a count of 4 would become "4 items".
			item.put("count", countString.replace("#1#", item.get("count").toString()));
		}

		// The result list is already filled at this point, so the helper can be closed before the
		// adapter is built.
		db.close();

		String[] from = new String[] { "name", "count" };
		int[] to = new int[] { R.id.tvValue, R.id.tvCount };

		adapter = new CategoryAdapter(this, getActivity(), items, R.layout.list_adapter_category_nopic, from, to);

		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutId = R.layout.tab_frag2_layout;
		// layoutId must be set here because onCreateView inflates it.
		setListAdapter(buildAdapter());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String tag = null;

		if (savedInstanceState != null) {
			tag = savedInstanceState.getString("tag");
		}

		final View vw = inflater.inflate(layoutId, container, false);

		EditText filterEdit = (EditText) vw.findViewById(R.id.label_list_filter);
		filterEdit.addTextChangedListener(filterWatcher);

		return vw;
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Rows are the query's maps, so the cast assumes HashMap instances; "name" holds the label
		// passed on.
		HashMap ht = (HashMap) lv.getItemAtPosition(position);

		Intent ourIntent = new Intent(getActivity(), Screen_items.class);
		ourIntent.putExtra("label", ht.get("name").toString());

		startActivity(ourIntent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
