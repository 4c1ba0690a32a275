/*
 * Pager adapter over outfit items loaded from ItemCatalog by a JSON filter string. Each page shows
 * the item's thumbnail from thumbs under the activity's image base path. With no items it still
 * reports one page, which shows a gray placeholder. Because getItemPosition returns POSITION_NONE,
 * the notifyDataSetChanged call in loadItems rebuilds every page. A long press on any page opens
 * the filter for selectedId in the hosting Addoutfit activity, when an id was given.
 */
package com.selvolor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvolor.R;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.BaseActivity;
import com.selvolor.db.ItemCatalog;

import java.util.List;

public class OutfitPagerAdapter extends PagerAdapter implements View.OnLongClickListener {
	
	private ItemCatalog dao;
	private String selectedId;
	
	/** список элементов **/
	private List items;
	private Context context;
	
	private static String logTag = "com.selvolor.ui";
	
	/**
	 * Adds the id passed to openFilter on a long press; without it, long presses are not consumed.
	 */
	public OutfitPagerAdapter(String filter, Context context, String selectedId) {
		this(filter, context);
		this.selectedId = selectedId;
	} 	
	
	public OutfitPagerAdapter(String filter, Context ctx) {
		super();
		context = ctx;
		dao = new ItemCatalog(context);
		loadItems(filter);		
	} // OutfitPagerAdapter constructor
	
	/**
	 * Returns null when there are no items, otherwise the item at the wrapped position; for
	 * example, position 5 with 3 items gives item 2.
	 */
	public ContentValues getItem(int position) {
		if (items.size() == 0) return null;
		return (ContentValues) items.get(getRealPosition(position));
	} // getItem(int position) 
	
	/**
	 * Replaces the catalog object; items already loaded stay until the next loadItems.
	 */
	public void reloadDao() {
		dao = new ItemCatalog(context);
	} // reloadDao	
	
	/**
	 * Replaces the whole list and tells the pager to refresh.
	 */
	public void loadItems(String filter) {
		items = dao.applyJsonFilter(filter);
		notifyDataSetChanged();
	} // loadItems
	
	public int getRealCount() {
		return items.size();
	}	
	
	/**
	 * Position modulo the item count, so positions past the end wrap around: with 3 items, 3 maps
	 * to 0 and 4 maps to 1. An empty list maps every position to 0.
	 */
	public int getRealPosition(int position) {
		if (items.size() == 0)
			return 0;
		return position % items.size(); // WRAP-AROUND POSITION
	} // getRealPosition(int position)
	
	/**
	 * Finds the page index for an item id, shifted by the leading offset; an unknown id gives the
	 * offset itself. With 4 items, the id of the third item gives 0 + 2 = 2.
	 */
	public int getPositionById(String id) {
		for (int i = 0; i < items.size(); i++) {
			ContentValues cv = (ContentValues) items.get(i);
			if (cv.getAsString("_id").equals(id))
				return getLeadingOffset() + i;
		}
		return getLeadingOffset();
	} // getPositionById(String id)
	
	/**
	 * 1 when there are fewer than two items, otherwise 0.
	 */
	public int getLeadingOffset() {
		if (items.size() < 2)
			return 1;
		return 0;
	} // getLeadingOffset
	
	public ContentValues getItemById(String id) {
		return dao.findValuesById(id);
	} // getItemById
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    container.removeView((View) object);
	} // destroyItem
	  
	
	/**
	 * Never less than 1: zero or one item gives a single page, so an empty filter result still
	 * shows the placeholder page.
	 */
	@Override
	public int getCount() {
		if (items.size() < 2)
			return 1;
		else return items.size();
	} // getCount
	
	@Override
	public int getItemPosition(Object object) {
	    // Every existing page counts as gone on a data change, so all pages are recreated, not
	    // only the changed ones.
	    return POSITION_NONE;
	} // getItemPosition
	
	/**
	 * Inflates a page, puts the thumbnail or placeholder into its image view and adds the page at
	 * index 0 of the pager. The returned view is the key that isViewFromObject and destroyItem
	 * later receive.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.additem_main_itempage, null);
		ImageView iv = (ImageView) view.findViewById(R.id.ivImg); 
		ContentValues cv = getItem(position);
		Bitmap bitmap = null;
		if (cv != null) {
			// The context must be a BaseActivity; the path is its image base plus "/thumbs/" + _id
			// + ".jpg". decodeFile returns null when the file cannot be read, which leaves the
			// image empty.
			bitmap = BitmapFactory.decodeFile(((BaseActivity) context).getImageBaseUrl() + 
				"/thumbs/" + cv.getAsString("_id") + ".jpg");			
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emptygray);
		}
		iv.setImageBitmap(bitmap);
		iv.setOnLongClickListener(this);
		((ViewPager) container).addView(view, 0);
	    return view;
	} // instantiateItem	  

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == ((View) object);
	} // isViewFromObject
	
	@Override
	public boolean onLongClick(View v) {
		// Without an id it returns false, so the long press is not consumed; with one, the context
		// must be an Addoutfit.
		if (selectedId == null) return false;		
		((Addoutfit) context).openFilter(selectedId);
		return true;
	} // onLongClick
	
} // OutfitPagerAdapter
