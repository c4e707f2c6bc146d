/*
 * Wraps a list of Insights and writes it to a byte array as one object or reads it back. The list
 * elements go through standard Java serialization because Insights is Serializable. The class
 * filter in createObjectInputStream lets them through as IAssistantParcelable types. Reading needs
 * versionCode 6300 or more.
 */
package com.zalrenex.maas360.assistantsdk.models.client;

import com.zalrenex.maas360.assistantsdk.models.IAssistantParcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InsightResponse implements IAssistantParcelable {
    
    /**
     * Stored and returned as given, without copying; null is written and read back as null.
     */
    private ArrayList<Insights> insightList;

    public ArrayList<Insights> getInsightList() {
        return insightList;
    }
    
    public InsightResponse() {
        
    }
    
    /**
     * Keeps the caller's list, so later changes to it appear in the next write.
     */
    public InsightResponse(ArrayList<Insights> insightList){
        this.insightList = insightList;
    }

    /**
     * Rejects with InvalidClassException every class in the stream other than String, HashMap,
     * LinkedHashMap, ArrayList, byte[] and IAssistantParcelable types, including classes nested
     * inside each insight.
     */
    private static ObjectInputStream createObjectInputStream(ByteArrayInputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                if (cls == String.class || cls == HashMap.class || cls == LinkedHashMap.class || cls == ArrayList.class
                        || cls == byte[].class || IAssistantParcelable.class.isAssignableFrom(cls)) {
                    return cls;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
            }
        };
    }

    @Override
    public void readFromByteArray(byte[] buffer, int versionCode) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(buffer);
            objectInputStream = createObjectInputStream(byteArrayInputStream);
            // A versionCode of 6299 or lower reads nothing, leaving insightList null on a new
            // instance.
            if (versionCode >= 6300){
                this.insightList = (ArrayList<Insights>) objectInputStream.readObject();
            }
        } finally {
            if (objectInputStream != null)
                objectInputStream.close();
            if (byteArrayInputStream != null)
                byteArrayInputStream.close();
        }
    }

    @Override
    public byte[] writeToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The whole list is one object, matching the single readObject in readFromByteArray.
            objectOutputStream.writeObject(this.insightList);
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (objectOutputStream != null) {
                objectOutputStream.flush();
                objectOutputStream.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            }
        }
    }    
}
