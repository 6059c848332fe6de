// Stands in for vector-compat's MorphButton (com.wnafee.vector), which no registry serves: only
// the members the app calls, written from those calls.
package com.wnafee.vector;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A button with two states whose glyph morphs between them: START shows the three bars of a
 * menu, END a back arrow.
 */
public class MorphButton extends View {

    public enum MorphState {
        START, END
    }

    private static final long DURATION_MS = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MorphState state = MorphState.START;
    /** 0 is the menu, 1 the arrow. */
    private float progress;
    private ValueAnimator animator;

    public MorphButton(Context context) {
        this(context, null);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public MorphState getState() {
        return state;
    }

    public void setState(MorphState state, boolean animate) {
        this.state = state;
        float target = state == MorphState.END ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h) / 2;
        if (s <= 0) {
            return;
        }
        paint.setStrokeWidth(s / 6);
        canvas.save();
        canvas.translate(getPaddingLeft() + w / 2, getPaddingTop() + h / 2);
        float half = s / 2, third = s / 3;
        // The middle bar is the arrow's shaft; the outer bars fold onto its left end as the head.
        canvas.drawLine(-half, 0, half, 0, paint);
        canvas.drawLine(-half, lerp(-third, 0), lerp(half, 0), lerp(-third, -half), paint);
        canvas.drawLine(-half, lerp(third, 0), lerp(half, 0), lerp(third, half), paint);
        canvas.restore();
    }

    private float lerp(float from, float to) {
        return from + (to - from) * progress;
    }
}
