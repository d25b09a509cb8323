/*
 * Holds a Locale that can be given at construction or set later; the no-argument constructor
 * leaves it null.
 */
package com.pelvivio.endurance.spectatorapp.utils.events;

import java.util.Locale;

public class LanguageEvent {
    private Locale mLocale;

    public LanguageEvent() {
    }

    public LanguageEvent(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }
}
