package com.selvolor.activities;

/**
 * The NONE field is an interface constant and always null: no cache.
 */
public interface PageCallback {
	image.loader.core.cache.ImageCache NONE = null;

	void setSwipeEnabled(boolean enabled);

	String getTitle(int position);
}
