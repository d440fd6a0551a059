/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): the set of series a chart draws.
 */
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<d> series = new ArrayList<d>();

    public void a(d oneSeries) {
        series.add(oneSeries);
    }

    public int a() {
        return series.size();
    }

    public d a(int index) {
        return series.get(index);
    }
}
