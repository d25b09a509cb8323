// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served):
// the location API token and the geofencing API stand-in.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
