// Stand-in for the AMap SDK's MapView: a FrameLayout holding one AMap. It draws no tiles, only a
// plain background and the markers' icons; the AMap keeps the markers, listeners and camera, and
// a shown info window is a child of this view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;

    private final Runnable loaded = new Runnable() {
        @Override
        public void run() {
            map.mapLoaded();
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** The map counts as loaded once the main looper runs after the first onCreate. */
    public void onCreate(Bundle savedInstanceState) {
        if (!created) {
            created = true;
            handler.post(loaded);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** A plain land colour, the markers, then the children (a shown info window). */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xFFE6ECD9);
        map.drawMarkers(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }

    /** A tap goes to the AMap, which finds the marker or the point under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY(), getWidth(), getHeight());
        }
        return true;
    }

    public void onDestroy() {
        handler.removeCallbacks(loaded);
    }
}
