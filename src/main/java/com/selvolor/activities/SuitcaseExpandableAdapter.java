/*
 * Shows the contents of one suitcase as an expandable list grouped by category. loadItems reads
 * from the local database the items in the suitcase whose id the Suitcase screen holds, using only
 * top-level categories of taxonomy 1, sorted by item name. It builds group names in order of first
 * appearance and maps each group index to child maps of name, id and checker. Child rows draw a
 * thumbnail, tag both row buttons with the item id and pick the marked or unmarked style.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolor.R;
import com.utils.common.BitmapUtils;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.ui.Hbutton;

import java.util.ArrayList;
import java.util.HashMap;

class SuitcaseExpandableAdapter extends BaseExpandableListAdapter { 
	final Suitcase suitcaseScreen;
	
	public SuitcaseExpandableAdapter(Suitcase suitcase, Context context) { 
		super(); 

		this.suitcaseScreen = suitcase;
		// context must be set before loadItems runs, because it opens the database with it.
		this.context = context;
		
		groupNames = new ArrayList();
		childrenByGroup = new HashMap();

		// suitcaseScreen.suitcaseId must already hold the id here, since it is the query's only
		// argument.
		loadItems();
	} 
	
	public void loadItems()
	{
		// Each reload starts from empty collections, so calling loadItems again replaces the data
		// rather than appending to it.
		groupNames = new ArrayList();
		childrenByGroup = new HashMap();

		String sql;
		Item item;
		ArrayList<ContentValues> list; 
		DatabaseHelper db = new DatabaseHelper(context);
		item = (Item)db.createRecord("Item");
		sql = "select c.name as cname, i.name as iname, i._id as iid, s.checker as checker "
				+ "from categories c, items i, items_taxonomy ic, suitcase s "
				+ "where ic.cat_id = c._id and ic.item_id = i._id and s.item_id = i._id "
				+ "and c.taxonomy_id = 1 and c.parent_id is null "
				+ "and s.sn_id = ? "
				+ " order by i.name";
		// An item in several matching top-level categories yields one row per category and appears
		// in each of those groups.
		list = (ArrayList<ContentValues>) item.queryValues(sql, new String[]{suitcaseScreen.suitcaseId}, 0);
		
		for (ContentValues r : list) {
			
			String currentCat = r.getAsString("cname");
			String currentItem = r.getAsString("iname");

			if (!(groupNames.contains(currentCat)))
				groupNames.add(currentCat);

			// Groups are indexed by first appearance in item order: rows (A, apple), (B, bag), (A,
			// coat) give groups [A, B] and children {0: [apple, coat], 1: [bag]}.
			int groupPos = groupNames.indexOf(currentCat);

			// The key is the boxed group index, which is why getChild and getChildrenCount look it
			// up with Integer.valueOf.
			if (!(childrenByGroup.containsKey(groupPos)))
				childrenByGroup.put(groupPos, new ArrayList());

			ArrayList groupList = (ArrayList) childrenByGroup.get(groupPos);
			HashMap child = new HashMap();
			child.put("name", currentItem);
			child.put("id", r.getAsString("iid"));
			child.put("checker", r.getAsString("checker"));
			groupList.add(child);
		} 
		// Every row has been read into the maps by now, so the helper is closed only after the
		// loop.
		db.close();
	}
	
	public Object getChild(int groupPos, int childPos) { 
		ArrayList children = (ArrayList)childrenByGroup.get(Integer.valueOf(groupPos)); 
		return children.get(childPos); 
	} 

	public long getChildId(int groupPos, int childPos) { 
		return childPos; 
	} 

	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.suitcase_list_item, null);
		}

		TextView iTxt = (TextView) convertView.findViewById(R.id.tvValue);
		HashMap data = (HashMap)getChild(groupPos, childPos);
		iTxt.setText(data.get("name").toString());
		
		ImageView img = (ImageView)convertView.findViewById(R.id.ivImg);
		BitmapUtils bu = new BitmapUtils(context);
		// The thumbnail is loaded and scaled to 125dp as converted by bu.dpToPx, e.g. a square of
		// that side.
		int size = (int)bu.dpToPx(125.0F);
		// Thumbnails are found by item id under the screen's base URL; for example, id 7 gives
		// base/thumbs/7.jpg.
		String path = suitcaseScreen.getImageBaseUrl()+"/thumbs/"+data.get("id").toString()+".jpg";
		// Any decode or crop failure clears the image, so a recycled row never keeps another
		// item's thumbnail.
		try{
			img.setImageBitmap(bu.cropCenter(bu.decodeThumbnail(path, size), size, size));
		}catch(Exception e){ img.setImageBitmap(null); }

		Hbutton hb = (Hbutton)convertView.findViewById(R.id.hbDel);
		hb.setIdd(data.get("id").toString());
		// From here on, hb is the mark button, so the icon change below applies to it and not to
		// the delete button.
		hb = (Hbutton)convertView.findViewById(R.id.hbMark);
		hb.setIdd(data.get("id").toString());
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.llMain);
		// A checker of "0" means unmarked; any other value, including null from the database,
		// draws the marked style.
		if ( "0".equals(data.get("checker")) )
		{
			hb.setImageResource(R.drawable.suit);
			ll.setBackgroundResource(R.drawable.listitem_bg_opaque);
		}
		else
		{
			hb.setImageResource(R.drawable.suitchk);
			ll.setBackgroundResource(R.drawable.listitem_bg_rose);
		}
		return convertView;
	} 

	public int getChildrenCount(int groupPos) { 
		ArrayList children = (ArrayList)childrenByGroup.get(Integer.valueOf(groupPos)); 
		// Each valid group index has a list, because a group is added only together with its first
		// child.
		return children.size(); 
	}

	public boolean isChildSelectable(int groupPos, int childPos) { 
		return false; 
	} 

	public Object getGroup(int groupPos) { 
		return groupNames.get(groupPos); 
	} 

	public int getGroupCount() { 
		return groupNames.size(); 
	} 

	public long getGroupId(int groupPos) { 
		// Ids are positions and shift after a reload, which matches hasStableIds returning false.
		return groupPos; 
	} 

	public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) { 
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.suitcase_list_group, null);
		}
		ImageView arrow = (ImageView)convertView.findViewById(R.id.ivArrow);
		if ( isExpanded )
			arrow.setImageResource(R.drawable.down);
		else arrow.setImageResource(R.drawable.right);
		TextView grpTxt = (TextView) convertView.findViewById(R.id.tvValue);
		grpTxt.setText((String)groupNames.get(groupPos)); 
		return convertView;
	} 

	@Override
	public boolean hasStableIds() {
		return false;
	} 

	private ArrayList groupNames; 
	private HashMap childrenByGroup;
	private Context context;
}
