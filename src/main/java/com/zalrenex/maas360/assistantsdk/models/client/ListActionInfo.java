/*
 * Describes one row of a list action: the inherited id and extras plus title, subtitle, text,
 * right-hand text and raw image bytes. writeToByteArray writes them in a fixed order, and
 * readFromByteArray reads them back in that order for versionCode 6000 or more. Instances in
 * AppResponse's list travel by standard Java serialization instead, because the class is
 * Serializable.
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

public class ListActionInfo extends ActionInfo implements Serializable, IAssistantParcelable {
    
    /**
     * Standard serialization compares this value when rows are nested in AppResponse's list, so it
     * must match on both sides.
     */
    private static final long serialVersionUID = -2367638270680301523L;
    private String title;
    private String subtitle;
    private String text;
    private String rightText;
    /**
     * Raw image bytes, kept and returned as the same array; a caller writing into the array from
     * getImageData changes this object.
     */
    private byte[] imageData;
    
    public byte[] getImageData() {
        return imageData;
    }

    /**
     * @return the rightText
     */
    public String getRightText() {
        return rightText;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    
    public ListActionInfo(){
        super();
    }

    /**
     * Stores every argument as given, including the imageData array and the extras map; nothing is
     * copied and no argument is checked for null.
     */
    public ListActionInfo(int id, String title, String subtitle, String text, String rightText, byte[] imageData, HashMap<String, String> extras){
        super(id, extras);
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.rightText = rightText;
        this.imageData = imageData;
    }
    
    /**
     * Accepts String, HashMap, LinkedHashMap, ArrayList, byte[] and IAssistantParcelable classes
     * only, and anything else throws InvalidClassException. Allowing byte[] is what lets imageData
     * be read back.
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
            // Below 6000 nothing is read and all seven fields keep their earlier values.
            if (versionCode >= 6000){
                // id and extras come first as in ActionInfo, then title, subtitle, text, rightText
                // and imageData.
                this.id = objectInputStream.readInt();
                this.extras = (HashMap<String, String>) objectInputStream.readObject();
                this.title = (String) objectInputStream.readObject();
                this.subtitle = (String) objectInputStream.readObject();
                this.text = (String) objectInputStream.readObject();
                this.rightText = (String) objectInputStream.readObject();
                // Cast to byte[]; a null written for imageData comes back as null.
                this.imageData = (byte[]) objectInputStream.readObject();
            }
        } finally {
            if(byteArrayInputStream != null)
                byteArrayInputStream.close();
            if (objectInputStream != null)
                objectInputStream.close();
        }
    }

    @Override
    public String toString() {
        // Leaves imageData out of the text.
        return getClass().getSimpleName() +" [id=" + id + ", title=" + title + ", extras=" + extras + ", subtitle=" + subtitle + ", text=" + text
                + ", rightText=" + rightText + ", extras=" +getExtras() + "]";

    }

    @Override
    public byte[] writeToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Seven writes in this order; any change here needs the same change in
            // readFromByteArray, or values land in the wrong fields or a cast fails with
            // ClassCastException.
            objectOutputStream.writeInt(this.id);
            objectOutputStream.writeObject(this.extras);
            objectOutputStream.writeObject(this.title);
            objectOutputStream.writeObject(this.subtitle);
            objectOutputStream.writeObject(this.text);
            objectOutputStream.writeObject(this.rightText);
            objectOutputStream.writeObject(this.imageData);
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
