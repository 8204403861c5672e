/*
 * Base class for thermal and test cameras that wraps a native UVC camera and manages the colour
 * scale of the images. `create` returns a simulator or a USB camera; the subclass connects, fills
 * in the revision numbers, calls `calculateSeriesAndModel` and sets `uvcCamera`. `setVideoFormat`
 * passes a frame description to the native camera and sets the image size, and
 * `setTemperatureRange` turns on calibrated measurement. From then on, each `getFrame` records the
 * hot-spot and cold-spot temperatures and updates the scale for the current mode, with three-sigma
 * results coming back through `onThreeSigmaScaleCalculated`. Snapshots and recordings are handed
 * to the native camera and stored under the public DCIM folder.
 */
package com.prirolix.irmobile.camera;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.prirolix.irmobile.common.Callback;
import com.prirolix.uvccamera.Frame;
import com.prirolix.uvccamera.FrameDescription;
import com.prirolix.uvccamera.Metadata;
import com.prirolix.uvccamera.SnapshotMetadata;
import com.prirolix.uvccamera.TempRangeData;
import com.prirolix.uvccamera.UVCCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Базовый класс камеры PRIROLIX. Получает кадры и управляет цветовой шкалой
 */
public abstract class Camera implements ThreeSigmaScale.Listener {

    private static final String TAG = Camera.class.getSimpleName();

    /**
     * The same name is used for the recording in DCIM and for its copy in the app cache.
     */
    static final String RECORD_FILE_NAME = "simulator_video.bin";

    public enum Type {
        /** Неизвестный тип */
        UNKNOWN,

        /** Симулятор */
        SIMULATOR,

        /** Тепловизор */
        INFRARED,

        /** USB-камера Microdia */
        MICRODIA,

        /** Камера PAC7332 */
        PAC7332
    }

    Context context;

    /**
     * Подключена ли камера; читается из разных потоков
     */
    volatile boolean isConnected;

    private final Type type;

    /**
     * Not assigned in this class; methods that delegate to it use it without a null check, so a
     * subclass must set it before they are called.
     */
    UVCCamera uvcCamera;

    /**
     * Модель камеры
     */
    Model model;

    /**
     * Серия камеры
     */
    Series series;

    /**
     * Относится ли камера к коротковолновой серии
     */
    private boolean isShortwave;

    /**
     * Текущая версия аппаратного обеспечения
     */
    int hardwareRevision;

    /**
     * Текущая версия встроенного ПО
     */
    int firmwareRevision;

    /**
     * Текущий серийный номер камеры
     */
    int serialNumber;

    /**
     * Текущий видеоформат
     */
    VideoFormat currentVideoFormat;

    /**
     * Indexed directly by the id passed to `setVideoFormat`.
     */
    private VideoFormat[] videoFormats;

    /**
     * Текущая функция обратного вызова для сообщения о ходе выполнения
     */
    Listener listener;

    /**
     * `getFrame` copies into this object instead of replacing it, so it must be non-null once
     * calibration data is set.
     */
    Metadata lastMetadata;

    private boolean isShowingSnapshot;

    /**
     * Температуры горячей и холодной точек последнего кадра
     */
    private float lastHotSpotTemp, lastColdSpotTemp;

    /**
     * Ширина изображения
     */
    int width;

    /**
     * Высота изображения
     */
    int height;

    /**
     * Текущая цветовая шкала
     */
    private ColorScale colorScale = new ColorScale();

    /**
     * Passes itself as listener, so three-sigma results come back to
     * `onThreeSigmaScaleCalculated`.
     */
    private ThreeSigmaScale threeSigmaScale = new ThreeSigmaScale(this);

    /**
     * Ограничена ли частота кадров
     * */
    boolean frameRateLimited;

    /**
     * Информация о диапазоне температур кривой калибровки
     */
    TemperatureRange curTempRange;

    /**
     * true, если камера имеет данные калибровки используемого TemperatureRange
     */
    volatile boolean hasCaliData;

    /**
     * true, если в настоящее время идет запись
     */
    boolean recordActive;

    /**
     * true, если камера является видеопирометром
     */
    boolean isVideoPyrometer;

    /**
     * Камера получает видимый канал
     */
    abstract boolean supportsVisibleChannel();

    /**
     * Камера может сохранить /загрузить снимок
     */
    abstract boolean canTakeSnapshots();

    public static Camera create(Type type, Context context) {
        // Any type other than SIMULATOR, UNKNOWN included, gives a USB camera.
        return type == Type.SIMULATOR ?
                new SimulatorCamera(context) :
                new UsbCamera(type, context);
    }

    Camera(Type type, Context context) {
        this.type = type;
        this.context = context;
    }

    /**
     * Подключаемся к камере
     */
    public abstract void connect();

    /**
     * Отключаемся от камеры.
     */
    public abstract void disconnect();

    abstract void destroy();

    public abstract void startStreaming();

    abstract void onFirstFrameShown();

    public void setListener(Camera.Listener listener) {
        Log.d(TAG, "setListener()");
        this.listener = listener;
    }

    void removeListener() {
        this.listener = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public Type getType() {
        return type;
    }

    VideoFormat[] getVideoFormats() {
        return videoFormats;
    }

    public void setVideoFormats(VideoFormat[] videoFormats) {
        this.videoFormats = videoFormats;
    }

    /**
     * Получает следующее доступное изображение
     * @return кадр или null, если камера не подключена или кадра нет
     */
    public Frame getFrame() {
        // Checked first so the native camera is not touched while disconnected.
        if(!isConnected) {
            return null;
        }
        Frame frame = uvcCamera.getFrame();

        if (frame == null) return null;

        // Without calibration data, frames are still returned, but the spot temperatures stay
        // unchanged.
        if (hasCaliData) {
            lastMetadata.copyFrom(frame.metadata);

            lastHotSpotTemp = frame.getTemperature(lastMetadata.hotSpotPos);
            lastColdSpotTemp = frame.getTemperature(lastMetadata.coldSpotPos);
        }

        // In MIN_MAX the scale follows each frame, e.g. cold 21.5 and hot 36.0 give min = left =
        // 21.5 and max = right = 36.0; these values are not sent to the native camera here.
        if (colorScale.mode == ColorScale.Mode.MIN_MAX) {
            // Обновление цветовой шкалы "на лету" в соответствии с текущим диапазоном изображения:
            // границы шкалы задаются температурами холодной и горячей точек кадра.
            colorScale.minTemp = colorScale.leftTemp = lastColdSpotTemp;
            colorScale.maxTemp = colorScale.rightTemp = lastHotSpotTemp;
        } else if (colorScale.mode == ColorScale.Mode.THREE_SIGMA) {
            // In MANUAL mode nothing is recalculated per frame.
            threeSigmaScale.calculate(frame.temperature, lastColdSpotTemp, lastHotSpotTemp);
        }
        return frame;
    }

    /**
     * Получаем текущий тип, версию программного обеспечения и аппаратное обеспечение версии
     * Это полезно для определения функциональности камеры
     * */
    int getHardwareRevision() {
        return hardwareRevision;
    }

    int getFirmwareRevision() {
        return firmwareRevision;
    }

    int getSerialNumber() {
        return serialNumber;
    }

    Model getModel() {
        return model;
    }

    boolean isShortwave() {
        return isShortwave;
    }

    abstract void loadCaliDataFromFlashMemory(Callback<byte[]> onCompleted);

    abstract void renewFlag();

    abstract void setRelFocusMotorPos(float pos);
    abstract float getRelFocusMotorPos();
    public abstract int getProperty(UVCCamera.Property id);

    public abstract void setProperty(UVCCamera.Property id, int value);

    /**
     * Определяет серию и модель камеры по версиям аппаратного и встроенного ПО
     */
    void calculateSeriesAndModel() {

        // Cleared first so any unmatched or unknown case leaves the flag false.
        isShortwave = false;

        // A hardware revision of 20..2999 means PI and 3000..4199 means Xi; anything else sets
        // both series and model to Unknown and stops.
        if (20 <= hardwareRevision && hardwareRevision < 3000)
            series = Series.PI;
        else if (3000 <= hardwareRevision && hardwareRevision <= 4199)
            series = Series.Xi;
        else {
            series = Series.Unknown;
            model = Model.Unknown;
            return;
        }

        // проверьте модель
        if (hardwareRevision <= 99 && 2000 <= firmwareRevision && firmwareRevision < 2200)
            model = Model.PI160;
        else if (hardwareRevision <= 99 && 2200 <= firmwareRevision && firmwareRevision < 2400)
            model = Model.PI200;
        else if ((hardwareRevision == 20 || 400 <= hardwareRevision && hardwareRevision < 405) && 2400 <= firmwareRevision && firmwareRevision < 2450)
            model = Model.PI400;
        else if (405 <= hardwareRevision && hardwareRevision <= 499 && 2450 <= firmwareRevision && firmwareRevision < 2600)
            model = Model.PI400i;
        else if (600 <= hardwareRevision && hardwareRevision <= 699 && 2600 <= firmwareRevision && firmwareRevision < 2800)
            model = Model.PI640;
        else if (2100 <= hardwareRevision && hardwareRevision <= 2199 && 2800 <= firmwareRevision && firmwareRevision < 3000) {
            model = Model.PI1M;
            isShortwave = true;
        } else if (3000 <= hardwareRevision && hardwareRevision <= 3199 && 3000 <= firmwareRevision && firmwareRevision <= 3199) {
            model = Model.Xi80;
            isShortwave = false;
        } else if (3400 <= hardwareRevision && hardwareRevision <= 3599 && 3400 <= firmwareRevision && firmwareRevision <= 3599) {
            model = Model.Xi400;
            isShortwave = false;
        } else if (3800 <= hardwareRevision && hardwareRevision <= 3989 && 3800 <= firmwareRevision && firmwareRevision <= 3989) {
            model = Model.Xi410;
            isShortwave = false;
        } else if (3990 <= hardwareRevision && hardwareRevision <= 3999 && 3800 <= firmwareRevision && firmwareRevision <= 3989) {
            model = Model.Xi410MT;
            isShortwave = false;
        } else if (4000 <= hardwareRevision && hardwareRevision <= 4199 && 4000 <= firmwareRevision && firmwareRevision <= 4199) {
            isShortwave = true;
            model = Model.Xi1M;
        } else if (3600 <= hardwareRevision && hardwareRevision <= 3799 && 3600 <= firmwareRevision && firmwareRevision <= 3799) {
            isShortwave = false;
            model = Model.XI440;
        } else
            model = Model.Unknown;
    }

    /**
     * Переключается на выбранный видеоформат и передаёт описание кадра камере
     */
    public void setVideoFormat(int videoFormatId) {
        Log.d(TAG, "setVideoFormat = " + videoFormatId);
        // An id outside the array throws ArrayIndexOutOfBoundsException before any camera state
        // changes.
        currentVideoFormat = videoFormats[videoFormatId];
        int[] frameDescr = FrameData.getFrameDescription(currentVideoFormat);
        // A video pyrometer uses the single position 0; other cameras use the first position set
        // from FrameData.
        int[] metadataPositions = isVideoPyrometer ? new int[] { 0 } : FrameData.GetMetadataPositions(currentVideoFormat.Def).get(0);
        uvcCamera.setFrameDescription(frameDescr, metadataPositions);
        // Width and height are taken from the description array at the indices given by the
        // FrameDescription ordinals.
        width  = frameDescr[FrameDescription.IR_WIDTH.ordinal()];
        height = frameDescr[FrameDescription.IR_HEIGHT.ordinal()];
    }

    public boolean hasVideoFormat() {
        return currentVideoFormat != null;
    }

    /**
     * Устанавливает диапазон измерения температуры, f.i. 0 .. 100 ° C
     */
    void setTemperatureRange(TemperatureRange tempRange, TempRangeData tempRangeData) {
        Log.d(TAG, String.format("setTemperatureRange = [%d .. %d]", tempRange.min, tempRange.max));
        uvcCamera.setTemperatureRange(tempRangeData, tempRange.min, tempRange.max);
        // From here on `getFrame` reads spot temperatures and the colour-scale modes can be
        // changed.
        hasCaliData = true;
        curTempRange = tempRange;
    }

    boolean hasCaliData() { return hasCaliData; }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    short getFrameRate() {
        // The third element of the format's `In` array is cast to short.
        return (short)currentVideoFormat.In[2];
    }

    public void setPalette(int[] palette) {
        // Silently ignored while disconnected.
        if (!isConnected)
            return;
        uvcCamera.setPalette(palette);
    }

    /**
     * Установка / получение растяжения цветового диапазона
     */
    ColorScale getColorScale() {
        return colorScale;
    }

    void setColorScale(ColorScale newColorScale) {
        // Values are copied into the existing object so references returned by `getColorScale`
        // stay current; the native camera gets only the left and right bounds.
        colorScale.copyFrom(newColorScale);
        uvcCamera.setColorScale(newColorScale.leftTemp, newColorScale.rightTemp);
    }

    void setColorScaleMode(ColorScale.Mode mode) {
        // Without calibration data, or when the mode is unchanged, the call does nothing.
        if (! hasCaliData || colorScale.mode == mode)
            return;
        colorScale.mode = mode;
        switch (mode) {
            case MANUAL:
                // Если мы перешли к MANUAL, мы принимаем текущие крайние температуры кадра за границы цветовой шкалы
                colorScale.minTemp = colorScale.leftTemp = lastColdSpotTemp;
                colorScale.maxTemp = colorScale.rightTemp = lastHotSpotTemp;
                uvcCamera.setColorScale(colorScale.leftTemp, colorScale.rightTemp);
                break;
            case MIN_MAX:
                // Сбрасываем границы цветовой шкалы
                uvcCamera.setColorScale(0, 0);
                break;
            case THREE_SIGMA:
                // Цветовая шкала обновится при обработке следующих кадров
                break;
        }
    }

    void setColorScaleLevel(float leftLevel, float rightLevel) {
        // Levels are fractions of min..max, e.g. min 20, max 40, levels 0.25 and 0.75 give left 25
        // and right 35; levels outside 0..1 reach past the range.
        float totalRange = colorScale.maxTemp - colorScale.minTemp;
        colorScale.leftTemp = colorScale.minTemp + leftLevel * totalRange;
        colorScale.rightTemp = colorScale.minTemp + rightLevel * totalRange;
        uvcCamera.setColorScale(colorScale.leftTemp, colorScale.rightTemp);
    }

    // {@link ThreeSigmaScale.Listener}
    @Override
    public void onThreeSigmaScaleCalculated(float min, float max) {
        // Both the outer and inner bounds are set, so a later `setColorScaleLevel` works within
        // this new range.
        colorScale.leftTemp = colorScale.minTemp = min;
        colorScale.rightTemp = colorScale.maxTemp = max;
        if (isConnected)
            uvcCamera.setColorScale(colorScale.leftTemp, colorScale.rightTemp);
    }

    /**
     * Передаёт камере основной раздел калибровочных данных
     */
    abstract void setCaliMainSection(CaliMainSection caliMainSection);

    /**
     * Показывает сохранённый снимок из файла
     */
    boolean showSnapshot(String snapshotFilePath) {
        SnapshotMetadata snapshotMetadata = uvcCamera.showSnapshot(snapshotFilePath);
        // On a null result nothing changes and the live image stays in place.
        if (snapshotMetadata == null)
            return false;
        width  = snapshotMetadata.width;
        height = snapshotMetadata.height;
        isShowingSnapshot = true;
        return true;
    }

    boolean isShowingSnapshot() { return isShowingSnapshot; }

    /**
     * Скрыть изображение
     */
    void hideSnapshot() {
        // Restores the size from the current video format, which therefore must be set.
        if (!isShowingSnapshot) {
            return;
        }
        int[] frameDescr = FrameData.getFrameDescription(currentVideoFormat);
        uvcCamera.hideSnapshot(frameDescr);
        width  = frameDescr[FrameDescription.IR_WIDTH.ordinal()];
        height = frameDescr[FrameDescription.IR_HEIGHT.ordinal()];
        isShowingSnapshot = false;
    }

    /**
     * Сохраняет снимок
     * @param opticsType тип оптики
     * @param subdir подпапка в DCIM
     * @return true, если снимок сохранён
     */
    boolean takeSnapshot(int opticsType, String subdir) {

        // Сделать папку снимка
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + subdir);
        if (!directory.exists()) {
            boolean isSuccess = directory.mkdirs();
            if (!isSuccess) {
                Log.e(TAG, "Snapshot directory cannot be created");
                return false;
            }
        }

        String fileName = serialNumber + ".tiff";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss ", Locale.GERMANY);
        long t = System.currentTimeMillis();
        // The path is the subdir under DCIM, then a timestamp in the pattern `yyyy-MM-dd hh-mm-ss
        // ` (ending with a space), then the serial number and `.tiff`.
        String filePath = directory.getAbsolutePath() + "/" + sdf.format(t) + fileName;
        SnapshotMetadata snapshotMetadata = new SnapshotMetadata();
        snapshotMetadata.filePath = filePath;
        snapshotMetadata.serialNumber = serialNumber;
        snapshotMetadata.optics = opticsType;
        // `curTempRange` is set only by `setTemperatureRange`, so that must be called first.
        snapshotMetadata.tempMinRange = curTempRange.min;
        snapshotMetadata.tempMaxRange = curTempRange.max;
        snapshotMetadata.lambda = curTempRange.lambda;
        snapshotMetadata.hardwareRev = hardwareRevision;
        snapshotMetadata.firmwareRev = firmwareRevision;
        return uvcCamera.takeSnapshot(snapshotMetadata);
    }

    /**
     * Видеозапись и воспроизведение
     */
    void recordFrames(boolean enabled, Context context) {
        String videoFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + RECORD_FILE_NAME;
        uvcCamera.recordFrames(enabled, videoFilePath);

        // Starting a recording returns here; stopping it goes on to copy the finished file.
        recordActive = enabled;
        if (recordActive) {
            return;
        }
        // скопировать видео в кэш
        int n;
        byte[] buffer = new byte[10 * 1024];
        // The copy overwrites any earlier file of the same name in the cache directory.
        String cachePath = context.getCacheDir() + "/" + RECORD_FILE_NAME;
        try (FileInputStream fis = new FileInputStream(videoFilePath);
             FileOutputStream fos = new FileOutputStream(cachePath, false)) {
            // The loop stops when `read` returns 0 or -1.
            while ((n = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, n);
            }
        }
        catch(IOException ex) {
            // Copy errors are only printed; the caller gets no signal of failure.
            ex.printStackTrace();
        }
    }

    public interface Listener {

        /**
         * Вызывается после подключения камеры
         * @param videoFormatIds идентификаторы видеоформатов
         */
        void onCameraConnected(int[] videoFormatIds);

        /**
         * Вызывается после отключения камеры
         */
        void onCameraDisconnected();

        void onCameraDetached();

        void onCameraError(int error);

        /**
         * Сообщает о ходе выполнения
         */
        void onProgress(String text);

    }

}
