/*
 * Expandable list adapter that shows the top-level categories of taxonomy 5 as groups and their
 * child categories as rows, and marks each child found in profile_categories as checked. The
 * constructor calls loadCategories, which reads the database once into categoryNames (the group
 * order) and childrenByGroup (group position to row maps). getChildView records every rendered row
 * in itemViews by category id, so highlightRow and resetRowHighlight can restyle visible rows
 * without rebinding the list. Checked rows get a dark background with white text, and the others
 * an opaque background with black text.
 */
package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.ui.Htxbutton;

import java.util.ArrayList;
import java.util.HashMap;

class ProfileGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles in query order; a title's index here is its group position and its key in
	 * childrenByGroup.
	 */
	private ArrayList categoryNames = new ArrayList();
	/**
	 * Maps an Integer group position to an ArrayList of row maps with the keys name, id and
	 * checker, where checker is "on" or "off".
	 */
	private HashMap childrenByGroup = new HashMap();
	/**
	 * ItemHolder per rendered child row. Holds at most one entry per category id.
	 */
	private ArrayList itemViews = new ArrayList();

	final Account_profile profile;
	private Context context;

	/**
	 * Constructor.
	 */
	public ProfileGroupAdapter(Account_profile profile, Context context) {
		super();
		this.profile = profile;
		this.context = context;
		loadCategories();
	}

	/**
	 * Finds the row matching the specified item id, if it is visible, or null if not.
	 *
	 * @param itemId
	 * @return the row view, or null
	 */
	public View findItemView(int itemId){
		// Linear scan in which the first holder with a matching id wins; a row that was never
		// rendered has no holder, so the result is null.
		for (Object obj: itemViews) {
			ItemHolder ih = (ItemHolder)obj;

			if(ih.categoryId == itemId)
				return ih.view;
		}

		return null;
	}
	public void loadCategories() {
		// New collections are created so that a reload replaces the earlier data instead of adding
		// to it.
		categoryNames = new ArrayList();
		childrenByGroup = new HashMap();

		DatabaseHelper db = new DatabaseHelper(context);
		Item dbItem = (Item) db.createRecord("Item");

		ArrayList<ContentValues> rows;
		// Top-level categories become the groups, ordered by ord and then by _id.
		rows = dbItem.queryValues("select name from categories where taxonomy_id = 5 and parent_id is null order by ord, _id", new String[]{}, 0);

		for(ContentValues row:rows) {
			String category = row.getAsString("name");
			categoryNames.add(category);
		}

		// Each child is joined to its parent to get the parent's name, which is how the child
		// finds its group.
		ArrayList items = dbItem.queryValues("select c.name as name, c._id as id, p.name as cname from categories c, categories p "
				+ "where p._id = c.parent_id and c.taxonomy_id = 5 order by c.ord, c._id", new String[]{}, 0);

		for (Object obj : items) {
			ContentValues itemRec = (ContentValues)obj;

			String entry = itemRec.getAsString("name");
			String categoryName = itemRec.getAsString("cname");
			Log.i("com.selvolor", categoryName + ":" + entry);

			// Groups are matched by name. A parent that is not itself a top-level category gives
			// -1, and its children are stored under a key that no group position reaches.
			int position = categoryNames.indexOf(categoryName);
			if (!childrenByGroup.containsKey(position)) {
				childrenByGroup.put(position, new ArrayList<String>());
			}

			ArrayList<HashMap<String,String>> child = (ArrayList<HashMap<String,String>>) childrenByGroup.get(position);
			HashMap<String, String> cat = new HashMap<String, String>();
			cat.put("name",entry);
			cat.put("id", itemRec.getAsString("id"));

			// One query per child: if a profile_categories row exists for it, the child starts out
			// checked.
			ContentValues check = dbItem.queryFirst("select * from profile_categories where cat_id = ?", new String[] {itemRec.getAsString("id")});
			if (check != null) {
				cat.put("checker", "on");
			}
			else {
				cat.put("checker", "off");
			}

			child.add(cat);
		}

		// The helper is closed only after every query, including the per-child checks, has run.
		db.close();
	}

	/**
	 * Finds the first holder for itemId, then restores the default look on every tracked row whose
	 * parentId equals that holder's parentId.
	 */
	public void resetRowHighlight(int itemId) {
		for(Object obj:itemViews) {
			ItemHolder ih = (ItemHolder)obj;

			if(ih.categoryId != itemId){
				continue;
			}

			int parentId = ih.parentId;

			for(Object obj2:itemViews) {
				ItemHolder ih2 = (ItemHolder)obj2;

				// Every tracked row with that parentId is reset, including the row for itemId
				// itself.
				if(ih2.parentId == parentId) {
					View row = ih2.view;

					View llMain = row.findViewById(R.id.llMain);
					llMain.setBackgroundResource(R.drawable.listitem_bg_opaque);

					TextView textField = (TextView)row.findViewById(R.id.tvValue);
					textField.setTextColor(Color.rgb(0, 0, 0));
				}
			}

			// Only the first matching holder is used; the loop stops once that holder's siblings
			// are reset.
			break;
		}
	}

	public void highlightRow(int itemId) {
		View view = findItemView(itemId);

		if(view != null) {
			View row = view.findViewById(R.id.llMain);
			// The siblings are reset before this row is darkened. The reset also covers this row,
			// so doing it afterwards would undo the highlight.
			resetRowHighlight(itemId);
			row.setBackgroundResource(R.drawable.listitem_bg_darkopaque);
			TextView textField = (TextView)view.findViewById(R.id.tvValue);
			textField.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The Integer key is autoboxed from groupPosition and so matches the keys written in
		// loadCategories.
		ArrayList groupList = (ArrayList) childrenByGroup.get(groupPosition);
		return groupList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.account_profile_item, null);
		}

		Htxbutton textField = (Htxbutton)convertView.findViewById(R.id.tvValue);

		HashMap<String,String> item = (HashMap<String,String>)getChild(groupPosition, childPosition);

		textField.setText(item.get("name").toString());
		// The button carries the category id and the group position as strings, so code holding
		// the button can read them back.
		textField.setIdd(item.get("id").toString());
		textField.setType(groupPosition+"");

		View llMain = convertView.findViewById(R.id.llMain);

		// checker is set at load time and highlightRow changes only views, so a later rebind
		// restores the look stored in this flag.
		if(item.get("checker").equals("on")) {
			llMain.setBackgroundResource(R.drawable.listitem_bg_darkopaque);
			textField.setTextColor(Color.rgb(255,  255, 255));
		}
		else {
			llMain.setBackgroundResource(R.drawable.listitem_bg_opaque);
			textField.setTextColor(Color.rgb(0, 0, 0));
		}

		// Track this view for later highlighting.
		Integer idd = Integer.parseInt(item.get("id"));
		ItemHolder existing = null;

		for (Object obj : itemViews) {
			ItemHolder tidh = (ItemHolder)obj;

			if(tidh.categoryId == idd){
				existing = tidh;
				break;
			}
		}

		// Removing the earlier holder for the same id keeps one entry per category and points it
		// at the newest view.
		if(existing != null) {
			itemViews.remove(existing);
		}

		ItemHolder ih = new ItemHolder(profile);
		ih.view = convertView;
		ih.groupPosition = groupPosition;
		ih.childPosition = childPosition;
		ih.categoryId = idd;
		itemViews.add(ih);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList groupList = (ArrayList) childrenByGroup.get(groupPosition);
		// A group with no children has no map entry, so null counts as zero.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categoryNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.suitcase_list_group, null);
		}

		ImageView ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);

		if(isExpanded) {
			ivArrow.setImageResource(R.drawable.down);
		}
		else {
			ivArrow.setImageResource(R.drawable.right);
		}

		TextView textField = (TextView)convertView.findViewById(R.id.tvValue);
		textField.setText((CharSequence) categoryNames.get(groupPosition));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which can change when the data is reloaded, so they are not reported
		// as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
