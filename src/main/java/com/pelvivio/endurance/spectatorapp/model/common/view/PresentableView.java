/*
 * Contract for views that accept a presenter to bind to.
 */
package com.pelvivio.endurance.spectatorapp.model.common.view;

public interface PresentableView<T> {
    void setPresenter(T presenter);
}
