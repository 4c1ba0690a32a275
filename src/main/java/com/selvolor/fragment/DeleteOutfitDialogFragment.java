package com.selvolor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.selvolor.R;

/**
 * Asks whether to delete the outfit shown by the hosting activity; the confirm button deletes it.
 */
public class DeleteOutfitDialogFragment extends DialogFragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // The themed context gives the dialog's message and buttons the dialogStyle look.
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogStyle));
	    // Both listeners receive this fragment, which is how they reach the hosting activity and
	    // its outfit.
	    builder.setPositiveButton(R.string.confirm, new OutfitDeleteListener(this))
	            .setNegativeButton(R.string.cancel, new OutfitCancelListener(this))
	            .setMessage(R.string.delete_outfit_msg);
	    return builder.create();
	}

}
