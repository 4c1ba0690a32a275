/*
 * When run, asks the given SyncRunnable to show the notification for the sync_finished string
 * resource.
 */
package com.selvolor;

class SyncNotifier implements Runnable {
	SyncNotifier(SyncRunnable syncRunnable) {
		listener = syncRunnable;
	}

	final SyncRunnable listener;

	@Override
	public void run() {
		listener.showNotification(R.string.sync_finished);
	}
}
