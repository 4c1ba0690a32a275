/*
 * On confirm, starts DataService for a paid user and shows a "sync started" toast. The service is
 * handed a PendingIntent from the listener activity, so results reach that activity's
 * onActivityResult under Account.requestCode. For a user who has not paid, the click does nothing.
 */
package com.selvolor.fragment;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.activities.Account;

class SyncConfirmListener implements DialogInterface.OnClickListener {
	final SyncDialogFragment owner;
	
	SyncConfirmListener(SyncDialogFragment owner){
		this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which) {		
		if (owner.listener.isPaid()){
			// listener must be set through setListener before this button can be pressed.
			PendingIntent pi = owner.listener.createPendingResult(Account.requestCode, new Intent(), 0);
			Intent service = new Intent(owner.listener, DataService.class);
			service.putExtra("pi",pi);
			service.putExtra("code",Account.requestCode);
			owner.listener.startService(service);
			Toast.makeText(owner.listener, R.string.sync_started, Toast.LENGTH_LONG).show();
		}
	}
}
