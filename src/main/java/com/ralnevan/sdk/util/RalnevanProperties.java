/*
 * Reads push-service settings from an asset properties file once and caches the result in a static
 * field, so later load calls return the same instance. loadFromFile opens the asset, parses it
 * with java.util.Properties and copies five keys in through private setters. The GCM switch
 * defaults to true and the ADM switch to false when their keys are absent. A missing or unreadable
 * file surfaces as an unchecked IllegalArgumentException. The public two-argument constructor
 * builds a GCM-enabled instance without reading the file or touching the cache.
 */
package com.ralnevan.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Ralnevan properties, loaded from the properties file in the app's assets.
 */
public class RalnevanProperties {

    /** Default properties file */
    private static final String PROPERTIES_NAME = "ralnevan.properties";

    /**
     * Process-wide cache. It stays null until a load succeeds, so a load that throws is tried
     * again on the next call.
     */
    private static RalnevanProperties ralnevanProperties;
    
    private String gcmAppKey, gcmProjectNum, admAppKey;
    private boolean enableAdm, enableGcm;
    
    private RalnevanProperties(){
    }
    
    public RalnevanProperties(String gcmAppKey, String gcmProjectNum){
        this.gcmAppKey = gcmAppKey;
        this.gcmProjectNum = gcmProjectNum;
        // ADM settings keep their field defaults here: ADM is off and its key is null.
        enableGcm = true;
    }

    /**
     * Loads properties from the assets properties file into memory (as needed).
     *
     * @param context app's context
     * @return properties for ralnevan service
     */
    public synchronized static RalnevanProperties load(Context context) {
    	if (RalnevanProperties.ralnevanProperties != null) {
    		return RalnevanProperties.ralnevanProperties;
    	} else {
    	    RalnevanProperties.ralnevanProperties = loadFromFile(context);
            return RalnevanProperties.ralnevanProperties;
    	}
    }

    private static RalnevanProperties loadFromFile(Context ctx) {
        RalnevanProperties props = new RalnevanProperties();

        InputStream is = null;

        try {
            is = ctx.getResources().getAssets().open(PROPERTIES_NAME);

            Properties p = new Properties();
            p.load(is);

            props.setEnableGcm(p.getProperty("enable.gcm"), true);
            props.setGcmAppKey(p.getProperty("gcm.app.key"));
            props.setGcmProjectNum(p.getProperty("gcm.project.number"));
            props.setEnableAdm(p.getProperty("enable.adm"), false);
            props.setAdmAppKey(p.getProperty("adm.app.key"));
            
        } catch (IOException e) {
            // Wrapping the IOException keeps load free of checked exceptions. The cache is not
            // set, so the next call retries.
            throw new IllegalArgumentException("Error loading " + PROPERTIES_NAME + " file", e);
        } finally {
            if (is != null) {
                // A failure while closing is ignored, so it cannot replace the loaded result or
                // the exception already being thrown.
                try {
                    is.close();
                } catch (Exception e) {
                    // swallow
                }
            }
        }
        return props;
    }
    
    private void setAdmAppKey(String admAppKey) {
    	this.admAppKey = admAppKey;
	}
    
    private void setEnableAdm(String enableAdm, boolean def) {
		this.enableAdm = enableAdm != null ? Boolean.valueOf(enableAdm) : def;
	}
	
	private void setEnableGcm(String enableGcm, boolean def) {
        // Boolean.valueOf yields true only for "true" in any letter case. A present value such as
        // "yes" or "1" therefore turns GCM off instead of falling back to the default.
        this.enableGcm = enableGcm != null ? Boolean.valueOf(enableGcm) : def;
    }
    
    private void setGcmAppKey(String gcmAppKey) {
        this.gcmAppKey = gcmAppKey;

    }
    private void setGcmProjectNum(String gcmProjectNum) {
        this.gcmProjectNum = gcmProjectNum;
    }
	
	public String getAdmAppKey() {
		return admAppKey;
	}
	public String getGcmAppKey() {
		return gcmAppKey;
	}
	public String getGcmProjectNum() {
		return gcmProjectNum;
	}
	public boolean isEnableAdm() {
		return enableAdm;
	}
	public boolean isEnableGcm() {
		return enableGcm;
	}
}
