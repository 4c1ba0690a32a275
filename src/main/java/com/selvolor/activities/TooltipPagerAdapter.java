/*
 * Feeds a ViewPager two fixed tip images. Each page is a freshly inflated layout whose image view
 * gets the drawable for its index. The page view itself serves as the pager's key, and destroyItem
 * removes it again.
 */
package com.selvolor.activities;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selvolor.R;

import java.util.ArrayList;
import java.util.List;

public class TooltipPagerAdapter extends PagerAdapter {
	final TooltipAddoutfit tooltipScreen;
	
	public TooltipPagerAdapter(TooltipAddoutfit tooltipScreen) {
		super();
		this.tooltipScreen = tooltipScreen;
		// imageIds is already set when this runs, because field initializers execute right after
		// super() even though the field is declared below.
		imageIds.add(R.drawable.outfit_tip1);
		imageIds.add(R.drawable.outfit_tip2);
	}

	private List imageIds = new ArrayList();

	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tooltip_addoutfit_page, null);
		((ViewPager) container).addView(layout, 0);
		int id = (Integer) imageIds.get(position);
		((ImageView) layout.findViewById(R.id.image)).setImageDrawable(tooltipScreen.getResources().getDrawable(id));
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, since the object instantiateItem returns is the page view itself.
		return view == ((View) object);
	}

}
