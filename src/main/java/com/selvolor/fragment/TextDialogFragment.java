/*
 * Builds an alert dialog with one confirm button that cancels it, showing a message taken from a
 * string resource, a plain string, or both.
 */
package com.selvolor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.selvolor.R;

public class TextDialogFragment extends DialogFragment {

	private String message;
	/**
	 * 0 means no resource message is set.
	 */
	private int messageResId = 0;

	public void setMessageResId(int id) {
		messageResId = id;

	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogStyle));

		builder.setPositiveButton(R.string.confirm, new CancelListener(this));

		if (messageResId != 0)
			builder.setMessage(messageResId);

		// This runs after the resource id, so a string from setMessage replaces the resource
		// message when both are set.
		if (message != null)
			builder.setMessage(message);

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
