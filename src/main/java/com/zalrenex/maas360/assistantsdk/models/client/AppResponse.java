/*
 * Carries an assistant reply and writes it to a byte array or reads it back. The reply holds a
 * message, a command string, a header string for top results, and two lists: list-row actions and
 * button actions. This class is not Serializable itself; its fields are written one by one as
 * objects, and only the list elements go through standard Java serialization. Reading needs
 * versionCode 6000 or more and expects the same five objects in the same order that
 * writeToByteArray produces.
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
import java.util.List;

public class AppResponse implements IAssistantParcelable {

    private String message; 
    private String commandString;
    private String topResultsHeaderString;
    private ArrayList<ButtonActionInfo> buttonAppActionInfoList;
    private ArrayList<ListActionInfo> listAppActionInfoList;
    
    /**
     * @return the buttonAppActionInfoList
     */
    public List<ButtonActionInfo> getButtonAppActionInfoList() {
        // Returns the internal list itself, so changes a caller makes show up in this response and
        // in the next write.
        return buttonAppActionInfoList;
    }
    /**
     * @return the commandString
     */
    public String getCommandString() {
        return commandString;
    }
    /**
     * @return the listAppActionInfoList
     */
    public List<ListActionInfo> getListAppActionInfoList() {
        return listAppActionInfoList;
    }
    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }
    /**
     * @return the topResult header string
     */
    public String getTopResultsHeaderString() {
        return topResultsHeaderString;
    }
    
    public AppResponse() {

    }
    
    /**
     * A stream holding any class outside String, the two map types, ArrayList, byte[] and
     * IAssistantParcelable types fails with InvalidClassException; this includes classes nested
     * inside the two action lists.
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
            // With a lower version code nothing is read and the fields keep their earlier values,
            // which stay null after the no-argument constructor.
            if (versionCode >= 6000){
                this.message = (String) objectInputStream.readObject();
                this.commandString = (String) objectInputStream.readObject();
                this.topResultsHeaderString = (String) objectInputStream.readObject();
                // The list actions come before the button actions here, the reverse of the
                // constructor's parameter order; these two reads must match the two writes in
                // writeToByteArray.
                this.listAppActionInfoList = (ArrayList<ListActionInfo>) objectInputStream.readObject();
                this.buttonAppActionInfoList = (ArrayList<ButtonActionInfo>) objectInputStream.readObject();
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
        return "AppResponse [message=" + message + ", commandString=" + commandString + ", listActionsHeaderString=" + topResultsHeaderString
                + ", buttonAppActionInfoList=" + buttonAppActionInfoList + ", listAppActionInfoList=" + listAppActionInfoList + "]";
    }
    @Override
    public byte[] writeToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this.message);
            objectOutputStream.writeObject(this.commandString);
            objectOutputStream.writeObject(this.topResultsHeaderString);
            // Order must stay message, command, header, list actions, button actions to match
            // readFromByteArray.
            objectOutputStream.writeObject(this.listAppActionInfoList);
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
     * Copies both lists into new ArrayLists, so later changes to the caller's lists don't reach
     * this object, and a null list becomes an empty one. For example, passing null buttons and two
     * list actions gives sizes 0 and 2. The third parameter fills topResultsHeaderString.
     */
    public AppResponse(String message, String commandString, String listActionsHeaderString, List<ButtonActionInfo> ButtonActionInfo, List<ListActionInfo> ListActionInfo) {
        super();
        this.message = message;
        this.commandString = commandString;
        this.topResultsHeaderString = listActionsHeaderString;
        this.buttonAppActionInfoList = new ArrayList<ButtonActionInfo>();
        if(ButtonActionInfo != null){
            buttonAppActionInfoList.addAll(ButtonActionInfo);
        }
        this.listAppActionInfoList = new ArrayList<ListActionInfo>();
        if(ListActionInfo != null){
            listAppActionInfoList.addAll(ListActionInfo);
        }
    }

}
