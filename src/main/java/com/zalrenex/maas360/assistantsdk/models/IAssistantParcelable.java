/*
 * Objects implementing this write themselves to a byte array and read back, given a version code.
 */
package com.zalrenex.maas360.assistantsdk.models;

import java.io.IOException;

public interface IAssistantParcelable {
    
    void readFromByteArray(byte[] buffer, int versionCode) throws IOException, ClassNotFoundException;
    
    byte[] writeToByteArray() throws IOException;
   
}
