/*
 * Receives one event object from EventQueue, on either thread.
 */
package com.renvivex.app;

public interface EventSink {
    void accept(Object object);
}
