// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding over the built-in table of
// places (the nearest one within the query's radius). The answer is posted to the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.poisearch.PoiItem;

public class GeocodeSearch {
    /** Coordinates in the map's own system, the only one the table uses. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers rCode 0; the result has no address when no place lies within the radius. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiItem place = Places.nearest(query.getPoint(), query.getRadius());
                RegeocodeAddress address = place == null ? null
                        : new RegeocodeAddress(place.getSnippet() + place.getTitle());
                l.onRegeocodeSearched(new RegeocodeResult(address), 0);
            }
        });
    }
}
