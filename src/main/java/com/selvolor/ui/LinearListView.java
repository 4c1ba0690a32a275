/*
 * LinearLayout that shows an adapter's data, kept in step by a ListViewSyncObserver registered
 * with whichever adapter is current.
 */
package com.selvolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout{
	ListViewSyncObserver observer = new ListViewSyncObserver(this, this);
	Adapter adapter;

	public LinearListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LinearListView(Context context) {
		super(context);		
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	/**
	 * Unregisters the observer from any previous adapter so its changes no longer reach this
	 * layout. It then registers with the new adapter and calls onChanged once, so the layout
	 * reflects the new data straight away.
	 */
	public void setAdapter(Adapter adapter){
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}	
}
