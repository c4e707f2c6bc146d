/*
 * Holds one insight and writes it to a byte array with Java object streams or reads it back. An
 * insight is an integer type, a message, a unique key and a list of button actions. The read
 * expects the int first, then the two strings, then the list, matching writeToByteArray. Because
 * the class is Serializable, instances inside InsightResponse's list travel by standard
 * serialization instead of these two methods.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Insights implements Serializable, IAssistantParcelable {

    /**
     * Must match between writer and reader because standard serialization checks it when insights
     * are nested in a list.
     */
    private static final long serialVersionUID = 5435291513982175432L;

    private int insightType;
    private String message;
    private String uniqueKey;
    /**
     * Stored as given by the constructor and returned without copying; may be null.
     */
    private ArrayList<ButtonActionInfo> buttonAppActionInfoList;

    public ArrayList<ButtonActionInfo> getButtonAppActionInfoList() {
        return buttonAppActionInfoList;
    }

    public int getInsightType() {
        return insightType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the uniqueKey
     */
    public String getUniqueKey() {
        return uniqueKey;
    }

    public Insights(){

    }

    /**
     * Lets only String, HashMap, LinkedHashMap, ArrayList, byte[] and IAssistantParcelable classes
     * be read. Each ButtonActionInfo in the list passes as an IAssistantParcelable, and any other
     * class throws InvalidClassException.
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
            // Needs 6300 or more; with 6299 nothing is read, and a new instance keeps insightType
            // 0 and a null message, key and list.
            if (versionCode >= 6300) {
                // readInt must come first because the int is written raw ahead of the objects;
                // reading an object first would misread the stream.
                this.insightType = objectInputStream.readInt();
                this.message = (String) objectInputStream.readObject();
                this.uniqueKey = (String) objectInputStream.readObject();
                this.buttonAppActionInfoList = (ArrayList<ButtonActionInfo>) objectInputStream.readObject();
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
            // The write order here and the read order in readFromByteArray must stay in step.
            objectOutputStream.writeInt(this.insightType);
            objectOutputStream.writeObject(this.message);
            objectOutputStream.writeObject(this.uniqueKey);
            objectOutputStream.writeObject(this.buttonAppActionInfoList);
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

    /**
     * insightType is stored as passed, with no range check, and the list is kept without copying.
     */
    public Insights(int insightType, String message, String uniqueKey, ArrayList<ButtonActionInfo> buttonAppActionInfoList) {
        this.insightType = insightType;
        this.message = message;
        this.uniqueKey = uniqueKey;
        this.buttonAppActionInfoList = buttonAppActionInfoList;
    }

}
