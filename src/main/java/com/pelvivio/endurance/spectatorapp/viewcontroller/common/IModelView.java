/*
 * View that can be bound to one data value of type T.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.common;

public interface IModelView<T> {
    void onBind(T data);
}
