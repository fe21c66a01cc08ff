package com.garrotor.advert.diagnostics;

import android.content.Context;

import com.garrotor.advert.config.DataGroup;

/**
 * Serves as base class for reports assembly
 *
 * @param <T> type of reports's settings
 */
abstract class BaseCollector<T extends DataGroup> {
    /**
     * The model's flags decide which fields the report contains. Both fields are set once, in the
     * constructor.
     */
    protected T model;
    protected Context context;

    BaseCollector(Context context, T model) {
        this.context = context;
        this.model = model;
    }


    /**
     * Builds the report
     *
     * @return string representation of JSON data
     */
    abstract String buildReport() throws Exception;

}
