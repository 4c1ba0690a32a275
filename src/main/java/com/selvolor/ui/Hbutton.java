/*
 * Image button that holds two string values, idd and type, which callers set and read back. The
 * button's own code never uses them, and both stay null until set.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class Hbutton extends ImageButton {
	private String idd;
	private String type;
	
	public Hbutton(Context context) {
		super(context);
	} // Hbutton constructor

	public Hbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	} // Hbutton constructor

	/**
	 * Three-argument form for inflation with a default style.
	 */
	public Hbutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} // Hbutton constructor
	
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
	
} // Hbutton
