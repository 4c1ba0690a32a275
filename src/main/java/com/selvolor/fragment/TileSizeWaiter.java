package com.selvolor.fragment;

import android.os.Handler;

import com.selvolor.ui.SquareLayout;

/**
 * Waits on a background thread until the owner's SquareLayout has measured its tile size, then
 * asks the handler to resize the slots. The message carries the scale in tenths: 10 is one full
 * tile per slot.
 */
class TileSizeWaiter implements Runnable {
	final OutfitFragment owner;
	final Handler handler;

	TileSizeWaiter(OutfitFragment owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	public void run() {
		SquareLayout container = (SquareLayout) owner.layout;
		// Checks every 50 ms. A tile size of zero or less means the layout is not measured yet.
		while (container.getTileSize() <= 0) {
			// the screen was left before it was ever laid out
			if (!owner.isAdded())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait, and no message is sent.
				return;
			}
		}
		handler.sendEmptyMessage(10);
	}
}
