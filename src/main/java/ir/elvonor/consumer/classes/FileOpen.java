/*
 * Builds and fires an ACTION_VIEW intent for a local file. openFile resolves the canonical path,
 * turns it into a uri that suits the running Android version, and takes the MIME type from the
 * file name through getMimeType. Nothing is kept between calls.
 */
package ir.elvonor.consumer.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Opens a file (the downloaded update .apk, a saved invoice .pdf) in the app that handles its type.
 */
public class FileOpen {

    /**
     * From Android N on, the file is handed over as a content:// uri of the app's FileProvider
     * ("ir.elvonor.consumer.provider") with read permission granted; before that as a file:// uri.
     * The intent starts a new task, since callers may pass the application context.
     * ActivityNotFoundException reaches the caller when no app handles the type.
     */
    public static void openFile(Context context, File file) throws IOException {
        // getCanonicalFile throws IOException when the path cannot be resolved, and that exception
        // reaches the caller. FileProvider.getUriForFile throws IllegalArgumentException for a
        // file outside the provider's configured paths.
        File target = file.getCanonicalFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "ir.elvonor.consumer.provider", target);
        } else {
            uri = Uri.fromFile(target);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(target.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * "apk" and "pdf" are named directly; other extensions are looked up, any type when unknown.
     */
    private static String getMimeType(String fileName) {
        // Lower-casing makes the match case-insensitive, so "Invoice.PDF" gives "pdf". A name
        // without a dot yields -1 from lastIndexOf, so the whole name is used as the extension.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        switch (extension) {
            case "apk":
                return "application/vnd.android.package-archive";
            case "pdf":
                return "application/pdf";
            default:
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return mimeType != null ? mimeType : "*/*";
        }
    }
}
