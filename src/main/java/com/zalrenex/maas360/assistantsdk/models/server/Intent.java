package com.zalrenex.maas360.assistantsdk.models.server;

/**
 * One intent of a command (MAIL_SEARCH, CAL_FIND ...) with how sure the server is of it, the
 * threshold it must reach, and its parameters kept as the server sent them (a JSON array that
 * ParamParser reads).
 */
public class Intent {

    private String name;
    private double confidence;
    private Threshold threshold;
    private String paramsString;

    public Intent(String name, double confidence, Threshold threshold, String paramsString) {
        this.name = name;
        this.confidence = confidence;
        this.threshold = threshold;
        this.paramsString = paramsString;
    }

    public String getName() {
        return name;
    }

    public double getConfidence() {
        return confidence;
    }

    public Threshold getThreshold() {
        return threshold;
    }

    public String getParamsString() {
        return paramsString;
    }

    /**
     * The least confidence the intent itself must reach, and the least score each of its
     * parameters must reach to be used.
     */
    public static class Threshold {

        private double confidence;
        private double score;

        public Threshold(double confidence, double score) {
            this.confidence = confidence;
            this.score = score;
        }

        public double getConfidence() {
            return confidence;
        }

        public double getScore() {
            return score;
        }
    }
}
