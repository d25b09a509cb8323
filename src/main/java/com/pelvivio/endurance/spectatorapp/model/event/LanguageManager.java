/*
 * Keeps the app's display language. A code such as "en", "zh_CN" or "en-rUS" is stored in a shared
 * preference, turned into a Locale and applied to a Context and the JVM default. chooseLanguage
 * runs the steps in a fixed order: save the code, apply it, start LanguageRegisterService, then
 * post a LanguageEvent on RxBus, which the subscriptions built here turn into activity recreation.
 * Local codes are translated to server codes through parallel LanguageList arrays, and a boolean
 * preference records registration.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.services.LanguageRegisterService;
import com.pelvivio.endurance.spectatorapp.utils.events.LanguageEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LanguageManager {


    private static final String KEY_DEFAULT_LANGUAGE = "key_default_language";

    private static final String LANGUAGE_DIVIDER = "(-|_)(r)?"; //eg: -CN or _CN etc.
    private static final String TAG = LanguageManager.class.getSimpleName();
    private static Locale sDefaultLocale; //the locale last applied by updateLanguage
    private static final String KEY_IS_REGISTERED = "key_is_language_registered";


    public static Preference<String> getLanguageCodePref(Context context) {
        return RxPreferenceUtils.getCommonRxSharedPreferences(context).getString(KEY_DEFAULT_LANGUAGE, "");
    }

    private static Preference<Boolean> getLanguageRegisteredPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean(KEY_IS_REGISTERED);
    }


    public static Context setFromPreference(Context context) {
        return setFromPreference(context, false);
    }

    private static Context setFromPreference(Context context, boolean useDefault) {
        String languageCode = getLanguageCodePref(context).get();
        return setLanguage(context, languageCode, useDefault);
    }

    public static Context setLanguage(Context context, String languageCode) {
        return setLanguage(context, languageCode, false);
    }

    /**
     * Returns the Context to use afterwards. With an empty code, useDefault reuses sDefaultLocale
     * (itself null until a locale has been applied); without it nothing changes. An invalid code
     * gives a null locale, and the Context is returned as is.
     */
    private static Context setLanguage(Context context, String languageCode, boolean useDefault) {
        Locale locale;
        if (TextUtils.isEmpty(languageCode)) {
            if (useDefault) {
                locale = sDefaultLocale;
            } else
                return context;
        } else
            locale = getLocaleByLanguageCode(languageCode);

        return locale != null ? updateLanguage(context, locale) : context;
    }

    /**
     * Codes rejected by isValid give null. Otherwise the divider regex separates the country:
     * "en-rUS" and "en_US" both split into ["en", "US"] and become Locale("en", "US"), while "fr"
     * becomes Locale("fr").
     */
    public static Locale getLocaleByLanguageCode(String languageCode) {
        if (!isValid(languageCode))  //not a valid language code;
            return null;

        Locale locale;
        if (containsLanguageDivider(languageCode)) {
            String[] codes = languageCode.split(LANGUAGE_DIVIDER);
            locale = new Locale(codes[0], codes[1]);
        } else
            locale = new Locale(languageCode);
        return locale;
    }

    /**
     * True when a "-" or "_" appears anywhere; only then do callers split off a country part.
     */
    private static boolean containsLanguageDivider(String languageCode) {
        return languageCode.contains("-r") || languageCode.contains("-") || languageCode.contains("_");
    }


    /**
     * From API 17 the locale is carried by a new Context built from the updated configuration, so
     * callers must use the returned Context. Older versions update the existing Resources in place
     * and return the same Context.
     */
    private static Context updateLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // Recording the locale here lets a later setLanguage with an empty code and useDefault
        // reapply it.
        Locale.setDefault(locale);
        sDefaultLocale = locale;
        return context;
    }

    public static Locale getDefaultlLocale() {
        return sDefaultLocale;
    }

    public static void saveLanguage(Context context, String languageCode) {
        if (isValid(languageCode)) {
            getLanguageCodePref(context).set(languageCode);
        }
    }

    /**
     * An invalid code does nothing. The event is posted last, after the default locale has already
     * changed, so recreated activities see the new language.
     */
    public static void chooseLanguage(Context context, String languageCode) {
        if (isValid(languageCode)) {
            saveLanguage(context, languageCode);

            // The returned Context is discarded; what lasts is the JVM default and sDefaultLocale,
            // plus the in-place Resources update before API 17.
            setLanguage(context, languageCode, true); //update the conf;

            setServerCode(context);
            Locale locale = getLocaleByLanguageCode(languageCode);
            if (locale != null) {
                RxBus.getDefault().post(new LanguageEvent(locale)); //rx the event
            }
        }
    }

    private static void setServerCode(Context context) {
        context.startService(new Intent(context, LanguageRegisterService.class));
    }

    public static String loadServerLanguageCode(Context context) {
        String language = getLanguage(context);
        return loadServerLanguageCode(context, language);
    }

    /**
     * Zips the local and server arrays by index and looks up the code. For example, if local index
     * 2 holds "zh_CN", server index 2 is returned; a missing or empty mapping falls back to the
     * local code.
     */
    public static String loadServerLanguageCode(Context context, String language) {
        String[] keys = LanguageList.getLanguageMappingLocal(context);
        String[] values = LanguageList.getLanguageMappingServer(context);

        Map<String, String> relations = getLanguageCodesMap(keys, values); //key for local code value for server code;
        String serverCode = relations.get(language);
        return !TextUtils.isEmpty(serverCode) ? serverCode : language; //use local code as replace if no server code found;
    }

    /**
     * Uses only the language prefix, so "zh-CN" is looked up as "zh" in the default code/mapping
     * arrays. With no match the result is Locale.US as a string, "en_US".
     */
    private static String getMappingCode(Context context, String code) {
        String extractedCode = containsLanguageDivider(code) ? code.split(LANGUAGE_DIVIDER)[0] : code;  // get the prefix of code. eg: zh-CN -> 'zh'
        String[] mappedCodes = LanguageList.getDefaultLanguageMapping(context);
        String[] originalCodes = LanguageList.getDefaultLanguageCodes(context);

        Map<String, String> codeMap = getLanguageCodesMap(originalCodes, mappedCodes);
        String language = codeMap.get(extractedCode);
        return !TextUtils.isEmpty(language) ? language : Locale.US.toString();
    }

    /**
     * Pairs by index up to the shorter array, so 5 keys and 4 values drop the fifth key; a
     * repeated key keeps its last value.
     */
    public static <K, V> Map<K, V> getLanguageCodesMap(K[] keys, V[] values) {
        int length = Math.min(keys.length, values.length);
        Map<K, V> relations = new HashMap<>();
        for (int i = 0; i < length; i++) {
            relations.put(keys[i], values[i]);
        }
        return relations;
    }

    /**
     * Reads the device locale from system Resources, not the app's overridden one. A code found in
     * LanguageList's list is returned as is; any other goes through getMappingCode.
     */
    public static String getSystemLocaleCode(Context context) {
        String code = getSystemLocale().toString();
        boolean contains = Arrays.asList(LanguageList.getLanguageCodes(context)).contains(code);
        return contains ? code : getMappingCode(context, code);
    }

    private static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String getLanguage(Context context) {
        String language = getLanguageCodePref(context).get();
        return TextUtils.isEmpty(language) ? getSystemLocaleCode(context) : language;
    }


    /**
     * Accepts 2-3 lowercase letters, optionally followed by "-", "_", "-r" or "_r" plus two
     * uppercase letters: "en", "en_US" and "en-rUS" pass, while "EN", "en-us" and "en_USA" fail.
     */
    private static boolean isValid(String languageCode) {
        if (languageCode.matches("[a-z]{2,3}((-|_)(r)?[A-Z]{2})?")) return true; //match the verification of local code eg:en_US,en-rUS

        return false;
    }


    /**
     * Each LanguageEvent recreates the activity so it reloads resources in the new locale; the
     * activity stays referenced until the returned Subscription is unsubscribed.
     */
    public static Subscription createLanguageSubscription(final Activity activity) {
        return createLanguageSubscription(new Subscriber<LanguageEvent>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, LanguageEvent.class.getSimpleName() + " Subscription is complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, LanguageEvent.class.getSimpleName(), e);
            }

            @Override
            public void onNext(LanguageEvent languageEvent) {
                activity.recreate();
            }
        });
    }

    /**
     * Delivery moves to the main thread whatever thread posted the event, so observers may touch
     * UI.
     */
    public static Subscription createLanguageSubscription(Observer<LanguageEvent> observer) {
        return RxBus.getDefault().toObserverable(LanguageEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    public static Observable<LanguageEvent> receiveNewLanguage() {
        return RxBus.receive(LanguageEvent.class);
    }


    /**
     * Rewrites "-" and "-r" to "_" on both sides, so "en-rUS" equals "en_US"; a null on either
     * side gives false.
     */
    public static boolean isSameLanguage(String local, String server) {
        if (local != null && server != null)
            return local.replaceAll("\\-(r)?", "_").equals(server.replaceAll("\\-(r)?", "_"));
        return false;
    }


    /**
     * An unset flag reads as false.
     */
    public static boolean isLanguageRegistered() {
        Boolean isRegister = getLanguageRegisteredPref().get();
        return isRegister == null ? false : isRegister;
    }

    public static void setLanguageRegistered(boolean isRegister) {
        getLanguageRegisteredPref().set(isRegister);
    }
}
