/*
 * Cancel button of the suitcase delete dialog: it cancels the dialog and leaves the database
 * untouched.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

class SuitcaseCancelListener implements DialogInterface.OnClickListener {
	final DeleteKofferDialogFragment owner;
	
	SuitcaseCancelListener(DeleteKofferDialogFragment owner){
		this.owner=owner;		
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
