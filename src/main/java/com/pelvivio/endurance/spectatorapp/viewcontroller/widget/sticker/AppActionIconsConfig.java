/*
 * Supplies two action icons for stickers: remove at the top right and rotate at the bottom right,
 * both built from drawables. Touch hit tests delegate to the inherited isInAction using the same
 * ids. The class also names the resources used for the sticker border colour and width.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.view.MotionEvent;

import com.pelvivio.endurance.spectatorapp.R;

import shadow.activenetwork.sticker.ActionIcon;
import shadow.activenetwork.sticker.ActionIconConfigs;
import shadow.activenetwork.sticker.Sticker;

/**
 * app action icons config
 */
public class AppActionIconsConfig extends ActionIconConfigs {
    /**
     * These ids both tag the built icons and select them in hit tests and in getActionIcon.
     */
    public static final int ID_ACTION_REMOVE = 1;
    public static final int ID_ACTION_ROTATE = 2;

    private ActionIcon remove, rotate;

    public AppActionIconsConfig(Context context) {
        int removeId = ID_ACTION_REMOVE;
        int rotateId = ID_ACTION_ROTATE;
        int removeIconRes = R.drawable.sticker_close;
        int rotateIconRes = R.drawable.sticker_rotate;
        remove = ActionIcon.Builder.with(context).setId(removeId).setIcon(removeIconRes).setPosition(ActionIcon.Position.TopRight).build();
        rotate = ActionIcon.Builder.with(context).setId(rotateId).setIcon(rotateIconRes).setPosition(ActionIcon.Position.BottomRight).build();
    }

    @Override
    public void release() {
        // Fields are nulled after release, so getActionIcon returns null afterwards.
        remove.release();
        remove = null;
        rotate.release();
        rotate = null;
    }

    @Override
    public boolean isActionResizeAndRotate(MotionEvent event, Sticker sticker) {
        // The single rotate handle drives both resizing and rotation.
        return isInAction(event, sticker, ID_ACTION_ROTATE);
    }

    @Override
    public boolean isActionRemove(MotionEvent event, Sticker sticker) {
        return isInAction(event, sticker, ID_ACTION_REMOVE);
    }

    @Override
    public ActionIcon getActionIcon(int actionId) {
        // Any id other than rotate, unknown ones included, yields the remove icon.
        return (ID_ACTION_ROTATE == actionId) ? rotate : remove;
    }

    @Override
    public int getStrokeColorRes() {
        return R.color.sticker_border;
    }

    @Override
    public int getStrokeSizeRes() {
        return R.dimen.sticker_border_size;
    }
}
