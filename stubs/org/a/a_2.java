/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): makes the line chart view.
 */
package org.a;

import android.content.Context;

public class a_2 {
    public static b_2 a(Context context, org.a.b.c dataset, org.a.c.d settings) {
        return new b_2(context, dataset, settings);
    }
}
