/*
 * Saves, loads and reverts pyrometer settings as plain key=value text files in the Configs backup
 * folder. Settings travel as a string map: exportConfig produces it for saving or for the starting
 * snapshot, and importConfig consumes it when a file is loaded or changes are undone.
 * setStartingConfig must run before undoChanges, since undo replays the map captured there.
 */
package com.prirolix.irmobile.pyrometer.backup;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class PyrometerConfigBackup extends Backup {

    private static final String TAG = "PyrometerConfigBackup";

    public static final String CONFIG_FILE_NAME = "FileName";
    public static final String CONFIG_DIRECTORY_NAME = "Configs";

    /**
     * Snapshot of the settings taken by setStartingConfig; undoChanges sends it back to the device
     * as it is.
     */
    private Map<String, String> startingConfigMap;

    public void setStartingConfig(Pyrometer pyrometer, FormatProvider formatProvider) {
        startingConfigMap = pyrometer.exportConfig(formatProvider);
    }

    public static File[] getFileArray(Context context) {
        File directory = getBackupDirectory(CONFIG_DIRECTORY_NAME, context);
        if (directory == null) {
            return new File[0];
        }
        return directory.listFiles();
    }

    public void undoChanges(Pyrometer pyrometer, Context context, CompletionCallback callback) {
        pyrometer.importConfig(startingConfigMap, callback);
        // The toast appears right after the import is started, not from the callback.
        showMessage(R.string.message_pyrometer_settings_reversed, context);
    }

    public void restoreFactoryDefaults(Pyrometer pyrometer, Context context, CompletionCallback callback) {
        pyrometer.restoreFactoryDefaults(() -> {
            // Here the message waits for the device to report that the reset finished.
            callback.onComplete();
            PyrometerConfigBackup.showMessage(R.string.message_factory_defaults_restored, context);
        });
    }

    public void loadFromFile(Uri fileUri, Pyrometer pyrometer, Context context, CompletionCallback callback) {
        // LinkedHashMap keeps the file's line order for importConfig.
        Map<String, String> map = new LinkedHashMap<>();

        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            if (inputStream == null) {
                throw new IOException();
            }
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that split into exactly two parts are kept: a bare key, an empty
                // value such as "key=", or a value holding another "=" is skipped.
                String[] keyValue = line.split(KEY_VALUE_SEPARATOR);
                if (keyValue.length != 2) {
                    continue;
                }
                map.put(keyValue[0], keyValue[1]);
            }
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showMessage(R.string.message_cannot_load_file, context);
            return;
        }

        // A readable file with no usable key=value line is rejected before anything reaches the
        // device.
        if (map.isEmpty()) {
            showMessage(R.string.message_file_is_not_valid, context);
            return;
        }

        pyrometer.importConfig(map, callback);
        showMessage(R.string.message_config_loaded, context);
    }

    public void saveToFile(Pyrometer pyrometer, FormatProvider formatProvider, Context context) {
        Map<String, String> configMap = pyrometer.exportConfig(formatProvider);
        String fileName = configMap.get(CONFIG_FILE_NAME);
        // The FileName entry names the output file and is removed so it is not written as a
        // setting.
        configMap.remove(CONFIG_FILE_NAME);

        File config = getBackupDirectory(CONFIG_DIRECTORY_NAME, context);
        File file = new File(config, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                if (entry.getValue() == null) {
                    // A null value is written as a bare key line, which loadFromFile later drops
                    // because it has no separator.
                    outputStream.write(createByteLine(entry.getKey()));
                } else {
                    outputStream.write(createConfigLine(entry.getKey(), entry.getValue()));
                }
            }
        } catch (Exception e) {
            showMessage(R.string.message_cannot_save_file, context);
            Log.e(TAG, e.getMessage());
            return;
        }

        showMessage(R.string.message_data_saved, context);
    }
}
