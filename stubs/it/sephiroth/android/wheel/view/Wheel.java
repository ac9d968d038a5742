/*
 * Stand-in for it.sephiroth.android.wheel.view.Wheel, the "AndroidWheel" widget (not served by any
 * registry), under the short member names its callers use: a horizontal tick wheel whose value runs
 * from -1 to 1. A drag turns it; the listener b hears scroll start a(..), scroll c(..) and scroll
 * finish b(..); a(value, fire) sets the value.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Wheel extends View {

    /** Scroll listener: a = scroll started, b = scroll finished, c = scrolled. */
    public interface b {
        void a(Wheel wheel, float value, int direction);

        void b(Wheel wheel, float value, int direction);

        void c(Wheel wheel, float value, int direction);
    }

    private static final int TICKS = 24;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private b scrollListener;
    private float value;
    private float lastX;
    private int direction;

    public Wheel(Context context) {
        super(context);
        tickPaint.setColor(Color.LTGRAY);
    }

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.LTGRAY);
    }

    public void setOnScrollListener(b listener) {
        scrollListener = listener;
    }

    /** Sets the value (clamped to -1..1); with fire the listener hears it as a scroll. */
    public void a(float newValue, boolean fire) {
        value = Math.max(-1f, Math.min(1f, newValue));
        invalidate();
        if (fire && scrollListener != null) {
            scrollListener.c(this, value, direction);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (scrollListener != null) {
                    scrollListener.a(this, value, direction);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                direction = dx < 0 ? -1 : 1;
                a(value + dx / Math.max(1, getWidth()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    scrollListener.b(this, value, direction);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = getWidth() / (float) TICKS;
        float offset = ((value * getWidth()) % spacing + spacing) % spacing;
        for (int i = 0; i <= TICKS; i++) {
            float x = i * spacing + offset;
            canvas.drawLine(x, getHeight() * 0.2f, x, getHeight() * 0.8f, tickPaint);
        }
    }
}
