/*
 * Carries one permission entry through a Parcel. The Parcel constructor and writeToParcel both
 * handle the superclass part first, then title, image and key in the same order, and CREATOR lets
 * Android rebuild entries from that layout.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission entry of the "what's new" screens: title, description and image resources, and the
 * key of the workflow that asks for it.
 */
public class PermissionEntryModel extends WhatsNewEntry {

    public int title;
    public int image;
    public String key;

    /**
     * Leaves title and image at 0 and key null until the setters run.
     */
    public PermissionEntryModel() {
    }

    public PermissionEntryModel(Parcel in) {
        super(in);
        title = in.readInt();
        image = in.readInt();
        key = in.readString();
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImageResource() {
        return image;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWorkflowId() {
        return key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in the order the Parcel constructor reads them: title, image, key.
        dest.writeInt(title);
        dest.writeInt(image);
        dest.writeString(key);
    }

    public static final Parcelable.Creator<PermissionEntryModel> CREATOR = new Parcelable.Creator<PermissionEntryModel>() {
        public PermissionEntryModel createFromParcel(Parcel in) {
            return new PermissionEntryModel(in);
        }

        public PermissionEntryModel[] newArray(int size) {
            return new PermissionEntryModel[size];
        }
    };
}
