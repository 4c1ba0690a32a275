/*
 * Builds the sync confirmation dialog, themed with dialogStyle, whose confirm and cancel buttons
 * delegate to SyncConfirmListener and SyncCancelListener. setListener must supply the BaseActivity
 * first, because the confirm handler reads it for the paid check and to start the service.
 */
package com.selvolor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.selvolor.R;
import com.selvolor.activities.BaseActivity;

public class SyncDialogFragment extends DialogFragment {
	
	/**
	 * A plain field, so it is null again if the framework recreates the fragment.
	 */
	BaseActivity listener;
	
	public void setListener(BaseActivity listener){
		this.listener=listener;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogStyle));
	     builder.setPositiveButton(R.string.confirm, new SyncConfirmListener(this))
	            .setNegativeButton(R.string.cancel, new SyncCancelListener(this))
	            .setMessage(R.string.start_sync_msg);	    
	    // Create the AlertDialog object and return it
	    return builder.create();
	}

}
