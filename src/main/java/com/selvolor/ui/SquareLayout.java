/*
 * Linear layout that works out a square tile size for a three-row grid on every size change. It
 * subtracts a fixed 125 dp strip from the height and divides the smaller of the remaining height
 * and the width by three. Callers read the result through getTileSize, which is 0 until the first
 * size change.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.selvolor.fragment.OutfitFragment;
import com.utils.common.BitmapUtils;

public class SquareLayout extends LinearLayout {
	private static String logTag = "com.selvolor.ui";
	private int tileSize;
	
	private OutfitFragment af;
	
	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		tileSize = 0;
	}
	
	public SquareLayout(Context context) {
		super(context);
		tileSize = 0;
	}
	
	public int getTileSize() {
		return tileSize;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);	    	
	  } // onMeasure
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(logTag, "width:" + w);
		Log.i(logTag, "height:" + h);
		BitmapUtils bu = new BitmapUtils(getContext());
		// The dp value is converted to pixels and rounded up, so the reserved strip is never
		// smaller than 125 dp on any density.
		int space = (int) Math.ceil(bu.dpToPx(125.0f));
		Log.i(logTag, "height for elt:" + space);		
		int rh = h - space;		
		Log.i(logTag, "rest height:" + rh);
		// tiles are laid out in three rows and must fit the smaller side
		int fh = w;
		// Example: w 720, h 1280 and space 375 give rh 905; since 905 > 720, fh stays 720 and
		// tileSize is 240.
		if (rh <= w) {
			fh = rh;
		}
		// fh / 3 is already integer division, so the floor does not change the result.
		tileSize = (int) Math.floor(fh / 3);
		Log.i(logTag, "tile height:" + tileSize);
	} // onSizeChanged
	
	public void setAf(OutfitFragment fragment) {
		this.af = fragment;
	} // setAf
} // SquareLayout
