/*
 * Maps each page index to a drawable resource ID for its icon, plus the total page count.
 */
package com.obroria.jelly.util.pageindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);
	int getCount();
	
}
