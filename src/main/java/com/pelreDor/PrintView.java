/*
 * Displays an icon-font glyph as an ImageView. Each constructor calls setupIcon, which passes the
 * XML attributes and the edit-mode flag to IconDrawableFactory.create and installs the drawable it
 * returns. Every accessor goes through getIcon, which casts the current drawable to PrintDrawable,
 * so replacing it with any other drawable type makes each accessor throw ClassCastException.
 */
package com.pelreDor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.johnkil.print.PrintDrawable;
import unnamed.IconDrawableFactory;

/**
 * ImageView whose drawable is the PrintDrawable created at construction; every icon setter and
 * getter below forwards to that drawable.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PrintView extends ImageView {

    public PrintView(Context context) {
        super(context);
        setupIcon(context, null);
    }
    public PrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIcon(context, attrs);
    }
    public PrintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIcon(context, attrs);
    }

    // The four-argument View constructor exists only from API 21.
    @TargetApi(21)
    public PrintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupIcon(context, attrs);
    }
    private void setupIcon(Context context, AttributeSet attrs) {
        // isInEditMode lets the factory tell a layout-editor preview apart from a running app.
        setImageDrawable(IconDrawableFactory.create(context, attrs, isInEditMode()));
    }

    public PrintDrawable getIcon() {
        return (PrintDrawable) getDrawable();
    }

    public void setIconTextRes(@StringRes int resId) {
        getIcon().setIconTextRes(resId);
    }
    public void setIconCodeRes(@StringRes int resId) {
        getIcon().setIconCodeRes(resId);
    }
    public void setIconCode(int code) {
        getIcon().setIconCode(code);
    }
    public void setIconText(CharSequence iconText) {
        getIcon().setIconText(iconText);
    }

    public CharSequence getIconText() {
        return getIcon().getIconText();
    }

    public void setIconColorRes(@ColorRes int colorRes) {
        getIcon().setIconColorRes(colorRes);
    }
    public void setIconColor(int color) {
        getIcon().setIconColor(color);
    }
    public void setIconColor(ColorStateList colors) {
        getIcon().setIconColor(colors);
    }

    // Final, so subclasses cannot change how the color is read from the drawable.
    @SuppressWarnings("WeakerAccess")
    public final ColorStateList getIconColor() {
        return getIcon().getIconColor();
    }

    public void setIconSizeRes(@DimenRes int sizeRes) {
        getIcon().setIconSizeRes(sizeRes);
    }
    public void setIconSizeDp(float sizeDp) {
        getIcon().setIconSizeDp(sizeDp);
        setSelected(isSelected());
    }
    public int getIconSize() {
        return getIcon().getIconSize();
    }

    public void setIconFont(String filepath) {
        getIcon().setIconFont(filepath);
    }
    public void setIconFont(Typeface iconFont) {
        getIcon().setIconFont(iconFont);
    }
    public Typeface getIconFont() {
        return getIcon().getIconFont();
    }
}
