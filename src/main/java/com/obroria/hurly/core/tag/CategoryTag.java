/*
 * Describes a post category as a display name plus an icon number, and translates that number
 * either to a known icon constant or to a drawable resource. Both lookups fall back to the
 * BLAHBLAH entry for any number outside the fourteen known values, so an unrecognised number still
 * yields an icon.
 */
package com.obroria.hurly.core.tag;

import com.obroria.hurly.core.R;

public class CategoryTag {

    /**
     * Icon numbers run 0 to 13 without gaps; adding one means a new case in both switches below.
     */
    public static final int BLAHBLAH_ICON = 0;
    public static final int MOVIESTV_ICON = 1;
    public static final int SPORTS_ICON = 2;
    public static final int FUN_ICON = 3;
    public static final int MEME_ICON = 4;
    public static final int MUSIC_ICON = 5;
    public static final int NSFW_ICON = 6;
    public static final int SELFIE_ICON = 7;
    public static final int WTF_ICON = 8;
    public static final int FOODIE_ICON = 9;
    public static final int TATTOOS_ICON = 10;
    public static final int ART_ICON = 11;
    public static final int NATURE_ICON = 12;
    public static final int POLITIC_ICON = 13;

    /**
     * Public and mutable; the lookups read iconId on each call, so a later assignment changes
     * their results.
     */
    public String name;

    /**
     * Raw number as given; it is not checked on construction, so it may lie outside 0 to 13.
     */
    public int iconId;

    public CategoryTag(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    /**
     * Returns iconId unchanged when it is one of the constants and 0 otherwise: 7 gives 7, while
     * 20 or -1 give 0.
     */
    public int getIconId() {
        switch (iconId) {
            case BLAHBLAH_ICON:
                return BLAHBLAH_ICON;
            case MOVIESTV_ICON:
                return MOVIESTV_ICON;
            case SPORTS_ICON:
                return SPORTS_ICON;
            case FUN_ICON:
                return FUN_ICON;
            case MEME_ICON:
                return MEME_ICON;
            case MUSIC_ICON:
                return MUSIC_ICON;
            case NSFW_ICON:
                return NSFW_ICON;
            case SELFIE_ICON:
                return SELFIE_ICON;
            case WTF_ICON:
                return WTF_ICON;
            case FOODIE_ICON:
                return FOODIE_ICON;
            case TATTOOS_ICON:
                return TATTOOS_ICON;
            case ART_ICON:
                return ART_ICON;
            case NATURE_ICON:
                return NATURE_ICON;
            case POLITIC_ICON:
                return POLITIC_ICON;
            default:
                return BLAHBLAH_ICON;
        }
    }

    /**
     * Same mapping as getIconId but to drawables: 4 gives h_cat_meme, and any unknown number gives
     * h_blah_blah, matching the fallback of getIconId.
     */
    public int getIconResourceId() {
        switch (iconId) {
            case BLAHBLAH_ICON:
                return R.drawable.h_blah_blah;
            case MOVIESTV_ICON:
                return R.drawable.h_cat_moviestv;
            case SPORTS_ICON:
                return R.drawable.h_cat_sports;
            case FUN_ICON:
                return R.drawable.h_cat_fun;
            case MEME_ICON:
                return R.drawable.h_cat_meme;
            case MUSIC_ICON:
                return R.drawable.h_cat_music;
            case NSFW_ICON:
                return R.drawable.h_cat_nsfw;
            case SELFIE_ICON:
                return R.drawable.h_cat_selfie;
            case WTF_ICON:
                return R.drawable.h_cat_wtf;
            case FOODIE_ICON:
                return R.drawable.h_cat_foodie;
            case TATTOOS_ICON:
                return R.drawable.h_cat_tattoo;
            case ART_ICON:
                return R.drawable.h_cat_art;
            case NATURE_ICON:
                return R.drawable.h_cat_nature;
            case POLITIC_ICON:
                return R.drawable.h_cat_politic;
            default:
                return R.drawable.h_blah_blah;
        }
    }
}
