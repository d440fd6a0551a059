/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): the chart's settings. The stand-in draws no legend and takes no gestures, so the legend
 * text size and the pan, zoom and click flags are accepted and have no effect.
 */
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<e> looks = new ArrayList<e>();
    private int[] margins = {20, 30, 10, 20}; // top, left, bottom, right
    private float chartTitleSize = 15f;
    private float axisTitleSize = 12f;
    private float labelSize = 10f;
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private boolean applyBackground;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.BLACK;
    private int labelsColor = Color.LTGRAY;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    // Written by the screens' sampler threads and read when drawing.
    private volatile double xMin = Double.MAX_VALUE;
    private volatile double xMax = -Double.MAX_VALUE;

    public void a(int[] margins) {
        this.margins = margins;
    }

    public void a(float size) {
        chartTitleSize = size;
    }

    public void b(float size) {
        axisTitleSize = size;
    }

    public void c(float size) {
        labelSize = size;
    }

    public void e(float legendSize) {
    }

    public void a(String title) {
        chartTitle = title;
    }

    public void b(String title) {
        xTitle = title;
    }

    public void c(String title) {
        yTitle = title;
    }

    public void a(boolean apply) {
        applyBackground = apply;
    }

    public void b(int color) {
        backgroundColor = color;
    }

    public void p(int color) {
        marginsColor = color;
    }

    public void c(int color) {
        labelsColor = color;
    }

    public void d(boolean flag) {
    }

    public void e(boolean flag) {
    }

    public void f(boolean flag) {
    }

    public void a(boolean panX, boolean panY) {
    }

    public void b(boolean zoomX, boolean zoomY) {
    }

    public void a(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** Adds the look of the next series, in the order the series are added to the data. */
    public void a(e look) {
        looks.add(look);
    }

    public void a(double min) {
        xMin = min;
    }

    public void b(double max) {
        xMax = max;
    }

    /** The x-axis minimum, Double.MAX_VALUE until set. */
    public double L() {
        return xMin;
    }

    /** The x-axis maximum, -Double.MAX_VALUE until set. */
    public double K() {
        return xMax;
    }

    /** The look of the series at index, or null when none was added for it. */
    public e getLook(int index) {
        return index < looks.size() ? looks.get(index) : null;
    }

    public int[] getMargins() {
        return margins;
    }

    public float getChartTitleSize() {
        return chartTitleSize;
    }

    public float getAxisTitleSize() {
        return axisTitleSize;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public String getXTitle() {
        return xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public boolean isApplyBackground() {
        return applyBackground;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }
}
