/*
 * Negative-button handler for the item delete dialog: it only cancels the dialog and leaves all
 * data as it is.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

class ItemCancelListener implements DialogInterface.OnClickListener {
	final DeleteDialogFragment owner;
	
	ItemCancelListener(DeleteDialogFragment owner){
		this.owner=owner;		
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
