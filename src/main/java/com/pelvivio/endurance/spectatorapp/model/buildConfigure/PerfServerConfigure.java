/*
 * Supplies the perf environment's values to ServerConfigure. It gives the host URL resource used
 * when the base constructor precomputes every endpoint URL, and string resource identifiers for
 * the app event, series, app and event ids.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class PerfServerConfigure extends ServerConfigure {

    protected PerfServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_perf;
    }

    /**
     * Returns the R.string identifier, not the text it resolves to; read the value through
     * Resources to get it.
     */
    @Override
    public int getAppEventId() {
        return R.string.application_event_id_perf;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_perf;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_perf;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_perf;
    }
}
