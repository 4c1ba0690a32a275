/*
 * Takes pictures from Screen3's camera, gallery and file sources through cropping and Screen4's
 * steps, then checks the saved item, its category rows and its 500-pixel thumbnail. Helpers such
 * as firstRun, picture, reply, back, tapRow and one are inherited from ItemsBase. MediaStand is
 * created as the provider for authority "media" and turns picture files into URIs and back. crop
 * links the two screens: it saves the square crop and returns the Screen4 that Screen3 opens next.
 */
package com.selvolor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;
import com.selvolor.activities.Screen3;
import com.selvolor.activities.Screen4;
import com.selvolor.harness.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import eu.janmuller.android.simplecropimage.CropImage;

/** Jobs 16 and 17: adding an item (camera, gallery, file) through the Screen4 wizard, and a wish. */
@RunWith(RobolectricTestRunner.class)
public class AddItemTest extends ItemsBase {

	/** The CropImage screen Screen3 opened: saves the 1:1 crop and hands it back; returns the Screen4 opened next, if any. */
	static Screen4 crop(Screen3 s3) throws Exception {
		// aspectX 1 shows Screen3 asked for a square crop.
		CropImage crop = Harness.next(s3);
		assertEquals(1, crop.getIntent().getIntExtra("aspectX", 0));
		// Reaches the crop screen's button bar as the second child of the content's first child;
		// its second button saves.
		android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) crop
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		buttons.getChildAt(1).performClick();
		// Hands the crop screen's result back to Screen3.
		back(s3, crop);
		// Peeks first, so null is returned and nothing is consumed when Screen3 opened no further
		// screen.
		return shadowOf(s3).peekNextStartedActivity() == null ? null : (Screen4) Harness.next(s3);
	}

	@Test
	public void cameraPictureGoesThroughEveryStepToASavedItem() throws Exception {
		firstRun();
		// The provider must exist before Screen3 builds its camera output URI.
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled so the saved item receives the location fix sent at the end.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Screen3 s3 = Robolectric.buildActivity(Screen3.class).setup().get();
		s3.dispatchTakePictureIntent(null);
		Intent camera = shadowOf(s3).peekNextStartedActivity();
		// The red picture is written to the file behind the camera's output URI before the
		// camera's OK is replied.
		File photo = MediaStand.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(photo, Color.RED);
		reply(s3, Activity.RESULT_OK, new Intent());
		Screen4 step = crop(s3);
		Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
		// The crop overwrites the camera file in place at 500 by 500.
		assertEquals(500, cropped.getWidth());
		assertEquals(500, cropped.getHeight());
		Harness.shot(step, "add_step0");

		// Rows 7 and 101 are taken first; steps 2 to 4 each first refuse an empty choice, then
		// take their first two rows.
		tapRow((ListView) step.findViewById(R.id.screen4_list), "_id", "7");
		step = Harness.next(step);
		Harness.shot(step, "add_step1");
		tapRow((ListView) step.findViewById(R.id.screen4_list), "_id", "101");
		for (int n = 2; n <= 4; n++) {
			step = Harness.next(step);
			Harness.shot(step, "add_step" + n);
			step.doit(null);
			assertTrue("a step with nothing chosen is refused", ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
			ListView l = (ListView) step.findViewById(R.id.screen4_list);
			l.setItemChecked(0, true);
			l.setItemChecked(1, true);
			step.doit(null);
		}
		step = Harness.next(step);
		((EditText) step.findViewById(R.id.brand_name)).setText("Levi's");
		Harness.shot(step, "add_step5");
		step.doitBrands(null);
		step = Harness.next(step);
		Harness.shot(step, "add_step6");
		step.doit2(null);
		assertTrue("an empty name is refused", ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) step.findViewById(R.id.screen4fields_text_name)).setText("Red tee");
		step.doit2(null);
		assertEquals(MainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

		String id = one("select _id from items where name = 'Red tee' and iswish = 'no' and label = 'Levi''s'");
		assertNotNull(id);
		// Ordering by cat_id + 0 sorts numerically, so 7 comes before 101, unlike a text sort.
		assertEquals("7,101,201,202,301,302,401,402",
				one("select group_concat(cat_id) from (select cat_id from items_taxonomy where item_id = ? order by cat_id + 0)", id));
		File thumb = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "thumbs/" + id + ".jpg");
		assertEquals(500, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
		// The fix arrives after the item is saved; settle lets its latitude 52.5 be written to the
		// row.
		Harness.locate(LocationManager.GPS_PROVIDER, 52.5, 13.34, 20);
		Harness.settle(100);
		assertEquals("52.5", one("select locLat from items where _id = ?", id));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail's pixels are drawn
	public void galleryAndFilePicturesAreCroppedThenDescribedAndAWishIsSavedWithItsHeart() throws Exception {
		firstRun();
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// iswish set here is carried on to Screen4.
		Intent wish = new Intent(RuntimeEnvironment.getApplication(), Screen3.class).putExtra("iswish", true);
		Screen3 s3 = Robolectric.buildActivity(Screen3.class, wish).setup().get();
		s3.takeFromGallery(null);
		File gallery = picture(new File(cache, "DCIM/gallery.jpg"), Color.BLUE);
		reply(s3, Activity.RESULT_OK, new Intent().setData(MediaStand.add(gallery)));
		Screen4 s4 = crop(s3);
		assertTrue(s4.getIntent().getBooleanExtra("iswish", false));
		((EditText) s4.findViewById(R.id.screen4fields_text_name)).setText(" Blue bag ");
		Harness.shot(s4, "add_wish");
		s4.doitWish(null);
		assertEquals(MainActivity.class.getName(), shadowOf(s4).getNextStartedActivity().getComponent().getClassName());
		String id = one("select _id from items where name = 'Blue bag' and iswish = 'yes'");
		assertNotNull(id);
		Bitmap thumb = BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "thumbs/" + id + ".jpg").getPath());
		assertEquals(500, thumb.getWidth());
		// Pixel (454, 46) of the 500-pixel thumbnail lies in the top-right corner; its red must be
		// within 0x30 of 0xFF.
		assertEquals("heart at the top right", 0xFF, Color.red(thumb.getPixel(454, 46)), 0x30);
		// The centre shows the blue picture, so its red stays below 0x80.
		assertTrue("picture elsewhere", Color.red(thumb.getPixel(250, 250)) < 0x80);
		s3 = Robolectric.buildActivity(Screen3.class).setup().get();
		s3.takeFromGallery(null);
		// reply returns the intent Screen3 sent: ACTION_PICK for the gallery.
		assertEquals(Intent.ACTION_PICK, reply(s3, Activity.RESULT_OK, new Intent().setData(MediaStand.add(gallery))).getAction());
		s4 = crop(s3);
		String cropped = s4.getIntent().getStringExtra("imgpath");
		// The crop goes to a new file; the gallery's picture stays 800 pixels wide.
		assertTrue("the gallery's own file is not cropped", !cropped.equals(gallery.getPath()));
		assertEquals(500, BitmapFactory.decodeFile(cropped).getWidth());
		assertEquals(800, BitmapFactory.decodeFile(gallery.getPath()).getWidth());
		assertEquals(0, s4.getIntent().getIntExtra("step", -1));

		s3.takeFromFile(null);
		File doc = picture(new File(cache, "Download/doc.jpg"), Color.GREEN);
		// The file source sends ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, reply(s3, Activity.RESULT_OK, new Intent().setData(MediaStand.add(doc))).getAction());
		s4 = crop(s3);
		assertEquals(500, BitmapFactory.decodeFile(s4.getIntent().getStringExtra("imgpath")).getHeight());
	}
}
