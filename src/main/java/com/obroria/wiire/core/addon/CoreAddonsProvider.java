/*
 * Supplies the six built-in add-ons: photo or video, location, meme, mic, YouTube and image
 * search. Each is built with the given context, and makeNewAddons keeps this array order, changing
 * only each add-on's availability.
 */
package com.obroria.wiire.core.addon;

import android.content.Context;

import com.obroria.wiire.core.imagesearch.ImageSearchAddon;
import com.obroria.wiire.core.location.LocationAddon;
import com.obroria.wiire.core.meme.MemeAddon;
import com.obroria.wiire.core.mic.MicAddon;
import com.obroria.wiire.core.photoorvideo.PhotoOrVideoAddon;
import com.obroria.wiire.core.youtube.YoutubeAddon;

public class CoreAddonsProvider extends ChatAddonsProvider {
    @Override
    protected ChatAddon[] doMakeNewAddons(Context context) {
        // A new array of new instances on every call, so separate callers never share add-on
        // objects.
        return new ChatAddon[]{
          new PhotoOrVideoAddon(context),
            new LocationAddon(context),
            new MemeAddon(context),
            new MicAddon(context),
            new YoutubeAddon(context),
            new ImageSearchAddon(context)
        };
    }
}
