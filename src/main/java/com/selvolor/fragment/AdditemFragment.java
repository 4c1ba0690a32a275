/*
 * Builds three swipeable pagers for taxonomy ids "2", "5" and "8". Each pager is fed by an adapter
 * over the host Addoutfit activity's merged filter for that id, and is kept in a map keyed by the
 * same id. The map lets createPositionMap add the `_id` of each pager's visible item to the base
 * class's position map. Pagers are built in onCreateView and rebuilt in onResume, which then moves
 * each pager to the item id the activity reports for its taxonomy. setupPagers reads rootView, so
 * it must run after inflation.
 */
package com.selvolor.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvolor.R;
import com.selvolor.activities.Addoutfit;
import com.selvolor.ui.OutfitPager;
import com.selvolor.ui.OutfitPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdditemFragment extends BaseExtrasFragment implements
		View.OnLongClickListener {
	/**
	 * Maps each taxonomy id to its ViewPager; every setupPagers call replaces the entries.
	 */
	private Map pagers = new HashMap();

	private View rootView;

	/**
	 * Adds an entry only when a pager exists and its current item has an id, so the position map
	 * never receives null values from here.
	 */
	private void addPagerItemId(Map positionMap, String taxonomyId) {
		String id = getItemId(taxonomyId);
		if (id != null) {
			positionMap.put(taxonomyId, id);
		}
	}

	/**
	 * Returns the `_id` of the item on screen in the pager for taxonomyId. It returns null when no
	 * pager is registered for that id or when the adapter gives no values at the current position.
	 */
	public String getItemId(String taxonomyId) {
		ViewPager pager = (ViewPager) pagers.get(taxonomyId);
		if (pager != null) {
			OutfitPagerAdapter adapter = (OutfitPagerAdapter) pager.getAdapter();
			String id = null;
			ContentValues values = adapter.getItem(pager
					.getCurrentItem());
			if (values != null)
				id = values.getAsString("_id");
			return id;
		}
		return null;
	}

	@Override
	public Map createPositionMap() {
		Map map = super.createPositionMap();
		addPagerItemId(map, "2");
		addPagerItemId(map, "5");
		addPagerItemId(map, "8");
		return map;
	}

	/**
	 * Wires pager_1, pager_2 and pager_3 to ids "2", "5" and "8" in that order; each new adapter
	 * gets the activity's merged filter for its own id.
	 */
	public void setupPagers() {
		Addoutfit activity = (Addoutfit) getActivity();
		activity.mergeFilters("2");

		OutfitPager pager = (OutfitPager) rootView.findViewById(R.id.pager_1);
		OutfitPagerAdapter adapter = new OutfitPagerAdapter(
				activity.mergeFilters("2"), getActivity(),
				"2");
		pagers.put("2", pager);
		pager.setAdapter(adapter);
		pager.updateBackground();

		pager = (OutfitPager) rootView.findViewById(R.id.pager_2);
		adapter = new OutfitPagerAdapter(activity
				.mergeFilters("5"), getActivity(), "5");
		pagers.put("5", pager);
		pager.setAdapter(adapter);
		pager.updateBackground();

		pager = (OutfitPager) rootView.findViewById(R.id.pager_3);
		adapter = new OutfitPagerAdapter(activity
				.mergeFilters("8"),
				getActivity(),
				"8");
		pagers.put("8", pager);
		pager.setAdapter(adapter);
		pager.updateBackground();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle extras) {
		if (extras != null) {
			extras.getString("tag");
		}
		rootView = inflater.inflate(R.layout.additem_main, container, false);
		setupPagers();
		return rootView;
	}

	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * setupPagers replaces the adapters first, so each position below is looked up in the fresh
	 * adapter. Passing false to setCurrentItem jumps to the item without animation.
	 */
	public void onResume() {
		super.onResume();
		setupPagers();
		Addoutfit activity = (Addoutfit) getActivity();
		String value = activity.getItem("2");
		if (value != null) {
			OutfitPager pager = (OutfitPager) rootView
					.findViewById(R.id.pager_1);
			OutfitPagerAdapter adapter = (OutfitPagerAdapter) pager
					.getAdapter();
			pager.setCurrentItem(adapter.getPositionById(value), false);
		}
		value = activity.getItem("5");
		if (value != null) {
			OutfitPager pager = (OutfitPager) rootView
					.findViewById(R.id.pager_2);
			OutfitPagerAdapter adapter = (OutfitPagerAdapter) pager
					.getAdapter();
			pager.setCurrentItem(adapter.getPositionById(value), false);
		}
		value = activity.getItem("8");
		if (value != null) {
			OutfitPager pager = (OutfitPager) rootView
					.findViewById(R.id.pager_3);
			OutfitPagerAdapter adapter = (OutfitPagerAdapter) pager
					.getAdapter();
			pager.setCurrentItem(adapter.getPositionById(value), false);
		}
	}
}
