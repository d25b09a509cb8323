/*
 * Supplies the development environment's values to ServerConfigure. It gives the host URL resource
 * that the base constructor uses to build every endpoint URL, and the string resource identifiers
 * for the app event, series, app and event ids.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class DevServerConfigure extends ServerConfigure {

    protected DevServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_dev;
    }

    /**
     * The value returned is the resource identifier itself, not the resolved text, so a caller
     * needs Resources.getString to read it.
     */
    @Override
    public int getAppEventId() {
        return R.string.application_event_id_dev;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_dev;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_dev;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_dev;
    }
}
