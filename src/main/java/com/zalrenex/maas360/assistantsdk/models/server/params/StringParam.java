package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter whose value is text (SUBJECT, FOLDER, STATUS, EMAIL, LAST ...).
 */
public class StringParam extends Param {

    private String value;

    public StringParam(String name, double score, String value) {
        super(name, score);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
