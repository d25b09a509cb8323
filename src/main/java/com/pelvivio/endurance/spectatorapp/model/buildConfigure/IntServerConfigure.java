/*
 * Supplies the int environment's values to ServerConfigure. It gives the host URL resource from
 * which the base constructor builds all endpoint URLs, and string resource identifiers for the app
 * event, series, app and event ids.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class IntServerConfigure extends ServerConfigure {
    public IntServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_int;
    }

    /**
     * Like the other id getters here, this returns an R.string identifier rather than the string's
     * contents.
     */
    @Override
    public int getAppEventId() {
        return R.string.application_event_id_int;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_int;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_int;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_int;
    }
}
