package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a file to the user's mail app as an attachment, with the recipients, subject and body
 * filled in; the user picks the app and sends.
 */
public class ShareEmailHelper {

    private static final String MIME_EMAIL = "message/rfc822";

    public static void sendFileToEmail(String[] emails, Context context, File file, String subject, String text) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, StorageUtils.getFileProviderAuthorities(context), file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that handle mail.
        intent.setType(MIME_EMAIL);
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen mail app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, subject);
        // Required when context is not an activity, for example the application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
