// Stand-in for the simple-crop-image-lib activity eu.janmuller.android.simplecropimage.CropImage
// (not served): shows the largest centred crop of the picture at the requested aspect
// (extras "aspectX"/"aspectY", whole picture without them), and on Save writes it, scaled to
// "outputX"x"outputY" when given ("scale" also allows scaling up), back over "image-path" as
// JPEG and returns RESULT_OK with "image-path". Cancel returns RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	private String imagePath;
	private Bitmap cropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image-path");
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		boolean scale = intent.getBooleanExtra("scale", false);

		cropped = crop(imagePath, aspectX, aspectY, outputX, outputY, scale);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView picture = new ImageView(this);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		picture.setImageBitmap(cropped);
		root.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("Save");
		save.setEnabled(cropped != null);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Writes the crop over the given file and answers the caller. */
	private void save() {
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Log.e("CropImage", "cannot write " + imagePath, e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra("image-path", imagePath);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The largest rectangle of the given aspect centred in the picture, scaled to the output size;
	 * null when the file cannot be decoded.
	 */
	static Bitmap crop(String path, int aspectX, int aspectY, int outputX, int outputY, boolean scale) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// Decode no larger than needed: halve while the smaller side stays above the wanted size.
		int wanted = Math.max(Math.max(outputX, outputY), 1024);
		int sample = 1;
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= wanted)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null)
			return null;

		int w = source.getWidth(), h = source.getHeight();
		int cw = w, ch = h;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				cw = (int) ((long) h * aspectX / aspectY);
			} else {
				ch = (int) ((long) w * aspectY / aspectX);
			}
		}
		Bitmap result = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);

		if (outputX > 0 && outputY > 0 && (scale || cw > outputX || ch > outputY)) {
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		}
		return result;
	}
}
