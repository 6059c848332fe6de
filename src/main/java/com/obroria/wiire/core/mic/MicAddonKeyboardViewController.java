/*
 * Runs the hold-to-record keyboard for the mic addon. A touch listener on the record button starts
 * MicRecorder on press, cancels it when the finger moves past a dp threshold or the gesture is
 * cancelled, and stops or cancels it on release. MicRecorder reports back through the Listener
 * callbacks, which switch the button, amplitude view and status text between recording and idle
 * looks, drive a 100 ms timer and pass a finished file to MicAddon.sendRecording. The inflated
 * keyboard is held only weakly, so every view lookup tolerates it being gone.
 */
package com.obroria.wiire.core.mic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.util.AudioUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

public class MicAddonKeyboardViewController implements
MicRecorder.Listener {

    public static final int SWIPE_DISTANCE_FOR_CANCEL = 80; // Distance in dp
    // the user needs to swipe for the audio recording to be
    // counted as
    // canceled.

    private Context context;
    /**
     * Weak so the controller does not keep the keyboard alive; provideKeyboard re-inflates once it
     * has been collected, and the view getters return null meanwhile.
     */
    private WeakReference<View> weakView;
    private MicRecorder recorder;
    /**
     * SWIPE_DISTANCE_FOR_CANCEL scaled by screen density; at density 2.0 this is 80 * 2.0 = 160
     * px.
     */
    private float swipeDistanceForCancelPx;

    private MicAddon micAddon;

    private float touchX; // The x-value of where a user initially touches the screen
    private float touchY;
    /**
     * Gates the MOVE, UP and CANCEL handling; cleared after a swipe-cancel so the later release is
     * ignored.
     */
    private boolean isTouching; // True from when a user presses down on the record button to
    // when they stop pressing on it
    private boolean didTapLastTouch; // False iff user holds down record button for a certain
    // amount of time
    private boolean didCancelLastRecording; // True iff the last recording was canceled

    public MicAddonKeyboardViewController(Context context, MicAddon micAddon) {
        this.context = context;
        this.micAddon = micAddon;
        recorder = new MicRecorder(context, this);
        swipeDistanceForCancelPx = SWIPE_DISTANCE_FOR_CANCEL
                * context.getResources().getDisplayMetrics().density;
    }

    public View provideKeyboard() {
        View keyboard = weakView != null ? weakView.get() : null;
        if (keyboard == null) {
            keyboard = LayoutInflater
                    .from(context)
                    .inflate(R.layout.w_chat_addon_keyboard_mic, null);
            weakView = new WeakReference<View>(keyboard);

            final View recorderButton = keyboard
                    .findViewById(R.id.w_chat_addon_keyboard_mic_button);
            final MicAmplitudeView amplitudeView = (MicAmplitudeView) keyboard
                    .findViewById(R.id.w_chat_addon_keyboard_mic_amplitude_view);
            // The status text starts invisible and showStatusTextView brings it to full opacity.
            ViewHelper.setAlpha(getStatusTextView(), 0);
            recorder.setMicAmplitudeView(amplitudeView);
            recorderButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event returns true so that after ACTION_DOWN this listener keeps
                    // receiving the gesture's MOVE and UP events.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        Wiire.sfxManager.playSFX(R.raw.w_mic_record);
                        animateButton(recorderButton);
                        // Idle circle radius is 1.5 times half the button width, halved with
                        // integer division first: a 101 px button gives 50 * 1.5 = 75 px.
                        amplitudeView.setZeroAmpSize(recorderButton.getWidth() / 2 * 1.5f);
                        isTouching = true;
                        didTapLastTouch = false;
                        // The press point is the origin that hasSwipedForCancel measures from.
                        touchX = event.getX();
                        touchY = event.getY();
                        showStatusTextView(R.string.w_mic_hold_to_talk, context
                                .getResources().getColor(R.color.w_jelly_green),
                                true);
                        // didStartRecording arrives from the recorder later, so an early release
                        // can still find isRecording false.
                        recorder.start();
                    } else if (isTouching) {
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            if (hasSwipedForCancel(event)) {
                                didTapLastTouch = false;
                                isTouching = false;
                                recorder.cancel();
                                vibrateCancel();
                            }
                        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            // A release before the recorder reports recording counts as a tap and
                            // cancels; otherwise stop delivers the file through
                            // didFinishRecording.
                            didTapLastTouch = !recorder.isRecording();
                            if (recorder.isRecording()) {
                                recorder.stop();
                            } else {
                                recorder.cancel();
                            }
                        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                            recorder.cancel();
                        }
                    }
                    return true;
                }
            });
        }

        return keyboard;
    }

    private void animateButton(View button) {
        AnimatorSet s = new AnimatorSet();
        // Both axes scale from 1 to 1.3 and back over 500 ms together, a short pulse.
        s.play(ObjectAnimator.ofFloat(button, "scaleX", new float[] { 1, 1.3f, 1 }).setDuration(500)).with(
                ObjectAnimator.ofFloat(button, "scaleY", new float[] { 1, 1.3f, 1 }).setDuration(500));
        s.start();
    }

    public void cancelRecording() {
        // Clearing isTouching makes the rest of the current gesture ignored; MicAddon calls this
        // from onPause.
        isTouching = false;
        recorder.cancel();
    }

    @Override
    public void didStartRecording() {
        showViewAsRecording();
        // recordingStartTime must be set before the timer runnable first runs, since it measures
        // elapsed time from it.
        recordingStartTime = System.currentTimeMillis();
        Wiire.handler.post(timerTextViewUpdateRunnable);
    }

    @Override
    public void didCancelRecording(Error error) {
        // Set before showViewAsNotRecording because that method reads it to choose the canceled
        // message.
        didCancelLastRecording = true;
        showViewAsNotRecording();
        Wiire.sfxManager.playSFX(R.raw.w_mic_cancel);
        // A null error means the user cancelled; only a non-null error shows the failure toast.
        if (error != null) {
            Toast.makeText(context, R.string.w_error_recording_audio,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didFinishRecording(String path) {
        didCancelLastRecording = false;
        showViewAsNotRecording();
        Wiire.sfxManager.playSFX(R.raw.w_mic_done);
        micAddon.sendRecording(path);
        // Posting the hide runnable fades the status text at once rather than after the 2 s delay.
        Wiire.handler.post(hideStatusTextViewRunnable);
    }

    private boolean hasSwipedForCancel(MotionEvent event) {
        // Check if the user has swiped far enough to cancel the audio
        // recording

        double distance = Math.sqrt((event.getX() - touchX)
                * (event.getX() - touchX) + (event.getY() - touchY)
                * (event.getY() - touchY));
        // Straight-line distance from the press point: 100 px across and 130 px down gives about
        // 164 px, past the 160 px threshold at density 2.0.
        return distance > swipeDistanceForCancelPx;
    }

    private void showViewAsRecording() {
        showStatusTextView(R.string.w_mic_swipe_to_cancel, context
                .getResources().getColor(R.color.w_jelly_green), false);
        setAmplitudeViewVisibility(View.VISIBLE);
        setRecorderButtonToPressed(true);
    }

    private void showViewAsNotRecording() {
        // After a tap nothing changes here, so the hold-to-talk hint from the press stays and
        // fades on its own 2 s timer.
        if (!didTapLastTouch) {
            if (didCancelLastRecording) {
                showStatusTextView(R.string.w_mic_recording_was_canceled,
                        context.getResources().getColor(
                                R.color.w_mic_status_bar_color_canceled), true);
            }
        }
        setAmplitudeViewVisibility(View.INVISIBLE);
        setRecorderButtonToPressed(false);
    }

    private void setAmplitudeViewVisibility(int vis) {
        View amplitudeView = getAmplitudeView();
        if (amplitudeView != null) {
            amplitudeView.setVisibility(vis);
        }
    }

    private void setRecorderButtonToPressed(boolean isPressed) {
        View recorderButton = getRecorderButton();
        if (recorderButton != null) {
            recorderButton.setPressed(isPressed);
        }
    }

    private void showStatusTextView(int strId, int bgColor, boolean shouldHide) {
        // Removes any pending fade first so an older delayed hide cannot fade this new message
        // early.
        Wiire.handler.removeCallbacks(hideStatusTextViewRunnable);
        TextView statusTextView = getStatusTextView();
        if (statusTextView != null) {
            float alpha = ViewHelper.getAlpha(statusTextView);
            // A zero-duration animator snaps alpha to 1 through the same animation helper used for
            // the fades.
            if (alpha != 1) {
                ObjectAnimator.ofFloat(statusTextView, "alpha", alpha, 1.0f)
                        .setDuration(0).start();
            }
            statusTextView.setText(strId);
            statusTextView.setBackgroundColor(bgColor);
            if (shouldHide) {
                // hideStatusTextViewRunnable then fades alpha to 0 over 300 ms.
                Wiire.handler.postDelayed(hideStatusTextViewRunnable, 2000);
            }
        }
    }

    private View getView() {
        return weakView != null ? weakView.get() : null;
    }

    private View getAmplitudeView() {
        View keyboard = getView();
        return keyboard != null ? keyboard
                .findViewById(R.id.w_chat_addon_keyboard_mic_amplitude_view)
                : null;
    }

    private View getRecorderButton() {
        View keyboard = getView();
        return keyboard != null ? keyboard
                .findViewById(R.id.w_chat_addon_keyboard_mic_button) : null;
    }

    private TextView getStatusTextView() {
        View keyboard = getView();
        return keyboard != null ? (TextView) keyboard
                .findViewById(R.id.w_chat_addon_keyboard_mic_status_textview)
                : null;
    }

    private TextView getTimerTextView() {
        View keyboard = getView();
        return keyboard != null ? (TextView) keyboard
                .findViewById(R.id.w_chat_addon_keyboard_mic_timer_textview)
                : null;
    }

    /**
     * Set in didStartRecording and read by getFormattedTimeElapsed.
     */
    private long recordingStartTime;
    private Runnable hideStatusTextViewRunnable = new Runnable() {

        @Override
        public void run() {
            TextView statusTextView = getStatusTextView();
            if (statusTextView != null) {
                ObjectAnimator a = ObjectAnimator.ofFloat(statusTextView, "alpha", ViewHelper.getAlpha(statusTextView), 0.0f).setDuration(300);
                a.start();
            }
        }
    };

    private Runnable timerTextViewUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            TextView timerView = getTimerTextView();
            if (timerView != null) {
                // Reschedules itself every 100 ms while the recorder reports recording; the first
                // run after recording ends clears the text and hides the timer's parent, which
                // ends the loop, as does a missing view.
                if (recorder.isRecording()) {
                    timerView.setText(getFormattedTimeElapsed());
                    Wiire.handler.postDelayed(timerTextViewUpdateRunnable, 100);
                    ((View)timerView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    timerView.setText("");
                    ((View)timerView.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private String getFormattedTimeElapsed() {
        long timeElapsed = System.currentTimeMillis() - recordingStartTime;
        // Elapsed milliseconds are narrowed to int, which holds about 24 days.
        return AudioUtils.getFormattedTimeElapsed((int) timeElapsed);
    }

    private void vibrateCancel(){
        // Vibrates for 100 ms, and only when the app holds the VIBRATE permission.
        if (hasVibratorPermission()){
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }
    }

    private boolean hasVibratorPermission() {
        int res = context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
