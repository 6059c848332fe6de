// Stands in for AndroidPhotoFilters' SampleFilters (com.zomato.photofilters), which no registry
// serves: the five filters the app offers, each a look of its own made by name.
package com.zomato.photofilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.Filter;

public final class SampleFilters {

    private SampleFilters() {
    }

    /** Brighter, with more contrast. */
    public static Filter getStarLitFilter() {
        return new Filter(1.25f, 20, 1.1f, Color.WHITE, 0.05f);
    }

    /** Vivid colours with a warm glow. */
    public static Filter getAweStruckVibeFilter() {
        return new Filter(1.1f, 5, 1.5f, Color.rgb(255, 190, 120), 0.12f);
    }

    /** A blue cast over softened colours. */
    public static Filter getBlueMessFilter() {
        return new Filter(1.05f, 0, 0.85f, Color.rgb(60, 110, 255), 0.25f);
    }

    /** A lime green cast, a little brighter. */
    public static Filter getLimeStutterFilter() {
        return new Filter(1.1f, 10, 1.0f, Color.rgb(190, 255, 60), 0.2f);
    }

    /** Dark and cool, with faded colours. */
    public static Filter getNightWhisperFilter() {
        return new Filter(0.9f, -35, 0.5f, Color.rgb(30, 40, 110), 0.2f);
    }
}
