/*
 * Carries one directory entry across processes as a Parcelable. writeToParcel and the Parcel
 * constructor handle the four fields in the same order, and Android rebuilds entries and arrays of
 * them through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One directory entry found for a recipient: its name and address, and when asked for, its
 * S/MIME certificates (Base64) and merged free/busy string (one digit per interval).
 */
public class GalEntry implements Parcelable {
    public String displayName;
    public String emailAddress;
    public String freeBusy;
    public List<String> certificates = new ArrayList<>();

    public GalEntry() {
    }

    public GalEntry(Parcel in) {
        displayName = in.readString();
        emailAddress = in.readString();
        freeBusy = in.readString();
        // Fills the list the field initializer already made. The four reads must keep the order of
        // writeToParcel, or values land in the wrong fields.
        in.readStringList(certificates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(emailAddress);
        dest.writeString(freeBusy);
        dest.writeStringList(certificates);
    }

    @Override
    public String toString() {
        // Only the name and address are shown; free/busy and certificates are left out.
        return "GalEntry [displayName=" + displayName + ", emailAddress=" + emailAddress + "]";
    }

    public static final Parcelable.Creator<GalEntry> CREATOR = new Parcelable.Creator<GalEntry>() {
        @Override
        public GalEntry createFromParcel(Parcel in) {
            return new GalEntry(in);
        }

        @Override
        public GalEntry[] newArray(int size) {
            return new GalEntry[size];
        }
    };
}
