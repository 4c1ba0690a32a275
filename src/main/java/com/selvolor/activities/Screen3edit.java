/*
 * Checks the picture path passed in by the caller, shows a preview sampled to 300 by 300, and
 * queries the items table for a row that already uses that path. A missing path or a matching row
 * opens a dialog that cannot be cancelled. Otherwise control moves straight on to Screen4 at step
 * 0. The save button takes the same route through openScreen4.
 */
package com.selvolor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.utils.common.BitmapUtils;

/**
 * Shows the chosen picture and, unless it is already stored for an item,
 * continues to the item steps.
 */
public class Screen3edit extends BaseActivity {
	private String imagePath = "";
	private int defaultCounter = 0,step;

	/**
	 * Copies the step, the image path and the caller's iswish flag into the extras, so Screen4 can
	 * choose between its wish form and the item steps.
	 */
	private void openScreen4(int step) {
		Intent intent4 = new Intent(Screen3edit.this, Screen4.class);
		intent4.putExtra("step", step);
		intent4.putExtra("imgpath", imagePath);
		intent4.putExtra("iswish",
				getIntent().getBooleanExtra("iswish", false));
		startActivity(intent4);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen3edit);

		Intent intent = getIntent();
		step = intent
				.getIntExtra("step", 0);
		imagePath = intent.getStringExtra("imgpath");

		// Null and empty both count as missing. The button on dialog 1 leaves the screen through
		// ExitDialogListener.
		if (imagePath == null || imagePath.isEmpty()) {
			showDialog(1);
		} else {
			// setting picture
			BitmapUtils ia = new BitmapUtils(
					this.getApplicationContext());
			ImageView picture = (ImageView) findViewById(R.id.screen3edit_picture);
			picture.setImageBitmap(ia.decodeSampled(
					imagePath, 300, 300));

			// check image in db
			DatabaseHelper helper = new DatabaseHelper(
					Screen3edit.this);
			// The path is bound as a parameter, and a single stored row with the same image is
			// enough to stop the flow.
			String query = "select * from items where image = ?";
			Cursor isImageExistsCursor = helper.getSharedDb().rawQuery(query,
					new String[] { imagePath });
			if (isImageExistsCursor.getCount() != 0) {
				this.showDialog(2);
				isImageExistsCursor.close();
				return;
			} else {
				isImageExistsCursor.close();
				// This activity is not finished here, so it stays under Screen4 in the back stack.
				openScreen4(0);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		android.app.AlertDialog.Builder builder = null;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			// TODO localization
			builder.setMessage(R.string.cannot_find_image)
					.setCancelable(false)
					.setPositiveButton("Вернуться назад",
							new ExitDialogListener(this));
			alert = builder.create();
			return alert;
		case 2:
			// TODO localization
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.image_already_exists_in_db)
					.setCancelable(false)
					.setPositiveButton("Вернуться назад",
							new CloseDialogListener(this));
			alert = builder.create();
			return alert;

		}
		return null;
	}

	public void saveItem(View v) {
		openScreen4(0);
	}

}
