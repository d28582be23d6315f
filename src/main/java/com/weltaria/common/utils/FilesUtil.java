/*
 * File helpers: whether an asset exists, found by opening and closing it, and a Uri for a file
 * whose kind depends on the Android version.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FilesUtil {

    public static boolean assetFileExists(Context context, String fileName) {
        try {
            // Any failure to open counts as absent, not only a missing file.
            context.getAssets().open(fileName).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From N on a content uri of the app's FileProvider, before that a file uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so the manifest must declare
            // a FileProvider with that authority and a path covering file, or this call throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
