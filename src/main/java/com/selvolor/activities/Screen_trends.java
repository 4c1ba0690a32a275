/*
 * Lists three trend categories, women, men and favorites, and starts the matching screen on tap.
 * Positions 0 and 1 open Screen_trends_1 with category gallery and sex w or m. Position 2 replaces
 * the intent with one for Screen_trends_favorites, which carries no extras. The screen visit is
 * reported through trackScreen.
 */
package com.selvolor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Screen_trends extends BaseActivity implements OnItemClickListener {

	List items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trends);

		// Entries hold resource ids, a drawable under icon and string ids under date and cap, in
		// the order women, men, favorites.
		Map item = new HashMap();

		item.put("icon", R.drawable.icon_women);
		item.put("date", R.string.trends);
		item.put("cap", R.string.women);
		items.add(item);

		item = new HashMap();
		item.put("icon", R.drawable.icon_men);
		item.put("date", R.string.trends);
		item.put("cap", R.string.men);
		items.add(item);

		item = new HashMap();
		item.put("icon", R.drawable.icon_trends1);
		item.put("date", R.string.trends);
		item.put("cap", R.string.title_activity_screen_trends_favorites);
		items.add(item);

		ListView view = ((ListView) findViewById(R.id.list));

		view.setAdapter(new TrendsCategoryAdapter(this));

		view.setOnItemClickListener(this);
		
		this.trackScreen("trends");

	}



	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		Log.i("com.selvolor", "clicked: " + position);
		Intent i = new Intent(this, Screen_trends_1.class);

		switch (position) {
		case 0:
			i.putExtra("category", "gallery");
			i.putExtra("sex", "w");
			break;

		case 1:
			i.putExtra("category", "gallery");
			i.putExtra("sex", "m");
			break;

		case 2:
			// This new intent drops the Screen_trends_1 target created above.
			i = new Intent(this, Screen_trends_favorites.class );
			
			break;
		
		default:
			break;
		}

		startActivity(i);

	}


}
