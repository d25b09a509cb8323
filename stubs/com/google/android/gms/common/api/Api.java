// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served): a named API token.
package com.google.android.gms.common.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
