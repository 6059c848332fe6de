/*
 * Central store of the app's typefaces. Each Style's id indexes a Roboto asset file, and both the
 * loaded Typeface and a span wrapping it are created on first request and cached per style for the
 * life of the process.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class JellyTypeface {

    public enum Style {
        HelveticaLT(0),

        Pacifico(1),

        HelveticaLTBoldObl(2),

        HelveticaLTBold(3),

        HelveticaLTRoman(4),

        HelveticaNeue(5),

        HelveticaNeueLT(6),

        Seravek(7),

        HelveticaOblique(8);

        /**
         * The id doubles as the index into typefaceFiles, so ids must run 0 to 8 in the array's
         * order.
         */
        int id;

        Style(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the values; an id with no matching style throws
         * IllegalArgumentException.
         */
        static Style fromID(int id) {
            for (Style style : Style.values()) if (style.id == id) return style;

            throw new IllegalArgumentException();
        }
    }

    /**
     * One entry per Style in id order. Several styles share a file, yet each style gets its own
     * Typeface object.
     */
    private static String[] typefaceFiles = {
            "Roboto-Light.ttf",              // HelveticaLT
            "Roboto-Regular.ttf",            // Pacifico
            "Roboto-BoldItalic.ttf",         // HelveticaLTBoldObl
            "Roboto-Bold.ttf",               // HelveticaLTBold
            "Roboto-Regular.ttf",            // HelveticaLTRoman
            "Roboto-Regular.ttf",            // HelveticaNeue
            "Roboto-Light.ttf",              // HelveticaNeueLT
            "Roboto-Regular.ttf",            // Seravek
            "Roboto-Italic.ttf"              // HelveticaOblique
    };

    /**
     * Static caches keyed by Style, filled lazily and never cleared.
     */
    private static HashMap<Style, Typeface> typefaces = new HashMap<Style, Typeface>();
    private static HashMap<Style, CustomTypefaceSpan> typefaceSpans = new HashMap<Style, CustomTypefaceSpan>();

    /**
     * First call per style reads the asset through this context; later calls return the cached
     * instance and ignore the context.
     */
    public static Typeface getAppTypeface(Context context, Style style) {
        if (typefaces.get(style) == null)
            typefaces.put(style, Typeface.createFromAsset(context.getAssets(), typefaceFiles[style.id]));

        return typefaces.get(style);
    }

    public static CustomTypefaceSpan getAppTypefaceSpan(Context context, Style style) {
        // The span is built with the style id as a string, for example "3" for HelveticaLTBold,
        // plus the cached typeface.
        if (typefaceSpans.get(style) == null)
            typefaceSpans.put(style, new CustomTypefaceSpan("" + style.id, JellyTypeface.getAppTypeface(context, style)));

        return typefaceSpans.get(style);
    }
}
