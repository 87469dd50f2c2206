// Stand-in for MPAndroidChart 3.1.0's ValueFormatter (com.github.mikephil.charting.formatter), which
// Maven Central does not serve (JitPack only): turns a slice value into the text drawn for it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
