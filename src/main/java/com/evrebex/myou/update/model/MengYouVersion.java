/*
 * Holds the library version string and returns it through GetVersion.
 */
package com.evrebex.myou.update.model;

public class MengYouVersion {

    final static String Mengyouversion = "1.0.9";

    public static String GetVersion() {
        return Mengyouversion;
    }
}
