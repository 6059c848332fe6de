/*
 * Turns a gesture's touch events into click callbacks. A press that ends without moving past a
 * density-scaled tolerance fires the click listener; exceeding the tolerance or a cancelled
 * gesture fires the optional cancel listener. The owner must forward every MotionEvent of the
 * gesture to onTouchEvent, because only ACTION_DOWN arms detection and records the start point.
 */
package com.obroria.jelly.util.touch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class ClickDetector {

	public interface Listener {
		public void onClick();
	}
	
	public interface ClickCanceledListener {
		public void onClickCanceled();
	}
	
	private float x;
	private float y;
	private float maxDeviation;
	private Listener listener;
	private ClickCanceledListener clickCanceledListener;
	private boolean isClicking;
	
	public ClickDetector(Context context, Listener listener) {
		this.listener = listener;
		
		// With density 2.0 the tolerance is 20 pixels, checked separately on x and on y rather
		// than as a diagonal distance.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// maximum finger movement, in dp, that still counts as a click
        maxDeviation = 10.0f * metrics.density;
	}
	
	public void setClickCanceledListener(ClickCanceledListener listener) {
		this.clickCanceledListener = listener;
	}
	
	public void onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isClicking = true;
			x = event.getX();
			y = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// cancel clicking when maximum deviation has been reached
			if (isClicking && (Math.abs(x - event.getX()) > maxDeviation || Math.abs(y - event.getY()) > maxDeviation)) {
				// Clearing the flag makes cancellation fire only once per gesture, since later
				// moves fail the isClicking test.
				isClicking = false;
				if (clickCanceledListener != null) clickCanceledListener.onClickCanceled();
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// UP does not clear the flag, so isClicking() still returns true after a completed
			// click until the next DOWN or CANCEL.
			if (isClicking) listener.onClick();
		} else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// The cancel listener is notified here even if a move already ended the click.
			isClicking = false;
			if (clickCanceledListener != null) clickCanceledListener.onClickCanceled();
		}
	}
	
	public boolean isClicking() {
		return isClicking;
	}

}
