/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): one series of (x, y) points.
 */
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public d(String title) {
        this.title = title;
    }

    /** Adds a point. The screens add on the UI thread while their sampler reads h() elsewhere. */
    public synchronized void a(double x, double y) {
        points.add(new double[]{x, y});
    }

    /** The largest x, or -Double.MAX_VALUE while the series is empty. */
    public synchronized double h() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            max = Math.max(max, point[0]);
        }
        return max;
    }

    /** A copy of the points, each {x, y}, for drawing. */
    public synchronized List<double[]> getPoints() {
        return new ArrayList<double[]>(points);
    }
}
