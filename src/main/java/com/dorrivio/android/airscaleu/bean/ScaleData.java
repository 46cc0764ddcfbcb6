package com.dorrivio.android.airscaleu.bean;

/**
 * One decoded scale frame: type bit, 7-bit state, weight in kg and resistance in ohms (-1 when
 * unusable).
 */
public class ScaleData {
    private int type;
    private int state;
    private float weight;
    private int resistance;

    public ScaleData(int type, int state, float weight, int resistance) {
        this.type = type;
        this.state = state;
        this.weight = weight;
        this.resistance = resistance;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public float getWeight() {
        return weight;
    }

    public int getResistance() {
        return resistance;
    }
}
