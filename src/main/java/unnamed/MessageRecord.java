package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;

/**
 * A mailbox's out-of-office settings as the server keeps them: the state, the time window of a
 * time-based reply and one reply message per audience. Edits mark the message they touch for upload.
 */
public class MessageRecord implements Parcelable {

    /**
     * The position of each constant is how the state is parcelled and how the sync side maps it.
     */
    public static enum OofState {
        OOF_DISABLED,
        OOF_ENABLED_ALWAYS,
        OOF_ENABLED_TIME_BASED
    }

    public OofState state = OofState.OOF_DISABLED;
    public long startTime;
    public long endTime;
    public ArrayList<OofMessage> messages = new ArrayList<OofMessage>();

    public MessageRecord() {
    }

    /**
     * Readies the settings for editing: a missing time window becomes the next day from now, and
     * every audience gets a message that edits can change.
     */
    public void bind(Context context) {
        if (startTime == 0 || endTime == 0) {
            startTime = System.currentTimeMillis();
            endTime = startTime + DateUtils.DAY_IN_MILLIS;
        }
        for (OofMessage.AppliesTo appliesTo : OofMessage.AppliesTo.values()) {
            getMessage(appliesTo);
        }
    }

    /**
     * The message for this audience, added when there is none: before the others, so the settings' own external
     * reply stays the last one (which the screen shows).
     */
    public final OofMessage getMessage(OofMessage.AppliesTo appliesTo) {
        for (OofMessage message : messages) {
            if (message.appliesTo == appliesTo) {
                return message;
            }
        }
        OofMessage message = new OofMessage();
        message.appliesTo = appliesTo;
        messages.add(0, message);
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

    public MessageRecord(Parcel in) {
        state = OofState.values()[in.readInt()];
        startTime = in.readLong();
        endTime = in.readLong();
        in.readTypedList(messages, OofMessage.CREATOR);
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
