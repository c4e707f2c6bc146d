/*
 * Holds an integer id and a string-to-string extras map, and writes them to a byte array with Java
 * object streams or reads them back. readFromByteArray expects the same field order that
 * writeToByteArray writes: the id as a raw int, then the extras map as one object. The class is
 * also Serializable. When subclass instances sit inside a list that another model writes, standard
 * Java serialization carries them instead of these two methods.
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

public class ActionInfo implements IAssistantParcelable, Serializable{

    /**
     * Standard serialization checks this value, so the writer and the reader must carry the same
     * number or reading throws InvalidClassException.
     */
    private static final long serialVersionUID = 5360861544555598829L;
    
    protected int id;
    /**
     * May be null, and is written and read as a whole map object; getExtras hands out this same
     * map, not a copy.
     */
    protected HashMap<String, String> extras;
    
    /**
     * @return the extras
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    
    public ActionInfo(){
        
    }
    
    public ActionInfo(int id, HashMap<String, String> extras){
        this.id = id;
        this.extras = extras;
    }
    
    /**
     * Builds a stream whose resolveClass accepts only String, HashMap, LinkedHashMap, ArrayList,
     * byte[] and IAssistantParcelable types. Any other class in the stream throws
     * InvalidClassException, for example an Integer value inside the extras map.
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
            // Below 6000 nothing is read, so the fields keep what they held; on a new instance,
            // versionCode 5999 leaves id 0 and extras null.
            if (versionCode >= 6000){
                this.id = objectInputStream.readInt();
                this.extras = (HashMap<String, String>) objectInputStream.readObject();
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
        return getClass().getSimpleName() +" [id=" + getId() + ", extras=" + extras;
    }
    
    @Override
    public byte[] writeToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeInt(getId());
            objectOutputStream.writeObject(getExtras());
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
