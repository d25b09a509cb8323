package com.pelvivio.passport.event;

/**
 * A passport screen coming into view or leaving it, told to a host that implements
 * ActivePassport.PassportLifecycleListener (to set its title or header for that screen).
 */
public class PassportLifecycleEvent {

    public enum Stage {
        Resumed,
        Paused
    }

    private final String mFragmentTag;
    private final Stage mStage;

    /**
     * The tag names the screen; the host tells screens apart by it.
     */
    public PassportLifecycleEvent(String fragmentTag, Stage stage) {
        mFragmentTag = fragmentTag;
        mStage = stage;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    public Stage getStage() {
        return mStage;
    }
}
