// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (not served;
// sharing is Facebook's outside service): every share content type can be shown, and show() hands
// the content to the stand-in service, which records it (getSharedContents) instead of posting it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {
    private static final List<ShareContent> sShared = new ArrayList<>();

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // This is true for any non-null type, while the SDK answers by whether a dialog for that
        // type can be shown.
        return contentType != null;
    }

    public void show(ShareContent content) {
        synchronized (sShared) {
            sShared.add(content);
        }
    }

    /** Not in the SDK: what this process has shared so far, oldest first. */
    public static List<ShareContent> getSharedContents() {
        synchronized (sShared) {
            return Collections.unmodifiableList(new ArrayList<>(sShared));
        }
    }
}
