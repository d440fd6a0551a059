/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): a plain line chart view. It draws each series as a line over the settings' x range (the
 * data's own range where that is unset) and the y range of the points in view. No gestures,
 * legends or animation.
 */
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.a.d.d;
import org.a.d.g;

import java.text.DecimalFormat;
import java.util.List;

public class b_2 extends View {
    private final org.a.b.c dataset;
    private final org.a.c.d settings;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("0.0#");
    private g zoomListener;
    private d panListener;
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;
    // The frame and ranges of the last drawing, to find the point nearest a touch.
    private RectF frame;
    private double xMin, xMax, yMin, yMax;

    public b_2(Context context, org.a.b.c dataset, org.a.c.d settings) {
        super(context);
        this.dataset = dataset;
        this.settings = settings;
    }

    /** Repaints the chart; the screens call it from their UI thread. */
    public void d() {
        postInvalidate();
    }

    public void a(g listener, boolean onButtons, boolean onPinch) {
        zoomListener = listener;
    }

    public void a(d listener) {
        panListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** {series index, x, y} of the plotted point nearest the last touch, or null. */
    public double[] getCurrentSeriesAndPoint() {
        if (frame == null || Float.isNaN(touchX)) {
            return null;
        }
        double[] nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < dataset.a(); i++) {
            for (double[] point : dataset.a(i).getPoints()) {
                if (point[0] < xMin || point[0] > xMax) {
                    continue;
                }
                double dx = screenX(point[0]) - touchX;
                double dy = screenY(point[1]) - touchY;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = new double[]{i, point[0], point[1]};
                }
            }
        }
        return nearest;
    }

    private static boolean unset(double bound) {
        return bound == Double.MAX_VALUE || bound == -Double.MAX_VALUE;
    }

    private float screenX(double x) {
        return (float) (frame.left + (x - xMin) / (xMax - xMin) * frame.width());
    }

    private float screenY(double y) {
        return (float) (frame.bottom - (y - yMin) / (yMax - yMin) * frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = settings.getMargins(); // top, left, bottom, right
        float labelSize = settings.getLabelSize();
        float axisTitleSize = settings.getAxisTitleSize();
        float titleSize = settings.getChartTitleSize();
        canvas.drawColor(settings.getMarginsColor());
        RectF plot = new RectF(margins[1] + axisTitleSize * 1.5f + labelSize * 3,
                margins[0] + titleSize * 1.5f, getWidth() - margins[3] - labelSize,
                getHeight() - margins[2] - axisTitleSize * 1.5f - labelSize * 1.5f);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (settings.isApplyBackground()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(settings.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        double dataMinX = Double.MAX_VALUE;
        double dataMaxX = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.a(); i++) {
            for (double[] point : dataset.a(i).getPoints()) {
                dataMinX = Math.min(dataMinX, point[0]);
                dataMaxX = Math.max(dataMaxX, point[0]);
            }
        }
        double low = unset(settings.L()) ? dataMinX : settings.L();
        double high = unset(settings.K()) ? dataMaxX : settings.K();
        if (unset(low) || unset(high)) {
            low = 0;
            high = 1;
        } else if (high <= low) {
            high = low + 1;
        }
        double bottom = Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.a(); i++) {
            for (double[] point : dataset.a(i).getPoints()) {
                if (point[0] >= low && point[0] <= high) {
                    bottom = Math.min(bottom, point[1]);
                    top = Math.max(top, point[1]);
                }
            }
        }
        if (bottom > top) {
            bottom = -1;
            top = 1;
        } else if (bottom == top) {
            bottom -= 1;
            top += 1;
        }
        frame = plot;
        xMin = low;
        xMax = high;
        yMin = bottom;
        yMax = top;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(settings.getLabelsColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setTextSize(labelSize);
        Paint.Align yAlign = settings.getYLabelsAlign();
        float yLabelX = yAlign == Paint.Align.LEFT ? margins[1] + axisTitleSize * 1.5f
                : yAlign == Paint.Align.RIGHT ? plot.left - 4 : (margins[1] + axisTitleSize * 1.5f + plot.left) / 2;
        // Up to five steps on each axis, fewer where wide labels would overlap.
        int steps = Math.max(1, Math.min(5, (int) (plot.width() / (labelSize * 3.5f))));
        for (int k = 0; k <= steps; k++) {
            double x = low + (high - low) * k / steps;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(labelFormat.format(x), screenX(x), plot.bottom + labelSize * 1.2f, paint);
            double y = bottom + (top - bottom) * k / steps;
            paint.setTextAlign(yAlign);
            canvas.drawText(labelFormat.format(y), yLabelX, screenY(y) + labelSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleSize);
        canvas.drawText(settings.getChartTitle(), plot.centerX(), margins[0] + titleSize, paint);
        paint.setTextSize(axisTitleSize);
        canvas.drawText(settings.getXTitle(), plot.centerX(), getHeight() - margins[2] - axisTitleSize * 0.3f, paint);
        canvas.save();
        canvas.rotate(-90, margins[1] + axisTitleSize, plot.centerY());
        canvas.drawText(settings.getYTitle(), margins[1] + axisTitleSize, plot.centerY(), paint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(plot);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < dataset.a(); i++) {
            org.a.c.e look = settings.getLook(i);
            paint.setColor(look == null ? settings.getLabelsColor() : look.getColor());
            paint.setStrokeWidth(look == null ? 1 : look.getLineWidth());
            Path line = new Path();
            boolean first = true;
            List<double[]> points = dataset.a(i).getPoints();
            for (double[] point : points) {
                if (point[0] < low || point[0] > high) {
                    continue;
                }
                if (first) {
                    line.moveTo(screenX(point[0]), screenY(point[1]));
                    first = false;
                } else {
                    line.lineTo(screenX(point[0]), screenY(point[1]));
                }
            }
            canvas.drawPath(line, paint);
        }
        canvas.restore();
    }
}
