/*
 * Shows an outfit board of nine image slots (view ids outfit_g1 to outfit_g9) together with an
 * item pager. It works with the Addoutfit host activity, which keeps the item id stored for each
 * slot number. Selecting a slot reloads the pager with that slot's merged filter query and scrolls
 * to the item already in it. refreshSlots repaints the slots from thumbnails or a blank
 * nine-patch. Slot numbers are strings "1" to "9", but selectedSlot stores a view id.
 */
package com.selvolor.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Addoutfit;
import com.selvolor.ui.OutfitPager;
import com.selvolor.ui.OutfitPagerAdapter;
import com.selvolor.ui.SquareLayout;
import com.selvolor.ui.StImageView;

import java.util.Map;

public class OutfitFragment extends BaseExtrasFragment implements View.OnLongClickListener {
	View layout;
	private LayoutInflater inflater;
	private ViewGroup container;
	/**
	 * A view id, not a slot number; 0 means none, which onResume turns into slot 2.
	 */
	private int selectedSlot = 0;

	/**
	 * Scales the emptywhite nine-patch onto a new ARGB bitmap of Width x Height, e.g. 150x150 for
	 * a blank slot; the chunk carries the stretch regions.
	 */
	private Bitmap createEmptyBitmap(int Width, int Height) {
		Bitmap eb = BitmapFactory.decodeResource(getResources(), R.drawable.emptywhite);

		byte[] chunk = eb.getNinePatchChunk();
		NinePatchDrawable drawable = new NinePatchDrawable(getResources(), eb, chunk, new Rect(), null);
		drawable.setBounds(0, 0, Width, Height);

		Bitmap bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Compares the view's id with each outfit_gN id; returns null for a view that is none of the
	 * nine.
	 */
	private String slotNumberOf(View view) {
		Resources rsr = getResources();
		for (int i = 1; i <= 9; i++) {
			if (rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor") == view.getId())
				return i + "";
		}

		return null;
	}

	@Override
	public Map createPositionMap() {
		// Maps each slot number to the value stored with setPos, which refreshSlots sets to the
		// slot's item id or null; slots absent from the layout are left out.
		Map out = super.createPositionMap();

		Resources rsr = getResources();

		for (int i = 1; i <= 9; i++) {
			int resId = rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor");
			StImageView img = (StImageView) layout.findViewById(resId);

			if (img != null)
				out.put(i + "", img.getPos());
		}

		return out;
	}

	/**
	 * Unlike the other loops, this has no null check, so all nine slot views must exist.
	 */
	public void resizeSlots(int side) {
		Resources rsr = getResources();

		for (int i = 1; i <= 9; i++) {
			int resId = rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor");
			StImageView img = (StImageView) layout.findViewById(resId);
			img.setSize(side, side);
		}
	}

	@Override
	public void handleResult(Intent xdata) {
		if (xdata != null) {
			Log.i("com.selvolor.tf.AdditemFull", "resultmod");
			String slot = xdata.getStringExtra("slot");
			String action = xdata.getStringExtra("action");

			if (action != null && slot != null) {
				// Only "clear" is acted on. Slots are redrawn from the activity. If the cleared
				// slot was the pager's selected view, the selection is dropped and selectedSlot
				// reset.
				if (action.equals("clear")) {
					refreshSlots();

					Resources rsr = getResources();
					int resId = rsr.getIdentifier("outfit_g" + slot, "id", "com.selvolor");
					Log.i("com.selvolor.tf.AdditemFull", "clearing slot " + slot);

					View view = layout.findViewById(resId);
					OutfitPager pgr = (OutfitPager) layout.findViewById(R.id.pager_3);

					if (pgr.isSelectedView(view)) {
						pgr.setSelectedView(null);
						selectedSlot = 0;
					}
				}
			}
		}
	}

	public void selectSlot(View view) {
		// Recorded first so onResume can restore this selection.
		selectedSlot = view.getId();

		StImageView slotView = (StImageView) view;
		slotView.deselectGroup();
		slotView.select();

		final OutfitPager pgr = (OutfitPager) layout.findViewById(R.id.pager_3);
		// The pager's selection is cleared while it reloads and set to this slot only at the end.
		pgr.setSelectedView(null);

		// get item type by position

		Resources rsr = getResources();
		String n = null;
		for (int i = 1; i <= 9; i++) {
			int resId = rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor");
			if (view.getId() == resId) {
				n = i + "";
				break;
			}
		}

		Addoutfit activity = (Addoutfit) getActivity();

		if (n != null) {
			// The activity builds the query from the filters for slot n.
			String query = activity.mergeFilters(n);
			OutfitPagerAdapter ppa = (OutfitPagerAdapter) pgr.getAdapter();
			// Order matters: fresh DAO, load items, jump to page 0 without animation, then notify
			// so pages rebind to the new list.
			ppa.reloadDao();
			ppa.loadItems(query);
			pgr.setCurrentItem(0, false);
			ppa.notifyDataSetChanged();

			pgr.invalidate();

			// if exists open by slot
			String itemId = activity.getItem(n);

			if (itemId != null) {
				// If the slot already holds an item, the pager opens on it instead of page 0.
				pgr.setCurrentItem(ppa.getPositionById(itemId), false);
			}

			// When the query yields no items, the slot's stored item is removed and the slots are
			// redrawn, so this slot turns blank.
			if (ppa.getRealCount() == 0) {
				activity.removeItem(n);
				refreshSlots();
			}
		}

		pgr.updateBackground();

		pgr.setSelectedView(view);
	}

	public void selectSlotByNumber(String slot) {
		Resources rsr = getResources();
		int resId = rsr.getIdentifier("outfit_g" + slot, "id", "com.selvolor");
		// Only records the view id for onResume to select; nothing is redrawn here.
		selectedSlot = resId;
	}

	public View buildLayout() {
		// inflater and container are set by onCreateView, so this must run after them.
		SquareLayout sl = (SquareLayout) inflater.inflate(R.layout.additem_full, container, false);
		layout = sl;
		sl.setAf(this);

		// ===========================================================================================
		// init items pager
		// ===========================================================================================
		OutfitPager pgr = (OutfitPager) layout.findViewById(R.id.pager_3);
		OutfitPagerAdapter ad = new OutfitPagerAdapter("", getActivity());
		pgr.setAdapter(ad);
		pgr.setCurrentItem(ad.getLeadingOffset());

		// lazy items load
		pgr.setOffscreenPageLimit(2);

		// bind
		refreshSlots();

		final Resources rsr = getResources();

		ScaleHandler handler = new ScaleHandler(this);

		TileSizeWaiter runnable = new TileSizeWaiter(this, handler);
		// The tile size is awaited on a background thread, which reports back through the handler.
		new Thread(runnable).start();

		// long click on a slot opens its filter
		for (int i = 1; i <= 9; i++) {
			int resId = rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor");
			// Missing slot views are skipped.
			StImageView img = (StImageView) layout.findViewById(resId);

			if (img != null) {
				img.setOnLongClickListener(this);
			}
		}

		return layout;
	}

	/**
	 * Set proper items to selected Outfit slots
	 */
	public void refreshSlots() {
		// The activity holds slot contents; this method only repaints them.
		Addoutfit activity = (Addoutfit) getActivity();

		final Resources rsr = getResources();

		for (int i = 1; i <= 9; i++) {
			String id = activity.getItem("" + i);

			int resId = rsr.getIdentifier("outfit_g" + i, "id", "com.selvolor");
			StImageView img = (StImageView) layout.findViewById(resId);

			if (id != null) {
				OutfitPager pgr = (OutfitPager) layout.findViewById(R.id.pager_3);
				OutfitPagerAdapter ad = (OutfitPagerAdapter) pgr.getAdapter();
				// Looks the item up among the pager adapter's loaded items. If it is not found,
				// the slot is drawn blank but still keeps the id as its pos.
				ContentValues cv = ad.getItemById(id);

				if (img != null) {
					Bitmap bmp;

					if (cv != null) {
						// Path is storage dir + "/thumbs/" + _id + ".jpg", e.g. _id 42 gives
						// .../thumbs/42.jpg.
						bmp = BitmapFactory.decodeFile(Clamotti.getInstance().getStorageDir() + "/thumbs/" + cv.getAsString("_id") + ".jpg");
					} else {
						bmp = createEmptyBitmap(150, 150);
					}

					img.setImageBitmap(bmp);
					img.setPos(id);
				}
			} else {
				// clear img
				img.setImageBitmap(createEmptyBitmap(150, 150));
				// This branch also lacks a null check, so every slot with no item must exist in
				// the layout.
				img.setPos(null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so that buildLayout can inflate with them.
		this.inflater = inflater;
		this.container = container;

		return buildLayout();
	}

	@Override
	public boolean onLongClick(View v) {
		// slot is null if v is not one of the nine slots; it is passed to openFilter as is.
		String slot = slotNumberOf(v);

		Addoutfit activity = (Addoutfit) getActivity();
		activity.collectFragmentItems();
		activity.openFilter(slot);

		// Returning true consumes the long click, so no ordinary click follows.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (selectedSlot != 0) {
			// Restores the last selected slot by view id, which reloads the pager for it.
			selectSlot(layout.findViewById(selectedSlot));
		} else {
			// With nothing selected yet, slot 2 is selected if present.
			View view = layout.findViewById(R.id.outfit_g2);
			if (view != null)
				selectSlot(view);
		}
	}
}
