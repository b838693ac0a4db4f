/*
 * Stand-in for com.google.android.maps.MyLocationOverlay of the Google Maps add-on (a library of
 * the device, not served): follows the user's position through Android's LocationManager, on the
 * main thread, and draws it as a dot on the map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager locationManager;
    private final MapView mapView;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private GeoPoint myLocation;
    private boolean enabled;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            mapView.invalidate();
            List<Runnable> runnables = new ArrayList<Runnable>(firstFixRunnables);
            firstFixRunnables.clear();
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        paint.setColor(Color.rgb(0x1E, 0x64, 0xD2));
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Asks every location provider that is on for updates.
     *
     * @return false when no provider is on
     */
    public boolean enableMyLocation() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                enabled = true;
            }
        }
        return enabled;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(listener);
        enabled = false;
    }

    public boolean isMyLocationEnabled() {
        return enabled;
    }

    /**
     * Runs the runnable on the main thread at the first fix, or now when there is one already.
     *
     * @return true when it ran now
     */
    public boolean runOnFirstFix(Runnable runnable) {
        if (myLocation != null) {
            runnable.run();
            return true;
        }
        firstFixRunnables.add(runnable);
        return false;
    }

    /**
     * The last fix, or null before the first.
     */
    public GeoPoint getMyLocation() {
        return myLocation;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow && myLocation != null) {
            Point point = mapView.getProjection().toPixels(myLocation, null);
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }
}
