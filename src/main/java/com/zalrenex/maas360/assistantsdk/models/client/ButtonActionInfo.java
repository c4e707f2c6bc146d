/*
 * Extends the id and extras action with a text label, and writes all three to a byte array or
 * reads them back. The order is id as an int, then the extras map, then the text. It reuses
 * ActionInfo's fields and constructor but has its own stream filter and its own read and write
 * methods, which override the parent's so that the text is carried too.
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

public class ButtonActionInfo extends ActionInfo implements Serializable, IAssistantParcelable{
    
    /**
     * Checked by standard serialization when buttons travel inside the lists of AppResponse or
     * Insights, so it must match on both ends.
     */
    private static final long serialVersionUID = 3520227925826758788L;
    private String text;
    
    public ButtonActionInfo(){
        super();
    }
    
    /**
     * extras is stored as given, not copied; text may be null and is then written as a null
     * object.
     */
    public ButtonActionInfo(int id,String text, HashMap<String, String> extras){
        super(id, extras);
        this.text = text;
    }
    
    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Accepts only String, HashMap, LinkedHashMap, ArrayList, byte[] and IAssistantParcelable
     * types while reading, and throws InvalidClassException for any other class.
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
            // Below 6000 nothing is read, and id, extras and text keep their earlier values.
            if (versionCode >= 6000){
                this.id = objectInputStream.readInt();
                this.extras = (HashMap<String, String>) objectInputStream.readObject();
                // text must be read last because writeToByteArray writes it after the extras map;
                // swapping the order would cast a map to String and throw ClassCastException.
                this.text = (String) objectInputStream.readObject();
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
        return getClass().getSimpleName() +" [id=" + getId() + ", text=" + text + ", extras=" +getExtras()+ "]";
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
            objectOutputStream.writeObject(text);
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
