/*
 * Configures ServerConfigure for the QA environment by giving its host URL resource, its own
 * Flurry key and the resource identifiers for its ids. The ActivePassport values and the QA
 * ActivePassport environment are inherited, because the base class already reads the _qa resources
 * for them.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

public class QaServerConfigure extends ServerConfigure {
    protected QaServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_qa;
    }

    /**
     * Overrides the base key resource, flurry_api_key, with the QA-specific one.
     */
    @Override
    public String getFlurryKey() {
        return getString(R.string.flurry_api_key_qa);
    }

    @Override
    public int getAppEventId() {
        return R.string.application_event_id_qa;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_qa;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_qa;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_qa;
    }
}
