package com.renvivex.report.event;

import org.json.JSONObject;

/**
 * Some reportable object can be convert to Json.
 * This interface will help us to know some objects can be reported.
 */
public interface JsonReportable {
    /**
     * Convert the object to Json format string for report
     *
     * @return Json format string for report
     */
    String toJsonString();

    /**
     * Convert the object to Json format object for report
     *
     * @return Json format object for report
     */
    JSONObject toJson();
}
