/*
 * Button click handler that cancels the dialog it was clicked in.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final TextDialogFragment dialog;

	CancelListener(TextDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Uses the DialogInterface parameter, which shadows the field.
		dialog.cancel();
	}
}
