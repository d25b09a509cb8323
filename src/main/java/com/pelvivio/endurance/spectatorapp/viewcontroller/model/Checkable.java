package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

/**
 * A list item together with whether the user has checked it.
 */
public class Checkable<T> {

    private final T mInfo;
    /**
     * A new item starts unchecked.
     */
    private boolean mChecked;

    public Checkable(T info) {
        mInfo = info;
    }

    public T getInfo() {
        return mInfo;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
