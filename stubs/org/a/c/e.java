/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): how one series is drawn.
 */
package org.a.c;

import android.graphics.Color;

public class e {
    private int color = Color.WHITE;
    private float lineWidth = 1f;

    public void a(int color) {
        this.color = color;
    }

    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
