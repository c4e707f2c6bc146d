/*
 * A ButtonActionInfo built with empty text, plus two public string constants whose values equal
 * their own names.
 */
package com.zalrenex.maas360.assistantsdk.models.client;

import java.util.HashMap;

public class RatingImageButtonInfo extends ButtonActionInfo{

    public RatingImageButtonInfo(int id, HashMap<String, String> extras) {
        super(id, "", extras);
    }


    public static final String CONVERSATION_ID="CONVERSATION_ID";
    public static final String INTENT_NAME="INTENT_NAME";
}
