/*
 * Shows a static about page: onCreate wraps the about string resource in a small HTML document
 * with inline styles and loads it into the web view. The close handler finishes the screen, and
 * tosite opens the project website in an external browser.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.selvolor.R;

public class About extends BaseActivity {

public void close (View v) {
	finish();
}

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about);
			String content = getString(R.string.about);
		    if (content != null) {
		 	   WebView wv = (WebView) findViewById(R.id.web); 
		 	   wv.getSettings().setJavaScriptEnabled(true); 
		 	   
		 	   String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		 	    "<html><head><title>lalala</title><style type=\"text/css\">\n" +
		 	    "* {padding: 0; margin: 0; border: 0 solid; font-size: 14px; line-height: 18px;}\n" +
		 	    "h1 {font-size: 28px; line-height: 28px; padding-bottom: 5px;}\n" +
		 	    "p {padding: 4px 0;}\n" +
		 	    "</style></head>"+
		 	   "<body>" + content + "</body></html>";  
		 	   
			   Log.i("lala",data);
			   // The MIME type carries the UTF-8 charset because the markup is passed as a plain
			   // string rather than base64.
			   wv.loadData(data, "text/html; charset=UTF-8", null); 
		    }		
	}
	
	public void tosite(View v) {
		    Uri uriUrl = Uri.parse("http://wardrobe.example/");
		    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    startActivity(launchBrowser);
	}
}
