package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter that is either said or denied (BUSY).
 */
public class BooleanParam extends Param {

    private boolean value;

    public BooleanParam(String name, double score, boolean value) {
        super(name, score);
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }
}
