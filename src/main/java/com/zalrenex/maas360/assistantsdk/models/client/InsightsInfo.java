/*
 * Holds a list of ignored email strings and writes it to a byte array as a single object or reads
 * it back. Reading only happens for versionCode 6400 or more, a higher threshold than the other
 * models here. The class is Serializable as well as IAssistantParcelable.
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

public class InsightsInfo implements IAssistantParcelable, Serializable {

    /**
     * Checked by standard serialization if an instance is written as an object; both ends must
     * hold the same value.
     */
    private static final long serialVersionUID = -7120715791318885339L;

    /**
     * Package-private, so classes in this package can set it directly; getIgnoredEmails returns
     * this same list, not a copy.
     */
    ArrayList<String> ignoredEmails;

    public InsightsInfo() {
    }

    public ArrayList<String> getIgnoredEmails() {
        return ignoredEmails;
    }

    /**
     * Any class outside String, HashMap, LinkedHashMap, ArrayList, byte[] and IAssistantParcelable
     * types makes reading throw InvalidClassException. The list may therefore hold only strings or
     * those types.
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
            // With 6399 or lower nothing is read and ignoredEmails keeps its value, which is null
            // on a new instance.
            if (versionCode >= 6400) {
                // The cast checks only that the object is an ArrayList; element types are not
                // checked until the elements are used.
                this.ignoredEmails = (ArrayList<String>) objectInputStream.readObject();
            }
        } finally {
            if (byteArrayInputStream != null)
                byteArrayInputStream.close();
            if (objectInputStream != null)
                objectInputStream.close();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [ignored_emails=" + ignoredEmails;
    }

    @Override
    public byte[] writeToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Written through the getter as one object, which readFromByteArray reads back with a
            // single readObject.
            objectOutputStream.writeObject(getIgnoredEmails());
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

    public InsightsInfo(ArrayList<String> ignoredEmails) {
        this.ignoredEmails = ignoredEmails;
    }

}
