/*
 * Supplies the stage environment's values to ServerConfigure. It gives the host URL resource from
 * which the base constructor precomputes the endpoint URLs, and string resource identifiers for
 * the app event, series, app and event ids.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class StageServerConfigure extends ServerConfigure {
    public StageServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_stage;
    }

    /**
     * Returns the R.string identifier itself; the text has to be looked up through Resources.
     */
    @Override
    public int getAppEventId() {
        return R.string.application_event_id_stage;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_stage;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_stage;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_stage;
    }
}
