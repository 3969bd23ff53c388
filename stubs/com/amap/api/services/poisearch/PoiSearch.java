// Stand-in for the AMap search SDK's PoiSearch: keyword search over the built-in table of places
// (those whose name holds the keyword). The answer is posted to the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class PoiSearch {
    public static class Query {
        private final String queryString;

        public Query(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers rCode 0 with the matching places, possibly none. */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onPoiSearched(new PoiResult(Places.withName(query.getQueryString())), 0);
            }
        });
    }
}
