/*
 * Lists the categories of one taxonomy, optionally under a parent category, from the local
 * database. The user's choice goes back to the Outfits_filter host through setFilter, after which
 * the overlay is hidden. Callers must set taxonomyId, parentId and selections before the view is
 * created, because onCreateView queries with them. Taxonomy "1" selects on a single tap and
 * removes the done button. Any other taxonomy shows a multiple-choice list with earlier picks
 * restored, and its done button collects the checked ids. The fetched rows stay in items so click
 * handlers can map list positions back to `_id` values.
 */
package com.selvolor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selvolor.R;
import com.selvolor.activities.Outfits_filter;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CategoryFilterFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,AdapterView.OnItemClickListener{
	private View rootView;
	private String taxonomyId;
	private Map selections;
	private String parentId;
	List items;//content of the list

	/**
	 * Checks each row whose `_id` is in the list stored under taxonomyId; when no list is stored,
	 * nothing is checked. selections must be non-null here.
	 */
	private void restoreSelection() {
		ListView list = (ListView) rootView.findViewById(R.id.list);
		
		List selected=(List) selections.get(taxonomyId);
		
		if (selected!=null){
			
			for (int i = 0; i < list.getCount(); i++) {
				HashMap item=(HashMap) list.getItemAtPosition(i);
				String id=(String) item.get("_id");

				if (selected.contains(id))
					list.setItemChecked(i, true);
			}
		}
	}

	public void setTaxonomyId(String taxonomyId) {
		this.taxonomyId = taxonomyId;
	}
	
	public void setSelections(Map selections){
		this.selections=selections;
	}
	
	public void setParentId(String parentId){
		this.parentId=parentId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setRetainInstance keeps this instance, and with it its fields, when the host activity is
		// recreated.
		setRetainInstance(true);

	}

	/**
	 * Done-button handler. getCheckedItemPositions can also hold positions mapped to false, so
	 * only keys whose value is true are taken. For example, {0:true, 3:false, 5:true} yields the
	 * `_id`s of items 0 and 5.
	 */
	@Override
	public void onClick(View v) {
		ListView list=(ListView) rootView.findViewById(R.id.list);
		SparseBooleanArray selectedItem=list.getCheckedItemPositions();

		List selection=new ArrayList();
		for (int i=0;i<selectedItem.size();i++){
			int key=selectedItem.keyAt(i);

			if (selectedItem.get(key))
				selection.add((String) ((Map) items.get(key)).get("_id"));
		}
		Outfits_filter parent = (Outfits_filter) getActivity();
		parent.setFilter(taxonomyId, selection);
		parent.hideOverlay();
	}
	
	public Loader onCreateLoader(int id, Bundle args) {
		return null;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.outfit_tax_filter, null);
		ListView list = (ListView) rootView.findViewById(R.id.list);
		DatabaseHelper dbh=new DatabaseHelper(getActivity());
		CategoryTable query= (CategoryTable) dbh.createRecord("Category");
		// Root categories have a null parent_id. Both queries sort by ord and then `_id`, so the
		// list order is stable.
		if (parentId==null)
			items= query.queryMaps("select * from categories where taxonomy_id = ? and parent_id is null order by ord asc, _id asc", new String[]{taxonomyId},0 );
		else
			items= query.queryMaps("select * from categories where taxonomy_id = ? and parent_id = ? order by ord asc, _id asc", new String[]{taxonomyId,parentId},0 );
		String[] from={"name","image"};
		int[] to={R.id.tvValue,R.id.ivImg};
		if (taxonomyId.equals("1")){
			
			// Under taxonomy "1", child rows (parentId set) use a layout without a picture.
			int layout = (parentId!=null)? R.layout.list_adapter_category_nopic : R.layout.list_adapter_category;
			list.setAdapter(new CategoryListAdapter(this,getActivity(),items,layout,from,to));
			list.setOnItemClickListener(this);				
			Button done=(Button) rootView.findViewById(R.id.button);
			if (done!=null)
				((ViewGroup) done.getParent()).removeView(done); 
		}
		
		else{
			list.setAdapter(new CategoryListAdapter(this,getActivity(),items,R.layout.list_adapter_category_chk,from,to));
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		    restoreSelection();		    
			Button done=(Button) rootView.findViewById(R.id.button);
			if (done!=null)
				done.setOnClickListener(this);
		}
		// The rows are already copied into items, so the helper can be closed before the list is
		// shown.
		dbh.close();
		return rootView;
	}
	
	/**
	 * Single-tap handler for taxonomy "1". The filter is the parent id, if set, followed by the
	 * tapped category's `_id`; for example, parent "4" and tapped "9" give ["4", "9"].
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		List selection=new ArrayList();
		if (parentId!=null)
			selection.add(parentId);
		selection.add((String) ((Map) items.get(position)).get("_id"));
		
		Outfits_filter host = (Outfits_filter) getActivity();
		host.setFilter(taxonomyId, selection);
		host.hideOverlay();
	}
	
	public void onLoadResult(Loader loader, Void result) {
	}

	/**
	 * Forwards to onLoadResult, which has an empty body.
	 */
	public void onLoadFinished(Loader loader, Object result) {
		onLoadResult(loader, (Void) result);
		
	}
	
	public void onLoaderReset(Loader loader) {
		
	}

}
