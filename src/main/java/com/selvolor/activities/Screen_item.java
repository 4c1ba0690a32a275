/*
 * Shows one item record from the local database, picked by the "item_id" extra: its name,
 * description, thumbnail, rating, last-worn text, property rows, and the outfits that contain it.
 * onResume picks one of four screens: a city list while selectingCity is set, a one-row prompt
 * when the launching intent carries "infoscreen" "1" or "2", or otherwise the item detail. The
 * menu action relaunches this class with an "infoscreen" extra. Tapping the prompt row either
 * opens the profile steps or starts a DataService request. That request's PendingIntent result
 * sets selectingCity. A city click then sends a second request, and its result opens Addoutfit
 * with the returned JSON.
 */
package com.selvolor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvolor.CategoryImporter;
import com.selvolor.Clamotti;
import com.selvolor.DataService;
import com.selvolor.R;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.fragment.DeleteDialogFragment;
import com.selvolor.ui.LinearListView;
import com.utils.common.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class Screen_item.
 */
public class Screen_item extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** The item id. */
    private String itemId;

    /** Whether the city selection list is shown. */
    private Boolean selectingCity = false;

    /** The outfit created. */
    private Boolean outfitCreated = false;

    /** The outfits. */
    private ArrayList outfits;

    /**
     * Builds the property adapter.
     *
     * @return the list adapter
     */
    private ListAdapter buildPropertyAdapter(final Item item) {
        // mapFrom and mapTo pair by index, so each row's "name" value goes into R.id.tvValue and
        // its "caption" value into R.id.tvCaption.
        String[] mapFrom = new String[] { "name", "caption" };
        int[] mapTo = new int[] { R.id.tvValue, R.id.tvCaption };
        // Rows are listed in display order: the item summary, the taxonomy summaries for ids "2",
        // "3" and "4", and then the label row built below.
        List lstData = new ArrayList();
        lstData.add(item.getSummary());
        lstData.add(item.getTaxonomySummary("2"));
        lstData.add(item.getTaxonomySummary("3"));
        lstData.add(item.getTaxonomySummary("4"));

        // The label row pairs a localized caption with the item's stored "label" value, using the
        // same two keys as mapFrom.
        Map<String, Object> labelRow = new HashMap<String, Object>();
        labelRow.put("caption", getString(R.string.label_caption));
        labelRow.put("name", item.get("label"));
        lstData.add(labelRow);

        // The activity is passed twice, once as the context and once as a second argument that
        // PropertyAdapter receives.
        return new PropertyAdapter(this, this, lstData,
                R.layout.list_adapter_properties, mapFrom, mapTo);
    }

    @Override
    protected Menu inflateMenu(Menu menu) {
        // Adds to the base class menu instead of replacing it.
        Menu _menu = super.inflateMenu(menu);

        // Id 7756 is the value onOptionsItemSelected switches on, so the two must stay equal.
        final MenuItem magik = _menu.add(Menu.NONE, 7756, 1,
                R.string.magik_select_tooltip);
        magik.setIcon(R.drawable.mw);
        magik.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return _menu;
    }

    /**
     * Calendar click.
     *
     * @param view
     *            the view
     */
    public void calendarClick(View view) {

        // The calendar screen gets only the current itemId.
        Intent intent = new Intent(this, Addcalendar_real.class);

        intent.putExtra("item_id", itemId);

        // onActivityResult branches on resultCode and never on requestCode, so a RESULT_OK from
        // this screen shows the "added to calendar" toast.
        startActivityForResult(intent, 1488);
    }

    /**
     * Del click.
     *
     * @param view
     *            the view
     */
    public void delClick(View view) {
        // This only shows the dialog under the tag "DeleteDialog"; no record is touched in this
        // method.
        DeleteDialogFragment deleteDialog = new DeleteDialogFragment();
        deleteDialog.show(getSupportFragmentManager(),"DeleteDialog");
    }

    /**
     * Edits the click.
     *
     * @param view
     *            the view
     */
    public void editClick(View view) {

        // Edits are made in a separate activity. When it returns, onResume rereads the record from
        // the database, so the detail screen shows the changes.
        Intent intent = new Intent(this, Screen_item_edit.class);

        intent.putExtra("item_id", itemId);

        startActivity(intent);

    }

    /**
     * Image click.
     *
     * @param view
     *            the view
     */
    public void imageClick(View view) {

        Intent intent = new Intent(this, Screen_item_image.class);

        intent.putExtra("item_id", itemId);

        startActivity(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // result of the outfit suggestion request

        if (resultCode == 438324) {
            // Logs whether the service returned any Intent at all.
            Log.i("com.selvolor", ((Boolean) (data == null)).toString());

            if (data != null) {
                // The outfit screen opens only when the service put a "json" extra in the result;
                // a missing Intent or a missing extra both end in the same toast.
                if (data.hasExtra("json")) {
                    final String json = data.getStringExtra("json");

                    Intent intent = new Intent(this, Addoutfit.class);
                    // The JSON is passed to Addoutfit unparsed, under the key "magik".
                    intent.putExtra("magik", json);
                    startActivity(intent);
                    // onActivityResult runs before onResume. Setting this flag before finish()
                    // stops that onResume from rebuilding the views of an activity that is
                    // closing.
                    outfitCreated = true;
                    finish();
                } else {
                    Toast.makeText(this, "Cannot create outfit with this item",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Cannot create outfit with this item",
                        Toast.LENGTH_LONG).show();
            }
        }

        // result of the sync request started from the sync prompt

        if (resultCode == Account.requestCode) {
            // Because onResume follows this callback, setting the flag here makes the next
            // onResume draw the city list instead of the prompt.
            selectingCity = true;

            if (data != null && data.hasExtra("item_id")) {
                // An item_id returned by the service replaces itemId. onResume overwrites it again
                // if the launching intent has its own "item_id" extra.
                itemId = data.getStringExtra("item_id");
                Log.i("com.selvolor", "we got item_id from outside! " + itemId);
            }
        }

        // This test is separate from the two above, so any child that returns RESULT_OK shows this
        // toast.
        if (resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.item_added_to_calendar,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the outfit whose row was clicked.
     *
     * @param view
     *            the view
     */
    @Override
    public void onClick(View view) {
        // we need to find out which list it is and which position it is on
        final ViewGroup lv = (ViewGroup) view.getParent();
        // The clicked row is located by its position among its parent's children. Rows are added
        // to all_outfits in the same order as the outfits list, so the child index lines up with
        // the list index as long as that container holds no other views before them.
        final int nCount = lv.getChildCount();
        int nIndex = -1;

        for (int i = 0; i < nCount; i++) {
            if (lv.getChildAt(i).equals(view)) {
                nIndex = i;

                break;
            }
        }

        if (nIndex <= outfits.size()) {
            Map fItem = (Map) outfits.get(nIndex);
            // The outfit's "_id" column is read from the row map and passed to Outfits_item as
            // "outfit_id".
            String outfitId = (String) fItem.get("_id");
            Intent intent = new Intent(this, Outfits_item.class);
            intent.putExtra("outfit_id", outfitId);
            startActivity(intent);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selvolor.activities.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No views are built here; onResume builds the whole screen, so it is redrawn every time
        // the activity resumes.
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // The same alert is built whatever the dialog id is. Both buttons get listeners that hold
        // this activity.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setTitle("header");
        adb.setIcon(android.R.drawable.btn_star);
        adb.setMessage("alert text");
        adb.setPositiveButton("I agree", new ConfirmListener(this));
        adb.setNegativeButton("No no no no", new CancelListener(this));

        // Create the dialog
        return adb.create();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The city picker and both prompts built in onResume use CityAdapter with this activity as
        // the click listener, so this one handler serves all three lists.
        final CityAdapter adapter = (CityAdapter) l.getAdapter();
        final CityItem c = (CityItem) adapter.getItem(position);

        Intent intent = getIntent();

        if (selectingCity) {

            Log.i("com.selvolor", "item id to server: " + itemId);

            // The PendingIntent carries code 438324, which the service also receives as "code".
            // When the result comes back, onActivityResult matches it and opens Addoutfit.
            final PendingIntent pi = createPendingResult(438324, new Intent(),
                    0);

            final Intent i = new Intent(this, DataService.class);

            i.putExtra("pi", pi);
            i.putExtra("code", 438324);
            i.putExtra("item_id", itemId);
            // The city is sent as the decimal string of the clicked entry's position field.
            i.putExtra("city", String.valueOf(c.position));
            startService(i);

            // The loading layout stays on screen until the service result reaches
            // onActivityResult.
            setContentView(R.layout.loading);
        } else {
            String infoval = intent.getStringExtra("infoscreen");

            if (infoval != null) {
                // Each prompt has a single row, added in onResume, so only position 0 starts
                // anything. With infoscreen "1", the profile steps open at step 1 and the item id
                // is forwarded.
                if (position == 0 && infoval.equals("1")) {
                    final Intent stepsIntent = new Intent(this,
                            Account_profile_steps.class);
                    stepsIntent.putExtra("step", 1);
                    if (intent != null && intent.hasExtra("item_id")) {
                        stepsIntent.putExtra("item_id",
                                intent.getStringExtra("item_id"));
                    }
                    startActivity(stepsIntent);
                } else if (position == 0 && infoval.equals("2")) {

                    // With infoscreen "2", a sync request is started under Account.requestCode.
                    // Its result turns on selectingCity, which leads to the city list.
                    final PendingIntent pi = createPendingResult(
                            Account.requestCode, new Intent(), 0);

                    final Intent i = new Intent(this, DataService.class);

                    i.putExtra("pi", pi);
                    i.putExtra("code", Account.requestCode);

                    if (intent != null && intent.hasExtra("item_id")) {
                        i.putExtra("item_id",
                                intent.getStringExtra("item_id"));
                    }

                    startService(i);

                    setContentView(R.layout.loading);
                    lockOrientation();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.selvolor.activities.BaseActivity#onOptionsItemSelected(com.actionbarsherlock
     * .view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case 7756:

            final Clamotti app = (Clamotti) getApplication();

            // A user who is not logged in is sent to WantReg, and no prompt is shown.
            if (!app.isLoggedIn()) {
                final Intent intent = new Intent(this, WantReg.class);
                startActivity(intent);
            } else {
                final CategoryImporter ci = new CategoryImporter(this);

                // A changed category count leads to the profile prompt ("1"); otherwise the sync
                // prompt ("2") is shown. Either way, a new instance of this class is started, with
                // the current item_id copied over.
                if (ci.isCategoryCountChanged()) {
                    // The new instance opens on top of this one, which stays in the back stack.
                    Intent intent = new Intent(this, this.getClass());
                    intent.putExtra("infoscreen", "1");

                    final Intent intent2 = getIntent();
                    if (intent2 != null && intent2.hasExtra("item_id")) {
                        intent.putExtra("item_id",
                                intent2.getStringExtra("item_id"));
                    }

                    startActivity(intent);

                } else {

                    // show the sync prompt
                    final Intent intent = new Intent(this, this.getClass());
                    intent.putExtra("infoscreen", "2");

                    final Intent intent2 = getIntent();
                    if (intent2 != null && intent2.hasExtra("item_id")) {
                        intent.putExtra("item_id",
                                intent2.getStringExtra("item_id"));
                    }

                    startActivity(intent);
                }
            }
            // Id 7756 is reported as handled whichever branch ran.
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the id written by onSaveInstanceState. onResume then replaces it whenever the
        // intent has an "item_id" extra.
        itemId = savedInstanceState.getString("item_id");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The orientation is locked again on every resume, not only after a service request is
        // started.
        lockOrientation();

        // Once an outfit has been created, the activity is finishing, so nothing is rebuilt.
        if (!outfitCreated) {

            Intent intent = getIntent();
            boolean ready = false;

            if (intent.hasExtra("item_id")) {
                Log.i("com.selvolor",
                        "we have item! " + intent.getStringExtra("item_id"));
                itemId = intent.getStringExtra("item_id");
            }

            // the sync request returned: let the user pick a city
            if (selectingCity) {

                // The city list reuses the profile step-1 layout and changes only its two texts.
                setContentView(R.layout.account_profile_step_1);
                final TextView screen4_txt2 = (TextView) findViewById(R.id.screen4_txt2);
                screen4_txt2.setText(R.string.magik_select_city_h1);
                final TextView txt = (TextView) findViewById(R.id.screen4_txt);
                txt.setText(R.string.magik_select_city_text);

                final ListView lv = (ListView) findViewById(R.id.screen4_list);
                final CityAdapter adapter = new CityAdapter(this);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(this);

                // import the city categories if the db has none yet
                CategoryImporter catImp = new CategoryImporter(this);
                // Taxonomy 6 is imported only when the table has none of it. An import failure is
                // only printed, so the list may come out empty.
                if (catImp.isTaxonomyEmpty(6)) {
                    try {
                        catImp.importTaxonomyCategories(6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // list all cities
                final DatabaseHelper dbh = new DatabaseHelper(this);
                // The Item record is used only to run the raw query.
                final Item item = (Item) dbh.createRecord("Item");
                final ArrayList<ContentValues> categories = item
                        .queryValues(
                                "select _id, name from categories where taxonomy_id = 6 order by ord, _id",
                                new String[] {}, 0);
                // The query result is already a list of ContentValues, so the helper can be closed
                // before the adapter is filled.
                dbh.close();

                for (final ContentValues fItem : categories) {
                    // Entries keep the SQL order: by ord, then by _id.
                    adapter.addItem(fItem.getAsInteger("_id"),
                            fItem.getAsString("name"));
                }

            } else if (intent != null && intent.hasExtra("infoscreen")
                    && intent.getStringExtra("infoscreen").equals("1")) {

                // The profile prompt has one row labelled profile_create_btn. onItemClick handles
                // it at position 0.
                setContentView(R.layout.account_profile_step_1);
                final TextView screen4_txt2 = (TextView) findViewById(R.id.screen4_txt2);
                screen4_txt2.setText(R.string.profile_create_item_h1);
                final TextView txt = (TextView) findViewById(R.id.screen4_txt);
                txt.setText(R.string.profile_create_item_text);

                final ListView lv = (ListView) findViewById(R.id.screen4_list);
                final CityAdapter adapter = new CityAdapter(this);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(this);

                adapter.addItem(1, getResources().getString(
                        R.string.profile_create_btn));

            } else if (intent != null && intent.hasExtra("infoscreen")
                    && intent.getStringExtra("infoscreen").equals("2")) {

                // The sync prompt has one row labelled magik_needsync_btn, which onItemClick
                // handles at position 0.
                setContentView(R.layout.account_profile_step_1);
                final TextView screen4_txt2 = (TextView) findViewById(R.id.screen4_txt2);
                screen4_txt2.setText(R.string.magik_needsync_header);
                final TextView txt = (TextView) findViewById(R.id.screen4_txt);
                txt.setText(R.string.magik_needsync_text);

                final ListView lv = (ListView) findViewById(R.id.screen4_list);
                final CityAdapter adapter = new CityAdapter(this);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(this);

                adapter.addItem(1, getResources().getString(
                        R.string.magik_needsync_btn));
            } else {
                // The item detail is drawn only when neither the city list nor either prompt
                // applies.
                ready = true;
            }

            if (ready) {
                setContentView(R.layout.screen_item);
                final DatabaseHelper dbh = new DatabaseHelper(this);
                Item item = (Item) dbh.createRecord("Item");

                if (intent != null) {
                    itemId = intent.getStringExtra("item_id");
                    // With no id, the screen shows a toast, finishes, closes the helper and
                    // returns before any view is filled. A non-numeric id makes Integer.parseInt
                    // throw NumberFormatException.
                    if (itemId == null) {
                        Toast.makeText(this, R.string.screen_item_no_item,
                                Toast.LENGTH_LONG).show();
                        finish();
                        dbh.close();
                        return;
                    }
                    item = (Item) item.findById(Integer.parseInt(itemId));

                    if (item == null) {
                        Toast.makeText(this, R.string.screen_item_no_item,
                                Toast.LENGTH_LONG).show();
                        finish();
                        dbh.close();
                        return;

                    }
                }

                TextView tvValue = (TextView) findViewById(R.id.tvValue);
                tvValue.setText((String) item.get("name"));
                TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
                tvDesc.setText((String) item.get("description"));
                ImageView ivBadge = (ImageView) findViewById(R.id.ivImg);

                final BitmapUtils btu = new BitmapUtils(getApplicationContext());

                // The same px value is used both to decode the image and as the side of the
                // centred square crop.
                final int px = (int) btu.dpToPx(125f);

                // Thumbnails are stored as <image base>/thumbs/<itemId>.jpg; for example, itemId
                // "42" gives ".../thumbs/42.jpg".
                ivBadge.setImageBitmap(btu.cropCenter(
                        btu.decodeThumbnail(getImageBaseUrl() + "/" + "thumbs"
                                + "/" + itemId + ".jpg", px), px, px));

                ProgressBar pbRating = (ProgressBar) findViewById(R.id.rbRating);
                // The rating is converted to text and parsed as an int, so the stored value must
                // be a whole number.
                pbRating.setProgress(Integer.parseInt(item.get("rating")
                        .toString()));

                TextView tvDate = (TextView) findViewById(R.id.tvDate);
                tvDate.setText(item.getLastWornText());

                LinearListView llvTable = (LinearListView) findViewById(R.id.llvTable);

                llvTable.setAdapter(buildPropertyAdapter(item));
                final Button showmap = (Button) findViewById(R.id.show_map);

                // The map button is disabled when locLat is missing or parses to 0.0. Because ||
                // short-circuits, a null value is never parsed.
                if (item.get("locLat") == null
                        || Float.parseFloat((String) item.get("locLat")) == 0.0f) {
                    showmap.setEnabled(false);
                }

                // Selects the distinct outfits linked to this item's rowId through outfit_items,
                // highest rating first and then by name. onClick later reads this field by index.
                outfits = item
                        .queryMaps(
                                "select distinct o.* from outfit o, outfit_items oi where o._id = oi.outfit_id and oi.item_id = ? order by o.rating desc, o.name asc",
                                new String[] { item.rowId + "" }, 0);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.all_outfits);
                LinearLayout linearLayout_cp = (LinearLayout) findViewById(R.id.all_outfits_cp);

                int i = 0;

                // The header goes into the separate all_outfits_cp container, and only when at
                // least one outfit exists.
                if (outfits.size() > 0) {
                    View lay = inflater.inflate(R.layout.item_outfits_cap,
                            linearLayout, false);
                    linearLayout_cp.addView(lay, i);
                }

                for (final Object _fItem : outfits) {
                    Map fItem = (Map) _fItem;
                    View lay = inflater.inflate(R.layout.list_adapter_items,
                            linearLayout, false);

                    // get outfit image if it is defined
                    ImageView outfit_img = (ImageView) lay
                            .findViewById(R.id.ivImg);
                    String fl = (String) fItem.get("_id");
                    if (fl != null) {
                        // Outfit images are read from <image base>/outfits/<_id>.jpg. Any decode
                        // failure is swallowed, so the row keeps whatever image its layout
                        // declares.
                        fl = getImageBaseUrl() + "/" + "outfits" + "/" + fl
                                + ".jpg";
                        try {
                            outfit_img.setImageBitmap(btu.cropCenter(
                                    btu.decodeThumbnail(fl, px), px, px));
                        } catch (final Exception ex) {
                        }
                    }

                    // set outfit details
                    String name = (String) fItem.get("name");
                    TextView outfit_name = (TextView) lay
                            .findViewById(R.id.tvValue);
                    outfit_name.setText(name);
                    String rating = (String) fItem.get("rating");
                    int rate = Integer.valueOf(rating + "");
                    RatingBar rb = (RatingBar) lay.findViewById(R.id.rbRating);
                    rb.setProgress(rate);

                    // set the latest wear date

                    final Clamotti fapp = (Clamotti) getApplicationContext();
                    // The stored "date" is parsed with the app's date-time format and printed with
                    // its date format. A missing or unparsable value leaves the "never" text.
                    final SimpleDateFormat dateFmt = fapp.getDateFormat();
                    final SimpleDateFormat dateTimeFmt = fapp
                            .getDateTimeFormat();

                    String datetxt = getString(R.string.last_worn_never);
                    try {
                        final String date = dateFmt.format(dateTimeFmt
                                .parse((String) fItem.get("date")));
                        datetxt = date;
                    } catch (final Exception ex) {
                    }

                    // The #1# placeholder in last_worn is replaced with the date text or the
                    // "never" text.
                    final String po = getString(R.string.last_worn).replace(
                            "#1#", datetxt);

                    TextView itemText = (TextView) lay
                            .findViewById(R.id.tvDate);
                    itemText.setText(po);
                    // Clicking a row goes to onClick, which finds the outfit by the row's index.
                    lay.setOnClickListener(this);
                    // Adding at the increasing index i keeps the rows in the query's order.
                    linearLayout.addView(lay, i);
                    i++;

                }

                dbh.close();

                // Ads and the drawer are set up only on the detail path, not on the prompt or city
                // screens.
                setupAds();
                setupDrawer();

            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves itemId so that onRestoreInstanceState can read it back.
        outState.putString("item_id", itemId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Outfit click.
     *
     * @param view
     *            the view
     */
    public void outfitClick(View view) {
        Intent intent = new Intent(this, Addoutfit.class);

        intent.putExtra("item_id", itemId);
        startActivity(intent);

    }

    /**
     * Share click.
     *
     * @param view
     *            the view
     */
    public void shareClick(View view) {

        DatabaseHelper db = new DatabaseHelper(this);
        Item item = (Item) db.createRecord("Item");
        // The record is reloaded from the database, because this activity keeps only the id in a
        // field.
        item = (Item) item.findById(Integer.parseInt(itemId));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // The thumbnail file is attached as EXTRA_STREAM, with the item's name as the subject and
        // its description as the text.
        sendIntent.setType("image/jpeg");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.get("name").toString());
        sendIntent.putExtra(Intent.EXTRA_TEXT, item.get("description")
                .toString());

        String imgPath = getImageBaseUrl() + "/"+"thumbs"+"/"+itemId+".jpg";
        sendIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(imgPath)));

        db.close();

        // A chooser titled share_item lets the user pick the app that receives the item.
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.share_item)));
    }

    /**
     * Show map.
     *
     * @param view
     *            the view
     */
    public void showMap(View view) {

        Intent intent = new Intent(this, Screen_item_map.class);
        DatabaseHelper db = new DatabaseHelper(this);
        Item item = (Item) db.createRecord("Item");

        // The location fields are passed to the map as strings, together with the item id.
        item = (Item) item.findById(Integer.parseInt(itemId));

        intent.putExtra("locLat", item.get("locLat").toString());
        intent.putExtra("locLon", item.get("locLon").toString());
        intent.putExtra("locAcc", item.get("locAcc").toString());
        intent.putExtra("item_id", itemId);
        db.close();

        startActivity(intent);
    }

    /**
     * Suitcase click.
     *
     * @param view
     *            the view
     */
    public void suitcaseClick(View view) {
        // The suitcase screen gets only the current itemId.
        Intent intent = new Intent(this, Suitcase.class);

        intent.putExtra("item_id", itemId);
        startActivity(intent);

    }
}
