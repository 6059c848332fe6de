/*
 * Stores and returns Parcelable arrays keyed by an integer type.
 */
package com.obroria.jelly.chat.pager;

import android.os.Parcelable;

public interface ItemsHolder {
	void holdItems(Parcelable[] items, int type);
	Parcelable[] getParcelables(int type);
}
