/*
 * Looks up JustGiving fundraising details and builds donation page addresses from the fundraising
 * providers listed in the local config from ConfigurationManager. getFundraisingDetails sends a
 * live request only when the handle is non-empty and the config names a JustGiving provider;
 * otherwise it falls back to the sandbox demo request or an empty observable, depending on
 * debugWithFakeFundraising. The Retrofit service is cached in static fields and reused while the
 * configured endpoint stays the same.
 */
package com.pelvivio.endurance.spectatorapp.model.donation;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.internet.RetrofitManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.JustGivingFundraisingEntity;

import java.util.List;

import rx.Observable;

public class JustGivingServiceManager {


  private static IJustGivingService sService;
  /**
   * Base URL that sService was built for; compared on each call to detect a config change.
   */
  private static String sBaseUrl;

  /**
   * Lazily built and not synchronized, so two threads may each create a service on first use.
   * Rebuilt when the config names another endpoint.
   */
  private static IJustGivingService getJustGivingService(Context context) {
    String baseUrl = getJustGivingBaseUrl(context);
    // Example: with no apiEndPoint the first call builds for BASE_URL; if the config later gives
    // another endpoint the strings differ and a new service replaces the cached one.
    if (sService == null || !baseUrl.equals(sBaseUrl)) {
      sService = createService(baseUrl);
      sBaseUrl = baseUrl;
    }

    return sService;
  }


  private static IJustGivingService createService(String baseUrl) {
    return RetrofitManager.createRetrofit(baseUrl)
        .create(IJustGivingService.class);
  }

  /**
   * The apiEndPoint of the first JustGiving provider in the config; the fixed BASE_URL when it
   * gives none.
   */
  private static String getJustGivingBaseUrl(Context context) {
    ConfigEntity localConfig = ConfigurationManager.loadLocalConfig(context);
    for (ConfigEntity.FundraisingProvidersEntity provider : localConfig.getFundraisingProviders()) {
      // contains is a case-sensitive substring test, so a type written as "justgiving" is not
      // matched.
      if (!TextUtils.isEmpty(provider.getType()) && provider.getType().contains("JustGiving")) {
        return TextUtils.isEmpty(provider.getApiEndPoint())
            ? IJustGivingService.BASE_URL : provider.getApiEndPoint();
      }
    }
    return IJustGivingService.BASE_URL;
  }

  public static Observable<JustGivingFundraisingEntity> getFundraisingDetails(Context context, String handle) {

    // A null or empty handle does not reach the live API.
    if (TextUtils.isEmpty(handle)) {

      return getFundraisingDetailsForDebug();
    }

    if (isJustGivingFundraisingSupported(context)) {

      // The app id is the API key of the first provider, read through getJustGivingAppId.
      return getJustGivingService(context).getFundraisingDetailsbyPageId(getJustGivingAppId(context), handle);
    }

    return getFundraisingDetailsForDebug();

  }

  /**
   * Static switch read by both the demo request and getDonateAddress; while false, the fallbacks
   * give an empty observable and an empty string.
   */
  private static boolean debugWithFakeFundraising = false;

  private static Observable<JustGivingFundraisingEntity> getFundraisingDetailsForDebug() {
    // For demo use
    // Try request a sample fundraising page from JustGiving Sandbox environment if fake fundraising is enabled
    if (debugWithFakeFundraising) {
      // Builds a separate Retrofit instance on each call instead of using the cached service,
      // because the sandbox base URL differs from the configured one.
      return RetrofitManager.createRetrofit(IJustGivingService.SANDBOX_BASE_URL)
          .create(IJustGivingService.class)
          .getFundraisingDetailsbyPageId(IJustGivingService.TEST_APP_ID, IJustGivingService.TEST_PAGE_ID);
    } else {
      // Completes without emitting, so subscribers get neither details nor an error.
      return Observable.empty();
    }

  }

  private static boolean isJustGivingFundraisingSupported(Context context) {
    ConfigEntity configEntity = ConfigurationManager.loadLocalConfig(context);

    // A missing config, or a missing or empty provider list, counts as unsupported.
    if (configEntity == null) {
      return false;
    }

    List<ConfigEntity.FundraisingProvidersEntity> fundraisingProviders = configEntity.getFundraisingProviders();
    if (fundraisingProviders == null || fundraisingProviders.size() == 0) {
      return false;
    }

    for (ConfigEntity.FundraisingProvidersEntity fundraisingProvider : fundraisingProviders) {
      if (!TextUtils.isEmpty(fundraisingProvider.getType()) &&
          fundraisingProvider.getType().contains("JustGiving"))
        return true;
    }

    return false;
  }

  private static String getJustGivingAppId(Context context) {
    ConfigEntity localConfig = ConfigurationManager.loadLocalConfig(context);
    return localConfig.getFundraisingProviders().get(0).getApiKey();
  }

  public static String getDonateAddress(Context context, String handle, String currency, String uniqueReference) {

    if (isJustGivingFundraisingSupported(context)) {
      // Example: handle "runner", currency "GBP" and reference "r1" give DONATE_BASE_URL followed
      // by runner/4w350m3/donate?currency=GBP&reference=r1.
      return IJustGivingService.DONATE_BASE_URL + handle
          + "/4w350m3/donate?currency="
          + currency + "&reference=" + uniqueReference;
    }

    if (debugWithFakeFundraising) {
      return IJustGivingService.SANDBOX_DONATE_BASE_URL
          + handle
          + "/4w350m3/donate?currency="
          + currency + "&reference=" + uniqueReference;
    }

    // Empty string when neither the live nor the sandbox donation page applies.
    return "";
  }
}
