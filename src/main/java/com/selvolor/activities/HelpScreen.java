/*
 * Shows the HTML from the "text" extra in a WebView, wrapped in a fixed head with compact CSS;
 * close() finishes the screen. Without the extra the WebView stays empty.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.selvolor.R;

public class HelpScreen extends Activity {
	public void close(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help_screen);

		Intent intent = getIntent();
		String text = intent.getStringExtra("text");
		if (text != null) {
			WebView wv = (WebView) this.findViewById(R.id.web);
			wv.getSettings().setJavaScriptEnabled(true);
			
			String css = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<html><head><title>lalala</title>"
					+ "<style type=\"text/css\">\n"
					+ "* {padding: 0; margin: 0; border: 0 solid; font-size: 14px; line-height: 18px;}\n"
					+ "h1 {font-size: 28px; line-height: 28px; padding-bottom: 5px;}\n"
					+ "p {padding: 4px 0;}\n"
					+ "</style></head><body>";
			// The extra is placed in the body as given, so it may use h1 and p markup styled by
			// the CSS above.
			String html = css + text + "</body></html>";
			Log.i("lala", html);
			// The charset is given in the MIME type; the encoding argument is null.
			wv.loadData(html, "text/html; charset=UTF-8", null);
		}
	}
}
