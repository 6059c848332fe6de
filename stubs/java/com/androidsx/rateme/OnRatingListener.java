// Stands in for Rate Me's OnRatingListener (com.androidsx.rateme), which no registry serves: only
// the members the app calls, written from those calls.
package com.androidsx.rateme;

import android.os.Parcelable;

/**
 * Told what the user did with the RateMeDialog. Parcelable, as it travels in the dialog's
 * arguments.
 */
public interface OnRatingListener extends Parcelable {

    enum RatingAction {
        /** Rated high and was sent to the app's Google Play page. */
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        /** Shared the app's Google Play link instead of rating. */
        SHARED_APP,
        /** Rated low, with no feedback address to offer. */
        LOW_RATING,
        /** Rated low and went on to write feedback by email. */
        LOW_RATING_GAVE_FEEDBACK,
        /** Rated low and declined to write feedback. */
        LOW_RATING_REFUSED_TO_GIVE_FEEDBACK,
        /** Closed the dialog with its cross. */
        DISMISSED_WITH_CROSS
    }

    void onRating(RatingAction action, float rating);
}
