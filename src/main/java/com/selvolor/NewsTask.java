/*
 * Builds the news list for one sex in the app language. A JSON array of feed URLs is fetched, and
 * each feed is downloaded and parsed with ItemXmlHandler. Every entry becomes a ContentValues row
 * collected in items. saveNews then replaces the stored rows for that sex, and the pending intent
 * reports completion.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.utils.common.HttpRequest;
import com.selvolor.db.DatabaseHelper;

class NewsTask implements Runnable {
	
	/**
	 * Read from the intent in run before any feed is loaded. It tags every row and selects which
	 * rows saveNews deletes.
	 */
	private String sex;
	
	final DataService service;
	
	/**
	 * Collects rows from every feed of one run, in feed order.
	 */
	private List items;
	
	public NewsTask(DataService service, PendingIntent pendingIntent, Intent intent) {
		super();
		this.service = service;
		items = new ArrayList();
		this.pendingIntent = pendingIntent;
		this.intent = intent;
	}

	PendingIntent pendingIntent;	
	Intent intent;
	
	/**
	 * An empty list leaves the old news untouched, so a run where every feed fails keeps the
	 * previous data. The delete and the inserts are separate statements with no transaction around
	 * them.
	 */
	private void saveNews() 
	{
		
		if (items.size()>0)
		{	
			DatabaseHelper databaseHelper = new DatabaseHelper(service);
			databaseHelper.getWritableDatabase().execSQL("delete from news where sex = ?",new String[] {sex});
			
			Iterator i = items.iterator();
			while(i.hasNext())
			{
				ContentValues values = (ContentValues) i.next();
				databaseHelper.getWritableDatabase().insert("news", null, values);		
			}
			
			databaseHelper.close();
		}
		
	
	}
	
	
	public void loadFeed(String url) {
		// host part of the feed URL, used to resolve relative image paths
		String domain = "";
		
		String[] path = url.split("\\/");

		for (int i = 0; i < path.length; i++) {
			Log.i("com.selvolor.service",i+ " : "+ path[i]);
		}
		
		if (path.length > 3)
			domain = path[2];
		
		Log.i("com.selvolor.service","domain is: "+ domain);
		
		
		
		
		String rssString = "";
		
		try {
			HttpRequest request = new HttpRequest(url);
			request.useGet().execute();
			rssString = request.asString();

		} catch (Exception e) {
			e.printStackTrace();

		}

		
		// A failed download leaves the body empty and skips the feed. Rows from earlier feeds are
		// kept.
		if (!rssString.equals("")) {

			ItemXmlHandler itemXmlHandler = new ItemXmlHandler();
			
			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(itemXmlHandler);
				xr.parse(new InputSource(new ByteArrayInputStream(rssString
						.getBytes())));
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error drops only this feed's entries.
				return;
			}

			// A sortable fixed-width form: year, month, day, 24-hour hour, minutes, seconds.
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmmss");

			Iterator i = itemXmlHandler.items.iterator();
			while (i.hasNext()) {
				ContentValues values = new ContentValues();

				Map item = (Map) i.next();

				values.put("name", (String) item.get("title"));
				Date date;
				
				// The pubDate is parsed in the English "Tue, 10 Jun 2003 04:00:00 GMT" style. An
				// unparsable value falls back to the current time, and a missing pubdate leaves
				// the date column unset.
				if (item.containsKey("pubdate")) {
					String pubDateString = (String) item.get("pubdate");

					SimpleDateFormat originalDF = new SimpleDateFormat(
							"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

					try {
						date = originalDF.parse(pubDateString);
					} catch (ParseException e) {
						date = new Date();
						e.printStackTrace();
					}
					
					
					
					values.put("date", dbFormat.format(date));

				} 


				String itemUid = "";

				// The item link is used as the row's uid, or an empty string when there is none.
				if (item.containsKey("link")) {
					itemUid = (String) item.get("link");
				}
				
				values.put("uid", itemUid);

				String content = "";

				// HTML is reduced to plain text. Newlines, no-break spaces and object-replacement
				// characters become plain spaces, then the ends are trimmed.
				if (item.containsKey("description")) {
					content = (String) item.get("description");
					content = Html.fromHtml(content).toString();

					content = content.replace('\n', ' ');

					content = content.replace('\u00a0', ' ');
					content = content.replace('\ufffc', ' ');

					content = content.trim();
				}
				values.put("description", content);

				content = "";

				if (item.containsKey("description")) {
					content = (String) item.get("description");
					String patternStr = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

					Pattern pattern = Pattern.compile(patternStr);
					Matcher matcher = pattern.matcher(content);

					List images = new ArrayList();

					while (matcher.find()) {
						images.add(matcher.group(1));
					}

					if (images.size() > 0) {
						content = (String) images.get(0);
						content = content.trim();
					} else {
						content = "";
					}

					if (!content.equals("") && !content.matches("^http.*")) {
						content = "http://" + domain + "/" + content;
					}

				}

				// An enclopic value replaces any image found in the description.
				if (item.containsKey("enclopic")) {
					content = (String) item.get("enclopic");
				}

				Log.e("com.selvolor.service", content);

				values.put("image", content);

				values.put("sex", sex);


				items.add(values);

			}

		}
	
	}
	
	
	@Override
	public void run() {
		
		
		
		service.busy = true;
		
		try {
			
			sex = intent.getStringExtra("sex");
			
			Clamotti application = (Clamotti)service.getApplication();

			HttpRequest request = new HttpRequest("https://wardrobe.example/api.rss."+sex+"."+application.getLanguage()+".json");
			request.useGet().execute();
			JSONArray obj = request.asJsonArray();
	
			
			// Feeds load one after another. A failure here jumps to the outer catch, which skips
			// both saveNews and the intent.
			for (int i = 0; i < obj.length();i++)
			{
				loadFeed(obj.getString(i));
			}
			
			saveNews();
			
			Intent sendIntent = new Intent();
			
			
			 
			try {
				pendingIntent.send(service, 116, sendIntent);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}		
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		service.busy = false;
		
	
	
	
	}	
	
}
