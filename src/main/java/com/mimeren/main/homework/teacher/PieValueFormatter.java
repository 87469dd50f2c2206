package com.mimeren.main.homework.teacher;

import chart.ChartValueFormatter;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

public class PieValueFormatter extends ChartValueFormatter {
    public DecimalFormat mFormat;

    public PieValueFormatter() {
        // Always one decimal place, with group separators. For example, 1234.5 becomes "1,234.5".
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String formatValue(float v) {
        return mFormat.format(v) + "%";
    }

    @Override
    public String formatPieLabel(float v, PieEntry entry) {
        // The percent, then entry.a() cut to an int, for example "12.5%  |  3".
        return formatValue(v) + "  |  " + (int) (entry.a());
    }
}
