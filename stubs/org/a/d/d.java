/*
 * Stand-in for the chart library that the app calls under shrunk names (no registry here serves
 * it): the pan listener. The stand-in has no gestures, so it keeps the listener and never calls it.
 */
package org.a.d;

public interface d {
    void a();
}
