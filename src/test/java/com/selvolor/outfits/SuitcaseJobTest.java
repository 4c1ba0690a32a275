/*
 * Drives the suitcase screens end to end over the demo wardrobe and checks each step in the
 * database through Wardrobe's queries. A suitcase is made through the name form, filled first from
 * an item and then from an outfit, and opened. A second suitcase is inserted directly, to show
 * that ticking and removing the belt in the first one leaves the belt's row in the second. All
 * steps share the database, so their order matters: the rename and the delete at the end act on
 * the suitcase made at the start.
 */
package com.selvolor.outfits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selvolor.R;
import com.selvolor.activities.Suitcase;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.ui.Hbutton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: create and rename a suitcase, add an item and a whole outfit, tick, remove, delete the suitcase. */
@RunWith(RobolectricTestRunner.class)
public class SuitcaseJobTest {

	/**
	 * Submits a name on the form that from has just started and returns that form. The caller
	 * checks whether it finished, since a refused name leaves it open.
	 */
	private static Suitcase name(Suitcase from, String name) throws Exception {
		Suitcase form = Harness.next(from);
		((EditText) form.findViewById(R.id.name)).setText(name);
		Harness.shot(form, "27_suitcase_name");
		form.doit(null);
		return form;
	}

	/**
	 * Taps row 0 of the suitcase list. In this test only Holiday exists at each call, so row 0 is
	 * always that suitcase.
	 */
	private static void pick(Suitcase list) {
		ListView names = (ListView) list.findViewById(R.id.screen_items_ist);
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
	}

	@Test
	public void packASuitcase() throws Exception {
		Wardrobe.demo();
		Suitcase list = Robolectric.buildActivity(Suitcase.class).setup().get();
		list.addSCClick(null);
		Suitcase form = name(list, "  ");
		// A name of two spaces counts as blank. The form stays open, and the same form then takes
		// the valid name.
		assertTrue("a blank name is refused", !form.isFinishing());
		((EditText) form.findViewById(R.id.name)).setText("Holiday");
		form.doit(null);
		assertTrue(form.isFinishing());
		String sc = Wardrobe.first("select _id from suitcase_name where name = 'Holiday'");

		// from an item (Screen_item.suitcaseClick), then from an outfit (Outfits_item.suitcaseClick)
		String belt = Wardrobe.first("select _id from items where name = 'Leather belt'");
		// Opened with an item_id, a tap on a suitcase adds that item to it. Opened with an
		// outfit_id, the tap adds the outfit's pieces and then shows the suitcase, which
		// Harness.next yields with its sc_id.
		list = Robolectric.buildActivity(Suitcase.class, new Intent().putExtra("item_id", belt)).setup().get();
		pick(list);
		String office = Wardrobe.first("select _id from outfit where name = 'Office Monday'");
		list = Robolectric.buildActivity(Suitcase.class, new Intent().putExtra("outfit_id", office)).setup().get();
		Harness.shot(list, "27_suitcase_list");
		pick(list);
		Suitcase open = Harness.next(list);
		assertEquals(sc, open.getIntent().getStringExtra("sc_id"));
		// All five rows start unticked, with checker 0, and this count is also the suitcase's full
		// row count.
		assertEquals(5, Wardrobe.count("select count(*) from suitcase where sn_id = ? and checker = 0", sc));
		ExpandableListAdapter groups = ((ExpandableListView) open.findViewById(R.id.explist)).getExpandableListAdapter();
		// blazer (coat), shirt (tops), chinos (bottoms), belt (accessory), boots (shoes) in five groups
		assertEquals(5, groups.getGroupCount());
		Harness.shot(open, "27_suitcase");

		// the belt is also in a second suitcase, with no checker stored: ticking and removing it here leave that one
		SQLiteDatabase db = new DatabaseHelper(open).getSharedDb();
		db.execSQL("insert into suitcase_name (_id, name) values (99, 'Gym')");
		db.execSQL("insert into suitcase (item_id, sn_id) values (?, 99)", new Object[]{belt});
		// Built in code with the belt's id as its idd. The ticks and the removal below reach the
		// belt through it.
		Hbutton mark = new Hbutton(open);
		mark.setIdd(belt);
		// Each suitcaseClick flips the belt's checker in this suitcase only: 0 becomes 1, and the
		// second click brings it back to 0.
		open.suitcaseClick(mark);
		assertEquals("1", Wardrobe.first("select checker from suitcase where item_id = ? and sn_id = ?", belt, sc));
		open.suitcaseClick(mark);
		assertEquals("0", Wardrobe.first("select checker from suitcase where item_id = ? and sn_id = ?", belt, sc));
		// Removing the belt drops its row here. The group it filled alone disappears from the same
		// adapter, so the count goes from 5 to 4, while the Gym row keeps its null checker.
		open.delClick(mark);
		assertEquals(4, Wardrobe.count("select count(*) from suitcase where sn_id = ?", sc));
		assertEquals(4, groups.getGroupCount());
		assertEquals(1, Wardrobe.count("select count(*) from suitcase where item_id = ? and checker is null", belt));
		// its row draws marked; a tick there unmarks it
		Suitcase gym = Robolectric.buildActivity(Suitcase.class, new Intent().putExtra("sc_id", "99")).setup().get();
		ExpandableListView gymList = (ExpandableListView) gym.findViewById(R.id.explist);
		// Gym holds only the belt, so group 0, child 0 is its row. The mark is checked by the
		// drawable resource it was created from.
		View row = gymList.getExpandableListAdapter().getChildView(0, 0, true, null, gymList);
		assertEquals(R.drawable.suitchk, shadowOf(((Hbutton) row.findViewById(R.id.hbMark)).getDrawable()).getCreatedFromResId());
		gym.suitcaseClick(mark);
		// Only the Gym row of the belt remains, so this query is unambiguous. The tick turned its
		// null checker into 0.
		assertEquals("0", Wardrobe.first("select checker from suitcase where item_id = ?", belt));

		// The rename reuses the name form, and the new name is stored under the same _id, so sc
		// still finds it.
		open.doRenameKoffer(null);
		name(open, "Trip to Rome");
		assertEquals("Trip to Rome", Wardrobe.first("select name from suitcase_name where _id = ?", sc));

		open = Robolectric.buildActivity(Suitcase.class, new Intent().putExtra("sc_id", sc)).setup().get();
		// The delete asks for confirmation first. The settle calls let the dialog appear and then
		// let the confirmed delete finish.
		open.doDeleteKoffer(null);
		Harness.settle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.settle(100);
		assertTrue(open.isFinishing());
		// Only Gym and its belt row remain, so deleting Holiday also removed its four item rows.
		assertEquals(1, Wardrobe.count("select count(*) from suitcase_name"));
		assertEquals(1, Wardrobe.count("select count(*) from suitcase"));
	}
}
