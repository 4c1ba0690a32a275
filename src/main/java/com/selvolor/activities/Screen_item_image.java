/*
 * Shows the stored thumbnail of one item as a 250 dp centred square. onCreate first looks the
 * "item_id" extra up in the database and finishes when it is missing or unknown; close() also
 * finishes.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.utils.common.BitmapUtils;

/**
 * The Class Screen_item_image.
 */
public class Screen_item_image extends Activity {

    /** The item id. */
    private String itemId;

    /**
     * Close current image preview window and return back to item details
     * window.
     * 
     * @param item
     *            the item
     */
    public void close(View item) {
        // Finishing returns to the activity that opened this preview.
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_item_image);

        final DatabaseHelper dbh = new DatabaseHelper(this);
        Item item = (Item) dbh.createRecord("Item");

        // get passed data for this item number
        final Intent intent = getIntent();

        if (intent != null) {
            itemId = intent.getStringExtra("item_id");
            if (itemId == null) {
                Toast.makeText(this, R.string.screen_item_no_item,
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // doing this only for check
            item = (Item) item.findById(Integer.parseInt(itemId));

            if (item == null) {
                Toast.makeText(this, R.string.screen_item_no_item,
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }

        ImageView ivImg = (ImageView) findViewById(R.id.ivImg);

        final BitmapUtils btu = new BitmapUtils(getApplicationContext());

        // 250 dp here, double the 125 dp crop used on the item detail screen.
        final int px = (int) btu.dpToPx(250f);

        // The path is built from the application's storage directory instead of getImageBaseUrl(),
        // in the form <dir>/thumbs/<itemId>.jpg.
        final String imgPath = ((Clamotti) getApplication()).getStorageDir()
                + "/" + "thumbs" + "/" + itemId + ".jpg";

        ivImg.setImageBitmap(btu.cropCenter(btu.decodeThumbnail(imgPath, px),
                px, px));

        // The record was used only for the lookup, so the helper is closed once the image is set.
        dbh.close();
    }
}
