/*
 * Routes links tapped inside a WebView by scheme. A tel link opens the dialer, and sms or mailto
 * links open a send-to intent. An http or https link loads in the same WebView when its context is
 * a BrowserActivity, and otherwise opens a new BrowserActivity. On a certificate error the default
 * WebViewClient handling runs first, which cancels the load, and then an alert is shown using the
 * context given at construction.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BrowserActivity;

public class EventWebViewClient extends WebViewClient {

    private static final String SCHEMA_HTTP = "http:";

    private static final String SCHEMA_HTTPS = "https:";

    private static final String SCHEMA_TEL = "tel:";

    private static final String SCHEMA_SMS = "sms:";

    private static final String SCHEMA_MAIL = "mailto:";

    /**
     * Used only for the certificate alert, while every other path uses view.getContext(); if it is
     * null, no alert is shown.
     */
    private Context mContext;

    public EventWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself when there is no view or no URL.
        if (view == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (url.startsWith(SCHEMA_TEL)) {
                dialPhone(view, url);
            } else if (url.startsWith(SCHEMA_SMS)
                    || url.startsWith(SCHEMA_MAIL)) {
                sendTo(view, url);
            } else if (url.startsWith(SCHEMA_HTTP)
                    || url.startsWith(SCHEMA_HTTPS)) {
                viewPage(view, url);
            }
            // This is reached for any scheme, including one no branch matches such as "ftp:". Such
            // URLs are reported as handled and are not loaded.
            return true;
        } catch (Exception e) {
            // For example, startActivity throws ActivityNotFoundException when no app handles the
            // intent; returning false then hands the URL back to the WebView.
            return false;
        }
    }

    /**
     * Inside a BrowserActivity the page replaces the current one. Any other host starts a fresh
     * BrowserActivity with the URL passed in EXTRA_LOAD_URL.
     */
    private void viewPage(WebView view, String url) {
        if (view.getContext() instanceof BrowserActivity) {
            showInCurrentPage(view, url);
        } else {
            showInAnotherPage(view, url);
        }
    }

    protected void showInAnotherPage(WebView view, String url) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_LOAD_URL, url);
        context.startActivity(intent);
    }

    protected void showInCurrentPage(WebView view, String url) {
        view.loadUrl(url);
    }

    protected void sendTo(WebView view, String url) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    protected void dialPhone(WebView view, String url) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    // Stops loading a page with an invalid certificate and tells the user why.
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (mContext == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        // The cancel button only closes the alert; the load was already settled by the super call.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

}
