/*
 * Lifecycle of a reporter: start, callback registration, stop.
 */
package com.renvivex.app;

public interface ReportController {
    void start();

    void setCallback(ReportCallback callback);

    void stop();
}
