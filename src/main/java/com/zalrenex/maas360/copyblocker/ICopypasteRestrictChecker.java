package com.zalrenex.maas360.copyblocker;

/**
 * Tells the clipboard wrappers whether the data-protection policy restricts copy and paste.
 */
public interface ICopypasteRestrictChecker {

    boolean isDataProtectionRestrictCopyPaste();
}
