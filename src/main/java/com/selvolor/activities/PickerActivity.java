/*
 * Base screen for pickers that switches between three view states and returns a choice to its
 * caller. showList, showPreloader and showError each make one of the preloader, list and error
 * block visible and hide the other two, skipping any view the current layout lacks. showNotFound
 * reuses the error state, but only when found is false. The photo, folder and file handlers finish
 * with RESULT_OK and a "returnto" extra naming the choice, while eanClick starts a ZXing barcode
 * scan.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.R;

public class PickerActivity extends BaseActivity {
	protected Boolean found = true;

	protected void showList() {
		View prel = findViewById(R.id.preloader);
		if (prel != null)
			prel.setVisibility(View.GONE);
		ListView lv = (ListView) findViewById(R.id.list);
		if (lv != null)
			lv.setVisibility(View.VISIBLE);
		View err = findViewById(R.id.error_blk);
		if (err != null)
			err.setVisibility(View.GONE);
	}

	protected void showPreloader() {
		View prel = findViewById(R.id.preloader);
		if (prel != null)
			prel.setVisibility(View.VISIBLE);
		View lv = findViewById(R.id.list);
		if (lv != null)
			lv.setVisibility(View.GONE);
		View err = findViewById(R.id.error_blk);
		if (err != null)
			err.setVisibility(View.GONE);
	}

	protected void showError() {
		View prel = findViewById(R.id.preloader);
		if (prel != null)
			prel.setVisibility(View.GONE);
		View lv = findViewById(R.id.list);
		if (lv != null)
			lv.setVisibility(View.GONE);
		View err = findViewById(R.id.error_blk);
		if (err != null)
			err.setVisibility(View.VISIBLE);
	}

	protected void showNotFound() {
		if (!found) {
			showError();
			
			TextView et = (TextView) findViewById(R.id.error_text);
			// getIdentifier returns 0 when no such string exists, and the key itself is then shown
			// as the message.
			int resource = getResources().getIdentifier("not_found_in_google",
					"string", "com.selvolor");
			if (resource != 0)
				et.setText(resource);
			else
				et.setText("not_found_in_google");
		}
	}

	/**
	 * The scan result comes back through onActivityResult, which here only passes it on to the
	 * superclass.
	 */
	public void eanClick(View view) {
		new com.google.zxing.integration.android.IntentIntegrator(this).initiateScan();
	}

	public void photoClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("returnto", "photo");
		setResult(RESULT_OK, intent);
		finish();
	}

	public void folderClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("returnto", "folder");
		setResult(RESULT_OK, intent);
		finish();
	}

	public void takeFileClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("returnto", "file");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

	}
}
