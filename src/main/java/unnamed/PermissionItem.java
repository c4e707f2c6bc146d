package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feature entry of the "what's new" screens, shown on the first page.
 */
public class PermissionItem extends WhatsNewEntry {

    public PermissionItem() {
    }

    public PermissionItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PermissionItem> CREATOR = new Parcelable.Creator<PermissionItem>() {
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };
}
