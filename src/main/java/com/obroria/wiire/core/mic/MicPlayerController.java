/*
 * Plays one audio clip behind a play button, a seek bar and an elapsed-time label found in the
 * given view. A local source gets a ready player at once, while a stream gets an empty player
 * whose URL comes from Wiire.mediaFetcher and which prepares asynchronously, so a play request
 * made before preparation is stored in shouldPlayOnPrepare and carried out by the prepared
 * listener. Clicks switch between play() and pause(). While playing, a runnable on Wiire.handler
 * moves the seek bar and timer, and dragging the bar pauses, seeks and resumes.
 */
package com.obroria.wiire.core.mic;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.util.AudioUtils;

import java.io.IOException;

public class MicPlayerController implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private ImageView playButton;
    private TextView timerTextView;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Whether playback was running when a seek-bar drag began, so onStopTrackingTouch knows
     * whether to resume.
     */
    private boolean wasPlaying;
    private boolean isStream;

    /**
     * A play request made while a stream is still preparing; pause() clears it, which cancels the
     * pending start.
     */
    private boolean shouldPlayOnPrepare;
    /**
     * Set only by the prepared listener; local players from MediaPlayer.create are already
     * prepared and never use it.
     */
    private boolean isPrepared;

    public MicPlayerController(View view, String playableSource, boolean isStream) {
        this.isStream = isStream;

        if (isStream) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;

                    if (shouldPlayOnPrepare) {
                        // Runs play() again now that isPrepared is true, so it takes the start
                        // branch.
                        play();
                    }
                }
            });

            // The URL arrives asynchronously. No media fetcher or a null URL leaves the player
            // unprepared, so play() only records the request. A URL that arrives after release()
            // is dropped.
            if (Wiire.mediaFetcher != null) {
                Wiire.mediaFetcher.fetchMediaURL(playableSource, new MediaFetcher.Listener() {
                    @Override
                    public void mediaURLFetched(String mediaURL) {
                        if (mediaURL != null && mediaPlayer != null) {
                            try {
                                mediaPlayer.setDataSource(mediaURL);
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Cleared first so no pending request survives the released
                                // player.
                                shouldPlayOnPrepare = false;
                                release();
                                showPlaybackError();
                            }
                        }
                    }
                });
            }
        } else {
            // MediaPlayer.create returns null when the source can't be opened, which leaves
            // mediaPlayer null so clicks only log an error.
            mediaPlayer = MediaPlayer.create(view.getContext(), Uri.parse(playableSource));
        }

        playButton = view.findViewById(R.id.w_chat_widget_audio_play_button);
        playButton.setOnClickListener(this);
        // The button shows the play icon until play() is called.
        updatePlayButtonForPlayStatus(false);

        seekBar = view.findViewById(R.id.w_chat_widget_audio_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);

        timerTextView = view.findViewById(R.id.w_chat_widget_audio_timer_textview);
        timerTextView.setText(AudioUtils.getFormattedTimeElapsed(0));
    }

    public void stop() {
        pause();
    }

    /**
     * Frees the player, when the stream can't be opened or the controller is replaced. It can't
     * play after this.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // ==============================================================================================
    // region Click Listener
    // ==============================================================================================

    @Override
    public void onClick(View v) {
        if (mediaPlayer != null) {
            // A pending stream start counts as playing, so a second click cancels it through
            // pause() instead of requesting it again.
            if (!mediaPlayer.isPlaying() && !shouldPlayOnPrepare) {
                play();
            } else {
                pause();
            }
        } else {
            showPlaybackError();
        }
    }

    // endregion

    // ==============================================================================================
    // region Media Player Listener
    // ==============================================================================================

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next click replays from the start; the seek loop stops by itself once
        // isPlaying() is false.
        mediaPlayer.seekTo(0);
        updatePlayButtonForPlayStatus(false);
    }

    // endregion

    // ==============================================================================================
    // region Playback
    // ==============================================================================================

    private void play() {
        if (isStream && !isPrepared) {
            shouldPlayOnPrepare = true;
        } else {
            mediaPlayer.start();
            // The completion listener is attached here, on each start, rather than in the
            // constructor.
            mediaPlayer.setOnCompletionListener(this);
            // Removing before posting keeps a single update loop even when play() is called while
            // one is already queued.
            Wiire.handler.removeCallbacks(seekUpdateRunnable);
            Wiire.handler.post(seekUpdateRunnable);
        }
        // The pause icon shows even for a deferred stream start, so the button reflects the
        // request.
        updatePlayButtonForPlayStatus(true);
    }

    private void pause() {
        shouldPlayOnPrepare = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        updatePlayButtonForPlayStatus(false);
    }

    // endregion

    // ==============================================================================================
    // region Seek Bar
    // ==============================================================================================

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A null or non-playing player leaves wasPlaying false, so the drag does not resume
        // anything.
        wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        if (wasPlaying) {
            pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // An unprepared stream has no usable duration, so the drag is ignored.
        if (mediaPlayer != null && (!isStream || isPrepared)) {
            // The bar's progress is a percent: with a 60000 ms duration and progress 25, this
            // seeks to 60000 * 25 / 100 = 15000 ms.
            mediaPlayer.seekTo(mediaPlayer.getDuration() * seekBar.getProgress() / 100);
            if (wasPlaying) {
                play();
            }
        }
    }

    /**
     * Reschedules itself every 16 ms only while the player is playing, so pausing, completion or
     * release ends the loop.
     */
    private Runnable seekUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Converts the position to a percent: 15000 ms of 60000 ms gives 15000 * 100 /
                    // 60000 = 25.
                    seekBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / duration);
                }else{
                    // A duration of zero or less can't be divided by, so the bar is shown full.
                    seekBar.setProgress(100);
                }
                timerTextView.setText(AudioUtils.getFormattedTimeElapsed(mediaPlayer.getCurrentPosition()));
                Wiire.handler.postDelayed(this, 16);
            }
        }
    };

    // endregion

    private void showPlaybackError() {
        Wiire.e("Playback error");
    }

    private void updatePlayButtonForPlayStatus(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.w_addon_pause_button : R.drawable.w_addon_play_button);
    }
}
