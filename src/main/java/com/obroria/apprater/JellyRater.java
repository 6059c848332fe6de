/*
 * Default rating listener that logs each action and rating. Its Parcelable support writes nothing,
 * and CREATOR always builds a new plain JellyRater, so an unparcelled copy has no subclass
 * behaviour or captured state.
 */
package com.obroria.apprater;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.androidsx.rateme.OnRatingListener;

class JellyRater implements OnRatingListener {
	public static final String TAG = JellyRater.class.getSimpleName();

	@Override
	public void onRating(RatingAction action, float rating) {
		Log.d(TAG, "Rating " + rating + ", after " + action);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

	public static final Parcelable.Creator CREATOR =
		new Parcelable.Creator() {
			public JellyRater createFromParcel(Parcel in) {
				return new JellyRater();
			}

			public JellyRater[] newArray(int size) {
				return new JellyRater[size];
			}
		};
}
