package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

/**
 * The app's lifecycle-aware fragment base: rxlifecycle's support RxFragment under the app's own
 * name, so its subclasses bind their streams to lifecycle events (bindUntilEvent, bindToLifecycle).
 */
public abstract class RxFragment extends com.trello.rxlifecycle.components.support.RxFragment {
}
