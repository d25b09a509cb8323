/*
 * A RelativeLayout that swallows every touch event at dispatch, so neither it nor any child view
 * ever receives touches.
 */
package pelvirel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class NoTouchRelativeLayout extends RelativeLayout {
    public NoTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Returning true without calling super marks the event handled and keeps it from reaching
     * interception, onTouchEvent or children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return true;
    }
}
