/*
 * Defines the menu's mask shape: a rectangle narrowed by the menu_width_extra dimension, with its
 * two right corners rounded at a 10 dp radius. The path is rebuilt on each size change and filled
 * in draw with the paint the parent view supplies. Until the first size change, nothing is drawn.
 */
package com.obroria.jelly.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obroria.jelly.R;
import com.obroria.jelly.util.blur.BitmapMaskView;

public class MenuBitmapMaskView extends BitmapMaskView {

    /* Constants */
    private static final int ROUNDED_CORNER_RADIUS = 10;

    /* Fields */
    private Path path;

    public MenuBitmapMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(getContext() != null){
            // Radius in pixels; at density 2 it is 20.
            float d = ROUNDED_CORNER_RADIUS * getContext().getResources().getDisplayMetrics().density;

            // Example: w = 600 and an extra of 40 give width 560, so with d = 20 the top arc sits
            // in the box 520,0 to 560,40.
            int width = w - getContext().getResources().getDimensionPixelSize(R.dimen.menu_width_extra);
            int height = h;

            path = new Path();
            // Top left corner
            path.moveTo(0, 0);

            path.lineTo(width - d, 0);
            // Sweeps from straight up to straight right, rounding the top right corner.
            path.arcTo(new RectF(width - 2*d, 0, width, 2*d), -90, 90);

            path.lineTo(width, height - d);
            // Starts pointing right and sweeps 90 degrees down to the bottom edge, rounding the
            // bottom right corner.
            path.arcTo(new RectF(width - 2*d, height - 2*d, width, height), 0, 90);

            // Bottom left corner
            path.lineTo(0, height);

            // Back to top left corner
            path.close();
        }
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        if(path != null) canvas.drawPath(path, paint);
    }
}
