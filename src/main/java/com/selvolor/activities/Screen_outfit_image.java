/*
 * Shows an outfit's stored photo as a square that fills most of the shorter screen side. onCreate
 * takes the outfit id from the item_id extra and shows a toast and closes when the id is missing
 * or no outfit has it. It then decodes the file named after the id in the app's outfits folder and
 * crops it around the center.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.utils.common.BitmapUtils;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Outfit;

public class Screen_outfit_image extends Activity {

	private String itemId;
	
	/*
	 * close this screen
	 */
	public void close(View v){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_item_image);

		// open the database
		DatabaseHelper dbH = new DatabaseHelper(this);

		Outfit dataRow = (Outfit) dbH.createRecord("Outfit");

		Intent i = getIntent();
		if (i != null) {

			itemId = i.getStringExtra("item_id");

			// check if itemId refers to an existing outfit
			if (itemId == null) {
				Toast.makeText(this, R.string.screen_item_no_item, Toast.LENGTH_LONG).show();

				finish();
				dbH.close();
				return;
			}

			dataRow = (Outfit) dataRow.findById(Integer.parseInt(itemId));
			if (dataRow == null) {
				Toast.makeText(this, R.string.screen_item_no_item, Toast.LENGTH_LONG).show();

				finish();
			}
		}

		// image size depends on the screen size
		Display d = getWindowManager().getDefaultDisplay();

		// Uses the smaller of width and height, less a 60 px margin, capped at 1000. A 720 x 1280
		// screen gives 660; a 1440 x 2560 screen gives 1380, which is capped to 1000.
		int imgSize = d.getWidth();
		if (imgSize > d.getHeight()) {
			imgSize = d.getHeight();
		}

		// initialize the helper for the image processing

		ImageView imv = (ImageView) findViewById(R.id.ivImg);

		BitmapUtils bitmapUtils = new BitmapUtils(this.getApplicationContext());
		imgSize = imgSize - 60;

		if (imgSize > 1000) {
			imgSize = 1000;
		}

		// The path is the storage dir plus outfits/<id>.jpg. The thumbnail is decoded for imgSize,
		// then cropped to an imgSize square.
		String imgPath = ((Clamotti) this.getApplication()).getStorageDir() + "/" + "outfits/" + itemId + ".jpg";
		Bitmap bitmap = bitmapUtils.decodeThumbnail(imgPath, imgSize);

		bitmap = bitmapUtils.cropCenter(bitmap, imgSize, imgSize);

		imv.setImageBitmap(bitmap);

		bitmap = null;

		// close the current db instance
		dbH.close();

	}

}
