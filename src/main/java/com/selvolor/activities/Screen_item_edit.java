/*
 * Edits one item record, loaded in onCreate from the "item_id" extra. Each edit handler starts
 * Screen4 (or Screen3 for the photo) with its own request code, and passes the current selection
 * as JSON along with the thumbnail path. When a RESULT_OK arrives, onActivityResult parses the
 * returned "data" JSON and uses the request code to choose what to write into the item field.
 * Changing the type takes two rounds under code 1001: the first result, with tax "0", relaunches
 * Screen4 at step 1, and the second replaces category "1".
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Screen_item_edit.
 */
public class Screen_item_edit extends BaseActivity {

    /** The item. */
    private com.selvolor.db.Item item;

    /** The item id. */
    private String itemId;

    /**
     * Do it, no matter what code is being passed through the Intent. Just
     * revert back to parent window.
     *
     * @param item
     *            the item
     */
    public void doit(View item) {
        // Finishes whatever view triggered it.
        finish();
    }

    /**
     * Edit brand.
     *
     * @param item
     *            the item
     */
    public void editBrand(View item) {
        // Brand uses step 5 and tax "5", and passes the current label. Its 1006 result writes
        // "label".
        final Intent intent = new Intent(this, Screen4.class);
        intent.putExtra("step", 5);
        intent.putExtra("tax", "5");
        intent.putExtra("needretourn", "yes");

        intent.putExtra("label", this.item.get("label").toString());

        // Uses the same <image base>/thumbs/<itemId>.jpg path as the detail screen.
        final String imgPath = getImageBaseUrl() + "/" + "thumbs" + "/"
                + itemId + ".jpg";

        intent.putExtra("imgpath", imgPath);

        startActivityForResult(intent, 1006);
    }

    /**
     * Edit color.
     *
     * @param item
     *            the item
     */
    public void editColor(View item) {
        // Delegates with taxonomy 4, so the result arrives under code 1003.
        editTaxonomy(4);
    }

    /**
     * Edit name.
     *
     * @param item
     *            the item
     */
    public void editName(View item) {
        // Name uses step 6 like a taxonomy, but it also sends item_id and waits on 1005. That
        // result reads name, description and rating.
        final Intent intent = new Intent(this, Screen4.class);
        intent.putExtra("step", 6);
        intent.putExtra("tax", "6");
        intent.putExtra("needretourn", "yes");

        try {
            final JSONObject selection = new JSONObject();

            final JSONArray categories = new JSONArray();

            // The current taxonomy "6" ids are placed under "step6"; for example, ids "3" and "7"
            // give {"step6":["3","7"]}.
            final List<String> categoryIds = this.item.getCategoryIds("6");

            for (final String categoryId : categoryIds) {
                categories.put(categoryId);
            }

            selection.put("step6", categories);

            intent.putExtra("json", selection.toString());

            intent.putExtra("item_id", itemId);

        } catch (final JSONException ex) {
            // If building the JSON fails, the error is only printed and Screen4 still starts,
            // without "json" and "item_id".
            ex.printStackTrace();
        }

        final String imgPath = getImageBaseUrl() + "/" + "thumbs" + "/"
                + itemId + ".jpg";

        intent.putExtra("imgpath", imgPath);

        startActivityForResult(intent, 1005);
    }

    /**
     * Edit photo.
     *
     * @param item
     *            the item
     */
    public void editPhoto(View item) {
        final Intent intent = new Intent(this, Screen3.class);
        // "retake" carries the item id to Screen3. Its 1007 result returns the new file in
        // "imgpath".
        intent.putExtra("retake", itemId);
        startActivityForResult(intent, 1007);
    }

    /**
     * Edit purpose.
     *
     * @param item
     *            the item
     */
    public void editPurpose(View item) {
        editTaxonomy(2);
    }

    /**
     * Edit season.
     *
     * @param item
     *            the item
     */
    public void editSeason(View item) {
        editTaxonomy(3);
    }

    /**
     * Invoke category editor for a given taxonomy.
     *
     * @param taxonomy
     *            the taxonomy
     */
    private void editTaxonomy(int taxonomy) {
        // The step and the tax are both the taxonomy number. For example, taxonomy 3 sends step 3,
        // tax "3" and {"step3":[...current ids]}, under request code 1003.
        final Intent intent = new Intent(this, Screen4.class);
        intent.putExtra("step", taxonomy);
        intent.putExtra("tax", String.valueOf(taxonomy));
        intent.putExtra("needretourn", "yes");

        try {
            final JSONObject selection = new JSONObject();

            final JSONArray categories = new JSONArray();

            final List<String> categoryIds = this.item.getCategoryIds(String.valueOf(taxonomy));

            for (final String categoryId : categoryIds) {
                categories.put(categoryId);
            }

            // The "step" + number key must match the "step" + tax key that onActivityResult reads
            // for code 1003.
            selection.put("step" + taxonomy, categories);

            intent.putExtra("json", selection.toString());

        } catch (final JSONException ex) {
            ex.printStackTrace();
        }

        final String imgPath = getImageBaseUrl() + "/" + "thumbs" + "/"
                + itemId + ".jpg";

        intent.putExtra("imgpath", imgPath);

        startActivityForResult(intent, 1003);

    }

    /**
     * Edit type.
     *
     * @param item
     *            the item
     */
    public void editType(View item) {
        final Intent intent = new Intent(this, Screen4.class);
        intent.putExtra("step", 0);
        intent.putExtra("tax", "0");
        intent.putExtra("needretourn", "yes");

        // The type editor starts from an empty JSON selection.
        intent.putExtra("json", new JSONObject().toString());

        final String imgPath = getImageBaseUrl() + "/" + "thumbs" + "/"
                + itemId + ".jpg";

        intent.putExtra("imgpath", imgPath);

        // Both type steps use 1001; the returned "tax" tells them apart.
        startActivityForResult(intent, 1001);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.selvolor.activities.BaseActivity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results other than RESULT_OK go straight to super without changing the item.
        if (resultCode == RESULT_OK) {
            final String result = data.getStringExtra("data");
            final String tax = data.getStringExtra("tax");
            JSONObject output = new JSONObject();

            if (result != null) {
                try {

                    // A missing "data" extra leaves an empty JSONObject. A malformed one returns
                    // early, and super.onActivityResult is then skipped.
                    output = new JSONObject(result);
                } catch (final JSONException ex) {
                    return;
                }
            }

            if (requestCode == 1001) {

                final String tempTax = data.getStringExtra("tax");

                // The first step returns tax "0". Screen4 is relaunched at step 1 with that
                // result's JSON, so the second round carries step0 forward.
                if (tempTax != null && tempTax.equals("0")) {
                    final Intent intent = new Intent(this, Screen4.class);

                    intent.putExtra("step", 1);

                    intent.putExtra("tax", "1");

                    intent.putExtra("needretourn", "yes");

                    intent.putExtra("json", result);

                    final String imgPath = getImageBaseUrl() + "/" + "thumbs"
                            + "/" + itemId + ".jpg";

                    intent.putExtra("imgpath", imgPath);

                    startActivityForResult(intent, 1001);
                } else {

                    // 1. replace category 1 with this added category

                    try {
                        // clear category 1, then assign the received ones
                        JSONArray categories = new JSONArray();
                        // Category "1" is first cleared with an empty array, and then step0 and
                        // step1 are assigned. If either key is missing, a JSONException goes to
                        // the silent catch, and the categories assigned before it stay in place.
                        item.replaceCategories("1", categories);

                        final String res0 = output.getString("step0");

                        item.assignCategory("1", res0);

                        final String res1 = output.getString("step1");

                        item.assignCategory("1", res1);

                        item.updateModified();
                    } catch (final Exception ex) {
                    }

                }
            }

            // The returned tax picks the key. For example, tax "3" reads "step3" and replaces
            // taxonomy "3". org.json's getJSONArray throws on a missing key, and the catch then
            // leaves the categories unchanged.
            if (requestCode == 1003) {

                // taxonomy categories
                try {

                    // get categories from received json
                    final JSONArray categories = output.getJSONArray("step"
                            + tax);

                    if (categories != null) {
                        item.replaceCategories(tax, categories);
                        item.updateModified();
                    }

                } catch (final Exception ex) {

                }

            }

            if (requestCode == 1005) {
                // name, description, rating;
                try {

                    // The fields are put one at a time. If description or rating is missing, name
                    // is already set on the in-memory record, but save() is never reached.
                    item.put("name", output.getString("name"));
                    item.put("description", output.getString("description"));
                    item.put("rating", output.getString("rating"));
                    item.updateModified();
                    item.save();

                } catch (final Exception ex) {
                }
            }

            if (requestCode == 1006) {
                // label
                try {

                    item.put("label", output.getString("label"));
                    item.updateModified();
                    item.save();

                } catch (final Exception ex) {

                }
            }

            // The new photo path is stored in "image", and saveThumbnail rebuilds the thumbnail
            // from it.
            if (requestCode == 1007) {
                final String imgPath = data.getStringExtra("imgpath");
                Log.i("com.selvolor", "new image received: " + imgPath);

                item.put("image", imgPath);
                item.updateModified();

                item.saveThumbnail(this);
            }

        }
        // Runs for every result except the early return on malformed JSON.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.selvolor.activities.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before loading, so it is in place even when the activity finishes for
        // lack of an item.
        setContentView(R.layout.screen_item_edit);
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
            item = (Item) item.findById(Integer.parseInt(itemId));

            if (item == null) {
                Toast.makeText(this, R.string.screen_item_no_item,
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }

        // Every edit handler and onActivityResult read and write the record through this field.
        this.item = item;

        setupAds();
    }

}
