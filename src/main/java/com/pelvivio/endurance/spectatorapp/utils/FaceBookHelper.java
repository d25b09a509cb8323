/*
 * Facebook helpers. One part builds an alert that offers to open the Facebook app's store listing
 * and runs optional caller callbacks on either button. The other part checks whether the SDK's
 * ShareDialog can present photo content, and shares one bitmap through it.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvivio.endurance.spectatorapp.R;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FaceBookHelper {
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSION_EMAIL = "email";
    private static final String PERMISSION_USER_FRIENDS = "user_friends";
    private static final String FACEBOOK_APP_URI = "market://search?q=pname:com.facebook.katana";

    /**
     * Login permission set containing the public-profile and email scopes.
     */
    public static final String[] DEFAULT_FACEBOOK_PERMISSIONS = new String[] {
            PERMISSION_PUBLIC_PROFILE,
            PERMISSION_EMAIL
    };

    public static void showDownloadFacebookApp(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        downloadFbAppBuilder(context, okListener, cancelListener).create()
                .show();
    }

    public static void showDownloadFacebookApp(Context context) {
        downloadFbAppBuilder(context, null, null).create()
                .show();
    }

    /**
     * Both public show methods go through this builder; the no-listener variant passes null for
     * both callbacks.
     */
    private static AlertDialog.Builder downloadFbAppBuilder(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.share_to_facebook)
                .setMessage(R.string.facebook_app_download_alert)
                .setPositiveButton(android.R.string.ok, (dl, which) -> {
                    // The caller's OK callback runs first. Then the store search URI is opened
                    // with ACTION_VIEW through the given context.
                    if (okListener != null) {
                        okListener.onClick(dl, which);
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_APP_URI)));
                })
                .setNegativeButton(android.R.string.cancel, (dl, which) -> {
                    // The caller's cancel callback runs before the dialog is dismissed.
                    if (cancelListener != null) {
                        cancelListener.onClick(dl, which);
                    }
                    dl.dismiss();
                });
    }

    /**
     * Asks the Facebook SDK whether a ShareDialog can present SharePhotoContent in the current
     * environment.
     */
    public static boolean canShareImage() {
        return ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * Wraps the bitmap as one SharePhoto, shows a ShareDialog bound to the given activity, and
     * returns that dialog so the caller can keep a reference to it.
     */
    public static ShareDialog shareImage(Bitmap bitmap, Activity activity) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show(content);
        return dialog;
    }
}
