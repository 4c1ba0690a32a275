/*
 * Image view with a custom selected drawable state, a position string and a settable size.
 * deselectGroup clears the selection on every StImageView below its grandparent, so a whole group
 * is reset in one call.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvolor.R;

public class StImageView extends ImageView {
    private int width = 100, height = 100;
    private static final int[] selectedState = { R.attr.state_sel };
    
    private boolean selected;
    // идентификатор позиции
    private String pos;
	
	public StImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selected = false;
	}

    /**
     * Depth-first over the whole subtree; the starting view is also deselected if it is an
     * StImageView.
     */
    private void deselectRecursive(View v) {
    	if(v instanceof ViewGroup){
    		ViewGroup viewgroup = ((ViewGroup) v);    		
			for(int i = 0; i < viewgroup.getChildCount(); i++)
				deselectRecursive(viewgroup.getChildAt(i));
		}
    	if(v instanceof StImageView) {
    		((StImageView) v).deselect();
    	}
    }

    public void deselect() {
    	selected = false;		
		refreshDrawableState();
    }

    /**
     * Needs existing layout params, so the view must already have them from inflation or from
     * being added to a parent.
     */
    public void setSize(int width, int height) {
		this.height = height;
		this.width = width;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
    }
    
	public void select() {
		selected = true;
		refreshDrawableState();
	}	

	/**
	 * Goes two levels up, so the view must sit at least two levels deep; this view is deselected
	 * as well.
	 */
	public void deselectGroup() {
		View v = (View) getParent().getParent();
		deselectRecursive(v);
	}	
	
	public String getPos() {
		return pos;
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // One extra slot for the merged selected state.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (selected)
	      mergeDrawableStates(drawableState, selectedState);
	    return drawableState;	    
	} // onCreateDrawableState		  
	
	/**
	 * OutfitPager sets this to the _id of the item whose thumbnail it shows here.
	 */
	public void setPos(String pos) {
		this.pos = pos;
	}	
	
} // StImageView
