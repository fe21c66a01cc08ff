package com.garrotor.advert.diagnostics;

import org.json.JSONObject;

/**
 * Base class for report payloads serialized to JSON
 */
abstract class JsonSerializable {
    /**
     * Build JSON representation of report.
     *
     * @return root JSON object representing report
     * @throws Exception in case data export was not correct
     */
    abstract JSONObject buildJson() throws Exception;
}
