package com.pelvivio.passport.network;

import com.android.volley.Response;

/**
 * Base of the passport request listeners: failures arrive as Volley errors (a PassportError when
 * the service or this client named the reason); each request adds its own success callback.
 */
public interface RequestListener extends Response.ErrorListener {
}
