package com.zalrenex.maas360.assistantsdk.models.server;

import java.util.List;

/**
 * A spoken command as the assistant's language server understood it: the intents it found, best
 * first.
 */
public class Command {

    private List<Intent> intentList;

    public Command(List<Intent> intentList) {
        this.intentList = intentList;
    }

    /**
     * @return the intents, or null when the server found none
     */
    public List<Intent> getIntentList() {
        return intentList;
    }
}
