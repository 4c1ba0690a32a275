package com.selvolor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;
import com.selvolor.db.Outfit;
import com.selvolor.fragment.DeleteKofferDialogFragment;
import com.selvolor.fragment.TextDialogFragment;
import com.selvolor.ui.Hbutton;

import java.util.Date;
import java.util.Map;

/** This class handles everything that is happening in the suitcase screens
 *
 */
public class Suitcase extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * One activity serves three modes chosen by intent extras in onCreate: the add/rename form, a
	 * single suitcase view and the suitcase list.
	 */
	String suitcaseId;
	Boolean isWish = false;
	Boolean showMessages = true;
	Boolean showList = false;
	/**
	 * Set after the first list click so the item_id or outfit_id extra is added only once, even
	 * though the same intent is passed on.
	 */
	Boolean alreadyHandled = false;

	private void showAddForm(){
		// set the content view
		setContentView(R.layout.suitcase_addnew);

		// check if we are editing an existing suitcase
		String suitcaseId = getIntent().getStringExtra("rename");
		
		// A non-null "rename" extra means the form is editing an existing suitcase, so its current
		// name is filled in.
		if (suitcaseId != null){
			DatabaseHelper DBHelper = new DatabaseHelper(this);
			Item item = (Item) DBHelper.createRecord("Item");
			
			ContentValues cv = item.queryFirst("select * from suitcase_name where _id = ?",
					new String[]{ suitcaseId });
			
			// make the item data visible
			if (cv != null){
				String name = cv.getAsString("name");
				
				EditText textfield = (EditText) findViewById(R.id.name);
				textfield.setText(name);
			}
		}
	}
	
	/** Add all items of an outfit to given suitcase id
	 * 
	 * @param outfitId id of the outfit to look for
	 * @param suitcaseId id of the suitcase to add items to
	 */
	private void addOutfitToSuitcase(String outfitId, String suitcaseId){
		DatabaseHelper DBHelper = new DatabaseHelper(this);
		Outfit outfit = (Outfit) DBHelper.createRecord("Outfit");
		
		// get items of the outfit
		outfit.findById(outfitId);
		
		// make sure we won't print out one info for each item
		showMessages = false;
		
		Map<String,String> slots = outfit.getSlots();
		
		// Outfit slots are keyed "1" to "9"; empty slots are skipped.
		for (int i=1; i<=9; i++){
			// get group/slot item
			String slot = String.valueOf(i);
			String slotItemId = (String) slots.get(slot);
			
			if (slotItemId != null){
				addItemToSuitcase(slotItemId, suitcaseId);
			}
		}
		
		// close database
		DBHelper.close();
		
		Toast.makeText(this, R.string.outfit_in_suitcase, Toast.LENGTH_LONG).show();
	}
	
	/** Show content of the suitcase with given suitcase_id.
	 * 
	 */
	private void showSuitcase(){
		// set the content view
		setContentView(R.layout.suitcase);

		// retrieve the name of the suitcase and set the textfield
		DatabaseHelper DBHelper = new DatabaseHelper(this);
		Item item = (Item) DBHelper.createRecord("Item"); 
		ContentValues cv = item.queryFirst("select * from suitcase_name where _id = ?",
					new String[]{ suitcaseId });
		
			// make the item data visible
			if (cv != null){
				String name = cv.getAsString("name");
				
				TextView textfield = (TextView) findViewById(R.id.koffer_name);
				if (textfield != null) textfield.setText(name);
			}
		
		// set adapter with expandable list items
		ExpandableListView view = (ExpandableListView) findViewById(R.id.explist);

		SuitcaseExpandableAdapter adapt = new SuitcaseExpandableAdapter(this, this);
		view.setAdapter(adapt);

		// open all categories by default
		for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i ++){
			view.expandGroup(i);
		}
		
		// if the adapter is empty show the error message
		if (adapt.getGroupCount() == 0){
			showEmptyError();
		}
		
		setupDrawer();
	}


	/** Add given item id to suitcase
	 * 
	 * @param itemId id of the item we want to add
	 */
	private void addItemToSuitcase(String itemId, String suitcaseId){
		// do it just once so we won't add it multiple times
		if (!alreadyHandled){
			
			DatabaseHelper DBHelper = new DatabaseHelper(this);
			
			Item item = (Item) DBHelper.createRecord("Item");
			item.findById(itemId);
			String iswish = (String) item.get("iswish");
			if (iswish != null && iswish.equals("yes")){
				// isWish is never reset, so once a wish item is added, later toasts also report a
				// wish.
				this.isWish = true;
			}
	
			// Count check keeps one row per item and suitcase pair; a repeated add only refreshes
			// the toast.
			ContentValues cv = item.queryFirst("select count(*) as co from suitcase where item_id = ? and sn_id = ?", 
					new String[]{itemId, suitcaseId });
			
			if (cv != null && (cv.getAsInteger("co").intValue() == 0)){
	
				ContentValues args = new ContentValues();
				args.put("item_id", itemId);
				args.put("checker", 0);
				args.put("sn_id", suitcaseId);
				
				item.db.insert("suitcase", null, args);
				
				Date currentTime = new Date();
				Clamotti clamotti = Clamotti.getInstance();
				
				// Every suitcase change stamps this timestamp, formatted with the app date-time
				// format.
				clamotti.savePreference("suitcaseUpdated", clamotti.getDateTimeFormat().format(currentTime));
			}
	
			// close database
			DBHelper.close();
			
			if (showMessages){
				if (isWish == true){
					Toast.makeText(this, R.string.wish_in_suitcase, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, R.string.item_in_suitcase, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private void showEmptyError(){
		View list = findViewById(R.id.explist);
		View error_block = findViewById(R.id.error_blk);
		
		error_block.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		
		TextView error_text = (TextView)findViewById(R.id.error_text);
		error_text.setText(R.string.suitcase_empty);
	}
	
	public void addSCClick(View view){
		// The current intent is restarted with "addnew" so the same activity opens as the add
		// form.
		Intent intent = getIntent();
		intent.putExtra("addnew", true);
		startActivity(intent);
	}
	
	public void additem(View view){
		Intent intent = new Intent(this, Screen5v3.class);
		startActivity(intent);
	}
	
	public void addoutfit(View view){
		Intent intent = new Intent(this, Outfits.class);
		startActivity(intent);
	}
	
	public void delClick(View view){
		Hbutton b = (Hbutton)view;

        DatabaseHelper DBHelper = new DatabaseHelper(this);
        
        // The delete is by item_id and suitcase, so other suitcases that contain the item keep it.
        DBHelper.getSharedDb().delete("suitcase",
				"item_id = ? and sn_id = ?", new String[]{ b.getIdd(), suitcaseId });
        
        DBHelper.close();

		Date currentTime = new Date();
		Clamotti clamotti = Clamotti.getInstance();
		
		clamotti.savePreference("suitcaseUpdated", clamotti.getDateTimeFormat().format(currentTime));

        // refresh items
        ExpandableListView list = (ExpandableListView) findViewById(R.id.explist);
        ((SuitcaseExpandableAdapter)list.getExpandableListAdapter()).loadItems();
        ((SuitcaseExpandableAdapter)list.getExpandableListAdapter()).notifyDataSetChanged();

		// if the adapter is empty show the error message
		if (((SuitcaseExpandableAdapter)list.getExpandableListAdapter()).getGroupCount() == 0){
			showEmptyError();
		}
	}
	
	public void doDeleteKoffer(View view){
	    DeleteKofferDialogFragment newFragment = new DeleteKofferDialogFragment();
	    newFragment.show(getSupportFragmentManager(), "DeleteDialog");
	}
	
	public void doRenameKoffer(View view){
		Intent intent = getIntent();
		intent.putExtra("addnew", true);
		intent.putExtra("rename", suitcaseId);
		startActivity(intent);
	}

	public void doit(View view){
		TextDialogFragment newFragment;
		Intent intent = getIntent();
		if (intent != null){
			Boolean addnewKoffer = intent.getBooleanExtra("addnew", false);
			if (addnewKoffer){
				EditText textfield = (EditText) findViewById(R.id.name);
				
				// Blank or whitespace-only names stop the save and show a dialog.
				if (textfield.getText().toString().trim().equals("")){
					// show warning and don't save by return
					newFragment = new TextDialogFragment();
					newFragment.setMessageResId(R.string.suitcase_name_required);
				    newFragment.show(getSupportFragmentManager(), "TextDialog");
					return;
				}else{
					// save name and return to the previous screen
					DatabaseHelper DBHelper = new DatabaseHelper(this);
					SQLiteDatabase db = DBHelper.getSharedDb();
					
					ContentValues values = new ContentValues();
					values.put("name", textfield.getText().toString().trim());
					
					// decide if we are modifying an existing one or adding new
					String renameid = intent.getStringExtra("rename");
					if (renameid != null){
						// update

						db.update("suitcase_name", values, "_id = ?", new String[]{ renameid });				
					}
					else{
						// insert

						db.insert("suitcase_name", null, values);
					}

					Date currentTime = new Date();
					Clamotti clamotti = Clamotti.getInstance();
					
					clamotti.savePreference("suitcaseUpdated", clamotti.getDateTimeFormat().format(currentTime));
					
					finish();
					return;
				}
			}
		}		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockOrientation();
        
        Intent intent = getIntent();
		if (intent != null){
		
			// "addnew" takes priority over "sc_id"; onItemClick removes it before opening a
			// suitcase.
			Boolean addnewKoffer = intent.getBooleanExtra("addnew", false);
			if (addnewKoffer){
				showAddForm();
				return;
			}
			
			String sc_id = intent.getStringExtra("sc_id");
			if (sc_id != null){
				// show selected suitcase
				suitcaseId = sc_id;
				// Returning here leaves showList false, so onResume shows this suitcase.
				return;
			}
		}

		// default: just open the list of suitcases
		this.showList = true;
		trackScreen("suitcase");
	}

	// ---------------------------------------------------------
    // software lifecycle
    // ---------------------------------------------------------
	@Override
    public void onResume(){
		super.onResume();

		Log.i("com.selvolor", "added? "+ alreadyHandled);
		
		if (showList){
			// set the content view
			setContentView(R.layout.suitcase_list);

			/* set layout */
			ListView view = (ListView) findViewById(R.id.screen_items_ist);

			SuitcaseNameAdapter adapt = new SuitcaseNameAdapter(this, this);
			view.setAdapter(adapt);

			view.setOnItemClickListener(this);
			
			setupDrawer();
		}
		else if (this.suitcaseId != null){
			showSuitcase();
		}
    }


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SuitcaseNameAdapter adapt =(SuitcaseNameAdapter)((ListView)findViewById(R.id.screen_items_ist)).getAdapter();
		Map<String, String> item = (Map<String, String>) adapt.suitcases.get(position);

		Log.i("com.selvolor", "click on sc with id: "+ item.get("_id"));

		
		// The same intent is reused so that item_id and outfit_id extras from the caller travel
		// along with the new sc_id.
		Intent intent = getIntent();
		intent.removeExtra("addnew"); 
		String currentSCId = item.get("_id").toString();
		intent.putExtra("sc_id", currentSCId);
		
		startActivity(intent);
		
		if (!alreadyHandled){
		
			String itemId = intent.getStringExtra("item_id");
			if (itemId != null){
				// add new item to the suitcase
				addItemToSuitcase(itemId, currentSCId);
			}
			
			String outfitId = intent.getStringExtra("outfit_id");
			if (outfitId != null){
				// add new outfit to the suitcase
				addOutfitToSuitcase(outfitId, currentSCId);
			}

		}

		alreadyHandled = true;
	}
	
	public void suitcaseClick(View view){
		Hbutton b = (Hbutton)view;
		
		// get current suitcase's checker state
        DatabaseHelper DBHelper = new DatabaseHelper(this);
        Item item = (Item) DBHelper.createRecord("Item");
        
        // The checker state is read and written for this item in the suitcase shown only.
        ContentValues cv = item.queryFirst("select checker from suitcase where item_id = ? and sn_id = ?",
        		new String[]{ b.getIdd(), suitcaseId });
        
        // switch state
        if (cv != null){
	        // checker is 0 or 1; the ContentValues read back from the query are reused as the
	        // update values.
	        if ("0".equals(cv.getAsString("checker"))){
	        	cv.put("checker", 1);
	        }
	        else{
	        	cv.put("checker", 0);
	        }
	        
	        // save cv
	        DBHelper.getSharedDb().update("suitcase", cv,
					"item_id = ? and sn_id = ?", new String[]{ b.getIdd(), suitcaseId });
        
	        DBHelper.close();

			Date currentTime = new Date();
			Clamotti clamotti = Clamotti.getInstance();
			clamotti.savePreference("suitcaseUpdated", clamotti.getDateTimeFormat().format(currentTime));
	        
	        // refresh items
	        ExpandableListView list = (ExpandableListView) findViewById(R.id.explist);
	        ((SuitcaseExpandableAdapter)list.getExpandableListAdapter()).loadItems();
	        ((SuitcaseExpandableAdapter)list.getExpandableListAdapter()).notifyDataSetChanged();
        }
	}
}
