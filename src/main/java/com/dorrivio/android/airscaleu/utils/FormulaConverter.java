package com.dorrivio.android.airscaleu.utils;

/**
 * Unit conversions and body-composition estimates. Weight in kg, height in cm, age in years,
 * resistance in ohms, gender 1 = male; fat, water and muscle in percent of weight, bone in kg.
 */
public class FormulaConverter {

    public static float kg2lb(float kg) {
        return kg * 2.2046226f;
    }

    public static float ic2cm(float inch) {
        return inch * 2.54f;
    }

    public static float getBmi(float weight, float height) {
        float m = height / 100f;
        return weight / (m * m);
    }

    /**
     * Mifflin-St Jeor (1990), kcal per day.
     */
    public static float getBmr(float weight, float height, int age, int gender) {
        return 10f * weight + 6.25f * height - 5f * age + (gender == 1 ? 5f : -161f);
    }

    /**
     * Fat-free mass from the impedance index (Sun et al. 2003, NHANES III), fat = the rest of the
     * weight. -1 when there is no usable resistance.
     */
    public static float getFat(float weight, float height, int age, int resistance, int gender) {
        if (resistance <= 0) return -1;
        float index = height * height / resistance;
        float ffm = gender == 1
                ? -10.68f + 0.65f * index + 0.26f * weight + 0.02f * resistance
                : -9.53f + 0.69f * index + 0.17f * weight + 0.02f * resistance;
        return (weight - ffm) / weight * 100f;
    }

    /**
     * Fat-free mass is about 73 % water (Wang et al. 1999).
     */
    public static float getWater(float fat, int resistance, int gender) {
        return (100f - fat) * 0.73f;
    }

    /**
     * Skeletal muscle as half the lean body mass (Boer 1984) less 0.071 kg per year of age
     * (Janssen et al. 2000).
     */
    public static float getMuscle(float weight, float height, int age, int gender) {
        float muscle = leanBodyMass(weight, height, gender) * 0.5f - 0.071f * age;
        return muscle / weight * 100f;
    }

    /**
     * Bone mineral as about 5 % of the lean body mass (Boer 1984).
     */
    public static float getBone(float weight, float height, int age, int gender) {
        return leanBodyMass(weight, height, gender) * 0.05f;
    }

    private static float leanBodyMass(float weight, float height, int gender) {
        return gender == 1
                ? 0.407f * weight + 0.267f * height - 19.2f
                : 0.252f * weight + 0.473f * height - 48.3f;
    }
}
