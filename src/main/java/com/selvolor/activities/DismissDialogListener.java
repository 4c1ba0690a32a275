/*
 * Dialog click handler that cancels the clicked dialog for any button, leaving the Screen4 screen
 * open.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final Screen4 activity;
	DismissDialogListener(Screen4 activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}

}
