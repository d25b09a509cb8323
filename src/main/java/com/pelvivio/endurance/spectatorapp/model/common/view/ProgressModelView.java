/*
 * A view that both binds model data and shows loading.
 */
package com.pelvivio.endurance.spectatorapp.model.common.view;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

public interface ProgressModelView<T> extends ProgressView, IModelView<T> {
}
