/*
 * Second step of making an outfit: loads the outfit named by the "outfit_id" extra and fills the
 * name, description and rating fields plus a cropped thumbnail of its collage. doit writes the
 * edited fields back. The screen finishes at once when there is no intent or no id.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Outfit;
import com.utils.common.BitmapUtils;

public class Addoutfit_edit extends BaseActivity {

	private Outfit outfit;

	/**
	 * Works on the outfit loaded in onCreate, storing the rating as the RatingBar progress string.
	 * updateModified runs before save, and the launching intent is returned as the RESULT_OK data.
	 */
	public void doit(View v) {
		Intent result = getIntent();
		EditText et;

		et = (EditText) findViewById(R.id.screen4fields_text_name);
		outfit.put("name", et.getText().toString());

		et = (EditText) findViewById(R.id.screen4fields_text_desc);
		outfit.put("description", et.getText().toString());

		RatingBar rb = (RatingBar) findViewById(R.id.screen4fields_rating);
		outfit.put("rating", rb.getProgress() + "");

		outfit.updateModified();

		outfit.save();

		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addoutfit_edit);

		DatabaseHelper db = new DatabaseHelper(this);
		Intent intent = getIntent();

		if (intent != null) {
			String outfitIdParam = intent.getStringExtra("outfit_id");
			if (outfitIdParam != null) {
				outfit = (Outfit) db.createRecord("Outfit");
				outfit.findById(outfitIdParam);

				outfit.setSlots(outfit.getSlots());

				EditText et;
				et = (EditText) findViewById(R.id.screen4fields_text_name);
				et.setText(outfit.get("name").toString());

				et = (EditText) findViewById(R.id.screen4fields_text_desc);
				et.setText(outfit.get("description").toString());

				RatingBar rb = (RatingBar) findViewById(R.id.screen4fields_rating);
				// The stored rating must parse as an integer, or NumberFormatException is thrown
				// here.
				rb.setRating(Integer.parseInt(outfit.get("rating").toString()));

				ImageView iv = (ImageView) findViewById(R.id.screen4_pic);

				BitmapUtils bmUtils = new BitmapUtils(
						getApplicationContext());
				// The thumbnail edge is 70dp in pixels; the collage at the image base plus
				// "/outfits/<id>.jpg" is decoded at that size and center-cropped to a square.
				int thumbSize = (int) bmUtils.dpToPx(70.0F);
				if (null != iv) {
					Bitmap b = bmUtils.decodeThumbnail(getImageBaseUrl()
							.toString() + "/outfits/" + outfitIdParam + ".jpg",
							thumbSize);
					iv.setImageBitmap(bmUtils.cropCenter(b, thumbSize,
							thumbSize));
				}

				// helper text
				TextView header_text = (TextView) findViewById(R.id.screen4_txt);
				if (null != header_text) {
					// check if resource is ok
					int strid = getResources().getIdentifier("addoutfit_cap",
							"string", "com.selvolor");
					if (strid != 0) {
						header_text.setText(strid);
					} else {
						header_text.setText("addoutfit_cap");
					}
				}

			} else {
				finish();
			}
		} else {
			finish();
		}
	}
}
