/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): a zoom event.
 */
package org.a.d;

public class f {
    private final boolean zoomIn;
    private final float rate;

    public f(boolean zoomIn, float rate) {
        this.zoomIn = zoomIn;
        this.rate = rate;
    }

    public boolean a() {
        return zoomIn;
    }

    public float b() {
        return rate;
    }
}
