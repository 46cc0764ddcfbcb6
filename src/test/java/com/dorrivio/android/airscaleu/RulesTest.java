package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrivio.android.airscaleu.bean.ScaleData;
import com.dorrivio.android.airscaleu.service.DataDecodeUtil;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules weighing rests on: frame decoding, the frame check sum and the body-composition estimates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** 0x55 0xAA state weight(lo,hi) resistance(lo,hi) sum. */
    private static ScaleData decode(int state, int weightTenths, int resistance) {
        return DataDecodeUtil.buffer2Data(bytes(0x55, 0xAA, state, weightTenths & 0xff, weightTenths >> 8,
                resistance & 0xff, resistance >> 8, 0));
    }

    /** buffer2Data reads type bit, 7-bit state, weight in tenths and resistance; unusable resistances become -1. */
    @Test
    public void gattFramesDecode() {
        ScaleData d = DataDecodeUtil.buffer2Data(bytes(0x55, 0xAA, 0x84, 0x2C, 0x02, 0xF4, 0x01, 0xA6));
        assertEquals(1, d.getType());
        assertEquals(4, d.getState());
        assertEquals(55.6f, d.getWeight(), 0.001f);
        assertEquals(500, d.getResistance());
        ScaleData locked = decode(0x03, 1500, 300);
        assertEquals(0, locked.getType());
        assertEquals(3, locked.getState());
        assertEquals(150.0f, locked.getWeight(), 0.001f);
        assertEquals(-1, decode(0x84, 700, 199).getResistance());
        assertEquals(200, decode(0x84, 700, 200).getResistance());
        assertEquals(199, decode(0x04, 700, 199).getResistance());
        assertEquals(1000, decode(0x04, 700, 1000).getResistance());
        assertEquals(-1, decode(0x04, 700, 1001).getResistance());
        assertNull(DataDecodeUtil.buffer2Data(bytes(0x55, 0xAA, 0x84, 0x2C, 0x02, 0xF4, 0x01)));
    }

    /** buffer2ScaleData (advertisements) keeps state and weight, with type 0 and resistance 500. */
    @Test
    public void advertisementFramesDecode() {
        ScaleData d = DataDecodeUtil.buffer2ScaleData(bytes(0x55, 0xAA, 0x90, 0xBC, 0x02, 0x96, 0x00, 0));
        assertEquals(0, d.getType());
        assertEquals(0x10, d.getState());
        assertEquals(70.0f, d.getWeight(), 0.001f);
        assertEquals(500, d.getResistance());
        assertNull(DataDecodeUtil.buffer2ScaleData(new byte[7]));
    }

    /** The last byte must be the low 8 bits of the sum of the bytes before it. */
    @Test
    public void checkBufferSum() {
        // 0x55+0xAA+0x84+0x2C+0x02+0xF4+0x01 = 678 = 0x2A6 -> 0xA6
        assertTrue(Tools.checkBufferSum(bytes(0x55, 0xAA, 0x84, 0x2C, 0x02, 0xF4, 0x01, 0xA6)));
        assertFalse(Tools.checkBufferSum(bytes(0x55, 0xAA, 0x84, 0x2C, 0x02, 0xF4, 0x01, 0xA7)));
        // 0x55+0xAA+0x00+0xBC+0x02 = 445 = 0x1BD -> 0xBD
        assertTrue(Tools.checkBufferSum(bytes(0x55, 0xAA, 0x00, 0xBC, 0x02, 0x00, 0x00, 0xBD)));
    }

    /**
     * Worked by hand from FormulaConverter's formulas.
     * Man, 70 kg, 175 cm, 30 years, 500 ohm: BMI 70/1.75^2 = 22.86; BMR 700+1093.75-150+5 = 1648.75;
     * index 175^2/500 = 61.25, FFM -10.68+0.65*61.25+0.26*70+0.02*500 = 57.33, fat (70-57.33)/70 = 18.10 %;
     * water 81.90*0.73 = 59.79 %; LBM 0.407*70+0.267*175-19.2 = 56.015, muscle (28.0075-2.13)/70 = 36.97 %,
     * bone 56.015*0.05 = 2.80 kg.
     */
    @Test
    public void maleEstimates() {
        assertEquals(22.86f, FormulaConverter.getBmi(70, 175), 0.1f);
        assertEquals(1648.75f, FormulaConverter.getBmr(70, 175, 30, 1), 0.1f);
        float fat = FormulaConverter.getFat(70, 175, 30, 500, 1);
        assertEquals(18.10f, fat, 0.1f);
        assertEquals(59.79f, FormulaConverter.getWater(fat, 500, 1), 0.1f);
        assertEquals(36.97f, FormulaConverter.getMuscle(70, 175, 30, 1), 0.1f);
        assertEquals(2.80f, FormulaConverter.getBone(70, 175, 30, 1), 0.1f);
        assertEquals(154.32f, FormulaConverter.kg2lb(70), 0.1f);
        assertEquals(25.4f, FormulaConverter.ic2cm(10), 0.1f);
    }

    /**
     * Woman, 60 kg, 165 cm, 40 years, 600 ohm: BMI 60/1.65^2 = 22.04; BMR 600+1031.25-200-161 = 1270.25;
     * index 165^2/600 = 45.375, FFM -9.53+0.69*45.375+0.17*60+0.02*600 = 43.98, fat (60-43.98)/60 = 26.70 %;
     * water 73.30*0.73 = 53.51 %; LBM 0.252*60+0.473*165-48.3 = 44.865, muscle (22.4325-2.84)/60 = 32.65 %,
     * bone 2.24 kg. A resistance of -1 gives a negative fat.
     */
    @Test
    public void femaleEstimatesAndUnusableResistance() {
        assertEquals(22.04f, FormulaConverter.getBmi(60, 165), 0.1f);
        assertEquals(1270.25f, FormulaConverter.getBmr(60, 165, 40, 0), 0.1f);
        float fat = FormulaConverter.getFat(60, 165, 40, 600, 0);
        assertEquals(26.70f, fat, 0.1f);
        assertEquals(53.51f, FormulaConverter.getWater(fat, 600, 0), 0.1f);
        assertEquals(32.65f, FormulaConverter.getMuscle(60, 165, 40, 0), 0.1f);
        assertEquals(2.24f, FormulaConverter.getBone(60, 165, 40, 0), 0.1f);
        assertTrue(FormulaConverter.getFat(70, 175, 30, -1, 1) < 0);
    }
}
