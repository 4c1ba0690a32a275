/*
 * Backs the category list on the Outfits screen. Callers add id/label pairs through addItem, and
 * each row shows only the label, in a layout without a picture, reusing recycled rows when given.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	
	protected CategoryAdapter(final Outfits outfits) {
		super();
		this.outfits = outfits;
	}

	final Outfits outfits;

	private List items = new ArrayList();

	/**
	 * Appends in call order with duplicates allowed, so a row's position equals the order in which
	 * it was added.
	 */
	public void addItem(int id_, String label_) {
		items.add(new CategoryItem(outfits, id_, label_));
	}

	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = view;

		if (view == null) {
			LayoutInflater li = (LayoutInflater) outfits
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.list_adapter_category_nopic, null);
		}

		// The item at the row position supplies the label text.
		CategoryItem o = (CategoryItem) items.get(position);
		((TextView) v.findViewById(R.id.tvValue)).setText(o.label);

		return v;
	}

}
