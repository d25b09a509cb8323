/*
 * Keeps one process-wide pair of server base URLs, loaded through SdkData when the instance is
 * first built. Each setter replaces both values and writes them back through SdkData, so a later
 * process starts with the same choice. The URL getters append a fixed path from SdkData.url to the
 * first base, and getTwoPlusURL returns the second base unchanged.
 */
package com.ralnevan.sdk;

import android.content.Context;

public class Endpoint {

	/*
	 * Singleton pattern 
	 */
	private static Endpoint instance;
	
	private String baseURL;
	private String baseURL2Plus;
	private Context context;

	private Endpoint(Context context){
		baseURL = SdkData.getEndpointBaseUrl(context);
		baseURL2Plus = SdkData.getEndpointBaseUrl2Plus(context);
		this.context = context;
	}
	
	/**
	 * Only the first call's context is used; every setter reuses it, and later arguments are
	 * ignored.
	 */
	public synchronized static Endpoint getInstance(Context context) {
		if(instance == null) {
			instance = new Endpoint(context);
		}
		return instance;
	}
	
	private void store(Context context) {
		SdkData.setEndpointBaseUrl(context, baseURL);
		SdkData.setEndpointBaseUrl2Plus(context, baseURL2Plus);
	}
	
	public void setAmericanEndpoint() {
		baseURL = "https://sdk.api.ralnevan.com";
		baseURL2Plus = SdkData.url.TWO_PLUS_BASE_URL;
		store(context);
	}
	
	public void setEuropeanEndpoint() {
		baseURL = "https://euapi.ralnevan.com";
		baseURL2Plus = SdkData.url.EU_TWO_PLUS_BASE_URL;
		store(context);
	}
	
	public void setQAEndpoint() {
		baseURL = "http://qasdk.api.ralnevan.com";
		baseURL2Plus = SdkData.url.QA_TWO_PLUS_BASE_URL;
		store(context);
	}
	
	/**
	 * The first parameter becomes the main base and the second becomes the 2Plus base, the reverse
	 * of the assignment order below.
	 */
	public void setCustomEndpoint(String url, String twoPlusURL) {
		baseURL2Plus = twoPlusURL;
		baseURL = url;
		store(context);
	}

	public String getRegistrationURL() { 
		return baseURL + SdkData.url.REGISTRATION_URL;
	}
	
	public String getUpdateURL() {
		return baseURL + SdkData.url.UPDATE_URL;
	}
	
	public String getMetricsURL() {
		return baseURL + SdkData.url.METRICS_URL;
	}
	
	public String getTaggingURL() {
		return baseURL + SdkData.url.TAGGING_URL;
	}
	
	public String getLocationURL() {
		return baseURL + SdkData.url.LOCATION_URL;
	}
	
	public String getRichNotificationDetailsURL() {
		return baseURL + SdkData.url.RICH_NOTIFICATION_DETAILS_URL;
	}
	
	public String getTwoPlusURL() {
		return baseURL2Plus;
	}

}
