/*
 * Deletes the outfit whose id comes from the host intent's "outfit_id" extra. It records the
 * deletion, removes the outfit through deleteOutfit and finishes the activity. The extra must
 * parse as an integer. With no matching outfit, only the helper is closed.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Outfit;

class OutfitDeleteListener implements DialogInterface.OnClickListener {
	final DeleteOutfitDialogFragment owner;
	
	OutfitDeleteListener(DeleteOutfitDialogFragment owner){
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		String extra = owner.getActivity().getIntent().getStringExtra("outfit_id");		
		DatabaseHelper dbh=new DatabaseHelper(owner.getActivity());
		Outfit outfit=(Outfit) dbh.createRecord("Outfit");
		outfit=(Outfit) outfit.findById(Integer.parseInt(extra));
		if (outfit!=null){
			outfit.recordDeletion();
			outfit.deleteOutfit(owner.getActivity());
			owner.getActivity().finish();
		}
		dbh.close();
	}

}
