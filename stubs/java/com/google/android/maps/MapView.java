/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps add-on (a library of the device,
 * not served): a plain view with no tiles and no network. It keeps a centre and a zoom level, draws
 * a plain background and its overlays, hands taps to its overlays and, when clickable, pans with a
 * drag. Its children stand at points of the map, by their LayoutParams.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 19;

    /**
     * Pixels across the 360 degrees of longitude at zoom level 0; each level doubles them.
     */
    private static final double WORLD_PIXELS = 256;

    private static final int BACKGROUND_COLOR = Color.rgb(0xE8, 0xE6, 0xDC);

    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final int touchSlop;

    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;

    // A span asked for before the view had a size, applied once it has one
    private int pendingLatSpanE6 = -1;
    private int pendingLonSpanE6 = -1;

    private float lastX;
    private float lastY;
    private boolean dragging;

    /**
     * @param apiKey the add-on's key for the app; the stand-in fetches no tiles and ignores it
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND_COLOR);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The overlays, drawn in this order and tapped in the reverse one.
     */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    double getPixelsPerDegree() {
        return WORLD_PIXELS * Math.pow(2, zoomLevel) / 360;
    }

    void setCenter(GeoPoint point) {
        center = point;
        onMapMoved();
    }

    int setZoom(int level) {
        pendingLatSpanE6 = -1;
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        onMapMoved();
        return zoomLevel;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingLatSpanE6 = latSpanE6;
            pendingLonSpanE6 = lonSpanE6;
            return;
        }
        // The largest level at which both spans fit; a span of nothing fits any level
        double pixelsPerDegree = Math.min(getWidth() * 1E6 / Math.max(lonSpanE6, 1), getHeight() * 1E6 / Math.max(latSpanE6, 1));
        setZoom((int) Math.floor(Math.log(pixelsPerDegree * 360 / WORLD_PIXELS) / Math.log(2)));
    }

    /**
     * Redraws the overlays and lays the children out again, as they may be placed by the map.
     */
    private void onMapMoved() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingLatSpanE6 >= 0 && w > 0 && h > 0) {
            zoomToSpan(pendingLatSpanE6, pendingLonSpanE6);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each child stands with the middle of its bottom edge at its point, moved by its offset.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point point = projection.toPixels(params.point, null);
                int x = point.x + params.x - child.getMeasuredWidth() / 2;
                int y = point.y + params.y - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The point under the finger stays under it
                    setCenter(projection.fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint point = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(point, this)) {
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Where a child of the map stands: at a point of the map, moved by an offset in pixels. The
     * stand-in knows one alignment, the child's bottom centre at the point.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
