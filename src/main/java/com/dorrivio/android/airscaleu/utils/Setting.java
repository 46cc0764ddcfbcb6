/*
 * Holds process-wide display settings as public mutable statics that other code reads directly,
 * such as WeekChartFragment choosing kg or lb from WEIGHT_UNIT.
 */
package com.dorrivio.android.airscaleu.utils;

import java.util.Locale;

public class Setting {

    /**
     * WEIGHT_UNIT and WEIGHT_UNIT_STRING are separate fields, so they must be changed together or
     * values converted by one get labelled with the other.
     */
    public static int WEIGHT_UNIT = WeightUnit.WEIGHT_UNIT_KG;
    public static String WEIGHT_UNIT_STRING = WeightUnitString.WEIGHT_UNIT_KG;

    public static final Locale SPANISH = new Locale("es", "ES");

    public static boolean isDarkMode = true;
    public static String LANGUAGE = "";
    public static boolean isChinese = false;

    public class WeightUnit {
        public static final int WEIGHT_UNIT_KG = 1;
        public static final int WEIGHT_UNIT_LB = 0;
    }

    public class WeightUnitString {
        public static final String WEIGHT_UNIT_KG = "kg";
        public static final String WEIGHT_UNIT_LB = "lb";
    }


}
