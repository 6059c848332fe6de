/*
 * Draws a filled dark grey circle whose radius follows the microphone level. setAmplitude smooths
 * incoming levels over the last five samples, and onDraw eases the drawn level toward that target,
 * invalidating again until the two meet.
 */
package com.obroria.wiire.core.mic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MicAmplitudeView extends View {

    public static final float AMP_DELTA = 0.005f;
    private Paint paint;

    public MicAmplitudeView(Context context) {
        super(context);
        paint = new Paint(0);
        paint.setColor(Color.DKGRAY);
    }

    public MicAmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(0);
        paint.setColor(Color.DKGRAY);
    }

    public MicAmplitudeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(0);
        paint.setColor(Color.DKGRAY);
    }

    /**
     * Ring buffer of the last five levels; amplitudeHistoryIndex keeps counting and is reduced
     * modulo the length on each write.
     */
    private float[] amplitudeHistory = new float[5];
    private int amplitudeHistoryIndex;
    private float amplitude;
    private float zeroAmpSize;
    private long drawTime;
    private float drawAmplitude;

    public void setAmplitude(float amp) {
        amplitudeHistory[amplitudeHistoryIndex++ % amplitudeHistory.length] = amp;

        amplitude = 0;
        for (float a : amplitudeHistory) {
            amplitude += a;
        }
        // Rises show at once while falls are averaged: after five readings of 0.5, a reading of 0
        // gives max(0, 0.4) = 0.4.
        amplitude = Math.max(amp, amplitude / amplitudeHistory.length);

        invalidate();
    }

    public void setZeroAmpSize(float amp) {
        zeroAmpSize = amp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long dt = System.currentTimeMillis() - drawTime;
        if (drawAmplitude != amplitude) {
            float a = Math.abs(drawAmplitude - amplitude);
            float sign = Math.signum(drawAmplitude - amplitude);
            // Moves by 0.005 * dt of the remaining gap, about 8% per 16 ms frame; at 200 ms or
            // more it reaches or passes the target and the sign check snaps it there, as on the
            // first draw while drawTime is still 0.
            drawAmplitude -= a * sign * AMP_DELTA * dt;
            if (Math.signum(drawAmplitude - amplitude) != sign) {
                drawAmplitude = amplitude;
            }
            invalidate();
        }
        drawTime = System.currentTimeMillis();
        // Radius runs from zeroAmpSize at level 0 to half the view width at level 1.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, zeroAmpSize + drawAmplitude * (getWidth() / 2 - zeroAmpSize), paint);
    }
}
