/*
 * Deletes the item whose id the host activity's intent carries as "item_id": it records the
 * deletion, removes the item's images and finishes the activity. The extra must be a decimal
 * integer. When no item matches, nothing is deleted and the activity stays open.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

class ItemDeleteListener implements DialogInterface.OnClickListener {
	final DeleteDialogFragment owner;
	
	ItemDeleteListener(DeleteDialogFragment owner){
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		String extra = owner.getActivity().getIntent().getStringExtra("item_id");		
		DatabaseHelper dbh=new DatabaseHelper(owner.getActivity());
		Item item=(Item) dbh.createRecord("Item");
		item=(Item) item.findById(Integer.parseInt(extra));
		if (item!=null){
			item.recordDeletion();
			item.deleteImages(owner.getActivity());
			owner.getActivity().finish();
		}
		// The helper is closed whether or not an item was found.
		dbh.close();
	}

}
