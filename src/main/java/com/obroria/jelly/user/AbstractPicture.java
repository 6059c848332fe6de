package com.obroria.jelly.user;

import android.os.Parcelable;

/**
 * Common type of the pictures the galleries show: profile and album pictures ({@link UserPicture})
 * and Facebook photos. Each subclass writes itself to a Parcel.
 */
public abstract class AbstractPicture implements Parcelable {
}
