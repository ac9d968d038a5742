package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvatec.release.beta.R;

/**
 * Makes com.pelreDor.PrintView's IconDrawable from the view's attributes (declare-styleable
 * PrintView: iconText, iconCode, iconColor, iconSize, iconFont = an asset path). In the layout
 * editor (inEditMode) no asset font is loaded.
 */
public class IconDrawableFactory {

    public static IconDrawable create(Context context, AttributeSet attrs, boolean inEditMode) {
        IconDrawable icon = new IconDrawable(context);
        if (attrs == null) {
            return icon;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrintView);
        CharSequence iconText = a.getText(R.styleable.PrintView_iconText);
        if (iconText != null) {
            icon.setIconText(iconText);
        }
        if (a.hasValue(R.styleable.PrintView_iconCode)) {
            icon.setIconCode(a.getInt(R.styleable.PrintView_iconCode, 0));
        }
        ColorStateList iconColor = a.getColorStateList(R.styleable.PrintView_iconColor);
        if (iconColor != null) {
            icon.setIconColor(iconColor);
        }
        icon.setIconSize(a.getDimensionPixelSize(R.styleable.PrintView_iconSize, icon.getIconSize()));
        String iconFont = a.getString(R.styleable.PrintView_iconFont);
        if (iconFont != null && !inEditMode) {
            icon.setIconFont(iconFont);
        }
        a.recycle();
        return icon;
    }
}
