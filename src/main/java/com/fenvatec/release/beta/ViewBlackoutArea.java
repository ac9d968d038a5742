/*
 * Draws a 2-pixel-wide vertical strip along one edge of the view in a settable colour. When
 * rightSide is true the strip covers x 0 to 2, the left edge; otherwise it covers the last two
 * pixels at the right edge. A colorCode of 0 falls back to a fixed colour parsed from a hex
 * string.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ViewBlackoutArea extends View {

    private Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorCode;
    private boolean rightSide;

    public ViewBlackoutArea(Context context) {
        super(context);
        // The context field comes from the static FullscreenActivity.appContext; the constructor's
        // context only goes to View, and the other two constructors do the same.
        this.context = FullscreenActivity.appContext;
    }

    public ViewBlackoutArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = FullscreenActivity.appContext;
    }

    public ViewBlackoutArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = FullscreenActivity.appContext;
    }


    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Because 0 means unset, a fully transparent colour value cannot be chosen; it is replaced
        // by the default.
        if (colorCode != 0) {
            paint.setColor(colorCode);
        } else {
            int color = Color.parseColor("#454545");
            paint.setColor(color);
        }
        if (this.rightSide) {
            RectF rect = new RectF(0, 0, 2, this.getHeight());
            canvas.drawRect(rect, paint);
        } else {
            RectF rect2 = new RectF((this.getWidth() - 2), 0, this.getWidth(), this.getHeight());
            canvas.drawRect(rect2, paint);
        }
    }


    /**
     * Neither setter calls invalidate, so a new value only shows when the view is next drawn.
     */
    public void setRightSide(boolean rightSide) {
        this.rightSide = rightSide;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }


}
