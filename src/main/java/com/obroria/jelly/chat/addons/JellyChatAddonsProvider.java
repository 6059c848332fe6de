/*
 * Supplies the chat addons to the base provider: nine addons covering photo or video, location,
 * meme, microphone, YouTube, image search, gifts, video chat and voice chat.
 */
package com.obroria.jelly.chat.addons;

import android.content.Context;

import com.obroria.jelly.chat.addons.gifts.GiftsAddon;
import com.obroria.jelly.chat.addons.imagesearch.JellyImageSearchAddon;
import com.obroria.jelly.chat.addons.location.JellyLocationAddon;
import com.obroria.jelly.chat.addons.meme.JellyMemeAddon;
import com.obroria.jelly.chat.addons.mic.JellyMicAddon;
import com.obroria.jelly.chat.addons.photoorvideo.JellyPhotoOrVideoAddon;
import com.obroria.jelly.chat.addons.videochat.VideoChatAddon;
import com.obroria.jelly.chat.addons.videochat.VoiceChatAddon;
import com.obroria.jelly.chat.addons.youtube.JellyYoutubeAddon;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.addon.ChatAddonsProvider;

public class JellyChatAddonsProvider extends ChatAddonsProvider {
    @Override
    protected ChatAddon[] doMakeNewAddons(final Context context) {
        ChatAddon[] addons = {
                new JellyPhotoOrVideoAddon(context),
                new JellyLocationAddon(context),
                new JellyMemeAddon(context),
                new JellyMicAddon(context),
                new JellyYoutubeAddon(context),
                new JellyImageSearchAddon(context),
                new GiftsAddon(context),
                new VideoChatAddon(context),
                new VoiceChatAddon(context)
        };
        return addons;
    }
}
