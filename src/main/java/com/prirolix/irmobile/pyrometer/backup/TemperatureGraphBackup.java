/*
 * Writes recorded temperature series to tab-separated .dat files in the Graphs backup folder and
 * reads them back into the graph fragment. Both save and load do the file work on a new thread and
 * report success through a Handler bound to the calling thread, so they must be called from a
 * thread with a Looper, and the callback runs there. The format is fixed by position: nine header
 * lines, then one row per sample whose cells 1 to 4 and 12 carry the process, head, electronics,
 * average and actual temperatures, which are exactly the cells load reads back.
 */
package com.prirolix.irmobile.pyrometer.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.graph.TemperatureGraphFragment;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.data.model.ISmartList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TemperatureGraphBackup extends Backup {

    private static final String CELL_SEPARATOR = "\t";
    private static final String GRAPH_DIRECTORY_NAME = "Graphs";
    /**
     * Used for the seconds-to-milliseconds step when deriving startTimestamp.
     */
    private static final double MILLISECONDS_IN_SECOND = 1_000f;

    private static final String TAG = "PyrometerActivity";

    public static File[] getFileArray(Context context) {
        File directory = getBackupDirectory(GRAPH_DIRECTORY_NAME, context);
        if (directory == null) {
            return new File[0];
        }

        return directory.listFiles();
    }

    public static void load(Uri fileUri, TemperatureGraphFragment temperatureGraphFragment, Context context, Callback<Boolean> callback) {
        // Live readings are stopped first so they do not mix with the loaded samples.
        temperatureGraphFragment.stopTemperatureListening();

        Handler handler = new Handler();

        Runnable loadGraphRunnable = () -> {

            Log.i(TAG, "Start loading temperature graph...");
            long currentTimeMillis = System.currentTimeMillis();
            boolean success = false;

            try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
                BufferedReader reader = null;
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // Skips the nine header lines save writes: the first header line, date, time,
                // unit, resolution, value count, two trigger lines and column names.
                for (int i = 0; i < 9; i++) {
                    reader.readLine();
                }

                String line;
                while ((line = reader.readLine()) != null) {
                    String[] separated = line.split(CELL_SEPARATOR);
                    // Rows need at least 13 cells to reach index 12; footer lines and short rows
                    // are skipped, and success becomes true only once a row is accepted.
                    if (separated.length < 13) {
                        continue;
                    }
                    success = true;

                    long timeOffset = getTimeOffset(separated[0]);
                    // Loaded samples are placed relative to the load moment, not the recording
                    // time, e.g. a row at 001:02:05,500 lands 3725500 ms after now.
                    long timeReceived = currentTimeMillis + timeOffset;

                    double tProcess = parseDouble(separated[1]);
                    double tHead = parseDouble(separated[2]);
                    double tElectronics = parseDouble(separated[3]);
                    double tAverage = parseDouble(separated[4]);
                    double tActual = parseDouble(separated[12]);

                    Map<Temperature.Type, Float> values = new EnumMap<>(Temperature.Type.class);
                    values.put(Temperature.Type.PROCESS, (float) tProcess);
                    values.put(Temperature.Type.AVERAGE, (float) tAverage);
                    values.put(Temperature.Type.ACTUAL, (float) tActual);
                    values.put(Temperature.Type.HEAD, (float) tHead);
                    values.put(Temperature.Type.ELECTRONIC, (float) tElectronics);
                    Temperature temperature = new Temperature(values, timeReceived);

                    // Called on the worker thread for each accepted row.
                    temperatureGraphFragment.addTemperatures(temperature);
                }
                reader.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // A parse error in any row reports failure even though earlier rows were already
                // added to the graph.
                success = false;
            }

            Log.i(TAG, "Finished loading temperature graph");
            boolean finalSuccess = success;
            // finalSuccess copies the result because the lambda needs an effectively final value;
            // the callback then runs on the Handler's thread.
            handler.post(() -> callback.onResult(finalSuccess));
        };

        Thread thread = new Thread(loadGraphRunnable);
        thread.start();
    }

    public static void save(Pyrometer pyrometer,
                            Map<Temperature.Type, IXyDataSeries<Double, Double>> dataSeriesMap,
                            FormatProvider formatProvider,
                            Context context,
                            Callback<Boolean> callback) {
        // These early exits call back synchronously on the caller's thread; only the write itself
        // runs in the background.
        if (dataSeriesMap.isEmpty()) {
            callback.onResult(false);
            return;
        }
        // The first series in the map's iteration order supplies the x values for all rows; every
        // other series is read at the same indexes, so each must hold at least as many samples.
        IXyDataSeries<Double, Double> dataSeries = dataSeriesMap.values().iterator().next();
        ISmartList<Double> xValues = dataSeries.getXValues();
        if (xValues.size() == 0) {
            callback.onResult(false);
            return;
        }

        File directory = getBackupDirectory(GRAPH_DIRECTORY_NAME, context);
        if (directory == null) {
            callback.onResult(false);
            return;
        }
        String name;
        if (pyrometer != null) {
            name = context.getString(pyrometer.getSeriesId());
        } else {
            name = "Pyrometer";
        }
        String format = name + ".dat";
        // The trailing space separates the timestamp from the series name.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss ", FILE_LOCALE);

        long currentTimeMillis = System.currentTimeMillis();
        // The name is the save time followed by the series name, in the pattern "yyyy-MM-dd
        // HH-mm-ss Pyrometer.dat".
        File file = new File(directory, dateFormat.format(currentTimeMillis) + format);

        // X values are in seconds
        long startTimestamp = currentTimeMillis - (long) (xValues.get(xValues.size() - 1) * MILLISECONDS_IN_SECOND);
        // startTimestamp puts the last sample at the save moment, e.g. a last x of 120.0 s starts
        // the recording 120000 ms before now; the header date and time come from it.
        String date = new SimpleDateFormat("dd.MM.yyyy", FILE_LOCALE).format(startTimestamp);
        String time = new SimpleDateFormat("HH:mm:ss", FILE_LOCALE).format(startTimestamp);
        @SuppressLint("SimpleDateFormat") DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS", FILE_LOCALE);

        Handler handler = new Handler();
        Runnable saveGraphRunnable = () -> {

            Log.i(TAG, "Start saving temperature graph...");
            boolean success = true;
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(createByteLine("[Connect DataFile][2.1]"));
                fileOutputStream.write(createByteLine("Date:\t" + date));
                fileOutputStream.write(createByteLine("Time:\t" + time));
                fileOutputStream.write(createByteLine("Unit:\t°C"));
                fileOutputStream.write(createByteLine("Resolution:\t0,001/0,100"));
                fileOutputStream.write(createByteLine("Values:\t12"));
                fileOutputStream.write(createByteLine("SnapshotTrigger:\t0\t0,0"));
                fileOutputStream.write(createByteLine("MeasurementTrigger:\t0\t0,0"));
                fileOutputStream.write(createByteLine("Time\tTProc\tTInt\tTBox\tTAvg\tT_2C\tT_1C\tAttenuation\tEps.\tValue\tVcc\tTAmb\tTAct\tCompressionIdx\tTime absolute\tImageIdx\tImageValue"));

                int size = xValues.size();
                for (int x = 0; x < size; x++) {
                    // Splits the sample's offset into hours, minutes, seconds and milliseconds,
                    // e.g. 3725.5 s gives 3725500 ms and the cell 001:02:05,500, the form
                    // getTimeOffset parses back.
                    int millis = (int) (1000 * xValues.get(x));
                    int milliseconds = millis % 1000;
                    int seconds = (millis / 1000) % 60;
                    int minutes = ((millis / 1000) / 60) % 60;
                    int hours = (millis / 1000) / 3600;

                    CharSequence timestamp = String.format(FILE_LOCALE, "%03d:%02d:%02d,%03d", hours, minutes, seconds, milliseconds);
                    fileOutputStream.write(createByteCell(timestamp.toString()));

                    fileOutputStream.write(getTemperatureCellBytes(x, Temperature.Type.PROCESS, dataSeriesMap, formatProvider));
                    fileOutputStream.write(getTemperatureCellBytes(x, Temperature.Type.HEAD, dataSeriesMap, formatProvider));
                    fileOutputStream.write(getTemperatureCellBytes(x, Temperature.Type.ELECTRONIC, dataSeriesMap, formatProvider));
                    fileOutputStream.write(getTemperatureCellBytes(x, Temperature.Type.AVERAGE, dataSeriesMap, formatProvider));
                    // Seven constant placeholder cells fill columns 5 to 11, so the actual
                    // temperature lands in column 12 where load expects it.
                    fileOutputStream.write(createByteCell("0,0\t0,0\t0,0\t0,000\t0,000\t0,000\t0,0"));
                    fileOutputStream.write(getTemperatureCellBytes(x, Temperature.Type.ACTUAL, dataSeriesMap, formatProvider));
                    fileOutputStream.write(createByteCell(""));

                    // Time absolute
                    Long timeOfRecording = startTimestamp + millis;
                    // Absolute clock time of the sample, start time plus its offset, as
                    // HH:mm:ss:SSS.
                    fileOutputStream.write(createByteCell(timeFormat.format(timeOfRecording)));
                    fileOutputStream.write(createByteCell(""));

                    // Line break
                    fileOutputStream.write(createByteLine(""));
                }

                // The footer lines have fewer than 13 cells, so load ignores them.
                fileOutputStream.write(createByteLine("---------------------------------"));
                fileOutputStream.write(createByteLine("End of File"));

            } catch (Exception e) {
                success = false;
                Log.e(TAG, e.getMessage());
            }

            Log.i(TAG, "Finished saving temperature graph");
            boolean finalSuccess = success;
            handler.post(() -> callback.onResult(finalSuccess));
        };

        Thread thread = new Thread(saveGraphRunnable);
        thread.start();
    }

    private static byte[] getTemperatureCellBytes(int x,
                                                  Temperature.Type temperatureType,
                                                  Map<Temperature.Type, IXyDataSeries<Double, Double>> dataSeriesMap,
                                                  FormatProvider formatProvider) {
        IXyDataSeries<Double, Double> dataSeries = dataSeriesMap.get(temperatureType);
        List<Double> yValues = dataSeries != null ? dataSeries.getYValues() : null;
        // A missing series writes 0 in every row of its column, without scale conversion.
        double value = yValues != null ? yValues.get(x) : 0f;
        // The series hold the displayed scale; the file holds °C, as its header says.
        if (yValues != null && formatProvider.isFahrenheitScale()) value = formatProvider.convertToTemperatureScale(value, false);
        return createByteCell(formatProvider.format(value, NumberFormat.ONE_DECIMAL));
    }

    private static long getTimeOffset(String time) {
        // Splits on colon and comma, so "001:02:05,500" gives 1 h, 2 min, 5 s and 500 ms, i.e.
        // 3725500 ms; fewer than four parts throws, which load catches.
        String[] parsed = time.split("[:,]");
        long hours = Integer.parseInt(parsed[0]) * 60L * 60L * 1000L;
        long minutes = Integer.parseInt(parsed[1]) * 60L * 1000L;
        long seconds = Integer.parseInt(parsed[2]) * 1000L;
        long milliseconds = Integer.parseInt(parsed[3]);
        return hours + minutes + seconds + milliseconds;
    }

    private static byte[] createByteCell(String value) {
        // Every cell ends with a tab, so each row carries a trailing tab before its CRLF;
        // String.split drops the resulting empty last cells on load.
        return (value + CELL_SEPARATOR).getBytes();
    }
}
