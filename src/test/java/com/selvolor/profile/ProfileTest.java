/*
 * Runs the profile wizard against the imported taxonomy 5 and checks what lands in
 * profile_categories. In that taxonomy, the nine top-level categories are the questions and their
 * children are the answers. Each step's intent carries the wizard's state forward: the step
 * number, the answers so far as JSON keyed by step, and where to return. The profile screen then
 * lists one group per answered question and can swap an answer. Helpers read the shared database
 * directly.
 */
package com.selvolor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Account_profile;
import com.selvolor.activities.Account_profile_steps;
import com.selvolor.activities.Outfits;
import com.selvolor.activities.Screen_item;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.harness.Harness;
import com.selvolor.ui.Htxbutton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 10: the profile wizard (Account_profile_steps) and the profile screen (Account_profile). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getSharedDb();
	}

	/**
	 * Gathers the first column of every row in the query's order. No rows give an empty list.
	 */
	private static List<String> column(String sql, String... args) {
		List<String> out = new ArrayList<>();
		Cursor c = db().rawQuery(sql, args);
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return out;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.screen4_txt2)).getText().toString();
	}

	/** Picks the entry at the given row of the step's list, as a tap does. */
	private static void pick(Account_profile_steps s, int row) {
		ListView lv = (ListView) s.findViewById(R.id.screen4_list);
		// Calls the handler directly with a null view, so only position and id reach it, both set
		// to row.
		s.onItemClick(lv, null, row, row);
	}

	@Test
	public void wizardRunsThroughEveryStepThenProfileChangesAnAnswer() throws Exception {
		// With no profile yet, this screen imports the taxonomy, starts the wizard and finishes
		// itself.
		Account_profile first = Robolectric.buildActivity(Account_profile.class).setup().get();
		assertTrue("taxonomy 5 imported", column("select _id from categories where taxonomy_id = 5 and parent_id is null").size() == 9);
		assertTrue(first.isFinishing());
		Account_profile_steps step = Harness.next(first);
		// The first step is the introduction. Its row 0 only moves on and stores no answer, so the
		// nine stored answers all come from the loop.
		assertEquals(first.getString(R.string.profile_create_h1), title(step));
		pick(step, 0);
		List<String> picked = new ArrayList<>();
		for (int n = 1; n <= 9; n++) {
			step = Harness.next(step);
			ListView lv = (ListView) step.findViewById(R.id.screen4_list);
			// Spreads the picks: step n takes row n modulo the list size. With four answers, step
			// 1 takes row 1 and step 4 wraps to row 0.
			int row = n % lv.getAdapter().getCount();
			picked.add(String.valueOf(((com.selvolor.activities.ProfileStep) lv.getAdapter().getItem(row)).id));
			pick(step, row);
		}
		step = Harness.next(step);
		assertEquals(step.getString(R.string.profile_create_end_h1), title(step));
		// Answers are stored per parent group. Ordering by parent_id matches the step order only
		// while the steps run in ascending group id.
		assertEquals(picked, column("select cat_id from profile_categories order by parent_id"));
		assertTrue(((Clamotti) step.getApplication()).getPreference("profileUpdated").length() > 0);
		// Row 0 of the end step leads to the profile screen, which now stays open.
		pick(step, 0);

		Account_profile profile = Harness.next(step);
		assertTrue(!profile.isFinishing());
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.explist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(9, adapter.getGroupCount());
		// change the answer of the first group to its first entry
		Htxbutton b = (Htxbutton) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.tvValue);
		// chClick takes the tapped child's category from the Htxbutton's idd and replaces the
		// answer of that child's group. That is why the total stays at nine.
		profile.chClick(b);
		assertEquals(b.getIdd(), column("select cat_id from profile_categories where parent_id = ?",
				column("select parent_id from categories where _id = ?", b.getIdd()).get(0)).get(0));
		assertEquals(9, column("select cat_id from profile_categories").size());

		// a group without subcategories opens empty
		db().execSQL("insert into categories (_id, taxonomy_id, name, ord) values (599, 5, 'Shoes', '99')");
		db().execSQL("insert into profile_categories (parent_id, cat_id) values (599, 599)");
		list = (ExpandableListView) Robolectric.buildActivity(Account_profile.class).setup().get().findViewById(R.id.explist);
		// expandGroup reports true even though the group has no children.
		assertTrue(list.expandGroup(9));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(9));
	}

	/** Step n shows the n-th taxonomy-5 group; answers travel in "json"; the end goes back where the wizard came from. */
	@Test
	public void wizardStepOrderAndWhereItEnds() throws Exception {
		// Setting up the profile screen imports the taxonomy that the queries below read.
		Robolectric.buildActivity(Account_profile.class).setup();
		List<String> groups = column("select name from categories where taxonomy_id = 5 and parent_id is null order by ord, _id");
		List<String> groupIds = column("select _id from categories where taxonomy_id = 5 and parent_id is null order by ord, _id");
		// Step 3 is opened cold, with answers for steps 1 and 2 already in the JSON and an item_id
		// to return to.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Account_profile_steps.class).putExtra("step", 3)
				.putExtra("json", "{\"1\":\"511\",\"2\":\"521\"}").putExtra("item_id", "7");
		Account_profile_steps s = Robolectric.buildActivity(Account_profile_steps.class, in).setup().get();
		// Step n shows group n-1 in ord, _id order, so step 3 shows the third group.
		assertEquals(groups.get(2), title(s));
		ListView lv = (ListView) s.findViewById(R.id.screen4_list);
		assertEquals(column("select _id from categories where parent_id = ? order by ord, _id", groupIds.get(2)).size(), lv.getAdapter().getCount());
		pick(s, 0);
		Intent next = shadowOf(s).getNextStartedActivity();
		// The next step is 4 and carries the item_id and the JSON, which now has three answers.
		// Key "3" holds a child of the third group.
		assertEquals(4, next.getIntExtra("step", 0));
		assertEquals("7", next.getStringExtra("item_id"));
		JSONObject answers = new JSONObject(next.getStringExtra("json"));
		assertEquals(3, answers.length());
		assertNotNull(column("select _id from categories where _id = ? and parent_id = ?", answers.getString("3"), groupIds.get(2)).get(0));

		// The copied intent keeps the JSON and the item_id. Step 10 is the end, after the nine
		// questions.
		Intent end = new Intent(in).putExtra("step", 10);
		Account_profile_steps last = Robolectric.buildActivity(Account_profile_steps.class, end).setup().get();
		pick(last, 0);
		Intent back = shadowOf(last).getNextStartedActivity();
		// When an item_id was given, the end returns to that item's screen.
		assertEquals(Screen_item.class.getName(), back.getComponent().getClassName());
		assertEquals("7", back.getStringExtra("item_id"));

		// With fromoutfit set and no item_id, the end returns to the outfit list instead.
		Intent fromOutfit = new Intent(RuntimeEnvironment.getApplication(), Account_profile_steps.class).putExtra("step", 10)
				.putExtra("json", "{\"1\":\"512\"}").putExtra("fromoutfit", "yes");
		last = Robolectric.buildActivity(Account_profile_steps.class, fromOutfit).setup().get();
		pick(last, 0);
		assertEquals(Outfits.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}
}
