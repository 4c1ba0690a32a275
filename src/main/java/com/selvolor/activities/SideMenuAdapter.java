/*
 * Supplies the side-menu drawer's entries. The constructor registers a fixed list of label/icon
 * pairs in display order, each stored as a two-element list. getView shows the label text and the
 * icon in a small-picture row. SideMenuClickListener reads element 0 of a clicked entry, so each
 * label's string resource id also serves as the key for that entry's action.
 */
package com.selvolor.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to map each "mainscreen" item label to a view
 */

public class SideMenuAdapter extends BaseAdapter {
	/**
	 * Each element is a List of two Integers: a string resource id, then a drawable resource id.
	 */
	@SuppressWarnings("rawtypes")
	private List items = new ArrayList();

	final BaseActivity activity;
	
	/**
	 * Calling order below is the order in which the entries appear in the drawer.
	 */
	public SideMenuAdapter(final BaseActivity activity) {

		super();
		this.activity = activity;
		Resources r = activity.getResources();

		addMenuItem(R.string.screen2_btn_add, R.drawable.icon_additem);
		addMenuItem(R.string.screen2_btn_closet, R.drawable.icon_mycloset);
		addMenuItem(R.string.screen2_btn_addoutfit, R.drawable.icon_addoutfit);
		addMenuItem(R.string.screen2_btn_outfits, R.drawable.icon_myoutfits);
		addMenuItem(R.string.screen2_btn_addtowishlist,
				R.drawable.icon_addtowishlist);
		addMenuItem(R.string.screen2_btn_wishlist, R.drawable.icon_wishlist);
		addMenuItem(R.string.screen2_btn_calendar, R.drawable.icon_calendar);
		addMenuItem(R.string.screen2_btn_suitcase, R.drawable.icon_suitcase);
		addMenuItem(R.string.screen2_btn_trends, R.drawable.icon_trends);
		addMenuItem(R.string.screen2_btn_news, R.drawable.icon_news);
		addMenuItem(R.string.screen2_btn_dotnet, R.drawable.dotnet);
	}

	/**
	 * Adds a menu entry made of a label and an icon resource.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addMenuItem(int label, int icon)

	{
		// Order matters: index 0 must be the label, because both getView and SideMenuClickListener
		// read it from there, and index 1 must be the icon.
		List one = new ArrayList();
		one.add(label);
		one.add(icon);

		items.add(one);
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

	@SuppressWarnings("rawtypes")
	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = view;

		// Reuses a recycled row when one is passed; otherwise inflates list_adapter_smallpic.
		if (view == null) {
			LayoutInflater li = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.list_adapter_smallpic, null);
		}

		// Both elements are cast back to Integer and used as resource ids.
		List o = (List) items.get(position);
		((TextView) v.findViewById(R.id.tvValue))
				.setText((Integer) o.get(0));
		((ImageView) v.findViewById(R.id.ivImg))
				.setImageResource((Integer) o.get(1));

		return v;
	}

}
