// Stand-in for Play services' com.google.android.gms.common.api.Api (a named API a client connects to).
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
