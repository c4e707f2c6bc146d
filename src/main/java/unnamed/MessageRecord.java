package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;

/**
 * The out-of-office settings of an account: whether replies go out (always, or between startTime
 * and endTime), and the reply for each audience (one {@link OofMessage} per
 * {@link OofMessage.AppliesTo}).
 */
public class MessageRecord implements Parcelable {

    public enum OofState {
        OOF_DISABLED, OOF_ENABLED_ALWAYS, OOF_ENABLED_TIME_BASED
    }

    public OofState state = OofState.OOF_DISABLED;
    public long startTime;
    public long endTime;
    public ArrayList<OofMessage> messages = new ArrayList<OofMessage>();

    public MessageRecord() {
    }

    /**
     * Makes the record ready for editing: a reply for each audience, and a time window from the
     * next full hour to a day later when none was set.
     */
    public void bind(Context context) {
        for (OofMessage.AppliesTo appliesTo : OofMessage.AppliesTo.values()) {
            if (getMessage(appliesTo) == null) {
                OofMessage message = new OofMessage();
                message.appliesTo = appliesTo;
                messages.add(message);
            }
        }
        if (startTime == 0 || endTime == 0) {
            long now = System.currentTimeMillis();
            startTime = now - now % DateUtils.HOUR_IN_MILLIS + DateUtils.HOUR_IN_MILLIS;
            endTime = startTime + DateUtils.DAY_IN_MILLIS;
        }
    }

    public OofMessage getMessage(OofMessage.AppliesTo appliesTo) {
        for (OofMessage message : messages) {
            if (message.appliesTo == appliesTo) {
                return message;
            }
        }
        return null;
    }

    /**
     * A changed reply is sent to the server when the settings are saved.
     */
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
