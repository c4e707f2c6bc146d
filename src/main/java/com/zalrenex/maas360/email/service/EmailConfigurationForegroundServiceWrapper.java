/*
 * Makes the ForegroundServiceWrapper base work with EmailWipeService by returning that class from
 * getServiceClass; everything else is inherited.
 */
package com.zalrenex.maas360.email.service;

import unnamed.BaseNotificationService;
import unnamed.EmailWipeService;
import unnamed.ForegroundServiceWrapper;

public class EmailConfigurationForegroundServiceWrapper extends ForegroundServiceWrapper {
    @Override
    public Class<? extends BaseNotificationService> getServiceClass() {
        return EmailWipeService.class;
    }
}
