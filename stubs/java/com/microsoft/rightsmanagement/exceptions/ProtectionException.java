/*
 * Stands in for the RMS SDK's protection failure (com.microsoft.rightsmanagement.exceptions, not served anywhere).
 */
package com.microsoft.rightsmanagement.exceptions;

public class ProtectionException extends Exception {

    public ProtectionException(String message) {
        super(message);
    }
}
