package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the "what's new" screens: its text, and optionally the condition under which it
 * applies (see {@link WhatsNewRegistry#getCondition}).
 */
public class WhatsNewEntry implements Parcelable {

    public String condition;
    public int description;

    public WhatsNewEntry() {
    }

    public WhatsNewEntry(Parcel in) {
        condition = in.readString();
        description = in.readInt();
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getConditionId() {
        return condition;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(condition);
        dest.writeInt(description);
    }
}
