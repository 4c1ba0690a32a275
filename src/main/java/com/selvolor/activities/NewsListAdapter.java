/*
 * List adapter over a list of string maps passed in by the caller, one map per news entry. Each
 * row shows the entry's image loaded at 125 by 125, its description and its name.
 */
package com.selvolor.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.ui.LoadImageView;

import java.util.List;
import java.util.Map;

class NewsListAdapter  extends BaseAdapter {
	private Context context;
	private final List	items;
	final Screen_news_1 screenNews;

	/**
	 * Constructor
	 */
	public NewsListAdapter(Screen_news_1 screenNews, Context context, List items) {
		this.screenNews = screenNews;

		this.context = context;
		this.items = items;
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_adapter_news, null);
		}

		LoadImageView iv = (LoadImageView) convertView.findViewById(R.id.ivImg);
		Map<String,String> sm = (Map<String,String>)getItem(position);
		// The image is requested on every bind, whether or not the view was recycled, so each row
		// asks for its own entry's image.
		iv.loadImageSized(sm.get("image"), 125, 125);

		TextView dt = (TextView) convertView.findViewById(R.id.tvDate);
		// The description goes into the view with id tvDate, and the name goes into title.
		dt.setText(sm.get("description"));

		dt = (TextView) convertView.findViewById(R.id.title);
		dt.setText(sm.get("name"));

		return convertView;
	}

}
