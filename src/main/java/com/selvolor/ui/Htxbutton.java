/*
 * Text button holding two string values, idd and type, that callers set and read back. Its own
 * code never uses them, and both are null until set.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class Htxbutton extends Button {
	private String idd;
	private String type;
	
	public Htxbutton(Context context) {
		super(context);
	}

	public Htxbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Htxbutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public String getIdd() {
		return idd;
	} // getIdd	
	
	public String getType() {
		return type;
	}	
	
	public void setIdd(String idd) {
		this.idd = idd;
	} // setIdd	
	
	public void setType(String t) {
		this.type = t;
	}	
	
} // Htxbutton
