/*
 * Shows one outfit's details and links to screens that act on it. onResume reloads the outfit by
 * its "outfit_id" extra each time the activity comes to the foreground, so changes made on the
 * edit screen show on return. It then fills in the name, description, a square thumbnail, the
 * rating and the last-worn text. The click handlers pass the loaded outfit's rowId or "_id" to the
 * calendar, edit, image, suitcase and share actions, so they rely on onResume having loaded it.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.common.BitmapUtils;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Outfit;
import com.selvolor.fragment.DeleteOutfitDialogFragment;

import java.io.File;

public class Outfits_item extends BaseActivity
{
	public void loadOutfit ()
	{
		String outfitId = getIntent().getStringExtra("outfit_id");
		
		// finish() only schedules the close, so the lookup below is skipped and onResume stops.
		if (outfitId == null)
		{
			Toast.makeText(this, R.string.outfits_item_no_outfit, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		// onResume reads the fields from this same object, not from the value findById returns.
		outfit = (Outfit)dbHelper.createRecord("Outfit");
		outfit.findById(outfitId);

		dbHelper.close();
	}

	public void calendarClick (View v)
	{
		Intent intent = new Intent(this, Addcalendar_real.class);
		intent.putExtra("outfit_id", "" + outfit.rowId);
		startActivityForResult(intent, 1488);
	}

	public void delClick (View v)
    {
    	DialogFragment newFragment = new DeleteOutfitDialogFragment();
    	newFragment.show(getSupportFragmentManager(), "DeleteDialog");
    }

	public void editClick (View v)
	{
		Intent intent = new Intent(this, Addoutfit.class);
		intent.putExtra("outfit_id", (String)outfit.get("_id"));
		intent.putExtra("need_return", true);

		startActivityForResult(intent, 14881);
	}

	public void imageClick (View v)
	{
		Intent intent = new Intent(this, Screen_outfit_image.class);
		intent.putExtra("item_id", "" + outfit.rowId);
		startActivity(intent);
	}

	/**
	 * Set by loadOutfit on each onResume and null before the first one.
	 */
	Outfit outfit;

	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{

	}

	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.outfits_item);
    	
    	setupAds();
	}

	@SuppressWarnings({ "static-access", "deprecation" })
	public void onResume ()
	{
		super.onResume();

        loadOutfit();
        // Stops here when loadOutfit finished the activity for a missing id, so outfit is never
        // read.
        if (isFinishing()) return;
		
		((TextView)findViewById(R.id.tvValue)).setText((String) outfit.get("name"));
		((TextView)findViewById(R.id.tvDesc)).setText((String) outfit.get("description"));

		String img_path = getImageBaseUrl() + "/outfits/" + outfit.get("_id") + ".jpg";
		
		ImageView ivImg = (ImageView)findViewById(R.id.ivImg);
		
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		// 125 dp converted to pixels; the decoded thumbnail is center-cropped to a square of that
		// side.
		int thumbSize = (int) bitmapUtils.dpToPx(125);
		
		ivImg.setImageBitmap(bitmapUtils.cropCenter(bitmapUtils.decodeThumbnail(img_path, thumbSize), thumbSize, thumbSize));

		((ProgressBar)findViewById(R.id.rbRating)).setProgress(Integer.parseInt(outfit.get("rating").toString()));
		((TextView)findViewById(R.id.tvDate)).setText(outfit.getLastWornText());
	}

	public void shareClick (View v)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, outfit.get("name").toString());
		emailIntent.putExtra(Intent.EXTRA_TEXT, outfit.get("description").toString());
		// The same file as the thumbnail in onResume, shared as a file Uri.
		String img_path = getImageBaseUrl() + "/outfits/" + outfit.get("_id") + ".jpg";
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(img_path)));

        dbHelper.close();

		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share_outfit)));
	}

	public void suitcaseClick (View v)
	{
		Intent intent = new Intent(this,Suitcase.class);
		intent.putExtra("outfit_id", (String)outfit.get("_id"));
		startActivity (intent);
	}
	
}
