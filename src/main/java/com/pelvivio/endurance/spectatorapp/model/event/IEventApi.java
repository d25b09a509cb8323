/*
 * Declares one call that registers an event and returns a Result.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

public interface IEventApi {
    Result registerEvent();
}
