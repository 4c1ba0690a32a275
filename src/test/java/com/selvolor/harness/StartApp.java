package com.selvolor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots Clamotti and MainActivity through the harness with the stand-in server running, lets the
 * first run import its data, then (with -Dstart.activity=Name and -Dstart.extras=key=value,...) opens that
 * activity instead; saves target/screenshots/<activity>.png and prints the visible texts. Not a test: run it as
 *   mvn -B -q test -Dtest=StartApp [-Dstart.activity=Screen5v3] [-Dstart.extras=action=load_test,sex=w]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubBackend.ensureStarted();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Harness.await(() -> main.findViewById(R.id.preloader) == null, 60000);
		Activity shown = main;
		String name = System.getProperty("start.activity", "");
		String extras = System.getProperty("start.extras", "");
		if (!name.isEmpty() || !extras.isEmpty()) {
			String cls = name.isEmpty() ? MainActivity.class.getName()
					: name.contains(".") && !name.startsWith("tt.") ? name : "com.selvolor.activities." + name;
			Intent intent = new Intent(main, Class.forName(cls));
			for (String kv : extras.split(",")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					String value = kv.substring(eq + 1);
					if (value.startsWith("int:"))
						intent.putExtra(kv.substring(0, eq), Integer.parseInt(value.substring(4)));
					else
						intent.putExtra(kv.substring(0, eq), value);
				}
			}
			shown = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
		}
		Harness.settle(Long.getLong("start.settle", 3000));
		Activity top = shown;
		Intent opened = shadowOf(top).peekNextStartedActivity();
		if (opened != null)
			System.out.println("started meanwhile: " + opened);
		View root = top.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, top.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + top.getClass().getName() + " (" + top.getTitle() + ")");
		System.out.println("screenshot: " + png.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
