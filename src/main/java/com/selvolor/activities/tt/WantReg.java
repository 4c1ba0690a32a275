/*
 * Asks whether to register. Yes opens Account_subscribe, login opens Account_login, and close only
 * dismisses. Each of the three paths stores "wantRegTT" = "yes" in the default shared preferences.
 */
package com.selvolor.activities.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.selvolor.R;
import com.selvolor.activities.Account_login;
import com.selvolor.activities.Account_subscribe;

public class WantReg extends Activity {

	private void markWantRegSeen() {
		Context context = this;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = settings.edit();
		ed.putString("wantRegTT", "yes");
		// commit is synchronous, so the flag is on disk when the method returns.
		ed.commit();
	}

	public void closeClick(View v) {
		// finish() is not immediate, so markWantRegSeen below still executes.
		finish();

		markWantRegSeen();
	}

	public void loginClick(View v) {
		Intent ourIntent = new Intent(this, Account_login.class);
		// CLEAR_TOP closes any activities stacked above an existing Account_login.
		ourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(ourIntent);

		markWantRegSeen();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tt_wantreg);
	}

	public void yesClick(View v) {
		Intent ourIntent = new Intent(this, Account_subscribe.class);
		ourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(ourIntent);

		markWantRegSeen();
		finish();
	}
}
