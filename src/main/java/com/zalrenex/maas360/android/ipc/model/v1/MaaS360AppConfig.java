package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The app configuration the administrator set for this app.
 */
public class MaaS360AppConfig implements Serializable {
}
