/*
 * Turns the supported_durations string list into integers returned by getSupportedDurations, with
 * 15 and 30 as the default entries.
 */
package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

public class DurationsConfig extends BaseConfig {
    private static final String[] DEFAULT_DURATIONS = new String[]{"15", "30"};

    private List<Integer> durations;

    DurationsConfig(String value) {
        super(value);
    }

    @Override
    void parse(String value) {
        List<String> durs = JsonHelper.getStringList(value, "supported_durations", false, DEFAULT_DURATIONS);
        // When the list is null or empty nothing is assigned, so durations stays null on a first
        // parse and the getter returns null.
        if (durs != null && !durs.isEmpty()) {
            durations = new ArrayList<>();
            for (String s : durs) {
                // -1 is the failure marker, so unparsable entries and a literal '-1' are both
                // dropped: ['15','x','-1','30'] gives [15, 30].
                int parsed = JsonHelper.parseIntOr(s, -1);
                if (parsed != -1) {
                    durations.add(parsed);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DurationsConfig.class != o.getClass()) return false;

        DurationsConfig that = (DurationsConfig) o;

        return durations != null ? durations.equals(that.durations) : that.durations == null;

    }

    @Override
    public int hashCode() {
        return durations != null ? durations.hashCode() : 0;
    }

    public List<Integer> getSupportedDurations() {
        return durations;
    }
}
