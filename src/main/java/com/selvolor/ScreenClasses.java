/*
 * Lookup table of six screen classes, every entry Screen4.
 */
package com.selvolor;

import com.selvolor.activities.Screen4;

public class ScreenClasses {
	
	public static final Class[] screenClasses = new Class[] {
		Screen4.class,
		Screen4.class,
		Screen4.class,
		Screen4.class,
		Screen4.class,
		Screen4.class,
	};
}
