/*
 * Opens Screen5v2, Screen5 and Screen3edit by intent over the demo wardrobe and checks what each
 * one shows. For the tabbed closets, it checks the category and season lists. For Screen3edit, it
 * checks how the imgpath extra is handled. The lists sit under realtabcontent, so they are looked
 * up again after each tab switch.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TabHost;

import com.selvolor.R;
import com.selvolor.harness.Harness;
import com.selvolor.activities.Screen3edit;
import com.selvolor.activities.Screen4;
import com.selvolor.activities.Screen5;
import com.selvolor.activities.Screen5v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 23: the older closet screens, opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends ItemsBase {

	@Test
	public void olderClosetScreensOpenAndShowTheirData() throws Exception {
		loadDemo();
		Screen5v2 v2 = Robolectric.buildActivity(Screen5v2.class).setup().get();
		Harness.shot(v2, "older_screen5v2");
		ListView types = (ListView) v2.findViewById(R.id.realtabcontent).findViewById(android.R.id.list);
		assertEquals("Tops,Bottoms,Shoes,Outerwear,Dresses & suits,Accessories", names(types));
		((TabHost) v2.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Harness.shot(v2, "older_screen5v2_season");
		// Tab 2 of Screen5v2 lists the four seasons in this order.
		assertEquals("Spring,Summer,Autumn,Winter", names((ListView) v2.findViewById(R.id.realtabcontent).findViewById(android.R.id.list)));

		Screen5 v1 = Robolectric.buildActivity(Screen5.class).setup().get();
		Harness.shot(v1, "older_screen5");
		// For Screen5, the test checks that the first tab is tagged Tab1 and that its list exists.
		assertEquals("Tab1", ((TabHost) v1.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue("the first tab shows its list", v1.findViewById(R.id.realtabcontent).findViewById(android.R.id.list) != null);

		Screen3edit noPicture = Robolectric.buildActivity(Screen3edit.class).setup().get();
		// Without imgpath, Screen3edit opens a dialog. With a new picture, it starts Screen4 and
		// passes on the same path.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		File pic = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.jpg"), Color.YELLOW);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Screen3edit.class).putExtra("imgpath", pic.getPath());
		Screen3edit edit = Robolectric.buildActivity(Screen3edit.class, i).setup().get();
		Harness.shot(edit, "older_screen3edit");
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(Screen4.class.getName(), next.getComponent().getClassName());
		assertEquals(pic.getPath(), next.getStringExtra("imgpath"));
		// Opening a path already stored for an item must start nothing. This check is skipped when
		// no item has an image.
		String stored = one("select image from items where image is not null and image != '' limit 1");
		if (stored != null) {
			i.putExtra("imgpath", stored);
			edit = Robolectric.buildActivity(Screen3edit.class, i).setup().get();
			assertEquals("a stored picture is refused", null, shadowOf(edit).getNextStartedActivity());
		}
	}
}
