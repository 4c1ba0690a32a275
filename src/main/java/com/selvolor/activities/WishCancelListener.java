/*
 * Button handler for a wish dialog that cancels the dialog whichever button was pressed.
 */
package com.selvolor.activities;

import android.content.DialogInterface;

class WishCancelListener implements DialogInterface.OnClickListener {
	final Screen_wish wishScreen;

	WishCancelListener(Screen_wish wishScreen) {
		this.wishScreen = wishScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
