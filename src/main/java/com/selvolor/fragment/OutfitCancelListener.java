/*
 * Negative-button handler for the outfit delete dialog: it just cancels the dialog and changes no
 * data.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

class OutfitCancelListener implements DialogInterface.OnClickListener {
	final DeleteOutfitDialogFragment owner;
	
	OutfitCancelListener(DeleteOutfitDialogFragment owner){
		this.owner=owner;		
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
