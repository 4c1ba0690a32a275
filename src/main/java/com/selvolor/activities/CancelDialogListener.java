/*
 * Dialog click handler that cancels the clicked dialog, whichever button was pressed.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

/** 
 * Cancels the dialog
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final Screen4 activity;
	CancelDialogListener(Screen4 activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
