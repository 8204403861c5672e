/*
 * Keeps a camera's temperature calibration set as files in the app's private files directory,
 * keyed by serial number, and turns those files into objects the camera code uses. The files can
 * already be on disk, can be downloaded from a list of servers, or can be cut out of a raw flash
 * image. Each of these paths ends in loadFromLocalStorage, which parses the main XML into
 * mainSection and opticsList and checks that every file named from it exists. Every file name
 * comes from one scheme built from serial number, FOV, temperature range, an optional G7 marker
 * and frame rate, so writers, the downloader and the readers find each other's files by name
 * alone. Afterwards getTempRangeData picks an optics and a range, derives the curve and cali file
 * names, and a background task decodes those files into a TempRangeData delivered by callback.
 * opticsList is shared state: it is null after any failed load and is rewritten on a background
 * thread during a download.
 */
package com.prirolix.irmobile.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.uvccamera.TempRangeData;
import com.prirolix.uvccamera.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance is bound to one serial number and one wavelength mode for its whole life;
 * opticsList is null until a load succeeds.
 */
public class CalibrationData {
    private static final String TAG = "CalibrationData";

    /**
     * The decimal form of this value starts every file name the class writes or looks for. In the
     * downloader, its first two and first four digits also pick the server folder.
     */
    private int serialNumber;
    /**
     * When set, no curve files are listed or read, and the reader task keeps the cali file as raw
     * bytes instead of decoding it.
     */
    private boolean isShortwave;
    /**
     * Holds the device-wide values from the main XML. Each parse replaces it, and a later failed
     * load does not clear it.
     */
    private CaliMainSection mainSection;
    /**
     * Has one entry per OpticsDef element, in XML order. The optics index passed to
     * getTempRangeData selects from this list, so that index is only valid after a successful
     * load.
     */
    private List<Optics> opticsList;

    /**
     * Stores identity only; no file is read until one of the load methods runs.
     */
    CalibrationData(int serialNumber, boolean isShortwave) {
        this.serialNumber = serialNumber;
        this.isShortwave = isShortwave;
    }

    /**
     * Succeeds only when the main XML exists in the files directory, parses, and every file that
     * getCaliFileList derives from it is also present there. It checks that the files are present,
     * not what they contain.
     */
    boolean loadFromLocalStorage(Context context) {
        Log.d(TAG, "loadFromLocalStorage()");

        // Cleared first so that a failure at any later step leaves no list from an earlier load.
        opticsList = null;

        String xmlFileName = getMainXmlFileName();
        if (!localFileExists(xmlFileName, context)
                || !readMainXmlFile(xmlFileName, context))
            return false;

        // The list depends on the freshly parsed opticsList and on isShortwave, so it must be
        // built after the parse.
        List<String> caliFileList = getCaliFileList();
        for (String caliFile : caliFileList)
            if (!localFileExists(caliFile, context)) {
                opticsList = null;
                return false;
            }

        return true;
    }

    /**
     * Returns at once. The download and the parse run on a background thread and replace
     * mainSection and opticsList there, so callers should read those only after resultCallback
     * reports true.
     */
    void loadFromInternet(Context context, Callback<String> progressCallback, Callback<Boolean> resultCallback) {
        Log.d(TAG, "loadFromInternet()");

        CaliDownloaderTask task = new CaliDownloaderTask(progressCallback, resultCallback);
        task.execute(context);
    }

    /**
     * Splits a raw flash image into the files loadFromLocalStorage expects: a Cali .dat file and a
     * curve .prn text file for each of three entries, plus the main XML. All of them overwrite any
     * existing copies, and the result is then validated through loadFromLocalStorage.
     */
    boolean loadFromFlashMemory(byte[] memoryData, Context context) {
        Log.d(TAG, "loadFromFlashMemory()");

        final int CALI_VERSION_MIN = 1000;
        final int CALI_VERSION_MAX = 1010;
        
        final int CALI_FLASH_INDEX = 2048;
        final int CALI_DAT_MAX = 0x3200;
        final int CALI_PRN_MAX = 0x10000;
        final int CALI_ENTRY_MAX = 3;
        
        // The block at CALI_FLASH_INDEX starts with a version word. Any version outside 1000 to
        // 1010 is rejected before a single file is written.
        int caliVersion = Utils.makeWord(memoryData, CALI_FLASH_INDEX);
        if (CALI_VERSION_MIN <= caliVersion && caliVersion <= CALI_VERSION_MAX) {
            int caliDirOffset = Utils.makeWord(memoryData, CALI_FLASH_INDEX + 2);
            int caliDirEntries = Utils.makeWord(memoryData, CALI_FLASH_INDEX + 4);
            int caliDirActive = Utils.makeWord(memoryData, CALI_FLASH_INDEX + 6);
            // Bytes taken by one calibration entry in flash. Example: a directory offset of 512
            // and 2 entries give 512 + 2048 + 2 * 12800 + 65536 = 93696 bytes.
            final int CALI_SIZE = caliDirOffset + 2048 + caliDirEntries * CALI_DAT_MAX + CALI_PRN_MAX;

            // The entry descriptor table starts at three times CALI_SIZE, counted from the start
            // of the image rather than from CALI_FLASH_INDEX. The table opens with the optics FOV
            // word.
            int index = 3 * CALI_SIZE;
            int opticsFOV = Utils.makeWord(memoryData, index);
            index += 2;

            TemperatureRange[] tempRanges = new TemperatureRange[CALI_ENTRY_MAX];
            short[] firstADUs = new short[CALI_ENTRY_MAX];
            short[] ADUCounts = new short[CALI_ENTRY_MAX];

            // Each descriptor takes 18 bytes: the first ADU at byte 0, the ADU count at byte 2,
            // the minimum temperature at byte 8 and the maximum at byte 12. All other bytes are
            // skipped.
            for (int i = 0; i < CALI_ENTRY_MAX; i++) {
                tempRanges[i] = new TemperatureRange();

                firstADUs[i] = (short)Utils.makeWord(memoryData, index);
                index += 2;
                ADUCounts[i] = (short)Utils.makeWord(memoryData, index);
                index += 2;

                index += 4; // spare
                tempRanges[i].min = (short)Utils.makeWord(memoryData, index);
                index += 4;
                tempRanges[i].max = (short)Utils.makeWord(memoryData, index);

                index += 6; // spare
            }

            try {
                String str = context.getFilesDir().getPath();

                for (int i = 0; i < CALI_ENTRY_MAX; i++) {
                    // Flash entries carry no frame rate, so the name gets neither a frame-rate
                    // suffix nor a G7 part. Example: serial 1234, FOV 25 and range -20..100 give
                    // Cali-1234-25-M20-100.dat.
                    String caliDatFilename = getCaliFileNameFlash(serialNumber, opticsFOV, tempRanges[i], (short)0, false);

                    File file = new File(str, caliDatFilename);
                    // The .dat data of entry i starts at CALI_FLASH_INDEX + i * CALI_SIZE and
                    // covers the directory plus all dat slots. With the numbers above that is 512
                    // + 2 * 12800 = 26112 bytes.
                    int offset = CALI_FLASH_INDEX + i * CALI_SIZE;
                    int count = caliDirOffset + caliDirEntries * CALI_DAT_MAX;

                    FileOutputStream fileOutput = new FileOutputStream(file, false);
                    fileOutput.write(memoryData, offset, count);
                    fileOutput.close();

                    // The curve follows the .dat data directly, stored as little-endian 4-byte
                    // floats with one float per ADU. An ADU count of 3000 gives 12000 bytes.
                    offset += count;
                    count = ((int)ADUCounts[i]) * Float.SIZE / 8;
                    ByteBuffer byteBuffer = ByteBuffer.wrap(memoryData, offset, count);
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
                    float[] curve = new float[floatBuffer.limit()];
                    floatBuffer.get(curve);

                    String curveFileName = getCurveFileName(serialNumber, opticsFOV, tempRanges[i], false);
                    file = new File(str, curveFileName);

                    FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

                    // Each curve line pairs an ADU with its temperature, the ADU counting up by
                    // one from firstADU. ADU 7000 and 25.5 give 7000 right-aligned in 14 columns,
                    // then 25.50000000 right-aligned in 18 columns; readCurveFile later splits
                    // this layout on spaces.
                    int value = firstADUs[i];
                    for (int j = 0; j < ADUCounts[i]; j++) {
                        String temperatureString = String.format(Locale.US, "%4.8f", curve[j]);
                        String line = String.format(Locale.US, "%1$14d%2$18s", value, temperatureString);
                        bufferedWriter.write(line);
                        bufferedWriter.newLine();
                        value++;
                    }
                    bufferedWriter.close();
                    fileOutputStream.close();

                    // Each curve region takes CALI_PRN_MAX bytes whatever the ADU count. After the
                    // last entry, index therefore points past that entry's curve region; the
                    // values set in earlier passes are overwritten.
                    index = offset + CALI_PRN_MAX;
                }

                // After the third entry, 56 bytes are skipped. A double-word length prefix then
                // gives the size of the main XML, which is copied byte for byte to
                // Cali-<serial>.xml.
                index += 56;
                int count = Utils.makeDoubleWord(memoryData, index);
                index += Integer.SIZE / 8;

                String caliXmlFileName = getMainXmlFileName();
                File file = new File(str, caliXmlFileName);
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                fileOutputStream.write(memoryData, index, count);
                fileOutputStream.close();

            } catch (IOException e) {
                // Files written before the failure stay on disk.
                e.printStackTrace();
                return false;
            }

            // The written files are then judged exactly like files already on disk: the XML is
            // parsed and every derived name is checked.
            return loadFromLocalStorage(context);

        } else {
            return false;
        }
    }
    
    /**
     * Unlike getTempRangeData, this method puts the display size into the cali file name as
     * frame-rate text. Rate 32 with 640x480 gives Cali-1234-25-M20-100-32-640x480.dat, and rate 0
     * adds neither suffix. It needs opticsList from a successful load and indices inside that
     * list.
     */
    void getTempRangeData_plus_suffix(int opticsIndex, int rangeIndex, int frameSize, int displayWidth, int displayHeigth, short wizard_sw_frameRate, Context context, Callback<TempRangeData> resultCallback) {
        Optics optics = opticsList.get(opticsIndex);
        TemperatureRange tempRange = optics.tempRanges.get(rangeIndex);
        String curveFileName = getCurveFileName(serialNumber, optics.FOV, tempRange, optics.isG7);

        FrameRate frameRate = new FrameRate();
        frameRate.frameRate = wizard_sw_frameRate;
        frameRate.frameRateText = displayWidth + "x" + displayHeigth;

        String caliFileName = getCaliFileName(serialNumber, optics.FOV, tempRange, frameRate, optics.isG7);
        Log.d(TAG, String.format("getTempRangeData() %d° [%d .. %d] index %d", optics.FOV, tempRange.min, tempRange.max, rangeIndex));

        TempRangeDataReaderTask task = new TempRangeDataReaderTask(curveFileName, caliFileName, frameSize, resultCallback);
        task.execute(context);
    }
    
    /**
     * Builds the file names from the chosen optics and range and reads the files in the
     * background. frameRateText is null here, so only -<rate> is appended, and only when the rate
     * is nonzero. The callback receives null if any read fails.
     */
    void getTempRangeData(int opticsIndex, int rangeIndex, int frameSize, short frameRate, Context context, Callback<TempRangeData> resultCallback) {
        Optics optics = opticsList.get(opticsIndex);
        TemperatureRange tempRange = optics.tempRanges.get(rangeIndex);
        String curveFileName = getCurveFileName(serialNumber, optics.FOV, tempRange, optics.isG7);

        FrameRate frameRate2 = new FrameRate();
        frameRate2.frameRate = frameRate;
        frameRate2.frameRateText = null;

        String caliFileName = getCaliFileName(serialNumber, optics.FOV, tempRange, frameRate2, optics.isG7);
        Log.d(TAG, String.format("getTempRangeData() %d° [%d .. %d] index %d", optics.FOV, tempRange.min, tempRange.max, rangeIndex));

        TempRangeDataReaderTask task = new TempRangeDataReaderTask(curveFileName, caliFileName, frameSize, resultCallback);
        task.execute(context);
    }

    CaliMainSection getMainSection() {
        return mainSection;
    }

    List<Optics> getOpticsList() {
        return opticsList;
    }

    /**
     * Matches exact names in the app files directory, the same directory every reader and writer
     * here uses.
     */
    private boolean localFileExists(String fileName, Context context) {
        String[] nameArr = context.getApplicationContext().fileList();
        for (String s : nameArr)
            if (s.equals(fileName))
                return true;
        return false;
    }

    /**
     * The flash writer, the downloader and the parser all use this same name to find the main XML.
     */
    private String getMainXmlFileName() {
        return "Cali-" + serialNumber + ".xml";
    }

    /**
     * Walks the XML with a pull parser as a flat stream. Each start tag name is kept in attribute,
     * and the next non-whitespace text is routed by that name. Section tags create objects and
     * attach them to the most recently opened parent, so the file must nest OpticsDef,
     * TemperatureRange, Framerates and Framerate in that order. Value tags fill whichever object
     * is current at that point.
     */
    private boolean readMainXmlFile(String xmlFileName, Context context) {
        final int SEC_OPTICS_DEF                = 0;
        final int SEC_TEMPERATURE_RANGE         = 1;
        final int SEC_FRAMERATES                = 2;
        final int SEC_FRAMERATE                 = 3;
        final int IGNORED                       = -1;

        final int TAG_OPTICS_TEC_B              = 0;
        final int TAG_OPTICS_TEC_C              = 1;
        final int TAG_OPTICS_TEC_D              = 2;
        final int TAG_OPTICS_TEC_OFFSET         = 3;
        final int TAG_OPTICS_TEC_GAIN           = 4;
        final int TAG_OPTICS_FLAGBOX_OFFSET     = 5;
        final int TAG_OPTICS_CHIP_FACTOR        = 6;
        final int TAG_OPTICS_CHIP_OFFSET        = 7;
        final int TAG_OPTICS_BOX_OFFSET         = 8;
        final int TAG_OPTICS_FLAG_CYCLES        = 9;
        final int TAG_OPTICS_FLAG_CYCLES_IGNORE = 10;
        final int TAG_OPTICS_FOV                = 11;
        final int TAG_OPTICS_SERIAL_NUMBER      = 12;
        final int TAG_OPTICS_TEXT               = 13;
        final int TAG_OPTICS_FRAME_ID           = 14;
        final int TAG_OPTICS_SKIM               = 15;
        final int TAG_OPTICS_TEMPERATURE_MIN    = 16;
        final int TAG_OPTICS_TEMPERATURE_MAX    = 17;
        final int TAG_OPTICS_FRAME_RATE         = 18;
        final int TAG_OPTICS_FRAME_RATE_TEXT    = 19;
        final int TAG_OPTICS_LAMBDA             = 20;

        // Both are replaced before parsing, so a re-read never appends to an earlier result.
        mainSection = new CaliMainSection();
        opticsList = new ArrayList<>();

        Optics optics = null;
        TemperatureRange tempRange = null;
        FrameRate frameRate = null;

        String str = context.getFilesDir().getPath();
        File file = new File(str, xmlFileName);
        try (FileInputStream inputStream = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);

            String attribute = "";

            // attribute is not reset on end tags, so text is always routed by the most recent
            // start tag. Whitespace-only text between tags is skipped.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Reset for every event, so a tag name outside the four section names opens no
                // object.
                int SEC_id = IGNORED;
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        attribute = parser.getName();
                        switch (attribute) {
                            case "OpticsDef":
                                SEC_id = SEC_OPTICS_DEF;
                                break;
                            case "TemperatureRange":
                                SEC_id = SEC_TEMPERATURE_RANGE;
                                break;
                            case "Framerates":
                                SEC_id = SEC_FRAMERATES;
                                break;
                            case "Framerate":
                                SEC_id = SEC_FRAMERATE;
                                break;
                        }

                        switch (SEC_id) {
                            case SEC_OPTICS_DEF:
                                // isG7 starts as false and becomes true only through a Text value
                                // of exactly G7.
                                optics = new Optics();
                                optics.isG7 = false;
                                optics.tempRanges = new ArrayList<>();
                                opticsList.add(optics);
                                break;

                            case SEC_TEMPERATURE_RANGE:
                                tempRange = new TemperatureRange();
                                optics.tempRanges.add(tempRange);
                                break;

                            // Without a Framerates element the range keeps frameRates null.
                            // getCaliFileList then expects a single cali file, named from a newly
                            // constructed FrameRate.
                            case SEC_FRAMERATES:
                                tempRange.frameRates = new ArrayList<>();
                                break;

                            case SEC_FRAMERATE:
                                frameRate = new FrameRate();
                                tempRange.frameRates.add(frameRate);
                                break;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (!parser.isWhitespace()) {
                            String data = parser.getText();
                            int TAG_xml_id = IGNORED;
                            switch (attribute) {
                                case "TecB":
                                    TAG_xml_id = TAG_OPTICS_TEC_B;
                                    break;
                                case "TecC":
                                    TAG_xml_id = TAG_OPTICS_TEC_C;
                                    break;
                                case "TecD":
                                    TAG_xml_id = TAG_OPTICS_TEC_D;
                                    break;
                                case "TempTECOffset":
                                    TAG_xml_id = TAG_OPTICS_TEC_OFFSET;
                                    break;
                                case "TempTECGain":
                                    TAG_xml_id = TAG_OPTICS_TEC_GAIN;
                                    break;
                                case "TempFlagOffset":
                                    TAG_xml_id = TAG_OPTICS_FLAGBOX_OFFSET;
                                    break;
                                case "TempChipFactor":
                                    TAG_xml_id = TAG_OPTICS_CHIP_FACTOR;
                                    break;
                                case "TempChipOffset":
                                    TAG_xml_id = TAG_OPTICS_CHIP_OFFSET;
                                    break;
                                case "TempBoxOffset":
                                    TAG_xml_id = TAG_OPTICS_BOX_OFFSET;
                                    break;
                                case "FlagCycles":
                                    TAG_xml_id = TAG_OPTICS_FLAG_CYCLES;
                                    break;
                                case "FlagCycles_Ignore":
                                    TAG_xml_id = TAG_OPTICS_FLAG_CYCLES_IGNORE;
                                    break;
                                case "FOV":
                                    TAG_xml_id = TAG_OPTICS_FOV;
                                    break;
                                case "SerNo":
                                    TAG_xml_id = TAG_OPTICS_SERIAL_NUMBER;
                                    break;
                                case "Text":
                                    TAG_xml_id = TAG_OPTICS_TEXT;
                                    break;
                                case "Fid":
                                    TAG_xml_id = TAG_OPTICS_FRAME_ID;
                                    break;
                                case "Skim":
                                    TAG_xml_id = TAG_OPTICS_SKIM;
                                    break;
                                case "TempLo":
                                    TAG_xml_id = TAG_OPTICS_TEMPERATURE_MIN;
                                    break;
                                case "TempHi":
                                    TAG_xml_id = TAG_OPTICS_TEMPERATURE_MAX;
                                    break;
                                case "FR":
                                    TAG_xml_id = TAG_OPTICS_FRAME_RATE;
                                    break;
                                case "FRText":
                                    TAG_xml_id = TAG_OPTICS_FRAME_RATE_TEXT;
                                    break;
                                case "Lambda":
                                    TAG_xml_id = TAG_OPTICS_LAMBDA;
                                    break;
                            }

                            // Main-section values go to the single CaliMainSection wherever they
                            // appear in the file. All other values go to the current optics, range
                            // or frame rate.
                            switch (TAG_xml_id) {
                                case TAG_OPTICS_TEC_B:
                                    mainSection.tecB = Short.parseShort(data);
                                    break;
                                case TAG_OPTICS_TEC_C:
                                    mainSection.tecC = Short.parseShort(data);
                                    break;
                                case TAG_OPTICS_TEC_D:
                                    mainSection.tecD = Short.parseShort(data);
                                    break;
                                case TAG_OPTICS_TEC_OFFSET:
                                    mainSection.tempTecOffset = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_TEC_GAIN:
                                    mainSection.tempTecGain = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_FLAGBOX_OFFSET:
                                    mainSection.tempFlagOffset = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_CHIP_FACTOR:
                                    mainSection.tempChipFactor = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_CHIP_OFFSET:
                                    mainSection.tempChipOffset = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_BOX_OFFSET:
                                    mainSection.tempBoxOffset = Float.parseFloat(data);
                                    break;
                                case TAG_OPTICS_FLAG_CYCLES:
                                    mainSection.flagCycles = Short.parseShort(data);
                                    break;
                                case TAG_OPTICS_FLAG_CYCLES_IGNORE:
                                    mainSection.flagCyclesIgnore = Short.parseShort(data);
                                    break;
                                case TAG_OPTICS_FOV:
                                    optics.FOV = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_SERIAL_NUMBER:
                                    optics.serialNumber = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_TEXT:
                                    optics.isG7 = data.equals("G7");
                                    break;
                                case TAG_OPTICS_FRAME_ID:
                                    tempRange.fid = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_SKIM:
                                    tempRange.skim = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_TEMPERATURE_MIN:
                                    tempRange.min = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_TEMPERATURE_MAX:
                                    tempRange.max = Integer.parseInt(data);
                                    break;
                                case TAG_OPTICS_FRAME_RATE:
                                    // A rate above 40 sets framerateistohighforIRmobile: 50 sets
                                    // it, 40 does not. frameRateText is cleared here, so FRText
                                    // only takes effect when it comes after FR in the same
                                    // Framerate.
                                    frameRate.frameRate = Short.parseShort(data);
                                    frameRate.frameRateText = null;
                                    if (frameRate.frameRate > 40) {
                                        frameRate.framerateistohighforIRmobile = true;
                                    } else {
                                        frameRate.framerateistohighforIRmobile = false;
                                    }
                                    break;
                                case TAG_OPTICS_FRAME_RATE_TEXT:
                                    frameRate.frameRateText = data;
                                    break;
                                case TAG_OPTICS_LAMBDA:
                                    tempRange.lambda = Double.parseDouble(data);
                                    break;
                            }
                        }
                        break;
                }
                parser.next();
            }
            return true;

        } catch (XmlPullParserException | IOException e) {
            // Only parser and I/O errors are caught here. They null opticsList and return false,
            // while mainSection keeps any fields already read.
            e.printStackTrace();
            opticsList = null;
            return false;
        }
    }

    /**
     * Lists every file a complete set needs, in the order the downloader fetches them. For each
     * optics and range it adds the curve file (longwave only), then one cali file per frame rate.
     * Example: one non-G7 range with rates 27 and 9 and no FRText gives
     * Kennlinie-1234-25-M20-100.prn, Cali-1234-25-M20-100-27.dat and Cali-1234-25-M20-100-9.dat.
     */
    private List<String> getCaliFileList() {
        List<String> caliFileList = new ArrayList<>();

        for (Optics optics : opticsList)
            for (TemperatureRange tempRange : optics.tempRanges) {
                if (!isShortwave)
                    caliFileList.add(getCurveFileName(serialNumber, optics.FOV, tempRange, optics.isG7));
                if (tempRange.frameRates != null) {
                    for (FrameRate frameRate : tempRange.frameRates)
                        caliFileList.add(getCaliFileName(serialNumber, optics.FOV, tempRange, frameRate, optics.isG7));
                } else {
                    FrameRate frameRate = new FrameRate();
                    caliFileList.add(getCaliFileName(serialNumber, optics.FOV, tempRange, frameRate, optics.isG7));
                }
            }

        return caliFileList;
    }

    /**
     * Example: serial 1234, FOV 25, range -20..100, not G7, gives Kennlinie-1234-25-M20-100.prn.
     */
    private String getCurveFileName(int serialNumber, int opticsFOV, TemperatureRange tempRange, boolean isG7) {
        String subString = getTempRangeFileId(serialNumber, opticsFOV, tempRange, isG7);
        return "Kennlinie-" + subString + ".prn";
    }

    /**
     * Takes the rate as a bare short and never adds text. With rate 0 the result matches what
     * getCaliFileName gives for a zero rate.
     */
    private String getCaliFileNameFlash(int serialNumber, int opticsFOV, TemperatureRange tempRange, short frameRate, boolean isG7) {
        String subString = getTempRangeFileId(serialNumber, opticsFOV, tempRange, isG7);
        if (frameRate != 0)
            subString += "-" + String.valueOf(frameRate);
        return "Cali-" + subString + ".dat";
    }

    /**
     * Text is appended only after a nonzero rate, so a FrameRate with rate 0 ignores its text.
     */
    private String getCaliFileName(int serialNumber, int opticsFOV, TemperatureRange tempRange, FrameRate frameRate, boolean isG7) {
        String str = getTempRangeFileId(serialNumber, opticsFOV, tempRange, isG7);
        if (frameRate.frameRate != 0) {
            str += "-" + String.valueOf(frameRate.frameRate);
            if (frameRate.frameRateText != null)
                str += "-" + frameRate.frameRateText;
        }
        return "Cali-" + str + ".dat";
    }

    /**
     * A minus sign in the minimum becomes M, so -20 reads M20; the maximum is not rewritten and
     * keeps any minus sign. G7 optics get G7 inserted after the FOV, as in 1234-25-G7-M20-100.
     */
    private String getTempRangeFileId(int serialNumber, int opticsFOV, TemperatureRange tempRange, boolean isG7) {
        String s1 = String.valueOf(serialNumber);
        String s2 = String.valueOf(opticsFOV);
        String s3 = String.valueOf(tempRange.min).replace('-', 'M');
        String s4 = String.valueOf(tempRange.max);
        if (!isG7)
            return s1 + "-" + s2 + "-" + s3 + "-" + s4;
        else
            return s1 + "-" + s2 + "-" + "G7" + "-" + s3 + "-" + s4;
    }

    /**
     * doInBackground runs on a worker thread. The progress strings and the final Boolean reach the
     * callbacks through onProgressUpdate and onPostExecute, which AsyncTask runs on the main
     * thread.
     */
    private class CaliDownloaderTask extends AsyncTask<Context, String, Boolean> {
        private Callback<String> progressCallback;
        private Callback<Boolean> resultCallback;

        private CaliDownloaderTask(Callback<String> progressCallback, Callback<Boolean> resultCallback) {
            this.progressCallback = progressCallback;
            this.resultCallback = resultCallback;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            Context context = params[0];

            // The folder path uses the first two and the first four characters of the serial
            // number, so the serial must have at least four digits or substring throws. Serial
            // 12345678 gives 12/1234/Califiles SN12345678/.
            final String serialNumberStr = String.valueOf(serialNumber);
            final String[] serverStrings = {
                    "http://calibration-1.example/data/imager/",
                    "http://calibration-2.example/data/imager/",
                    "http://calibration-3.example/data/imager/"
            };

            String localStorage = context.getFilesDir().getPath();
            String xmlMainFile = getMainXmlFileName();
            File file = new File(localStorage, xmlMainFile);

            String homeAddress = "";
            int server;
            // Servers are tried in order, and the first one that serves the main XML wins.
            // homeAddress keeps that server's folder for every later file.
            for (server = 0; server < serverStrings.length; server++) {
                homeAddress = serverStrings[server] + serialNumberStr.substring(0, 2) + "/" + serialNumberStr.substring(0, 4) + "/" + "Califiles SN" + serialNumber + "/";
                if (downloadFileFromInternet(homeAddress + xmlMainFile, file))
                    break;
                else
                    Log.d(TAG, "Server: " + serverStrings[server] + "contains no files or is death");
            }

            // The loop only runs to its end when no server delivered the XML.
            if (server == serverStrings.length)
                return false;

            Log.d(TAG, "Connects to Server: " + serverStrings[server]);
            // The downloaded XML decides which other files are fetched.
            if (!readMainXmlFile(xmlMainFile, context))
                return false;

            List<String> caliFileList = getCaliFileList();
            int percent = 0;
            // This is integer division: 7 files give 14 per file, so progress shows 0, 14, up to
            // 84, and never 100. Each value is published before its file is fetched.
            int increment = 100 / caliFileList.size();
            for (String caliFile : caliFileList) {
                String str = String.format(context.getString(R.string.message_loading_calibration_files), percent);
                publishProgress(str);

                file = new File(localStorage, caliFile);
                // File names come from the downloaded XML. The canonical-path check rejects any
                // name that would resolve outside the files directory, such as one containing ../,
                // and ends the whole download.
                if (!isInsideFolder(new File(localStorage), file))
                    return false;
                // Any failed file ends the task with false, and files already fetched stay on
                // disk.
                if (!downloadFileFromInternet(homeAddress + caliFile, file))
                    return false;

                percent += increment;
            }

            // Runs on this worker thread. It rebuilds opticsList and checks that every file
            // arrived.
            return loadFromLocalStorage(context);
        }

        /**
         * Comparing canonical paths resolves .. and links before the prefix test. Adding a
         * trailing separator stops a sibling folder such as files2 from passing as being inside
         * files.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String base = folder.getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... percent) {
            super.onProgressUpdate(percent);
            // percent[0] is the formatted message string published in doInBackground, not a
            // number.
            progressCallback.onResult(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            resultCallback.onResult(success);
        }

        /**
         * Probes first with a HEAD request with redirects turned off, so only a direct 200 counts;
         * a redirect, an error status or an exception returns false. The body is then fetched over
         * a new connection and copied in 10240-byte chunks, truncating any existing local file.
         */
        private boolean downloadFileFromInternet(String internetFileName, File localFile) {
            try {
                URL url = new URL(internetFileName);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("HEAD");
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                if (responseCode != HttpURLConnection.HTTP_OK)
                    return false;

                InputStream inputStream = url.openStream();
                try (DataInputStream dataInputStream = new DataInputStream(inputStream);
                     FileOutputStream fileOutput = new FileOutputStream(localFile, false)) {
                    byte[] buffer = new byte[10240];
                    int count;
                    try {
                        // read returns -1 at the end of the stream; this loop also stops if read
                        // returns 0.
                        while ((count = dataInputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        // A download broken off leaves no partial file behind.
                        localFile.delete();
                        throw e;
                    }
                }

                return true;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reads one temperature range's files into a new TempRangeData away from the main thread.
     * frameSize is the number of per-pixel entries expected in each array of the cali file.
     */
    private class TempRangeDataReaderTask extends AsyncTask<Context, Void, TempRangeData> {
        private String curveFileName;
        private String caliFileName;
        int frameSize;
        private Callback<TempRangeData> resultCallback;

        private TempRangeDataReaderTask(String curveFileName, String caliFileName, int frameSize, Callback<TempRangeData> resultCallback) {
            this.curveFileName = curveFileName;
            this.caliFileName = caliFileName;
            this.frameSize = frameSize;
            this.resultCallback = resultCallback;
        }

        @Override
        protected TempRangeData doInBackground(Context... params) {
            Context context = params[0];

            TempRangeData tempRangeData = new TempRangeData();
            // Shortwave ranges use only the cali file. Longwave ranges need the curve file first
            // and then the cali file, and a failure in either yields null.
            if (isShortwave) {
                if (!readShortwaveCaliFile(context, tempRangeData))
                    return null;
            } else {
                if (!readCurveFile(context, tempRangeData))
                    return null;
                if (!readCaliFile(context, tempRangeData))
                    return null;
            }

            return tempRangeData;
        }

        @Override
        protected void onPostExecute(TempRangeData result) {
            // result is null whenever a read failed, so the callback must handle null.
            resultCallback.onResult(result);
        }

        /**
         * Builds temperatures with one entry per parsed line, and sets firstAdu from the first
         * parsed line. Later ADU values are not stored, so entry k stands for firstAdu + k only
         * when the file's ADUs are consecutive, as those written by loadFromFlashMemory are.
         */
        private boolean readCurveFile(Context context, TempRangeData tempRangeData) {
            Log.d(TAG, "Start read curve file (Kennlinie.prn)");

            String str = context.getFilesDir().getPath();
            File file = new File(str, curveFileName);
            tempRangeData.temperatures = new ArrayList<>();

            try {
                InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader fileIn = new BufferedReader(inputStreamReader);

                boolean firstLine = true;
                float lastTemperature = Float.NEGATIVE_INFINITY;
                String aduString, temperatureString;
                int pos;

                String line;
                while ((line = fileIn.readLine()) != null) {
                    line = line.trim();

                    // When the line has a space, the first token is the ADU and the last token is
                    // the temperature. Without a space, the line is split at its last minus sign,
                    // for columns that run together with a negative temperature: 123-45.5 gives
                    // ADU 123 and temperature -45.5. A line with neither, or with a minus only at
                    // its start, is skipped.
                    pos = line.indexOf(' ');
                    if (pos >= 0) {
                        aduString = line.substring(0, pos);
                        pos = line.lastIndexOf(' ');
                        temperatureString = line.substring(pos + 1);
                    } else {
                        pos = line.lastIndexOf('-');
                        if (pos > 0) {
                            aduString = line.substring(0, pos);
                            temperatureString = line.substring(pos);
                        } else {
                            continue;
                        }
                    }

                    short adu = Short.valueOf(aduString);
                    float temperature = Float.valueOf(temperatureString);
                    // Temperatures are kept from ever decreasing: 10.0, 9.8, 10.2 are stored as
                    // 10.0, 10.0, 10.2.
                    if (temperature < lastTemperature)
                        temperature = lastTemperature;
                    lastTemperature = temperature;

                    if (firstLine) {
                        tempRangeData.firstAdu = adu;
                        firstLine = false;
                    }

                    tempRangeData.temperatures.add(lastTemperature);
                }

                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            Log.d(TAG, "Finish read curve file (Kennlinie.prn)");
            return true;
        }

        /**
         * Reads the whole file into memory, then decodes it in order using index as a cursor.
         * Every value is a word read with Utils.makeWord, and the cursor moves two bytes per word.
         * frameSize decides how many words each per-pixel array takes.
         */
        private boolean readCaliFile(Context context, TempRangeData tempRangeData) {
            Log.d(TAG, "Start read Cali.dat file");

            String str = context.getFilesDir().getPath();
            File file = new File(str, caliFileName);
            byte[] fileData = new byte[(int)file.length()];

            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bufferedInputStream.read(fileData, 0, fileData.length);
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // The header is 12 bytes: three words that are read and discarded, the calibration
            // point count, then 4 skipped bytes.
            int index = 0;
            Utils.makeWord(fileData, index);
            index += 2;
            Utils.makeWord(fileData, index);
            index += 2;
            Utils.makeWord(fileData, index);
            index += 2;
            int calibrationPointCount = Utils.makeWord(fileData, index);
            index += 2;
            index += 4;

            // Only the first two calibration points are used; the rest are stepped over. A first
            // word of 1250 gives chipTempRef (1250 - 1000) * 0.1 = 25.0. A second word of 65436,
            // cast to short, is -100 and gives energyDeltaBXFRef -1.0.
            for (int i = 0; i < calibrationPointCount; i++) {
                int calibrationPointTemperature = Utils.makeWord(fileData, index);
                index += 2;
                if (i == 0) {
                    tempRangeData.chipTempRef = (calibrationPointTemperature - 1000) * 0.1;
                } else if (i == 1) {
                    int temperature = (short)calibrationPointTemperature;
                    tempRangeData.energyDeltaBXFRef = temperature * 0.01;
                }
            }

            // Six scale shifts are followed by six offsets, and only indices 0, 1, 4 and 5 are
            // used below.
            final int GLOBAL_FACTOR_COUNT = 6;

            int[] globalFactors = new int[GLOBAL_FACTOR_COUNT];
            for (int i = 0; i < GLOBAL_FACTOR_COUNT; i++) {
                globalFactors[i] = Utils.makeWord(fileData, index);
                index += 2;
            }
            int[] globalOffsets = new int[GLOBAL_FACTOR_COUNT];
            for (int i = 0; i < GLOBAL_FACTOR_COUNT; i++) {
                globalOffsets[i] = Utils.makeWord(fileData, index);
                index += 2;
            }

            final int CORR_COSINUS      = 0;
            final int CORR_ALPHA        = 1;
            final int CORR_BOX_FACTOR   = 4;
            final int CORR_BOX_OFFSET   = 5;

            // Each factor word is a power-of-two shift: a word of 12 scales the raw values by
            // 1/4096.
            double cosinusFactor        = getFactor(globalFactors[CORR_COSINUS]);
            double alphaFactor          = getFactor(globalFactors[CORR_ALPHA]);
            double boxFactorFactor      = getFactor(globalFactors[CORR_BOX_FACTOR]);
            double boxFactorOffset      = globalOffsets[CORR_BOX_FACTOR];
            double boxOffsetFactor      = getFactor(globalFactors[CORR_BOX_OFFSET]);
            double boxOffsetOffset      = globalOffsets[CORR_BOX_OFFSET];

            Log.d(TAG, "Read cosinus values");

            // A cosine value that scales to exactly 0 marks its pixel index as dead. With a
            // nonzero factor, that only happens for a raw word of 0.
            double[] cosinusFactors = new double[frameSize];
            tempRangeData.deadPixels = new ArrayList<>();
            for (int i = 0; i < frameSize; i++) {
                int value = Utils.makeWord(fileData, index);
                index += 2;
                cosinusFactors[i] = value * cosinusFactor;
                if (cosinusFactors[i] == 0)
                    tempRangeData.deadPixels.add(i);
            }
            tempRangeData.cosinus = cosinusFactors;

            Log.d(TAG, String.format("Dead pixel count = %d", tempRangeData.deadPixels.size()));
            Log.d(TAG, "Read alpha values");

            double[] alphaFactors = new double[frameSize];
            for (int i = 0; i < frameSize; i++) {
                int value = Utils.makeWord(fileData, index);
                index += 2;
                alphaFactors[i] = value * alphaFactor;
            }
            tempRangeData.alpha = alphaFactors;

            // Flag Box Array 2x frameSize
            index += 2 * 2 * frameSize;

            Log.d(TAG, "Read box factor values");

            // Box values are scaled, then shifted: a word of 4000 with shift 12 and offset 2 gives
            // 4000 / 4096 - 2 = -1.0234375.
            double[] boxFactorArray = new double[frameSize];
            for (int i = 0; i < frameSize; i++) {
                int value = Utils.makeWord(fileData, index);
                index += 2;
                boxFactorArray[i] = value * boxFactorFactor - boxFactorOffset;
            }
            tempRangeData.boxFactor = boxFactorArray;

            Log.d(TAG, "Read box offset values");

            double[] boxOffsetArray = new double[frameSize];
            for (int i = 0; i < frameSize; i++) {
                int value = Utils.makeWord(fileData, index);
                index += 2;
                boxOffsetArray[i] = value * boxOffsetFactor - boxOffsetOffset;
            }
            tempRangeData.boxOffset = boxOffsetArray;

            Log.d(TAG, "Finish read Cali.dat file");
            return true;
        }

        /**
         * Checks only the size: after a 14-byte header, the rest must be whole blocks of frameSize
         * * 2 + 2 bytes. With frameSize 100 a block is 202 bytes, so a 620-byte file passes (14 +
         * 3 * 202) and a 621-byte file fails. The file is kept raw, header included, in
         * shortwaveData.
         */
        private boolean readShortwaveCaliFile(Context context, TempRangeData tempRangeData) {
            Log.d(TAG, "Start reading file " + caliFileName);

            String str = context.getFilesDir().getPath();
            File file = new File(str, caliFileName);

            int fileSize = (int)file.length();
            final int HEADER_SIZE = 2 * 7;

            int dataSize = fileSize - HEADER_SIZE;
            int blockSize = frameSize * 2 + 2;

            if (dataSize % blockSize != 0)
                return false;

            tempRangeData.shortwaveData = new byte[fileSize];

            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bufferedInputStream.read(tempRangeData.shortwaveData);
                bufferedInputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            Log.d(TAG, "Finish reading file " + caliFileName);
            return true;
        }

        /**
         * Returns 2 to the power of minus index: 0 gives 1.0 and 3 gives 0.125.
         */
        private double getFactor(int index) {
            return 1.0 / (double)(1 << index);
        }
    }
}
