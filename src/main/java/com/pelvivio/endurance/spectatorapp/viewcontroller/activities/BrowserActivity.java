/*
 * Shows one web page in a toolbar screen colored from the event configuration. onCreate logs the
 * optional analytics event, sets up the WebView and closes the screen when no URL was given. Back
 * steps through the WebView's history before leaving, while the up arrow closes the screen at
 * once.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Link;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FlurryManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EventWebViewClient;

/**
 * Shows a web page in the app: the URL of the extra "LoadUrl"; links inside it open in the same
 * view (EventWebViewClient). The extra "flurry_event" names the analytics event of the opening,
 * and "ID" the tile or module the link came from.
 */
public class BrowserActivity extends ProgressActivity {

    public static final String EXTRA_LOAD_URL = "LoadUrl";
    public static final String EXTRA_FLURRY_EVENT = "flurry_event";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar background and title colors come from the configured main theme and font colors.
        toolbar.setBackgroundDrawable(new ColorDrawable(ConfigurationManager.getMainThemeColor()));
        toolbar.setTitleTextColor(ConfigurationManager.getMainFontColor());

        String flurryEvent = getIntent().getStringExtra(EXTRA_FLURRY_EVENT);
        // The event is logged before the URL check, so a screen that closes for a missing URL
        // still records it.
        if (!TextUtils.isEmpty(flurryEvent)) {
            FlurryManager.logFlurryEvent(flurryEvent);
        }

        mWebView = (WebView) findViewById(R.id.browser_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new EventWebViewClient(this));
        String url = getIntent().getStringExtra(EXTRA_LOAD_URL);
        // Without a URL the screen closes and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The title is only the host part of the URL, not the full address or the page's own
        // title.
        setTitle(Uri.parse(url).getHost());
        MobileLog.d(BrowserActivity.class, "open " + url + " from " + getIntent().getStringExtra(Link.TILE_ID));
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only with no history left does the screen close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen even when the page has history to go back through.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
