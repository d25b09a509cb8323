/*
 * Pulls named values out of Set-Cookie response headers. Matching headers are joined into one
 * semicolon-separated string, which is split into key=value pairs and filtered by the requested
 * names. Returns null rather than an empty map when there are no headers, no Set-Cookie values or
 * no names.
 */
package com.pelvivio.passport.network;

import android.text.TextUtils;

import com.android.volley.Header;

import java.util.HashMap;
import java.util.List;

class ActiveCookiesGetter {

    public static final String HEADER_SET_COOKIE = "set-cookie";
    public static final String ACTIVE_PASSPORT_ID_NAME = "ACTIVEPASSPORTID";
    public static final String ACTIVE_WORKS_COOKIE_NAME = "ACTIVEWORKSCOOKIE";
    public static final String ACTIVE_COOKIE_EXPIRES = "Expires";

    static HashMap<String, String> getActiveWorksCookies(List<Header> headers) {
        return getActiveWorksCookies(headers, ";", ACTIVE_PASSPORT_ID_NAME, ACTIVE_WORKS_COOKIE_NAME, ACTIVE_COOKIE_EXPIRES);
    }

    /**
     * Get all the ActivePassport Accepted Cookies, return null if there are no headers or no set-cookie values
     *
     * @param headers  input headers
     * @param splitter the splitter between key-value pairs
     * @param names    the keys to query the cookies
     * @return The query cookies
     */
    static HashMap<String, String> getActiveWorksCookies(List<Header> headers, String splitter, String... names) {
        if (headers == null) {
            return null;
        }

        // Each header value gets a trailing ';' so the last pair of one header does not run into
        // the first pair of the next.
        StringBuilder builder = new StringBuilder();
        for (Header header : headers) {
            if (HEADER_SET_COOKIE.equalsIgnoreCase(header.getName())) {
                builder.append(header.getValue());
                builder.append(";");
            }
        }

        return getKeyValueMapOfText(splitter, builder.toString(), names);
    }

    static HashMap<String, String> getKeyValueMapOfText(String splitter, String text, String... names) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (null == names || 0 == names.length) {
            return null;
        }

        HashMap<String, String> result = new HashMap<>();

        // The splitter is a regular expression. Attributes such as Path or Expires are split out
        // as pairs just like cookie values.
        String[] keyValuePairs = text.split(splitter);

        for (String keyValueStr : keyValuePairs) {
            // A piece is kept only if it splits into exactly two parts. So 'Expires=<date>' gives
            // the key Expires, while a bare 'Secure', an empty value or a value containing '=' is
            // skipped.
            String[] keyValue = keyValueStr.trim().split("=");
            if (2 != keyValue.length) {
                continue;
            }

            for (String name : names) {
                // Matching ignores case, but the result is keyed by the requested name. A later
                // pair with the same name overwrites an earlier one.
                if (keyValue[0].equalsIgnoreCase(name)) {
                    result.put(name, keyValue[1]);
                }
            }
        }

        return result;
    }

}
