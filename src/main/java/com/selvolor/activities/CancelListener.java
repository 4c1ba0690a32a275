/*
 * Dialog button handler that dismisses the dialog it was clicked in by cancelling it and does
 * nothing else.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final Screen_item screenItem;

	CancelListener(Screen_item screenItem) {
		this.screenItem = screenItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
