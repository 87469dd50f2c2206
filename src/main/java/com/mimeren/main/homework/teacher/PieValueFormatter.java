/*
 * Formats chart pie values as one-decimal percentages, and pie labels as that percentage followed
 * by the entry's raw value cut to an int.
 */
package com.mimeren.main.homework.teacher;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

public class PieValueFormatter extends ValueFormatter {
    public DecimalFormat mFormat;

    public PieValueFormatter() {
        // At least one integer digit and exactly one decimal are shown, so 12.34 becomes "12.3"
        // and 1234.5 becomes "1,234.5".
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float v) {
        return mFormat.format(v) + "%";
    }

    @Override
    public String getPieLabel(float v, PieEntry entry) {
        // The percent, then entry.getValue() cut to an int, for example "12.5%  |  3".
        return getFormattedValue(v) + "  |  " + (int) (entry.getValue());
    }
}
