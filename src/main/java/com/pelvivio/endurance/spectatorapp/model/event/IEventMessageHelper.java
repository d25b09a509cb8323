/*
 * Registers with a message server for a context and app name, returning a boolean.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;

public interface IEventMessageHelper {
    boolean registerMessageServer(Context context, String appName);
}
