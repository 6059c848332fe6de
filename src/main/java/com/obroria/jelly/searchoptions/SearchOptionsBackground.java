/*
 * Bitmap mask view that can fade its bitmap paint from full opacity to transparent over 300 ms,
 * with the alpha computed from elapsed time on each draw.
 */
package com.obroria.jelly.searchoptions;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.obroria.jelly.util.blur.BitmapMaskView;

public class SearchOptionsBackground extends BitmapMaskView {

	private boolean isGoingBlack;
	private long animationTimeStart;
	private static final long ANIMATION_DURATION = 300;
	
	public SearchOptionsBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void goBlack(boolean immediatly) {
		isGoingBlack = true;
		// Unless immediatly is set, the fade counts as already finished and the background is black at once.
		animationTimeStart = System.currentTimeMillis() - (immediatly ? 0 : ANIMATION_DURATION);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isGoingBlack) {
			long currentTime = System.currentTimeMillis() - animationTimeStart;
			// Alpha falls linearly; 150 ms in gives 255 - 150*255/300 = 255 - 127 = 128, and at
			// 300 ms or later it is 0 and the fade flag is cleared.
			if (currentTime >= ANIMATION_DURATION) {
				currentTime = ANIMATION_DURATION;
				isGoingBlack = false;
			}
			if (bitmapPaint != null)
				bitmapPaint.setAlpha((int) (255 - (currentTime * 255l / ANIMATION_DURATION)));
		}
		
		super.onDraw(canvas);
	}
}
