package com.renvivex.picbook;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** `mvn -q test-compile exec:java`: starts the app (application + launcher activity) in Robolectric. */
public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // Robolectric's main thread is not a daemon thread: exit, or exec:java waits for it forever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
