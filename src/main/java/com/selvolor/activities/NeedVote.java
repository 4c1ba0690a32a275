package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selvolor.Clamotti;
import com.selvolor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the user to rate the app; MainActivity opens it once 10 days have passed since firstrun_vote.
 * Showing it stamps firstrun_vote again, so it comes back only after another 10 days.
 */
public class NeedVote extends Activity {

	public void closeClick(View v) {
		finish();
	}

	public void voteClick(View v) {
		// Opens the store page of com.selvolor. Calling finish() afterwards removes this screen
		// from the back stack.
		Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvolor"));
		startActivity(toMarket);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same pattern as MainActivity's vote check.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyykkmmss");
		((Clamotti) getApplication()).savePreference("firstrun_vote", sdf.format(new Date()));

		// The stamp is written before the layout shows, so closing without voting still restarts
		// the 10-day wait. Note that kk writes hours as 01-24.
		setContentView(R.layout.needvote);
	}
}
