package com.selvolor.activities;

import android.view.View;

/**
 * Holds a profile row's view with its category id, group position, parent id and child position.
 */
class ItemHolder { 
	public View view; 
	final Account_profile profile;
	
	ItemHolder(Account_profile profile)
	{
		super();
		this.profile = profile;
	}
	public int categoryId; 
	public int groupPosition; 
	public int parentId; 
	public int childPosition; 
}
