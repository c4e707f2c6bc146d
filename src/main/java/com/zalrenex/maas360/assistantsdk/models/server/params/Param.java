package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A named parameter of an intent (TO, SUBJECT, TIMERANGE ...) with the score the server gave it;
 * each kind of value has its own subclass.
 */
public abstract class Param {

    private String name;
    private double score;

    public Param(String name, double score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }
}
