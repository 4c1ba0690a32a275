/*
 * Shows one news entry, taken from the Screen_news_2 host at the position given to newInstance:
 * its title, description, a reformatted date and an image. Views are looked up in onCreateView and
 * filled in onActivityCreated, so the host's data is read only once the activity exists. The image
 * comes from the host's cache when it is there; otherwise an ImageLoadTask loads it asynchronously
 * into the view. The detail button opens the entry's "uid" value as a URI with ACTION_VIEW.
 */
package com.selvolor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.common.ImageLoadTask;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.Screen_news_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Logger;

public class NewsDetailFragment extends Fragment implements View.OnClickListener {
	private ImageView image;
	private int position;
	private TextView title;
	private TextView description;
	private Button detailButton; 
	private TextView dateView;
	static Logger logger=Logger.getLogger("com.selvolor.fragment");

	/**
	 * The position travels in the arguments under "resId", so it survives the framework recreating
	 * the fragment.
	 */
	public static NewsDetailFragment newInstance(final int position) {
		final NewsDetailFragment f = new NewsDetailFragment();

		final Bundle bundle = new Bundle();
		bundle.putInt("resId", position);
		f.setArguments(bundle);

		return f;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Screen_news_2 host=(Screen_news_2) getActivity();
		Map item=host.getItem(position);
		title.setText(item.get("name").toString());
		description.setText(item.get("description").toString());
		Clamotti application=(Clamotti) host.getApplication();
		// Stored dates use the compact yyyyMMddHHmmss pattern and are shown in the application's
		// date format; an unparsable value leaves the date view unchanged.
		SimpleDateFormat parser=new SimpleDateFormat("yyyyMMddHHmmss");
		String newsDate;
		try {
			String dateString=item.get("date").toString();
			newsDate = application.getDateFormat().format(parser.parse(dateString));
			dateView.setText(newsDate);
		} catch (ParseException e) {//date not conform...
		}
		// initImageCache runs before both the cache lookup and the hand-off of imageCache to the
		// load task.
		host.initImageCache();
		String url=item.get("image").toString();
		Bitmap bm = null;
		bm = host.getImage(url);
		if (bm==null)
			new ImageLoadTask(image,host.imageCache).execute(url);
		else
			image.setImageBitmap(bm);
		
	}
	
	/**
	 * If starting the view intent throws for any reason, for example when no app handles the URI,
	 * a long toast is shown instead.
	 */
	public void onClick(View v) {
		Screen_news_2 activity=(Screen_news_2) getActivity();
		Map item=activity.getItem(position);
		Intent goTo = new Intent(Intent.ACTION_VIEW,Uri.parse(item.get("uid").toString()));
		try {
			startActivity(goTo);
		} catch (Exception e){
        	Toast.makeText(activity, R.string.link_not_found, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The position is -1 when the fragment has no arguments.
		position = getArguments() != null ? getArguments().getInt("resId") : -1;		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Keeps the child views for onActivityCreated to fill, and registers this fragment as the
		// detail button's click listener.
		View view = inflater.inflate(R.layout.screen_news_detail, container, false);
		image = (ImageView) view.findViewById(R.id.ivImg);
		title=(TextView) view.findViewById(R.id.title);
		description=(TextView) view.findViewById(R.id.text);
		dateView=(TextView) view.findViewById(R.id.tvDate);
		detailButton=(Button) view.findViewById(R.id.bttn_detail);
		detailButton.setOnClickListener(this);
		return view;
	}

	

}
