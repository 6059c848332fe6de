// Part of the Google Maps stand-in: the plain view a GoogleMap draws on. It shows no map tiles,
// only a grid of the map's tiles (Web Mercator) around the camera target, the markers at their
// places, the device's location as a dot when known, and the camera's coordinates and zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

class PlainMapView extends View {

    private static final int TILE_DP = 256;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    PlainMapView(Context context) {
        super(context);
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMap(canvas, getWidth(), getHeight());
    }

    void drawMap(Canvas canvas, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        CameraPosition camera = map.getCameraPosition();
        double worldSize = TILE_DP * density * Math.pow(2, camera.zoom);
        PointF center = project(camera.target, worldSize);

        canvas.drawColor(Color.rgb(232, 229, 216));
        paint.setColor(Color.rgb(200, 196, 182));
        paint.setStrokeWidth(density);
        float tile = TILE_DP * density;
        float startX = (width / 2f - center.x) % tile;
        float startY = (height / 2f - center.y) % tile;
        for (float x = startX; x < width; x += tile) canvas.drawLine(x, 0, x, height, paint);
        for (float y = startY; y < height; y += tile) canvas.drawLine(0, y, width, y, paint);

        for (MarkerOptions marker : map.getMarkers()) {
            if (marker.getPosition() == null) continue;
            PointF p = project(marker.getPosition(), worldSize);
            float x = width / 2f + (p.x - center.x);
            float y = height / 2f + (p.y - center.y);
            Drawable icon = marker.getIcon() == null ? null : ContextCompat.getDrawable(getContext(), marker.getIcon().getResourceId());
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
                int left = (int) (x - marker.getAnchorU() * w);
                int top = (int) (y - marker.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
            }
        }

        Location myLocation = map.getMyLocation();
        if (myLocation != null) {
            PointF p = project(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), worldSize);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(width / 2f + (p.x - center.x), height / 2f + (p.y - center.y), 6 * density, paint);
        }

        paint.setColor(Color.rgb(60, 60, 60));
        paint.setTextSize(12 * density);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f  zoom %.1f", camera.target.latitude, camera.target.longitude, camera.zoom),
                8 * density, height - 8 * density, paint);
    }

    private static PointF project(LatLng latLng, double worldSize) {
        double x = (latLng.longitude + 180) / 360 * worldSize;
        // Latitude is clamped to 85 degrees, short of the Web Mercator edge near 85.0511 degrees
        // that the real map uses, so every point beyond 85 degrees is drawn on the same row.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }
}
