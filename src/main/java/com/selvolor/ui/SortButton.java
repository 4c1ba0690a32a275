/*
 * Image button that shows a three-way sort state (off, ascending, descending) through the custom
 * drawable states state_asc and state_desc, so a state-list drawable can pick the icon. The state
 * can also be read and set as the strings "off", "asc" and "desc".
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.selvolor.R;

public class SortButton extends ImageButton {
    private static final int[] ascState = { R.attr.state_asc };
    private static final int[] descState = { R.attr.state_desc };
    
    /**
     * Both false means off. The sort methods keep at most one flag true, but setAsc and setDesc
     * change the flags independently.
     */
    private boolean asc;
    private boolean desc;
    
	public SortButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		asc = false;
		desc = false;		
	}
	
	public void clearSort() {
		asc = false;
		desc = false;
		refreshDrawableState();				
	}
	
	public void sortAscending() {
		asc = true;
		desc = false;
		refreshDrawableState();
	}

	public void sortDescending() {
		asc = false;
		desc = true;
		refreshDrawableState();
	}	
	
	public boolean getAsc() {
		return asc;
	}

	public boolean getDesc() {
		return desc;
	}	
	
	/**
	 * Any combination other than exactly one flag set, including both set, reads as "off".
	 */
	public String getState() {
		String state = "off";
		if (asc && !desc)
			state = "asc";
		else if (!asc && desc)
			state = "desc";
		return state;
	}
	
	/**
	 * The opposite direction: "asc" gives "desc", and "off" stays "off".
	 */
	public String getStateRev() {
		String state = getState();
		if (state.equals("asc"))
			state = "desc";
		else if (state.equals("desc"))
			state = "asc";
		return state;
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // Reserves two extra slots because up to two custom states may be merged in.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
	    if (asc)
	      mergeDrawableStates(drawableState, ascState);
	    if (desc)
	      mergeDrawableStates(drawableState, descState);
	    return drawableState;	    
	}

	/**
	 * Changes the flag without refreshing the drawable state, so the icon changes only at the next
	 * refresh.
	 */
	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public void setDesc(boolean desc) {
		this.desc = desc;
	}	
	
	/**
	 * Unknown strings, including "off", leave the current state unchanged; clearSort is the way to
	 * turn sorting off.
	 */
	public void setState(String state) {
		if (state.equals("asc"))
			sortAscending();
		else
		if (state.equals("desc"))
			sortDescending();
	}
} // SortButton
