package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Drawable of one icon-font glyph for com.pelreDor.PrintView: its text drawn centred in the bounds
 * in the icon font, size and (state dependent) colour. Made by IconDrawableFactory.
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence iconText = "";
    private ColorStateList iconColor = ColorStateList.valueOf(Color.BLACK);
    private Typeface iconFont = Typeface.DEFAULT;
    private int iconSize;

    public IconDrawable(Context context) {
        this.context = context;
        paint.setTextAlign(Paint.Align.CENTER);
        setIconSizeDp(24);
    }

    public void setIconTextRes(int resId) {
        setIconText(context.getText(resId));
    }

    /** The string resource holds the glyph's code as a number ("59392" or "0xe800"). */
    public void setIconCodeRes(int resId) {
        setIconCode(Integer.decode(context.getString(resId)));
    }

    public void setIconCode(int code) {
        setIconText(new String(Character.toChars(code)));
    }

    public void setIconText(CharSequence iconText) {
        this.iconText = iconText;
        invalidateSelf();
    }

    public CharSequence getIconText() {
        return iconText;
    }

    public void setIconColorRes(int colorRes) {
        setIconColor(context.getResources().getColorStateList(colorRes, context.getTheme()));
    }

    public void setIconColor(int color) {
        setIconColor(ColorStateList.valueOf(color));
    }

    public void setIconColor(ColorStateList colors) {
        this.iconColor = colors;
        invalidateSelf();
    }

    public ColorStateList getIconColor() {
        return iconColor;
    }

    public void setIconSizeRes(int sizeRes) {
        setIconSize(context.getResources().getDimensionPixelSize(sizeRes));
    }

    public void setIconSizeDp(float sizeDp) {
        setIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                context.getResources().getDisplayMetrics()));
    }

    void setIconSize(int sizePx) {
        this.iconSize = sizePx;
        invalidateSelf();
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconFont(String path) {
        setIconFont(Typeface.createFromAsset(context.getAssets(), path));
    }

    public void setIconFont(Typeface iconFont) {
        this.iconFont = iconFont;
        invalidateSelf();
    }

    public Typeface getIconFont() {
        return iconFont;
    }

    @Override
    public int getIntrinsicWidth() {
        return iconSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return iconSize;
    }

    @Override
    public boolean isStateful() {
        return iconColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTypeface(iconFont);
        paint.setTextSize(Math.min(iconSize, Math.min(bounds.width(), bounds.height())));
        paint.setColor(iconColor.getColorForState(getState(), iconColor.getDefaultColor()));
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(iconText, 0, iconText.length(), bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
