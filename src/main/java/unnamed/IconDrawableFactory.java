/*
 * Reads a view's XML attributes into a PrintDrawable builder and builds it. Text, code, font and
 * colour override the builder's defaults only when the attribute is present, while the size is set
 * in every case.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fenvatec.release.beta.R;
import com.github.johnkil.print.PrintDrawable;

/**
 * Makes com.pelreDor.PrintView's PrintDrawable from the view's attributes (declare-styleable
 * PrintView: iconText, iconCode, iconColor, iconSize, iconFont = an asset path). In the layout
 * editor (inEditMode) no asset font is loaded.
 */
public class IconDrawableFactory {

    public static PrintDrawable create(Context context, AttributeSet attrs, boolean inEditMode) {
        PrintDrawable.Builder icon = new PrintDrawable.Builder(context);
        // A view made in code has no attributes, so the builder's defaults are built as they are
        // and no TypedArray is obtained that would need recycling.
        if (attrs == null) {
            return icon.build();
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrintView);
        if (a.hasValue(R.styleable.PrintView_iconText)) {
            icon.iconText(a.getString(R.styleable.PrintView_iconText));
        }
        if (a.hasValue(R.styleable.PrintView_iconCode)) {
            icon.iconCode(a.getInteger(R.styleable.PrintView_iconCode, 0));
        }
        // The font is the only attribute gated by inEditMode; text, code and colour still apply in
        // the preview.
        if (!inEditMode && a.hasValue(R.styleable.PrintView_iconFont)) {
            icon.iconFont(a.getString(R.styleable.PrintView_iconFont));
        }
        if (a.hasValue(R.styleable.PrintView_iconColor)) {
            icon.iconColor(a.getColorStateList(R.styleable.PrintView_iconColor));
        }
        // Set even when absent, with the default 0 passed on; the unit is raw pixels because
        // getDimensionPixelSize has already converted any dp or sp value.
        icon.iconSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.PrintView_iconSize, 0));
        // Recycled after the last read and before build, which works only from values already
        // copied into the builder.
        a.recycle();
        return icon.build();
    }
}
