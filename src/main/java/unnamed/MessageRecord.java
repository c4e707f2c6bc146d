package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An account's out-of-office settings as the server keeps them: whether and when replies go out,
 * and the reply for each audience (internal, known external, any external).
 */
public class MessageRecord implements Parcelable {

    /**
     * In the server's order: 0 disabled, 1 always on, 2 on between startTime and endTime.
     */
    public enum OofState {
        OOF_DISABLED,
        OOF_ENABLED_ALWAYS,
        OOF_ENABLED_TIME_BASED
    }

    public OofState state = OofState.OOF_DISABLED;
    public long startTime;
    public long endTime;
    public ArrayList<OofMessage> messages = new ArrayList<>();

    public MessageRecord() {
    }

    public MessageRecord(Parcel in) {
        state = OofState.values()[in.readInt()];
        startTime = in.readLong();
        endTime = in.readLong();
        in.readTypedList(messages, OofMessage.CREATOR);
    }

    /**
     * The reply for the audience, added (enabled, without text) when there is none yet.
     */
    public OofMessage getMessage(OofMessage.AppliesTo appliesTo) {
        for (OofMessage message : messages) {
            if (message.appliesTo == appliesTo) {
                return message;
            }
        }
        OofMessage message = new OofMessage();
        message.appliesTo = appliesTo;
        messages.add(message);
        return message;
    }

    public void setEnabled(OofMessage.AppliesTo appliesTo, boolean enabled) {
        OofMessage message = getMessage(appliesTo);
        message.enabled = enabled;
        message.shouldUploadChanges = true;
    }

    public void setReplyMessage(OofMessage.AppliesTo appliesTo, String replyMessage) {
        OofMessage message = getMessage(appliesTo);
        message.replyMessage = replyMessage;
        message.shouldUploadChanges = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeTypedList(messages);
    }

    public static final Parcelable.Creator<MessageRecord> CREATOR = new Parcelable.Creator<MessageRecord>() {
        @Override
        public MessageRecord createFromParcel(Parcel in) {
            return new MessageRecord(in);
        }

        @Override
        public MessageRecord[] newArray(int size) {
            return new MessageRecord[size];
        }
    };
}
