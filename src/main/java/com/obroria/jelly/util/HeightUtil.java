/*
 * Formats heights given in inches as feet, inches and rounded centimetres, clamps display to the
 * 60–80 inch bounds, and defines five fixed inch ranges across those bounds. Each range can write
 * its inches into a JSON array or check that a set holds all of them.
 */
package com.obroria.jelly.util;

import android.content.Context;

import com.obroria.jelly.R;

import java.util.Set;

import org.json.JSONArray;

public class HeightUtil {

    public final static int MIN_HEIGHT = 60;
    public final static int MAX_HEIGHT = 80;

    public static String float2StringWithMinMax(Context context, int inches) {
        // Zero means no height and gives an empty string.
        if (inches == 0) return "";
        // E.g. 58 gives the height_below text with "5'0\" (152cm)", since 60 × 2.54 = 152.4 rounds
        // to 152.
        if (inches <= MIN_HEIGHT) return context.getString(R.string.height_below, float2String(MIN_HEIGHT));
        if (inches >= MAX_HEIGHT) return context.getString(R.string.height_above, float2String(MAX_HEIGHT));
        return float2String(inches);
    }

    public static String float2String(int inches) {
        // E.g. 70 gives 5 feet and 10 inches, and 70 × 2.54 = 177.8 rounds to 178, so "5'10\"
        // (178cm)".
        int feet = inches / 12;
        int remainingInches = inches % 12;
        return feet + "\'" + remainingInches + "\" (" + Math.round(inches * 2.54f) + "cm)";
    }

    /**
     * Built on first request; later calls return the same array and Range objects.
     */
    private static HeightUtil.Range ranges[];

    public static Range[] getRanges() {
        if (ranges == null) {
            ranges = new Range[] {
                    new Range(60, 64),
                    new Range(65, 68),
                    new Range(69, 72),
                    new Range(73, 76),
                    new Range(77, 80)
            };
        }
        return ranges;
    }

    public static class Range {
        private int minHeight;
        private int maxHeight;

        public Range(int minHeight, int maxHeight) {
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
        }

        public void addToJSONArray(JSONArray jsonArray) {
            // Both ends are inclusive, so 60–64 adds five values.
            for (int height = minHeight; height <= maxHeight; height++) {
                jsonArray.put(height);
            }
        }

        /**
         * True only when every inch of the range is present; extra values in the set are ignored.
         */
        public boolean isIncludedInSet(Set<Integer> set) {
            for (int height = minHeight; height <= maxHeight; height++) {
                if (!set.contains(height)) return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return float2String(minHeight) + " - " + float2String(maxHeight);
        }

    }
}
