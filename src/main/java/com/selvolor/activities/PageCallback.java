package com.selvolor.activities;

/**
 * The imageCache field is an interface constant and always null.
 */
public interface PageCallback {
	d.a.a.a.a_2 imageCache = null;

	void setLoading(boolean isLoading);

	String getTitle(int position);
}
