/*
 * Dialog click handler that finishes the Screen3edit activity on any button, closing the whole
 * screen and not just the dialog.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final Screen3edit activity;
	CloseDialogListener(Screen3edit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
