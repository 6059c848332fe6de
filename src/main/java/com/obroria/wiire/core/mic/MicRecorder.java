/*
 * Records microphone audio to an AAC file in 3GP format under the app's external files directory.
 * Each stage is posted on Wiire.handler: start() queues doPrepare after 16 ms, a successful
 * prepare queues doStart after 500 ms, and a successful start queues the report step after 16 ms,
 * which sets isRecording, tells the listener and begins polling amplitude every 30 ms. stop()
 * hands the file path to the listener, while cancel() deletes the file. Both remove queued steps
 * so no later stage runs after them.
 */
package com.obroria.wiire.core.mic;

import android.content.Context;
import android.media.MediaRecorder;

import com.obroria.wiire.core.Wiire;

import java.io.File;
import java.io.IOException;

public class MicRecorder {

    public interface Listener {
        void didStartRecording();

        void didFinishRecording(String path);

        void didCancelRecording(Error error);
    }

    private Context context;
    private MediaRecorder mediaRecorder;
    private MicAmplitudeView micAmplitudeView;
    private String currentRecordingPath;
    private boolean isRecording;
    private Listener listener;

    public MicRecorder(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setMicAmplitudeView(MicAmplitudeView micAmplitudeView) {
        this.micAmplitudeView = micAmplitudeView;
    }

    public void start() {
        Wiire.handler.postDelayed(doPrepareRunnable, 16);
    }

    public void doPrepare() {
        // A recorder from an earlier start is released before a new one replaces it.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }

        // Each attempt gets a new file named after the current milliseconds, as in w_<millis>.3gp.
        currentRecordingPath = context.getExternalFilesDir(null) + "/w_" + System.currentTimeMillis() + ".3gp";

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(currentRecordingPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mediaRecorder.prepare();
            Wiire.handler.postDelayed(doStartRunnable, 500);
        } catch (IOException e) {
            e.printStackTrace();
            // A non-null error makes cancel report the failure even though isRecording is still
            // false.
            cancel(new Error(""));
        }
    }

    public void doStart() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.start();
            } catch (RuntimeException e) {
                e.printStackTrace();
                cancel(new Error(""));
                return;
            }
            // doStart runs only while a recorder exists, so a cancel that nulled it leaves this a
            // no-op.
            Wiire.handler.postDelayed(reportStartRunnable, 16);
        }
    }

    public void cancel() {
        cancel(null);
    }

    public void stop() {
        isRecording = false;
        removePendingSteps();
        // A recorder that fails to stop, as after a very short recording, leaves no usable file.
        if (!releaseMediaRecorder()) {
            cancel(new Error(""));
            return;
        }

        // The path is cleared after handing it over so a later cancel() can't delete the finished
        // file.
        listener.didFinishRecording(currentRecordingPath);
        currentRecordingPath = null;
    }

    private void cancel(Error error) {
        // Only report the cancellation if a recording had actually started or an error ended the attempt
        boolean oldIsRecording = isRecording;
        isRecording = false;
        releaseMediaRecorder();

        // Stops a queued prepare or start from opening a new recorder after the cancel.
        removePendingSteps();

        if (currentRecordingPath != null) {
            // Removes the partial or unprepared file, so a cancelled attempt leaves nothing
            // behind.
            new File(currentRecordingPath).delete();
        }
        currentRecordingPath = null;

        if (oldIsRecording || error != null) {
            listener.didCancelRecording(error);
        }
    }

    private void removePendingSteps() {
        Wiire.handler.removeCallbacks(doPrepareRunnable);
        Wiire.handler.removeCallbacks(doStartRunnable);
        Wiire.handler.removeCallbacks(reportStartRunnable);
    }

    /**
     * Exceptions from stop() are swallowed, and the field is always cleared. Returns whether
     * stop() succeeded.
     */
    private boolean releaseMediaRecorder() {
        boolean stopped = false;
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                stopped = true;
                mediaRecorder.reset();
                mediaRecorder.release();
            }
        } catch (Exception ex) {
        }
        mediaRecorder = null;
        return stopped;
    }

    /**
     * True only from the report step until stop() or a cancel.
     */
    public boolean isRecording() {
        return this.isRecording;
    }

    private Runnable doPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            doPrepare();
        }
    };

    private Runnable doStartRunnable = new Runnable() {

        @Override
        public void run() {
            doStart();
        }
    };

    private Runnable reportStartRunnable = new Runnable() {

        @Override
        public void run() {
            // isRecording is set here rather than in doStart, so a cancel before this point
            // reports nothing unless an error ended it.
            isRecording = true;
            listener.didStartRecording();
            Wiire.handler.post(isRecordingRunnable);
        }
    };

    private Runnable isRecordingRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRecording) {
                if (micAmplitudeView != null) {
                    // getMaxAmplitude gives the peak since the last call in 0 to 32767; scaling
                    // maps it to 0 to 5, so 16383 becomes about 2.5.
                    micAmplitudeView.setAmplitude(mediaRecorder.getMaxAmplitude() / 32767.0f * 5.0f);
                }
                Wiire.handler.postDelayed(this, 30);
            } else if (micAmplitudeView != null) {
                // Once recording ends the loop stops and the view is reset to silence.
                micAmplitudeView.setAmplitude(0);
            }
        }
    };
}
