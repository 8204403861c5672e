/*
 * Shared helpers for the backup classes: finding or creating the Documents/<app name>/<sub folder>
 * directory, showing short toasts, building CRLF-terminated byte lines in key=value or bare form,
 * and parsing decimals that may use a comma.
 */
package com.prirolix.irmobile.pyrometer.backup;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.prirolix.irmobile.R;

import java.io.File;
import java.util.Locale;

public abstract class Backup {

    public static final String LINE_SEPARATOR = "\r\n";
    static final String KEY_VALUE_SEPARATOR = "=";
    public static final Locale FILE_LOCALE = Locale.GERMANY;

    public static File getBackupDirectory(String subDirectory, Context context) {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String appName = context.getString(R.string.app_name);

        // The result is null only when the folder is neither present nor creatable by mkdirs.
        File directory = new File(docs, appName + File.separator + subDirectory);

        if (directory.isDirectory()) {
            return directory;
        } else if (directory.mkdirs()) {
            return directory;
        } else {
            return null;
        }
    }

    public static void showMessage(int resId, Context context) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static byte[] createByteLine(String value) {
        // Encodes with the platform default charset.
        return (value + LINE_SEPARATOR).getBytes();
    }

    public static byte[] createConfigLine(String key, String value) {
        return (key + KEY_VALUE_SEPARATOR + value + LINE_SEPARATOR).getBytes();
    }

    public static double parseDouble(String string) {
        // Accepts both decimal styles, e.g. "23,5" and "23.5" both give 23.5.
        return Double.parseDouble(string.replace(",", "."));
    }
}
