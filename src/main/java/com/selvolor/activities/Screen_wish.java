/*
 * Shows one wish-list item, loaded from the database by the "item_id" intent extra, with its name,
 * description, last-worn text, a square thumbnail and the outfits that contain it. onResume
 * rebuilds the whole layout and reads the item again on each resume. Each click handler opens a
 * DatabaseHelper, looks the item up by itemId when it needs its columns, closes the helper and
 * starts another screen with the item id. The outfits list filled in onResume is shared with
 * onClick, which maps a tapped row back to its outfit by position.
 */
package com.selvolor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.fragment.DeleteDialogFragment;
import com.utils.common.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen_wish extends BaseActivity implements View.OnClickListener {

	/**
	 * Id of the shown item as a string, set from the intent in onResume and kept across recreation
	 * in onSaveInstanceState; handlers either parse it or pass it on as an extra.
	 */
	private String itemId;
	/**
	 * Rows from the outfit query in onResume, each a Map of column name to value, in the same
	 * order as the rows added to all_outfits; onClick indexes into it.
	 */
	private ArrayList outfits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * This method does no deleting itself; it only shows DeleteDialogFragment under the tag
	 * "DeleteDialog".
	 */
	public void delClick(View view) {
		DeleteDialogFragment f = new DeleteDialogFragment ();
		f.show(getSupportFragmentManager(), "DeleteDialog");
	}

	public void suitcaseClick(View view) {
		Intent i = new Intent(Screen_wish.this, Suitcase.class);
		i.putExtra("item_id", itemId);
		startActivity(i);

	}
	/**
	 * Results from the screens started with request codes 32223 and 1117 are not acted on here,
	 * since the body is empty; the next onResume redraws the item from the database.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Opens Screen4 with item_to_out set, for request code 32223.
	 */
	public void outfitClick(View view){

		Intent newA = new Intent(Screen_wish.this, Screen4.class);
		newA.putExtra("item_id", itemId);
		newA.putExtra("item_to_out", true);
		startActivityForResult(newA, 32223);
	}

	/**
	 * Shares the stored thumbnail at <image base>/thumbs/<itemId>.jpg as a JPEG file URI, with the
	 * item's name as subject and its description as body, through the system chooser. Name and
	 * description are read with toString(), so the item must exist and have both.
	 */
	public void shareClick(View view) {
		DatabaseHelper dbh = new DatabaseHelper(this);
		Item i = (Item) dbh.createRecord("Item");
		Item it = (Item) i.findById(Integer.parseInt(itemId));
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_SUBJECT, it.get("name").toString());
		share.putExtra(Intent.EXTRA_TEXT, it.get("description").toString());
		String path = getImageBaseUrl()+ "/thumbs/"+itemId+".jpg";

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		dbh.close();


		Intent chooser = Intent.createChooser(share, getResources().getString(R.string.share_item));
		startActivity(chooser);
	}

	/**
	 * Opens Screen4 at step 7 as a wish item, for request code 1117, passing the JSON {"step7":
	 * []}, the item id and the item's image path.
	 */
	public void editClick(View view){
		Intent editA = new Intent(Screen_wish.this, Screen4.class);
		editA.putExtra("step", 7);
		editA.putExtra("tax", "7");
		editA.putExtra("needretourn", "yes");
		editA.putExtra("iswish", true);

		try {
			JSONObject j = new JSONObject();
			JSONArray ja = new JSONArray();
			j.put("step7", ja);
			editA.putExtra("json",j.toString());
			editA.putExtra("item_id", itemId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		DatabaseHelper dbh = new DatabaseHelper(Screen_wish.this);
		Item item = (Item) dbh.createRecord("Item");
		item.findById(itemId);
		// Prefers the item's own "image" column; when it is null the thumbnail path built from the
		// id is used instead, so item 42 gives <image base>/thumbs/42.jpg.
		String path = (String) item.get("image");
		if ( path == null) {
			path = getImageBaseUrl()+ "/thumbs/"+itemId+".jpg";
		}
		dbh.close();
		editA.putExtra("imgpath", path);

		startActivityForResult(editA,1117);

	}

	public void imageClick(View v){

		Intent i = new Intent(Screen_wish.this, Screen_item_image.class);
		i.putExtra("item_id", itemId);
		startActivity(i);

	}

	/**
	 * Opens Screen4 with wish_to_item set, passing the item id and the same image path fallback as
	 * editClick.
	 */
	public void closetClick(View v){

		Intent i = new Intent(Screen_wish.this, Screen4.class);
		DatabaseHelper dbh = new DatabaseHelper(Screen_wish.this);
		Item item = (Item) dbh.createRecord("Item");
		item.findById(itemId);
		String path = (String) item.get("image");
		if ( path == null) {
			path = getImageBaseUrl()+ "/thumbs/"+itemId+".jpg";
		}
        dbh.close();
		i.putExtra("imgpath", path);
		i.putExtra("item_id", itemId);
		i.putExtra("wish_to_item",true);
		startActivity(i);

	}

	/**
	 * Passes the item's stored latitude, longitude and accuracy to the map screen as strings; the
	 * show_map button that leads here is disabled in onResume when locLat is null or 0.
	 */
	public void showMap(View v){
		Intent i = new Intent(this, Screen_item_map.class);
		DatabaseHelper dbh = new DatabaseHelper(this);
		Item it = (Item) dbh.createRecord("Item");
		it = (Item) it.findById(Integer.parseInt(itemId));


		i.putExtra("locLat", it.get("locLat").toString());
		i.putExtra("locLon", it.get("locLon").toString());
		i.putExtra("locAcc", it.get("locAcc").toString());
		i.putExtra("item_id", itemId);
		dbh.close();
		startActivity(i);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Only itemId is saved; the layout and outfit rows are rebuilt in onResume.
    	outState.putString("item_id", itemId);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	itemId = savedInstanceState.getString("item_id");
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("header");
        ab.setIcon(android.R.drawable.btn_star);
        ab.setMessage("alert text");
        ab.setPositiveButton("I agree",new WishCancelListener(this));
        ab.setNegativeButton("No no no no",new WishDialogCancelListener(this));
        return ab.create();
     }
    
    
	/**
	 * setContentView on every resume gives fresh views, so the outfit rows added below start from
	 * empty containers and are not duplicated when the activity returns from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setContentView(R.layout.screen_wish_detail);
		DatabaseHelper dbh = new DatabaseHelper(this);
		Item f =(Item) dbh.createRecord("Item");

		Intent i = getIntent();
		if (!(i==null)) {
			itemId = i.getStringExtra("item_id");
			if (itemId == null) {
				Toast.makeText(this, R.string.screen_item_no_item, Toast.LENGTH_LONG).show();
				finish();
			}
			f = (Item) f.findById(Integer.parseInt(itemId));
			if ( f == null ) {
				Toast.makeText(this, R.string.screen_item_no_item, Toast.LENGTH_LONG).show();
				finish();
				dbh.close();
				return;
			}
		}
 ((TextView) findViewById(R.id.tvValue)).setText((String) f.get("name"));
		((TextView) findViewById(R.id.tvDesc)).setText((String) f.get("description"));

		String path = getImageBaseUrl()+ "/thumbs/" + itemId + ".jpg";

		ImageView img = (ImageView) findViewById(R.id.ivImg);
		BitmapUtils helper = new  BitmapUtils(getApplicationContext());
		// The value returned for 125.0f is used as both width and height, so the item thumbnail
		// and every outfit image are center-cropped to the same square.
		int topImageSize = (int) helper.dpToPx(125.0f);
		Bitmap thumb = helper.decodeThumbnail(path, topImageSize);
		img.setImageBitmap(helper.cropCenter(thumb,topImageSize,topImageSize));

		TextView dt = (TextView) findViewById(R.id.tvDate);

		String date = f.getLastWornText();

		Button w = (Button) findViewById(R.id.show_map);
		// The map button stays enabled only when locLat is present and parses to a non-zero float;
		// a stored "0" or "0.0" disables it.
		if ((f.get("locLat")==null) ||  (Float.parseFloat((String) f.get("locLat"))==0f)){
			w.setEnabled(false);
		}
		dt.setText(date);

		//outfits containing this wish item
		outfits = f.queryMaps(
				"select distinct o.* from outfit o, outfit_items oi where " +
				"o._id = oi.outfit_id and oi.item_id = ? order by o.rating desc, o.name asc",
				new String[] {""+f.rowId},0);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout all_outfits = (LinearLayout) findViewById(R.id.all_outfits);
		LinearLayout top_linearLayout = (LinearLayout) findViewById(R.id.all_outfits_cp);
		// add header also if more than 0
		if (outfits.size()>0) {
			// The caption goes at position 0 of all_outfits_cp, a different container, so the
			// outfit rows in all_outfits keep positions matching their indexes in outfits.
			top_linearLayout.addView(inflater.inflate(R.layout.item_outfits_cap, all_outfits, false),0);
		}
		int idx = 0;
		// Each row is inserted at idx, counting up from 0, so row n is child n of all_outfits and
		// outfits.get(n) is its outfit.
		for (Map outfit: (ArrayList<Map>)outfits) {
			View ll = inflater.inflate(R.layout.list_adapter_items, all_outfits, false);

		  ImageView iv = (ImageView) ll.findViewById(R.id.ivImg);

			String outfitId = (String) outfit.get("_id");
			// Rows without an _id keep the layout's default image, and any failure decoding <image
			// base>/outfits/<id>.jpg is swallowed so the row still shows.
			if (outfitId != null) {
				path = getImageBaseUrl()+ "/outfits/" +outfitId+ ".jpg";
    		    try {
			       iv.setImageBitmap(helper.cropCenter(helper.decodeThumbnail(path,topImageSize),topImageSize,topImageSize));
		        } catch(Exception e) {

		        }
			}

			TextView dv = (TextView) ll.findViewById(R.id.tvValue);
			String name = (String) outfit.get("name");
			dv.setText(name);
			// The rating column is read as text, so a stored "4" becomes progress 4 on the
			// RatingBar.
			int restored_rating = Integer.valueOf("" + (String) outfit.get("rating"));

			RatingBar rb = (RatingBar) ll.findViewById(R.id.rbRating);
			rb.setProgress(restored_rating);

			Clamotti cl = ((Clamotti)getApplicationContext());
			SimpleDateFormat df = cl.getDateFormat();
			SimpleDateFormat sdf = cl.getDateTimeFormat();
			TextView dater = (TextView) ll.findViewById(R.id.tvDate);
			// The shown text is the last_worn template with "#1#" replaced either by the date
			// reformatted from the app's date-time format into its date format, or by the
			// last_worn_never text when the date is missing or does not parse.
			String str = getString(R.string.last_worn_never);
			try {
				str = df.format(sdf.parse((String)  outfit.get("date")));
        	} catch (Exception e) {}
			str = getString(R.string.last_worn).replace("#1#", str);
			dater.setText(str);
			// Every row shares this activity as its click listener; onClick tells the rows apart
			// by their position.
			ll.setOnClickListener(this);

			all_outfits.addView(ll,idx);

			idx++;
		}

		dbh.close();

		setupDrawer();

	}

	@Override
	public void onClick(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
        int vid=-1;
        int cnt = parent.getChildCount();
        for (int i=0; i < cnt; i++) {
        	View v2 = parent.getChildAt(i);
        	if (v2.equals(v)) {
        		vid = i;
        		break;
        	}
        }
		if (vid<=outfits.size()) {
			String outfit_id = (String) ((Map)outfits.get(vid)).get("_id");
			Intent i = new Intent(this, Outfits_item.class);
			i.putExtra("outfit_id", outfit_id);
			startActivity(i);
		}
	}

}
