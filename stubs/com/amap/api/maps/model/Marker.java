// Stand-in for the AMap SDK's Marker: a point on an AMap with a title, a snippet, an attached
// object and an info window that the map's InfoWindowAdapter supplies.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private String title;
    private final String snippet;
    private Object object;
    private final Bitmap icon;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon == null ? null : options.icon.bitmap;
    }

    public LatLng getPosition() {
        return position;
    }

    /** A null position takes the marker off the map's visible points. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    /** Called by AMap when its MapView draws: the icon stands on the point (x, y). */
    public void draw(Canvas canvas, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
    }

    /** Whether the icon, standing on the point, covers the offset (dx, dy) from it. */
    public boolean isHit(float dx, float dy) {
        return icon != null && Math.abs(dx) <= icon.getWidth() / 2f && dy <= 0 && dy >= -icon.getHeight();
    }

    public void remove() {
        map.removeMarker(this);
    }
}
