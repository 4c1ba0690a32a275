/*
 * Dialog button handler that only cancels the dialog, whatever button index it is given.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {

	final Screen_item screenItem;

	ConfirmListener(Screen_item screenItem) {
		this.screenItem = screenItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
