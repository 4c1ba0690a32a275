/*
 * Makes a whole row layout act as Checkable by forwarding check calls to a CheckedTextView found
 * among its descendants once inflation finishes. If none is found, the row reports unchecked and
 * ignores set and toggle calls.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private CheckedTextView checkedView;
	private static String packageName = "com.selvolor.ui";
	
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Walks every descendant depth-first; each CheckedTextView found overwrites the field, so with
	 * several the last one in traversal order is used.
	 */
	protected void findCheckedView(ViewGroup vg) {
		int numChildren = vg.getChildCount();	
		 for (int i = 0; i < numChildren; i++) {
			 View v = vg.getChildAt(i);
		     if (v instanceof CheckedTextView)
			   checkedView = (CheckedTextView) v;
			 if (v instanceof ViewGroup) 
		       findCheckedView((ViewGroup) v);	
		 }
	} // findCheckedView
	
	@Override
	public boolean isChecked() {
		boolean result = false;
		if (checkedView != null) 
			result = checkedView.isChecked(); 
		return result;	
	} // isChecked
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super so that the children from XML exist; views added later are not
		// searched.
		findCheckedView(this);
	} // onFinishInflate
	
	@Override
	public void setChecked(boolean checked) {
		 if (checkedView != null)
			checkedView.setChecked(checked);
	}
	
	@Override
	public void toggle() {
		if (checkedView != null)
			checkedView.toggle();
	}
} // CheckableLinearLayout extends LinearLayout
