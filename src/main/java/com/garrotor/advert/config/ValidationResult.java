package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of checking a config response: the problems found and the config built from it.
 */
class ValidationResult {
    /**
     * Set by parseConfigJson even when errors were recorded.
     */
    AdConfig schema;
    final List<String> errors = new ArrayList<>();

    void addError(String error) {
        errors.add(error);
    }

    boolean isValid() {
        return errors.isEmpty();
    }
}
