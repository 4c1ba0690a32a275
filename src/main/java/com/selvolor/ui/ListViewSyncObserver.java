/*
 * Keeps a LinearListView's children in step with its adapter. On change it removes all children
 * and re-adds one view per adapter item, handing the old children back to getView in order for
 * reuse. On invalidation it only clears them.
 */
package com.selvolor.ui;

import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListViewSyncObserver extends DataSetObserver {
	final LinearListView ownerView;
	LinearListView listView;
	
	public ListViewSyncObserver(LinearListView ownerView, LinearListView listView) {
		this.ownerView = ownerView;
		this.listView = listView;
	}
	
	@Override
    public void onChanged() {
        // The adapter's contents have changed: rebuild the child views,
        // reusing the previously attached ones where possible
        List<View> wereAttached = new ArrayList<View>(this.listView.getChildCount());
        // Children are copied out before removeAllViews, since after it getChildAt no longer
        // returns them.
        for (int i = 0; i < this.listView.getChildCount(); ++i) {
        	wereAttached.add(this.listView.getChildAt(i));
        }
        Iterator<View> itr = wereAttached.iterator();

        this.listView.removeAllViews();

        for (int i = 0; i < this.listView.adapter.getCount(); ++i) {
        	View itemView = null;
        	// When the adapter has more items than there were old children, the later positions
        	// get null and the adapter must create their views.
        	if (itr.hasNext()) {
        		itemView = itr.next();
        	}
            View child = this.listView.adapter.getView(i, itemView, this.listView);
            this.listView.addView(child);
        }
        
        super.onChanged();
    }

    @Override
    public void onInvalidated() {
        this.listView.removeAllViews();
        super.onInvalidated();
    }
}
