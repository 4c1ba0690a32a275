/*
 * Removes the suitcase named by the intent's "sc_id" extra. It first deletes the suitcase rows
 * whose sn_id matches, then the suitcase_name row whose _id matches. It then stores the current
 * time under "suitcaseUpdated" in the application's date-time format and finishes the host
 * activity. Unlike the item and outfit listeners, it finishes even when no rows matched.
 */
package com.selvolor.fragment;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.selvolor.Clamotti;
import com.selvolor.db.DatabaseHelper;

import java.util.Date;

class SuitcaseDeleteListener implements DialogInterface.OnClickListener {
	final  DeleteKofferDialogFragment owner;
	SuitcaseDeleteListener(DeleteKofferDialogFragment owner){
		this.owner=owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		String extra = owner.getActivity().getIntent().getStringExtra("sc_id");
		
		DatabaseHelper dbh=new DatabaseHelper(owner.getActivity());
		SQLiteDatabase db=dbh.getWritableDatabase();
		db.delete("suitcase", "sn_id = ?", new String[]{extra});
		db.delete("suitcase_name", "_id = ?", new String[]{extra});
		dbh.close();
		Date date = new Date();
        Clamotti clamotti = Clamotti.getInstance();
		clamotti.savePreference("suitcaseUpdated", clamotti.getDateTimeFormat().format(date));
		owner.getActivity().finish();
	}

}
