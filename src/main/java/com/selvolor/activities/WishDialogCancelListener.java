/*
 * Dialog button handler that cancels the dialog, which also runs any cancel listener set on it.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class WishDialogCancelListener implements DialogInterface.OnClickListener {
	final Screen_wish wishScreen;

	WishDialogCancelListener(Screen_wish wishScreen) {
		this.wishScreen = wishScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
