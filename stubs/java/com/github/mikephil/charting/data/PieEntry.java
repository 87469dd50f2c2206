// Stand-in for MPAndroidChart 3.1.0's PieEntry (com.github.mikephil.charting.data), which Maven
// Central does not serve (JitPack only): one slice's value and optional label.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
