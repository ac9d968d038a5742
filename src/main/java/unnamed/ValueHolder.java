package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Range slider of the track menu (FullscreenActivity.loopRangeSlider): holds the selected min and max value.
 */
public class ValueHolder<T extends Number> extends View {

    private T selectedMinValue;
    private T selectedMaxValue;

    public ValueHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedMinValue(T value) {
        selectedMinValue = value;
    }

    public void setSelectedMaxValue(T value) {
        selectedMaxValue = value;
    }
}
