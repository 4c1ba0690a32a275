/*
 * Finds a product by a typed name in Search_item, or by a scanned barcode through Screen3 and
 * Search_ean, then picks a result. results waits until either the list fills or the error block
 * appears. pick taps a row and waits for the next screen. assertPrefilled checks that Screen4
 * opens at step 0, with the name, brand and description in its json extra and a downloaded picture
 * at imgpath. A retake search returns the picture as a result instead, and a recycled adapter row
 * must drop the old description.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.Screen3;
import com.selvolor.activities.Screen4;
import com.selvolor.activities.SearchItemAdapter;
import com.selvolor.activities.Search_ean;
import com.selvolor.activities.Search_item;
import com.selvolor.harness.Harness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 18 and 19: finding a product by name or barcode in the product search and describing it in Screen4. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ItemsBase {

	static ListView results(Activity a) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.list);
		// && binds tighter than ||, so the error block alone ends the wait. The method returns on
		// both outcomes, and callers check which one happened.
		Harness.await(() -> l.getVisibility() == View.VISIBLE && l.getCount() > 0 || a.findViewById(R.id.error_blk).getVisibility() == View.VISIBLE, 30000);
		return l;
	}

	/** Picks a result: 1390 downloads its picture; returns what the search screen started or answered. */
	static Screen4 pick(Activity search, ListView l, String name) throws Exception {
		tapRow(l, "name", name);
		// The next screen starts only after the picture is downloaded, so the wait is for a
		// started intent. Peeking leaves that intent for Harness.next.
		Harness.await(() -> shadowOf(search).peekNextStartedActivity() != null, 30000);
		return Harness.next(search);
	}

	static void assertPrefilled(Screen4 s4, String name, String brand) throws Exception {
		JSONObject json = new JSONObject(s4.getIntent().getStringExtra("json"));
		assertEquals(name, json.getString("name"));
		assertEquals(brand, json.getString("label"));
		assertTrue(json.getString("description").length() > 20);
		assertEquals(0, s4.getIntent().getIntExtra("step", -1));
		String img = s4.getIntent().getStringExtra("imgpath");
		// The picture must be under photos/ with the DL_ prefix and must decode to a bitmap wider
		// than 0.
		assertTrue(img.contains("/photos/DL_"));
		assertTrue(BitmapFactory.decodeFile(img).getWidth() > 0);
	}

	@Test
	public void searchByNameOpensTheDescribingStepsPrefilled() throws Exception {
		firstRun();
		Search_item search = Robolectric.buildActivity(Search_item.class).setup().get();
		((EditText) search.findViewById(R.id.text)).setText("zzzqqq");
		search.doSearch(null);
		results(search);
		assertEquals("nothing found", View.VISIBLE, search.findViewById(R.id.error_blk).getVisibility());

		((EditText) search.findViewById(R.id.text)).setText("slim jeans");
		search.doSearch(null);
		ListView l = results(search);
		// The wanted product must be the first row.
		assertTrue(names(l), names(l).startsWith("511 Slim Fit Jeans"));
		Harness.shot(search, "search_item");
		assertPrefilled(pick(search, l, "511 Slim Fit Jeans"), "511 Slim Fit Jeans", "Levi's");

		// a retake (Screen_item_edit's new photo) gets the downloaded picture back instead
		Intent retake = new Intent(RuntimeEnvironment.getApplication(), Search_item.class).putExtra("retake", "1");
		// With retake set to "1", tapping a result finishes the search with RESULT_OK and a
		// non-empty file at imgpath, and Screen4 is not started.
		search = Robolectric.buildActivity(Search_item.class, retake).setup().get();
		((EditText) search.findViewById(R.id.text)).setText("jeans");
		search.doSearch(null);
		tapRow(results(search), "name", "501 Original Fit Jeans");
		Search_item s = search;
		Harness.await(s::isFinishing, 30000);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertTrue(new File(shadowOf(search).getResultIntent().getStringExtra("imgpath")).length() > 0);

		// a product without description shows none in a row recycled from one with a description
		SearchItemAdapter a = (SearchItemAdapter) ((ListView) search.findViewById(R.id.list)).getAdapter();
		// A null convertView makes the adapter build a new row, and the second getView call passes
		// that row back in for reuse.
		View row = a.getView(0, null, null);
		a.setResults(new JSONArray("[{\"name\":\"Plain tee\",\"brand\":\"Hanes\",\"images\":[]}]"));
		assertEquals("", ((TextView) a.getView(0, row, null).findViewById(R.id.tvCount)).getText().toString());
	}

	@Test
	public void barcodeScanFindsTheProductByItsGtin() throws Exception {
		firstRun();
		// A resolvable activity is registered for the SCAN action in the default category, so the
		// scan intent resolves for Screen3.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		Screen3 s3 = Robolectric.buildActivity(Screen3.class).setup().get();
		s3.takeFromScanner(null);
		// reply takes the scanner request and answers with an EAN_13 result. Search_ean then
		// opens, and its only result must be the 501 jeans.
		Intent scan = reply(s3, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2000000017013").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		Search_ean ean = Harness.next(s3);
		ListView l = results(ean);
		assertEquals("501 Original Fit Jeans", names(l));
		Harness.shot(ean, "search_ean");
		assertPrefilled(pick(ean, l, "501 Original Fit Jeans"), "501 Original Fit Jeans", "Levi's");
	}
}
