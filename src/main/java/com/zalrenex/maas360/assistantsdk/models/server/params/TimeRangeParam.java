package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter naming a span of time (TIMERANGE).
 */
public class TimeRangeParam extends Param {

    private TimeRange timeRange;

    public TimeRangeParam(String name, double score, TimeRange timeRange) {
        super(name, score);
        this.timeRange = timeRange;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    /**
     * Start and end in milliseconds since the epoch; 0 for an end that was not said.
     */
    public static class TimeRange {

        private long startDate;
        private long endDate;

        public TimeRange(long startDate, long endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
