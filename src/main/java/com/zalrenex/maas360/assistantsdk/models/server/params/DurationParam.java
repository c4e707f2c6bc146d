/*
 * Holds one duration parameter of an intent: Param keeps the name and score, and the nested
 * Duration wraps one length of time as a long.
 */
package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter naming a length of time (DURATION).
 */
public class DurationParam extends Param {

    private Duration value;

    public DurationParam(String name, double score, Duration value) {
        super(name, score);
        this.value = value;
    }

    public Duration getValue() {
        return value;
    }

    /**
     * The length in milliseconds.
     */
    public static class Duration {

        /**
         * A long, so lengths in milliseconds beyond the int range still fit.
         */
        private long duration;

        public Duration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }
}
