/*
 * Dialog click handler that finishes the Screen3edit activity whichever button was pressed.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final Screen3edit activity;
	ExitDialogListener(Screen3edit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
