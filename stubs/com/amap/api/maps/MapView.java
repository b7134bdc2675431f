// Stand-in for the AMap SDK's map view: a plain view holding an AMap; draws no map, passes touches, taps and long-presses on.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, like the other lifecycle methods here; the SDK's MapView needs these
     * calls to create, resume, pause and release its map rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return gestures.onTouchEvent(event);
    }
}
