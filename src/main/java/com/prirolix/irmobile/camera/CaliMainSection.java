package com.prirolix.irmobile.camera;

/**
 * Основной раздел калибровочных данных камеры
 */
class CaliMainSection {

    // Смещение температуры флага
    float tempFlagOffset;
    // Коэффициент температуры чипа
    float tempChipFactor;
    // Смещение температуры чипа
    float tempChipOffset;
    // Смещение температуры корпуса
    float tempBoxOffset;
    /**
     * Fields from here down are kept but only the first six values go into toArray.
     */
    short flagCycles;
    short flagCyclesIgnore;
    short tecB;
    short tecC;
    short tecD;
    float tempTecGain;
    float tempTecOffset;

    /**
     * Преобразует основные параметры в массив
     * @return массив значений
     */
    float[] toArray() {
        // The short fields widen to float; the tec and tempTec fields are not included.
        return new float[] {tempFlagOffset, tempChipFactor, tempChipOffset, tempBoxOffset, flagCycles, flagCyclesIgnore};
    }

}
