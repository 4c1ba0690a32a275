/*
 * Runs a step-by-step item entry wizard in which each step is a new instance of this activity. The
 * step number picks the layout and a show method, the user's answers build up in one JSONObject,
 * and advance either passes that object forward as the json extra or ends the flow. Steps 0 and 1
 * pick a category and then a subcategory by tapping, steps 2 to 4 pick several categories and
 * confirm with doit, step 5 sets a brand, step 6 takes the name, description and rating, and step
 * 7 is the wish form saved by doitWish. After the last step an Item is saved and MainActivity is
 * shown. Callers can instead ask for the data back as a result, or send an existing item on to
 * Addoutfit.
 */
package com.selvolor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.ScreenClasses;
import com.selvolor.db.CategoryTable;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Taxonomy;
import com.utils.common.BitmapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step-by-step screen where the user enters an item's categories, brand,
 * name and description.
 */
public class Screen4 extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Picture path carried through every step; it is stored under image when the item or wish is
	 * saved.
	 */
	private String imagePath = "";
	/**
	 * Answers collected so far, under the keys step0, step1, step2 to step4, label, name,
	 * description and rating. Each new instance starts from the json extra, so earlier answers
	 * carry over from step to step.
	 */
	private JSONObject data = new JSONObject();
	/**
	 * Rows of the list on screen, as returned by queryMaps. doit and onItemClick use list
	 * positions as direct indexes into it.
	 */
	private ArrayList items;
	/**
	 * descriptionKey names a string resource. Each show method sets it before onCreate looks it up
	 * for the header texts.
	 */
	private String titleKey = "title_activity_screen4",
			descriptionKey = "screen4_descr";
	/**
	 * Current wizard step. It selects the layout, the show method, which click and button handlers
	 * act, and which screen class advance opens next.
	 */
	private int step;
	private TextWatcher brandTextWatcher = new BrandTextWatcher(Screen4.this);
	/**
	 * Only showBrands fills this field; the other steps keep their adapters local.
	 */
	RawImageAdapter adapter;

	/**
	 * Lists the top-level categories of taxonomy 1 (those with no parent), each with its picture.
	 * A tap stores the row's _id as step0 and advances.
	 */
	private void showStep0() {
		ListView l = (ListView) findViewById(R.id.screen4_list);
		descriptionKey = "screen4_step_0";
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Taxonomy taxonomyModel = (Taxonomy) helper
				.createRecord("Taxonomy");
		taxonomyModel.findById(1);
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		String atxt = taxonomyModel.get("addtext").toString();
		t.setText(atxt);

		// top-level categories of taxonomy 1
		CategoryTable categoriesModel = (CategoryTable) helper
				.createRecord("Category");
		String query = "select * from categories where taxonomy_id = ? and parent_id is null order by ord asc, _id asc";
		items = categoriesModel.queryMaps(query, new String[] { "1" }, 0);

		String[] from = new String[] { "name", "image" };
		int[] to = new int[] { R.id.tvValue, R.id.ivImg };
		RawImageAdapter adapter1 = new RawImageAdapter(
				this, this, items,
				R.layout.list_adapter_category_onerow, from, to);
		l.setAdapter(adapter1);
		l.setOnItemClickListener(this);
		helper.close();
	}

	/**
	 * Re-checks every row whose _id is in the JSONArray stored under the given key, so answers
	 * already in data reappear as checked. Example: data holding step3 = ["4","9"] checks the rows
	 * with _id 4 and 9. When the key is absent, getJSONArray throws and the empty catch leaves
	 * every row unchecked.
	 */
	private void restoreChecked(String step) {
		ListView l = (ListView) findViewById(R.id.screen4_list);
		try {
			JSONArray data = this.data.getJSONArray(step);
			if (data != null) {
				// Each row is compared with every stored id, so the cost grows with the number of
				// rows times the number of ids.
				for (int i = 0; i < l.getCount(); i++) {
					HashMap<String, String> itemMap = (HashMap<String, String>) l
							.getItemAtPosition(i);
					String id = itemMap.get("_id");
					if (id != null) {
						for (int z = 0; z < data.length(); z++) {
							String value = data.getString(z);
							if (value.equals(id)) {
								l.setItemChecked(i, true);
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Lists the subcategories of the category chosen at step0; if step0 is missing, the activity
	 * closes. When that category has no children, step 1 is skipped and no step1 key is stored. A
	 * caller that asked for a result gets the data back; otherwise this activity switches to the
	 * screen4 layout and shows step 2 in place.
	 */
	private void showStep1() {
		descriptionKey = "screen4_step_1";
		ListView l = (ListView) findViewById(R.id.screen4_list);
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Taxonomy taxonomyModel = (Taxonomy) helper
				.createRecord("Taxonomy");
		taxonomyModel.findById(1);
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		String atxt = taxonomyModel.get("addtext").toString();
		t.setText(atxt);

		String step0_id = null;
		try {
			step0_id = this.data.getString("step0");
		} catch (JSONException e) {
			// something went wrong, abort...
			Log.e("com.selvolor", "error by retrieving step0 result");
			helper.close();
			finish();
			return;
		}

		// subcategories of the category chosen in step 0
		CategoryTable categoriesModel = (CategoryTable) helper
				.createRecord("Category");
		String query = "select * from categories where taxonomy_id = ? and parent_id = ? order by ord asc, _id asc";
		items = categoriesModel.queryMaps(query, new String[] { "1", step0_id }, 0);
		if (items.size() == 0) {
			Intent intent1 = getIntent();
			if (intent1.getStringExtra("needretourn") != null) {
				intent1.putExtra("data", this.data.toString());
				setResult(RESULT_OK, intent1);
				finish();
			} else {
				// The layout has to be set before showStep2 looks up its list and header views.
				// showStep2 also sets step to 2, so a later doit stores the picks under step2.
				setContentView(R.layout.screen4);
				showStep2();
			}
		} else {
			String[] from = new String[] { "name" };
			int[] to = new int[] { R.id.tvValue };
			RawImageAdapter adapter1 = new RawImageAdapter(
					this, this, items,
					R.layout.list_adapter_category_nopic, from, to);
			l.setAdapter(adapter1);
			l.setOnItemClickListener(this);
		}
		helper.close();
	}

	/**
	 * Multiple-choice list of all categories in taxonomy 2. No click listener is set, so the picks
	 * are read by doit when the button is pressed.
	 */
	private void showStep2() {
		descriptionKey = "screen4_step_2";
		step = 2;
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Taxonomy taxonomyModel = (Taxonomy) helper
				.createRecord("Taxonomy");

		taxonomyModel.findById(2);
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		String atxt = taxonomyModel.get("addtext").toString();
		t.setText(atxt);

		CategoryTable categoriesModel = (CategoryTable) helper
				.createRecord("Category");
		String query2 = "select * from categories where taxonomy_id = ? order by ord asc, _id asc";
		items = categoriesModel.queryMaps(query2, new String[] { "2" }, 0);

		String[] from = new String[] { "name", "image" };
		int[] to = new int[] { R.id.tvValue, R.id.ivImg };
		RawImageAdapter adapter1 = new RawImageAdapter(
				this, this, items,
				R.layout.list_adapter_category_chk, from, to);
		ListView l = (ListView) findViewById(R.id.screen4_list);
		// Multiple-choice mode lets setItemChecked in restoreChecked and getCheckedItemPositions
		// in doit keep more than one row.
		l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		l.setAdapter(adapter1);
		this.restoreChecked("step2");
		helper.close();
	}

	/**
	 * Same as step 2 for taxonomy 3, and also makes the save button visible.
	 */
	private void showStep3() {
		descriptionKey = "screen4_step_3";
		step = 3;
		Button btn = (Button) findViewById(R.id.screen3edit_btn_save);
		btn.setVisibility(View.VISIBLE);
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Taxonomy taxonomyModel = (Taxonomy) helper
				.createRecord("Taxonomy");

		taxonomyModel.findById(3);
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		String atxt = taxonomyModel.get("addtext").toString();
		t.setText(atxt);

		CategoryTable categoriesModel = (CategoryTable) helper
				.createRecord("Category");
		String query2 = "select * from categories where taxonomy_id = ? order by ord asc, _id asc";
		items = categoriesModel.queryMaps(query2, new String[] { "3" }, 0);

		String[] from = new String[] { "name", "image" };
		int[] to = new int[] { R.id.tvValue, R.id.ivImg };
		RawImageAdapter adapter1 = new RawImageAdapter(
				this, this, items,
				R.layout.list_adapter_category_chk, from, to);
		ListView l = (ListView) findViewById(R.id.screen4_list);
		l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		l.setAdapter(adapter1);
		this.restoreChecked("step3");
		helper.close();
	}

	/**
	 * Same pattern for taxonomy 4, with picks restored from and stored under step4.
	 */
	private void showStep4() {
		descriptionKey = "screen4_step_4";
		step = 4;
		Button btn = (Button) findViewById(R.id.screen3edit_btn_save);
		btn.setVisibility(View.VISIBLE);
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Taxonomy taxonomyModel = (Taxonomy) helper
				.createRecord("Taxonomy");

		taxonomyModel.findById(4);
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		String atxt = taxonomyModel.get("addtext").toString();
		t.setText(atxt);

		CategoryTable categoriesModel = (CategoryTable) helper
				.createRecord("Category");
		String query2 = "select * from categories where taxonomy_id = ? order by ord asc, _id asc";
		items = categoriesModel.queryMaps(query2, new String[] { "4" }, 0);

		String[] from = new String[] { "name", "image" };
		int[] to = new int[] { R.id.tvValue, R.id.ivImg };
		RawImageAdapter adapter1 = new RawImageAdapter(
				this, this, items,
				R.layout.list_adapter_category_chk, from, to);
		ListView l = (ListView) findViewById(R.id.screen4_list);
		l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		l.setAdapter(adapter1);
		this.restoreChecked("step4");
		helper.close();

	}

	/**
	 * Lists every brand by name next to a text box. Tapping a row stores that name as label and
	 * advances; the button path in doitBrands uses the typed name instead.
	 */
	private void showBrands() {
		descriptionKey = "screen4_step_5";
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		CategoryTable categories = (CategoryTable) helper
				.createRecord("Category");
		items = categories.queryMaps(
				"select * from brands order by name asc, _id asc",
				new String[] {}, 0);

		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.tvValue };
		ListView l = (ListView) findViewById(R.id.screen4_list);
		adapter = new RawImageAdapter(this,
				this, items,
				R.layout.list_adapter_category_nopic, from, to);

		l.setAdapter(adapter);
		l.setOnItemClickListener(this);
		EditText editBrandName = (EditText) findViewById(R.id.brand_name);
		editBrandName.addTextChangedListener(brandTextWatcher);
		// A label already in data prefills the box; when there is none, getString throws and only
		// the stack trace is printed. A label extra on the intent then takes precedence over both.
		try {
			if (this.data.getString("label") != null)
				editBrandName.setText(this.data.getString("label"));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (getIntent().getStringExtra("label") != null) {
			editBrandName.setText(getIntent().getStringExtra("label"));
		}
		helper.close();
	}

	/**
	 * Prefills name and description from data. When an item_id extra is given, those fields and
	 * the rating are then overwritten with the stored item's values.
	 */
	private void showFields() {
		descriptionKey = "screen4_step_6";
		step = 6;
		TextView header = (TextView) findViewById(R.id.screen4_txt);
		header.setText(R.string.screen4_header_names);

		String item_id = getIntent().getStringExtra("item_id");

		EditText nameEdit = (EditText) findViewById(R.id.screen4fields_text_name);
		EditText descEdit = (EditText) findViewById(R.id.screen4fields_text_desc);
		try {
			if (data.getString("name") != null)
				nameEdit.setText(data.getString("name"));
			if (data.getString("description") != null)
				descEdit.setText(this.data.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (item_id != null) {
			DatabaseHelper db_helper = new DatabaseHelper(this);
			Item itemModel = (Item) db_helper
					.createRecord("Item");
			Item item = (Item) itemModel.findById(Integer.parseInt(item_id));
			if (item != null) {
				RatingBar rating = (RatingBar) findViewById(R.id.screen4fields_rating);

				nameEdit.setText(item.get("name").toString());
				descEdit.setText(item.get("description").toString());
				// The rating column is read as a String and parsed as a whole number; a null value
				// leaves the bar as it was.
				String rate = (String) item.get("rating");
				if (rate != null)
					rating.setRating(Integer.parseInt(rate.toString()));
			}

		}
	}

	/**
	 * Wish form: the same prefill as showFields but without a rating bar. doitWish does the
	 * saving.
	 */
	private void showWishFields() {
		descriptionKey = "screen4_step_7";
		step = 7;
		TextView header = (TextView) findViewById(R.id.screen4_txt);
		header.setText(R.string.screen4_header_names);

		String item_id = getIntent().getStringExtra("item_id");
		EditText nameEdit = (EditText) findViewById(R.id.screen4fields_text_name);
		EditText descEdit = (EditText) findViewById(R.id.screen4fields_text_desc);

		try {
			if (data.getString("name") != null)
				nameEdit.setText(data.getString("name"));
			if (data.getString("description") != null)
				descEdit.setText(this.data.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (item_id != null) {
			DatabaseHelper db_helper = new DatabaseHelper(this);
			Item itemModel = (Item) db_helper
					.createRecord("Item");
			Item item = (Item) itemModel.findById(Integer.parseInt(item_id));
			if (item != null) {

				nameEdit.setText(item.get("name").toString());
				descEdit.setText(item.get("description").toString());
			}

		}
	}

	/**
	 * Chooses one of three exits from intent extras, checked in this order. needretourn returns
	 * the collected data to the caller. item_to_out recategorises an existing item and opens
	 * Addoutfit. Otherwise the flow moves to the next screen class or, past the last one, saves
	 * the item.
	 */
	private void advance() {
		Intent intent = getIntent();
		// Only the presence of needretourn is tested here. data goes back as JSON text under the
		// data extra of the caller's own intent.
		if (intent.getStringExtra("needretourn") != null) {
			intent.putExtra("data", this.data.toString());
			setResult(RESULT_OK, intent);
			finish();

		} else if (intent.getBooleanExtra("item_to_out", false)) {
			// Without an item_id this branch does nothing and the activity stays open.
			String item_id = intent.getStringExtra("item_id");
			if (item_id != null) {
				DatabaseHelper helper = new DatabaseHelper(this);
				Item item = (Item) helper
						.createRecord("Item");
				item.findById(item_id);

				try {
					// If step0 is missing, getString throws after removeTaxonomy has already run,
					// and the item is still saved below.
					item.removeTaxonomy("1");
					item.assignCategory("1", this.data.getString("step0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				item.save();
				helper.close();

				Intent outfitsIntent = new Intent(this,
						Addoutfit.class);
				outfitsIntent.putExtra("item_id", item_id);
				startActivityForResult(outfitsIntent, 32223);
				finish();
			}

		} else {
			// add new route
			int screenCount = 0, nextStep = 0;
			// step indexes the screen class array directly, so screenClasses[step] is the class
			// for step+1. Example: with 7 classes, step 6 opens screenClasses[6] as step 7, and
			// step 7 gives nextStep = 8 > 7, which saves.
			screenCount = ScreenClasses.screenClasses.length;
			nextStep = step + 1;
			if (nextStep <= screenCount) {
				Intent intent4 = new Intent(this,
						ScreenClasses.screenClasses[step]);
				intent4.putExtra("step", nextStep);
				intent4.putExtra("imgpath", imagePath);
				intent4.putExtra("json", data.toString());
				// item_id and wish_to_item are forwarded to the next step so that the final save
				// can load the record to convert.
				String item_id = getIntent().getStringExtra("item_id");
				if (item_id != null)
					intent4.putExtra("item_id", item_id);
				intent4.putExtra(
						"wish_to_item",
						getIntent().getBooleanExtra("wish_to_item",
								false));

				startActivity(intent4);
			} else {
				// save
				int phrase = -1;

				DatabaseHelper helper = new DatabaseHelper(
						Screen4.this);
				Item item = (Item) helper
						.createRecord("Item");

				// If we are converting wish to normal item,
				// we must update old record in db.
				if (getIntent().getBooleanExtra("wish_to_item", false)) {
					item.findById(getIntent().getStringExtra(
							"item_id"));
					phrase = R.string.wish_converted_to_item;
				} else {
					phrase = R.string.item_added;
				}

				try {
					// image and iswish are put into data before applyJsonFields, so they are
					// passed in together with the answers.
					data.put("image", imagePath);
					data.put("iswish", "no");
					item.applyJsonFields(data);
					item.saveThumbnail(this);
					if (!getIntent().getBooleanExtra("wish_to_item",
							false)) {
						Clamotti application = (Clamotti) getApplicationContext();
						item.put(
								"created",
								application.getDateFormat()
										.format(new java.util.Date()));
						item.save();
						
						
						// location

						application.getLocationTracker("net").startUpdates(
								(LocationManager) getSystemService(Context.LOCATION_SERVICE));
						application.getLocationTracker("net").addItem(
								item.rowId + "");			
					}
					trackScreen("item saved");
				} catch (JSONException e) {
					Log.e("com.selvolor",
							"error by setting item name: " + e.getMessage());
				}

				helper.close();
				Toast.makeText(this, phrase,
						Toast.LENGTH_LONG).show();

				// With CLEAR_TOP, an existing MainActivity in the task is brought back and the
				// wizard screens above it are closed.
				Intent pa = new Intent(this, MainActivity.class);
				pa.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(pa);
			}
		}

	}

	/**
	 * Collects the _id of each checked row into a JSONArray, stores it under step2, step3 or step4
	 * for the current step, and advances. An empty selection shows dialog 1 instead.
	 * getCheckedItemPositions can also hold rows unchecked again with the value false, hence the
	 * get test. Example: rows 0 and 2 checked and row 1 toggled off give {0:true, 1:false,
	 * 2:true}, which yields two ids.
	 */
	public void doit(View v) {
		ListView l = (ListView) findViewById(R.id.screen4_list);
		SparseBooleanArray checked = l.getCheckedItemPositions();
		JSONArray out = new JSONArray();
		for (int i = 0; i < checked.size(); i++) {
			int key = checked.keyAt(i);
			if (checked.get(key)) {
				Map<Object, Object> row = (Map<Object, Object>) items.get(key);
				out.put(row.get("_id"));
			}
		}

		if (out.length() == 0) {
			this.showDialog(1);
		} else {
			// For any other step value the selection is dropped and nothing advances.
			switch (step) {
			case 2:
				try {
					this.data.put("step2", out);
				} catch (JSONException e) {

				}
				advance();
				break;
			case 3:
				try {
					this.data.put("step3", out);
				} catch (JSONException e) {

				}
				advance();
				break;
			case 4:
				try {
					this.data.put("step4", out);
				} catch (JSONException e) {

				}
				advance();
				break;
			}
		}
	}

	/**
	 * Button for step 6. A blank or whitespace-only name shows dialog 2. Otherwise the rating
	 * progress (as a string), the untrimmed name and the description go into data before advance.
	 */
	public void doit2(View v) {

		switch (step) {
		case 6:
			EditText nameEdit = (EditText) findViewById(R.id.screen4fields_text_name);
			EditText descEdit = (EditText) findViewById(R.id.screen4fields_text_desc);
			RatingBar rating = (RatingBar) findViewById(R.id.screen4fields_rating);

			String itemName = nameEdit.getText().toString();

			if (itemName.trim().length() == 0) {
				this.showDialog(2);
				return;
			}
			try {
				this.data.put("rating",
						rating.getProgress() + "");
				this.data.put("name", itemName);
				this.data.put("description", descEdit.getText().toString());
				advance();
			} catch (JSONException e) {
				Log.e("com.selvolor", "error by inserting text data");
			}
		}

	}

	/**
	 * Takes the trimmed brand name and adds it to the brands table when no row has exactly that
	 * name. It then stores the name as label and advances. A blank box shows dialog 2.
	 */
	public void doitBrands(View v) {
		EditText editBrandName = (EditText) findViewById(R.id.brand_name);
		if (editBrandName.getText().toString().trim().length() == 0) {
			this.showDialog(2);
		} else {
			String brandName = editBrandName.getText().toString().trim();
			DatabaseHelper helper = new DatabaseHelper(Screen4.this);
			CategoryTable categories = (CategoryTable) helper
					.createRecord("Category");
			Object result = categories.queryFirst(
					"select * from brands where name = ?",
					new String[] { brandName });
			if (result == null) {
				ContentValues value = new ContentValues();
				value.put("name", brandName);
				helper.getSharedDb().insert("brands", null, value);
			}
			helper.close();

			try {
				this.data.put("label", brandName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			advance();
		}

	}

	/**
	 * Saves the wish directly, without going through advance. It loads the record named by item_id
	 * when one is given, otherwise fills a new one. It then writes image, the trimmed name and
	 * description, iswish yes and a created time, even over an existing record. Finally it saves,
	 * stores a thumbnail and registers the row with the net location tracker.
	 */
	public void doitWish(View v) {
		DatabaseHelper helper = new DatabaseHelper(
				Screen4.this);
		Item item = (Item) helper
				.createRecord("Item");
		String item_id = getIntent().getStringExtra(
				"item_id");
		if (item_id != null) {
			item.findById(item_id);
		}

		EditText nameEdit = (EditText) findViewById(R.id.screen4fields_text_name);
		EditText descEdit = (EditText) findViewById(R.id.screen4fields_text_desc);
		try {
			item.put("image", imagePath);
			item.put("name", nameEdit.getText().toString().trim());
			item.put("description", descEdit.getText().toString()
					.trim());
			item.put("iswish", "yes");
			Clamotti application = (Clamotti) getApplication();
			item.put("created",
					application.getDateFormat().format(new java.util.Date()));
			item.save();
			item.saveThumbnail(this);
			
			// location

			application.getLocationTracker("net").startUpdates(
					(LocationManager) getSystemService(Context.LOCATION_SERVICE));
			application.getLocationTracker("net").addItem(
					item.rowId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		helper.close();
		String needretourn = getIntent().getStringExtra("needretourn");
		// Unlike advance, a result is returned only when needretourn equals yes; any other value
		// leads to MainActivity.
		if (needretourn != null && needretourn.equals("yes")) {
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.wish_added,
					Toast.LENGTH_LONG).show();
			Intent pa = new Intent(this, MainActivity.class);
			pa.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(pa);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imgpath");

		// The retake extra returns RESULT_OK at once. finish takes effect only after onCreate
		// returns, so the rest of this method still runs.
		if (intent.getStringExtra("retake") != null) {
			setResult(RESULT_OK);
			finish();
		}

		step = intent.getIntExtra(
				"step", 0);

		// Answers from the previous step. If the JSON cannot be parsed, the error is logged and
		// the empty object is kept.
		String jsonDataString = intent.getStringExtra("json");
		if (jsonDataString != null) {
			try {
				data = new JSONObject(jsonDataString);
			} catch (JSONException e) {
				Log.e("com.selvolor", "canot parse input json");
			}
		}

		// setting content view depending on current step
		if (step <= 1) {
			setContentView(R.layout.screen4_nobtn);
		} else if (step <= 4) {
			setContentView(R.layout.screen4);
		} else if (step == 5) {
			setContentView(R.layout.screen4brands);
		} else if (step == 6) {
			setContentView(R.layout.screen4fields);
		}
		// The iswish extra overrides any step number, so a wish always opens the wish form as step
		// 7.
		if (getIntent().getBooleanExtra("iswish", false)) {
			setContentView(R.layout.screen4wish);
			step = 7;
		}

		// filling the view for the current step
		switch (step) {
		case 0:
			showStep0();
			break;
		case 1:
			showStep1();
			break;
		case 2:
			showStep2();
			break;
		case 3:
			showStep3();
			break;
		case 4:
			showStep4();
			break;
		case 5:
			showBrands();
			break;
		case 6:
			showFields();
			break;
		case 7:
			showWishFields();
			break;
		}

		// Thumbnail fitted to a square of 70 dp converted to pixels. It is skipped when the layout
		// has no screen4_pic view.
		BitmapUtils image = new BitmapUtils(
				this.getApplicationContext());
		ImageView v = (ImageView) findViewById(R.id.screen4_pic);
		int d = (int) image.dpToPx(70.0F);
		if (v != null) {
			v.setImageBitmap(image.scaleToFit(
					image.decodeThumbnail(imagePath, d), d, d));
		}
		// This runs after the show method, so it replaces any header text that method set, such as
		// the taxonomy addtext. When no string named descriptionKey exists, the key itself is
		// shown.
		TextView t = (TextView) findViewById(R.id.screen4_txt);
		if (t != null) {
			int id = getResources().getIdentifier(descriptionKey, "string",
					"com.selvolor");
			if (id != 0) {
				t.setText(id);
			} else
				t.setText(descriptionKey);
		}

		// Looks up descriptionKey followed by 2. Example: step 0 looks for screen4_step_02.
		TextView t2 = (TextView) findViewById(R.id.screen4_txt2);
		if (t2 != null) {
			int id = getResources().getIdentifier(descriptionKey + "2",
					"string", "com.selvolor");
			if (id != 0) {
				t2.setText(id);
			} else
				t2.setText(descriptionKey + "2");
		}
		// The title resource is named title_step_ followed by the step, e.g. title_step_5 on the
		// brand step. If that resource is missing, the name itself is shown.
		String tname = "title_step_" + step;
		int id = getResources().getIdentifier(tname, "string", "com.selvolor");
		String title="";
		if (id != 0)
			title = getResources().getString(id);
		else
			title = tname;

		getSupportActionBar().setTitle(title);

	}

	/**
	 * Results from activities started here, including Addoutfit, are not handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Dialog 1 is the empty-selection warning from doit. Dialog 2 is the required-name warning
	 * from doit2 and doitBrands. Neither can be cancelled, and showDialog reuses each one by id
	 * after it is first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		android.app.AlertDialog.Builder builder = null;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			// TODO localization
			builder.setMessage(R.string.at_least_one_required)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new CancelDialogListener(this));

			alert = builder.create();
			return alert;
		case 2:
			// TODO localization
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.item_name_required)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DismissDialogListener(this));
			alert = builder.create();
			return alert;

		}
		return null;
	}

	/**
	 * Handles taps for the single-choice steps. Steps 0 and 1 store the tapped row's _id from
	 * items; step 5 stores the brand name read through the list's adapter. Each then advances, and
	 * taps at any other step are ignored.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		switch (step) {
		case 0:
			try {
				this.data.put("step0", ((Map) items.get(position)).get("_id"));
				advance();
			} catch (JSONException e) {
				Log.e("com.selvolor", "json error by put step0 " + e.getMessage());
			}

			break;
		case 1:
			try {
				this.data.put("step1", ((Map) items.get(position)).get("_id"));
				advance();
			} catch (JSONException e) {
				Log.e("com.selvolor", "json error by put step1 " + e.getMessage());
			}

			break;
		case 5:
			Adapter listAdapter = parent.getAdapter();
			HashMap<String, String> item = (HashMap<String, String>) listAdapter
					.getItem(position);
			try {
				this.data.put("label", item.get("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			advance();
			break;
		}
	}
}
