/*
 * Callback the recorders call after storing a record; ReportManager supplies it.
 */
package com.renvivex.mobile.apm.trace;

public interface Flusher {
    void flush();
}
