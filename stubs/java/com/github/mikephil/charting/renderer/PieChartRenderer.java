// Stand-in for MPAndroidChart 3.1.0's PieChartRenderer (com.github.mikephil.charting.renderer), which
// Maven Central does not serve (JitPack only). It draws a PieChart: each slice an arc whose sweep is
// its share of the total, starting at the top and going clockwise, then the hole, then the values
// (formatted by the data's ValueFormatter, inside the slice or outside on a value line) and the
// entry labels with the entry label paint.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Draws a pie from the chart's one data set: slices as arcs sized by their share of the total and
 * scaled by phaseY, then a white hole, then each entry's value and label placed at the slice's
 * middle angle, which drawData computes and hands to drawValues.
 */
public class PieChartRenderer {

    /**
     * Slices always start at the top. MPAndroidChart instead starts from the chart's rotation
     * angle, which is 270 by default, so any rotation set on the chart is ignored here.
     */
    private static final float START_ANGLE = 270f;

    private final PieChart chart;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint entryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter plainFormatter = new ValueFormatter() {
    };

    /**
     * Takes only the chart, whereas MPAndroidChart's renderer also takes the animator and the view
     * port handler.
     */
    public PieChartRenderer(PieChart chart) {
        this.chart = chart;
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valueLinePaint.setStyle(Paint.Style.STROKE);
        entryLabelsPaint.setColor(Color.WHITE);
        entryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        entryLabelsPaint.setTextSize(13f * chart.getResources().getDisplayMetrics().density);
    }

    public Paint getPaintEntryLabels() {
        return entryLabelsPaint;
    }

    public void drawData(Canvas canvas) {
        PieData data = chart.getData();
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getValues();
        float total = data.getYValueSum();
        RectF box = chart.getCircleBox();
        float radius = box.width() / 2f;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        boolean outside = data.isDrawValuesEnabled()
                && dataSet.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        if (outside) {
            // Leave room around the pie for the value lines and their texts.
            float shrink = radius * (dataSet.getValueLinePart1Length() + dataSet.getValueLinePart2Length()) / 2f;
            box.inset(shrink, shrink);
            radius = box.width() / 2f;
        }
        float density = chart.getResources().getDisplayMetrics().density;
        float gapAngle = (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius);
        float angle = START_ANGLE;
        float[] midAngles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f * chart.getPhaseY();
            midAngles[i] = angle + sweep / 2f;
            if (sweep > gapAngle) {
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawArc(box, angle + gapAngle / 2f, sweep - gapAngle, true, slicePaint);
            }
            angle += sweep;
        }
        float cx = box.centerX();
        float cy = box.centerY();
        float holeRadius = radius * chart.getHoleRadius() / 100f;
        float ringRadius = radius * chart.getTransparentCircleRadius() / 100f;
        if (holeRadius > 0f) {
            if (ringRadius > holeRadius) {
                // The ring and the hole are always white here, whereas MPAndroidChart paints them
                // with the chart's transparent circle and hole colors.
                holePaint.setColor(Color.WHITE);
                holePaint.setAlpha(chart.getTransparentCircleAlpha());
                canvas.drawCircle(cx, cy, ringRadius, holePaint);
            }
            holePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }
        drawValues(canvas, data, midAngles, cx, cy, radius, holeRadius, outside);
    }

    private void drawValues(Canvas canvas, PieData data, float[] midAngles, float cx, float cy,
                            float radius, float holeRadius, boolean outside) {
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getValues();
        float total = data.getYValueSum();
        ValueFormatter formatter = data.getValueFormatter() != null ? data.getValueFormatter() : plainFormatter;
        float density = chart.getResources().getDisplayMetrics().density;
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(data.getValueTextSize() * density);
        valueLinePaint.setStrokeWidth(density);
        float lineHeight = valuePaint.getFontSpacing();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            if (entry.getValue() <= 0f) {
                continue;
            }
            double rad = Math.toRadians(midAngles[i]);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            float value = chart.isUsePercentValuesEnabled() ? entry.getValue() / total * 100f : entry.getValue();
            String text = data.isDrawValuesEnabled() ? formatter.getPieLabel(value, entry) : null;
            String label = chart.isDrawEntryLabelsEnabled() ? entry.getLabel() : null;
            float x;
            float y;
            if (outside) {
                float startR = radius * dataSet.getValueLinePart1OffsetPercentage() / 100f;
                float bendR = radius * (1f + dataSet.getValueLinePart1Length());
                float bendX = cx + cos * bendR;
                float bendY = cy + sin * bendR;
                x = bendX + Math.signum(cos) * radius * dataSet.getValueLinePart2Length();
                y = bendY;
                valueLinePaint.setColor(dataSet.isUsingSliceColorAsValueLineColor()
                        ? dataSet.getColor(i) : dataSet.getValueLineColor());
                canvas.drawLine(cx + cos * startR, cy + sin * startR, bendX, bendY, valueLinePaint);
                canvas.drawLine(bendX, bendY, x, y, valueLinePaint);
                y -= lineHeight / 4f;
            } else {
                float r = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.7f;
                x = cx + cos * r;
                y = cy + sin * r;
            }
            if (text != null) {
                canvas.drawText(text, x, y, valuePaint);
                y += lineHeight;
            }
            if (label != null) {
                canvas.drawText(label, x, y, entryLabelsPaint);
            }
        }
    }
}
