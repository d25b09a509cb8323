/*
 * Contract for showing and hiding a loading indicator.
 */
package com.pelvivio.endurance.spectatorapp.model.common.view;

public interface ProgressView {
    void showLoading();

    void hideLoading();
}
