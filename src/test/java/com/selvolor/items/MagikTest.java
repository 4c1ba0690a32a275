/*
 * Clicks the suggestion menu entry 7756 of Screen_item in three user states and checks where each
 * click leads. As a guest, it starts WantReg. After registering without a profile, it opens an
 * info screen with infoscreen "1" and then the profile wizard. With a profile, it opens infoscreen
 * "2", then a city list, then Addoutfit with an outfit built around the item. Each stage creates
 * the state the next one needs: first the account, then the nine profile rows. The stages must
 * therefore run in this order.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selvolor.R;
import com.selvolor.activities.Account_profile_steps;
import com.selvolor.activities.Account_subscribe;
import com.selvolor.activities.Addoutfit;
import com.selvolor.activities.CityItem;
import com.selvolor.activities.Screen_item;
import com.selvolor.activities.tt.WantReg;
import com.selvolor.harness.Harness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Job 22: the outfit suggestion ("magik") menu of Screen_item. */
@RunWith(RobolectricTestRunner.class)
public class MagikTest extends ItemsBase {

	/**
	 * Taps row 0 of screen4_list, the list id used by both the info prompts and the profile steps.
	 */
	static void tapFirst(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.screen4_list);
		l.performItemClick(null, 0, 0);
	}

	@Test
	public void guestsAreOfferedRegistrationUsersGetAnOutfitAroundTheItem() throws Exception {
		loadDemo();
		String id = one("select _id from items where name = 'Silk blouse'");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Screen_item.class).putExtra("item_id", id);
		Screen_item item = Robolectric.buildActivity(Screen_item.class, open).setup().get();
		// clickMenuItem returns whether the click was handled, so this also checks that the
		// guest's click does something.
		assertTrue(shadowOf(item).clickMenuItem(7756));
		assertEquals(WantReg.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

		// Registration must finish before the next click, which is what lets the menu treat the
		// user as registered.
		Account_subscribe reg = Robolectric.buildActivity(Account_subscribe.class).setup().get();
		((EditText) reg.findViewById(R.id.user_name)).setText("magik@example.org");
		((EditText) reg.findViewById(R.id.user_password)).setText("secret1");
		((EditText) reg.findViewById(R.id.user_passwordconfirm)).setText("secret1");
		reg.doit(null);
		Harness.await(reg::isFinishing, 30000);

		// no profile yet: the profile wizard first, which comes back to the item
		shadowOf(item).clickMenuItem(7756);
		// The prompt's first row starts the wizard. Every Account_profile_steps screen is answered
		// with its first row until a screen of another type is reached.
		Screen_item prompt = Harness.next(item);
		assertEquals("1", prompt.getIntent().getStringExtra("infoscreen"));
		tapFirst(prompt);
		Activity step = Harness.next(prompt);
		while (step instanceof Account_profile_steps) {
			tapFirst(step);
			step = Harness.next(step);
		}
		// The wizard stores nine profile_categories rows and ends on a Screen_item for the same
		// item id.
		assertEquals("9", one("select count(*) from profile_categories"));
		item = (Screen_item) step;
		assertEquals(id, item.getIntent().getStringExtra("item_id"));

		// then sync, the city list and the suggestion
		shadowOf(item).clickMenuItem(7756);
		prompt = Harness.next(item);
		assertEquals("2", prompt.getIntent().getStringExtra("infoscreen"));
		tapFirst(prompt);
		Screen_item cities = prompt;
		// Tapping the prompt's first row makes the same activity sync and then show cities. The
		// wait therefore lasts until the heading reads magik_select_city_h1, up to 120000.
		Harness.await(() -> cities.findViewById(R.id.screen4_list) != null && text(cities, R.id.screen4_txt2).equals(cities.getString(R.string.magik_select_city_h1)), 120000);
		Harness.shot(cities, "magik_cities");
		ListView l = (ListView) cities.findViewById(R.id.screen4_list);
		int berlin = -1;
		// Finds the row whose CityItem label is Berlin; if several match, the last one wins.
		for (int i = 0; i < l.getCount(); i++)
			if ("Berlin".equals(((CityItem) l.getItemAtPosition(i)).label))
				berlin = i;
		l.performItemClick(null, berlin, 0);
		// The suggestion starts asynchronously. Peeking leaves its intent in place so that
		// Harness.next can still open it.
		Harness.await(() -> shadowOf(cities).peekNextStartedActivity() != null, 60000);
		Intent suggestion = shadowOf(cities).peekNextStartedActivity();
		assertEquals(Addoutfit.class.getName(), suggestion.getComponent().getClassName());
		JSONObject outfit = new JSONObject(suggestion.getStringExtra("magik")).getJSONObject("outfit");
		// The outfit JSON must mention the item's syncid. The opened Addoutfit's slotItems map,
		// read by reflection, must hold the item's local id and at least three slots.
		String syncid = one("select syncid from items where _id = ?", id);
		assertTrue(outfit.toString(), outfit.toString().contains(syncid));
		Addoutfit addoutfit = Harness.next(cities);
		Map<?, ?> slots = ReflectionHelpers.getField(addoutfit, "slotItems");
		assertTrue(slots.toString(), slots.containsValue(id) && slots.size() >= 3);
		Harness.shot(addoutfit, "magik_outfit");
	}
}
