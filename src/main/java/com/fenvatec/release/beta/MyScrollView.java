/*
 * A ScrollView that only takes over a touch gesture once the finger has travelled clearly more
 * vertically than horizontally, leaving taps and sideways drags to its children.
 * onInterceptTouchEvent keeps the running absolute X and Y travel since ACTION_DOWN in shared
 * fields. It lets ScrollView's own logic decide only at down, at up and on moves that pass the
 * vertical test.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;
    /**
     * While true, onInterceptTouchEvent returns false for every event, so the children get the
     * whole gesture.
     */
    private boolean interceptDisabled;
    private String TAG = "MyScrollView";

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, TAG + " MyScrollView() Constructor ");
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.i(TAG, TAG + " onVisibilityChanged() number ");

    }


    public void setName(String name) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean interceptEvent = false;

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        // Index of the pointer the action refers to, taken from the pointer-index bits of the
        // action.
        final int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(actionIndex);

        // only handle the gesture while interception is enabled
        if (!interceptDisabled) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: // first finger down only
                    // Resets the totals so each gesture is judged from its own start; super still
                    // sees the down event so it can track the gesture.
                    this.totalDeltaY = this.totalDeltaX = 0.0f;
                    this.lastX = x;
                    this.lastY = y;
                    interceptEvent = super.onInterceptTouchEvent(ev);
                    Log.i(TAG, TAG + " ACTION_DOWN intercept " + interceptEvent);
                    break;
                case MotionEvent.ACTION_UP: // last finger up only
                    interceptEvent = super.onInterceptTouchEvent(ev);
                    Log.i(TAG, TAG + " ACTION_UP intercept " + interceptEvent);
                    break;
                case MotionEvent.ACTION_MOVE:

                    final float deltaX = x - this.lastX;
                    final float deltaY = y - this.lastY;

                    // Absolute values make back-and-forth jitter add up instead of cancelling out.
                    this.totalDeltaX +=  Math.abs(deltaX);
                    this.totalDeltaY +=  Math.abs(deltaY);
                    this.lastX = x;
                    this.lastY = y;

                    // intercept only clearly vertical drags
                    if (this.totalDeltaY > this.totalDeltaX * 2.0f && this.totalDeltaY > 6.0f) {
                        // Example: two moves of dx 1, dy 4 give totals X 2 and Y 8. After the
                        // first move, Y 4 exceeds 2×1 but not 6, so nothing is intercepted; after
                        // the second, 8 > 4 and 8 > 6, so ScrollView decides. A move that fails
                        // the test returns false.
                        interceptEvent = super.onInterceptTouchEvent(ev);
                        Log.i(TAG, TAG + " ACTION_MOVE intercept " + interceptEvent);
                    }
                    break;
                // Events for extra fingers are only logged and never intercepted.
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.i(TAG, TAG + " ACTION_POINTER_DOWN pointerCount " + ev.getPointerCount());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.i(TAG, TAG + " ACTION_POINTER_UP pointerCount " + ev.getPointerCount());

                    break;
            }
        }

        return interceptEvent;
    }


}
