package com.selvolor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.selvolor.R;

/**
 * Asks whether to delete the item shown by the hosting activity; the confirm button deletes it.
 */
public class DeleteDialogFragment extends DialogFragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // The themed context gives the dialog's message and buttons the dialogStyle look.
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogStyle));
	    // Both listeners receive this fragment, which is how they reach the hosting activity.
	    builder.setPositiveButton(R.string.confirm, new ItemDeleteListener(this))
	            .setNegativeButton(R.string.cancel, new ItemCancelListener(this))
	            .setMessage(R.string.delete_item_msg);
	    return builder.create();
	}

}
