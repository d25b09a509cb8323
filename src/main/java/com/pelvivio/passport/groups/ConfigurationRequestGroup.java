/*
 * Sends a configuration fetch as soon as the group is constructed. It builds parameters from the
 * configuration factory and wraps the caller's listener in a request listener. It then stores the
 * request in the inherited request field and adds it to the shared passport queue. On success the
 * listener gets the list of waivers, and on failure it gets the Volley error.
 */
package com.pelvivio.passport.groups;

import android.content.Context;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.data.Waiver;
import com.pelvivio.passport.network.FetchConfigurationRequest;
import com.pelvivio.passport.network.parameters.ConfigurationParametersFactory;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class ConfigurationRequestGroup extends PassportGroup {
    private static final String TAG = "ConfigurationRequestGroup";
    private FetchConfigurationListener mFetchConfigListener;
    
    public interface FetchConfigurationListener {
        void onFetchConfigSucceed(ArrayList<Waiver> response);
        void onFetchConfigFailed(VolleyError error);
    }
    
    public ConfigurationRequestGroup(Context context, FetchConfigurationListener listener) {
        super(context);
        
        mFetchConfigListener = listener;
        
        PassportParameters params = ConfigurationParametersFactory.createConfigFactory().build();
        
        // This adapter only relays callbacks. It reads mFetchConfigListener when a response
        // arrives, so that field is assigned before the request is queued.
        FetchConfigurationRequest.ConfigurationRequestListener internalListener = new FetchConfigurationRequest.ConfigurationRequestListener() {

            @Override
            public void onSuccessResponse(ArrayList<Waiver> response) {
                mFetchConfigListener.onFetchConfigSucceed(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mFetchConfigListener.onFetchConfigFailed(error);
            }
        };
        
        request = new FetchConfigurationRequest(params, internalListener);

        ActivePassport.getQueue().add(request);
    }

}
