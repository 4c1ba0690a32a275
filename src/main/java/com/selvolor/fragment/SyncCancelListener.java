/*
 * Negative button of the sync dialog: it cancels the dialog and starts nothing.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnClickListener {
	final SyncDialogFragment owner;
	
	SyncCancelListener(SyncDialogFragment owner){
		this.owner=owner;		
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
