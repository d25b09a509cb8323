/*
 * Supplies the stroke styling, the action icons, and the rules that decide whether a touch on the
 * active sticker starts a resize-and-rotate or a remove action.
 */
package shadow.activenetwork.sticker;

import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class ActionIconConfigs {

    /**
     * Matches the given action id against the id from touchInActionIcon. That method returns 0
     * when no icon is hit, so an action id of 0 matches touches outside every icon.
     */
    protected boolean isInAction(MotionEvent event, Sticker activeItem, int action) {
        if(activeItem == null) {
            return false;
        }

        PointF touchPoint = new PointF(event.getX(), event.getY());
        return action == activeItem.touchInActionIcon(touchPoint);
    }

    public abstract int getStrokeColorRes();

    public abstract int getStrokeSizeRes();

    public abstract ActionIcon getActionIcon(int actionId);

    public abstract boolean isActionResizeAndRotate(MotionEvent event, Sticker activeItem);

    public abstract boolean isActionRemove(MotionEvent event, Sticker activeItem);

    public void release() {}
}
