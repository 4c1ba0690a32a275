package com.selvolor.activities;

import android.view.View;

/**
 * Holds a view and its top, bottom, left and right edges.
 */
class ItemHolder { 
	public View view; 
	final Account_profile profile;
	
	ItemHolder(Account_profile profile)
	{
		super();
		this.profile = profile;
	}
	public int top; 
	public int bottom; 
	public int left; 
	public int right; 
}
