package com.zalrenex.maas360.android.apppolicy.models;

import java.util.Collections;
import java.util.List;

/**
 * The device (MDM) policy as it concerns the PIM app; the PIM app reads none of its payloads.
 */
public class PIMMDM extends BasePersona {

    @Override
    public List<String> getPayloadIdentifiersToParse() {
        return Collections.emptyList();
    }
}
