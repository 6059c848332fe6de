/*
 * Read-only view of a chat participant's identity, also passable through Android parcels.
 */
package com.obroria.jelly.user;

import android.os.Parcelable;

import java.util.Date;

public interface Chattable extends Parcelable {
	public String getId();
	public String getFullName();
	public String getProfileImageURL();
	public Date getBirthDate();
}
