/*
 * Parcelable holder for a version number plus lists of feature entries and permission entries. It
 * is filled by WhatsNewXmlParser from a stream, through the add methods, or from a parcel.
 * writeToParcel writes version, features, then permissions, and the Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is the model class holding the data for the WhatsNew
 *
 */
public class WhatsNewModel implements Parcelable {
	
	public int mVersion = 0;

	public ArrayList<PermissionItem> mFeatureEntries = new ArrayList<>();

	public ArrayList<PermissionEntryModel> mPermissionEntries = new ArrayList<>();

	/**
	 * Lets the platform rebuild instances from a parcel by delegating to the Parcel constructor.
	 */
	public static final Parcelable.Creator<WhatsNewModel> CREATOR =
            new Parcelable.Creator<WhatsNewModel>() {
        public WhatsNewModel createFromParcel(Parcel in) {
            return new WhatsNewModel(in);
        }

        public WhatsNewModel[] newArray(int size) {
            return new WhatsNewModel[size];
        }
    };

	/**
	 * Default constructor
	 */
	public WhatsNewModel() { }


	/**
	 * Creates a model object from input stream
	 *
	 * @param context
	 * @param is
	 */
	public WhatsNewModel(Context context, InputStream is) {
        WhatsNewXmlParser whatsNewXmlParser = new WhatsNewXmlParser(context);
        // The parser fills this instance directly, so the model holds whatever the parser added.
        whatsNewXmlParser.parse(this,is);
	}
	

	/**
	 * Adds a feature entry
	 *
	 * @param src
	 */
	public void addFeatureEntry(PermissionItem src) {
		this.mFeatureEntries.add(src);
	}
	
	/**
	 * Adds a permission entry
	 *
	 * @param src
	 */
	public void addPermissionEntry(PermissionEntryModel src) {
		this.mPermissionEntries.add(src);
	}

	/**
	 * @return a copy of this model
	 */
	public WhatsNewModel copy() {
		final WhatsNewModel model = new WhatsNewModel();
		model.mVersion = this.mVersion;
		// New lists, but the entry objects are shared, so a change to an entry shows in both
		// models.
		model.mFeatureEntries.addAll(this.mFeatureEntries);
		model.mPermissionEntries.addAll(this.mPermissionEntries);
		return model;

	}

	/**
	 * @return WhatsNew entries
	 */
	public ArrayList<PermissionItem> getFeatureEntries() {
		// Returns the live list, so changes made by a caller alter this model.
		return mFeatureEntries;
	}
	
	/**
	 * @return permission entries
	 */
	public ArrayList<PermissionEntryModel> getPermissionEntries() {
		return mPermissionEntries;
	}

	public int describeContents() {
		return 0;
	}
	
	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}

	@Override
    public String toString() {
		return "WhatsNewModel [mVersion=" + mVersion + ", mFeatureEntries=" + mFeatureEntries + ", mPermissionEntries=" + mPermissionEntries + "]";
	}


	 // Unparcelling
    public WhatsNewModel(Parcel in) {
   	 	mVersion = in.readInt();
        // The class loaders let readList rebuild the entry types; the read order mirrors
        // writeToParcel.
        in.readList(mFeatureEntries, PermissionItem.class.getClassLoader());
        in.readList(mPermissionEntries, PermissionEntryModel.class.getClassLoader());
    }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mVersion);
		dest.writeList(mFeatureEntries);
		dest.writeList(mPermissionEntries);
	}
}
