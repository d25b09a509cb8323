/*
 * Model view whose bound data is a Checkable wrapping T.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.common;

import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;

public interface ICheckableView<T> extends IModelView<Checkable<T>>{

}
