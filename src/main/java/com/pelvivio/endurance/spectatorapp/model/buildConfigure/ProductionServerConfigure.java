/*
 * Configures ServerConfigure for production. Besides the host URL resource and the id resource
 * identifiers that every environment overrides, it replaces the QA-suffixed ActivePassport
 * resources, the Flurry key and the ActivePassport environment that the base class uses by
 * default. The base class resolves all of these through its Resources when they are requested, not
 * in its constructor.
 */
package com.pelvivio.endurance.spectatorapp.model.buildConfigure;

import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.passport.ActivePassport;

public class ProductionServerConfigure extends ServerConfigure {
    protected ProductionServerConfigure(Resources r) {
        super(r);
    }

    @Override
    protected int getHostUrlResource() {
        return R.string.event_api_url_production;
    }

    /**
     * Each ActivePassport getter here reads the resource without the _qa suffix, overriding the
     * base default that reads the _qa variant.
     */
    @Override
    public String getActivePassportAppId() {
        return getString(R.string.active_passport_app_id);
    }

    @Override
    public String getActivePassportAppName() {
        return getString(R.string.active_passport_app_name);
    }

    @Override
    public String getActivePassportAppSecret() {
        return getString(R.string.active_passport_app_secret);
    }

    @Override
    public String getActivePassportRedirectUrl() {
        return getString(R.string.active_passport_redirect_url);
    }

    /**
     * The template is formatted with the token as both its first and second argument, so any
     * placeholder in it receives the same value.
     */
    @Override
    public String getActivePassporQrCodeUrl(String s) {
        return getString(R.string.active_passport_qr_code_url_template, s, s);
    }

    @Override
    public String getFlurryKey() {
        return getString(R.string.flurry_api_key_production);
    }

    /**
     * PROD replaces the base class's QA environment, so ActivePassport is pointed at production
     * only when this subclass is chosen.
     */
    @Override
    public ActivePassport.ENV getActivePassportEnv() {
        return ActivePassport.ENV.PROD;
    }

    /**
     * Returns the R.string identifier, not the resolved text.
     */
    @Override
    public int getAppEventId() {
        return R.string.application_event_id_production;
    }

    @Override
    public int getSeriesId() {
        return R.string.series_id_production;
    }

    @Override
    public int getAppId() {
        return R.string.application_id_production;
    }

    @Override
    public int getEventId() {
        return R.string.event_id_production;
    }
}
