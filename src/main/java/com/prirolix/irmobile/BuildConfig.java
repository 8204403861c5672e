package com.prirolix.irmobile;

/**
 * Автоматически сгенерированный класс. Не нужно его изменять
 */
public final class BuildConfig {
    /**
     * Это поле подходит только для отладки. Он используется, чтобы определить, является ли это RELEASE или DEBUG
     */
    public static final boolean DEBUG = false;

    /**
     * Идентификатор приложения
     */
    public static final String APPLICATION_ID = "com.prirolix.irmobile";

    /**
     * Тип сборки приложения
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Код версии сборки
     */
    public static final int VERSION_CODE = 169;

    /**
     * Название версии, видимое пользователю
     */
    public static final String VERSION_NAME = "2.1.169";
}
