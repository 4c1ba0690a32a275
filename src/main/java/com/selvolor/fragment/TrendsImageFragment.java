/*
 * Shows one trend image at a pager position and lets the user mark it as a favourite. The host
 * PageCallback supplies the image url through getTitle(position) and receives touch events from
 * the ImageViewTouch. The host comes from newInstance or, failing that, from the activity.
 * Favourites are stored in the shared database table trends_image_favorites, keyed by url. The
 * star button toggles the stored state through setFavoriteState, which writes the change and then
 * swaps the star icon. toastEnabled is set only by a click, so toasts and the "favoritesUpdated"
 * timestamp come from user toggles, never from the initial state sync in onActivityCreated.
 */
package com.selvolor.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.utils.common.ImageLoadTask;
import com.selvolor.Clamotti;
import com.selvolor.R;
import com.selvolor.activities.PageCallback;
import com.selvolor.db.DatabaseHelper;
import com.selvolor.ui.ImageViewTouch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class TrendsImageFragment extends Fragment implements View.OnClickListener {
	private ImageViewTouch imageView;
	private int position;
	private ImageButton favButton;
	/**
	 * Set by newInstance only; a recreated fragment has it null, so onActivityCreated falls back
	 * to the activity.
	 */
	public PageCallback host;
    /**
     * One-shot flag: setFavorite clears it at the end, so each click enables messages and the
     * timestamp for its own write only.
     */
    private Boolean toastEnabled=false;
	static Logger logger=Logger.getLogger("com.selvolor.fragment");

	public static TrendsImageFragment newInstance(final int position,final PageCallback host) {
		final TrendsImageFragment f = new TrendsImageFragment();

		final Bundle bundle = new Bundle();
		bundle.putInt("resId", position);
		f.setArguments(bundle);
		f.host=host;

		return f;
	}
	
	/**
	 * Favorites are keyed by the url the host returns for position; adding checks first so one url is
	 * never inserted twice.
	 */
	public void setFavorite(boolean favorite){
		String url=host.getTitle(position);
		ContentValues values;
	    // The host must be an Activity, since it is cast to one to give the helper its context.
	    DatabaseHelper dbh=new DatabaseHelper((Activity) host);
		if (favorite){
			Cursor c=dbh.getSharedDb().rawQuery("select * from trends_image_favorites where url = ?", new String[]{url});
			// When the url is already stored, nothing is inserted and no toast is shown.
			if (c.getCount()==0) {
				values=new ContentValues();
				values.put("url", url);
				dbh.getSharedDb().insert("trends_image_favorites", null, values);
				if (toastEnabled){
				Toast.makeText(getActivity(), R.string.added_to_fav, Toast.LENGTH_SHORT).show();
				}
			}
				
		}
		else {
			// Deletes every row holding this url. A url that is not stored deletes nothing, yet
			// the toast still shows when enabled.
			dbh.getSharedDb().delete("trends_image_favorites", "url = ?", new String[]{url});
			if (toastEnabled){
			Toast.makeText(getActivity(), R.string.removed_from_fav, Toast.LENGTH_SHORT).show();
			}
		}
		dbh.close();
		Clamotti clamotti = (Clamotti) getActivity().getApplication();
        Date date = new Date();
        SimpleDateFormat format = clamotti.getDateTimeFormat();
        if (toastEnabled){
        clamotti.savePreference("favoritesUpdated", format.format(date));
        }
        toastEnabled=false;

	}


	/**
	 * Writes the state first, then shows favstar_on or favstar_off; the view must be an
	 * ImageButton.
	 */
	public void setFavoriteState(boolean favorite,View view){
		setFavorite(favorite);
		if (favorite)
			((ImageButton)view).setImageResource(R.drawable.favstar_on);
		else
			((ImageButton)view).setImageResource(R.drawable.favstar_off);
	}

	/**
	 * True when at least one row holds the url the host gives for this position.
	 */
	public boolean isFavorite(){
		String url=host.getTitle(position);
	    DatabaseHelper dbh=new DatabaseHelper((Activity) host);
		Cursor c=dbh.getSharedDb().rawQuery("select * from trends_image_favorites where url = ?", new String[]{url});
		boolean b=c.getCount()>0;
		dbh.close();
		return b;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (host==null){
			host = (PageCallback) getActivity();

		}
		String url=host.getTitle(position);
		// The sun drawable shows until the ImageLoadTask replaces it asynchronously.
		imageView.setImageResource(R.drawable.sun);
		imageView.setListener(host);
		new ImageLoadTask(imageView,PageCallback.NONE,false).execute(url);
		setFavoriteState(isFavorite(), favButton);
	}
	
	/**
	 * Toggles the state: a stored url is removed and an absent one is added, with the toast and
	 * the timestamp enabled for this one write.
	 */
	public void onClick(View v) {
		String cls=v.getClass().getName();
		Log.i("sfsdf", cls);
		toastEnabled=true;
		setFavoriteState(!isFavorite(), v);
	}
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments position is -1 and the host is asked for the title of -1.
		position = getArguments() != null ? getArguments().getInt("resId") : -1;		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trends_gallery_coverflow_item, container, false);
		imageView = (ImageViewTouch) view.findViewById(R.id.image);
		favButton=(ImageButton) view.findViewById(R.id.button);
		favButton.setOnClickListener(this);
		return view;
	}

}
