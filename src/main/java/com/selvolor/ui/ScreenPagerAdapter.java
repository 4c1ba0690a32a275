/*
 * Pager adapter with two fixed pages, inflating screen2 for position 0 and screen2_2 for position
 * 1. Each page view is added to the ViewPager as it is created and is itself the key object, so
 * isViewFromObject is a plain identity check and destroyItem removes that view. After inflation,
 * each of the six fly_ views found in the page starts its matching animation.
 */
package com.selvolor.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.selvolor.R;

public class ScreenPagerAdapter extends PagerAdapter {
	private static String packageName = "com.selvolor.ui";
	
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
    }
	
	public int getCount() {
		return 2;
	}
	
	public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Positions other than 0 or 1 would leave resId at 0; getCount of 2 keeps the pager from
        // asking for them.
        int resId = 0;
        switch (position) {
        case 0:
            resId = R.layout.screen2;
            break;
        case 1:
            resId = R.layout.screen2_2;
            break;
            
        }
        View vw = inflater.inflate(resId, null);
		((ViewPager) collection).addView(vw, 0);
		
        // A layout need not contain every fly_ view; a missing one is skipped by its null check,
        // so one method serves both layouts.
        View animView = vw.findViewById(R.id.fly_l1);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_l1));
        }
        animView = vw.findViewById(R.id.fly_r1);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_r1));
        }
        animView = vw.findViewById(R.id.fly_l2);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_l2));
        }
        animView = vw.findViewById(R.id.fly_r2);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_r2));
        }
        animView = vw.findViewById(R.id.fly_l3);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_l3));
        }
        animView = vw.findViewById(R.id.fly_r3);
        if (animView != null) {
        	animView.startAnimation(AnimationUtils.loadAnimation(collection.getContext(), R.anim.fly_r3));
        }

		return vw;
	}
}
