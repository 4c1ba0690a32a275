/*
 * Runnable holding an item and a context; Item.deleteImages submits it to a single-thread
 * executor.
 */
package com.selvolor.db;

import android.content.Context;

class ThumbnailWorker implements Runnable
{
	final Item item;
	private Context context;
	
	public ThumbnailWorker (Item item, Context context)
	{
		this.item = item;
		this.context = context;
	}
	
	@Override
	public void run ()
	{
		/* Does no work. */
	}
}
