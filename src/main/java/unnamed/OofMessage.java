package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable settings holder. A new instance starts with HTML body, internal scope, disabled, and
 * nothing to upload.
 */
public class OofMessage implements Parcelable {

	/**
	 * Enums for applies to values.
	 */
	public static enum AppliesTo {
		/** Constant for applies to internal value. */
		APPLIES_TO_INTERNAL, 
		
		/** Constant for applies to external known value. */
		APPLIES_TO_EXTERNAL_KNOWN, 
		
		/** Constant for applies to external unknown value. */
		APPLIES_TO_EXTERNAL_UNKNOWN;

		/**
		 * Returns an array of the AppliesTo.
		 * 
		 * @return An AppliesTo array.
		 */
		public static AppliesTo[] toArray() {
			// Same order as declaration, and therefore as the ordinals used in parcels.
			return new AppliesTo[] { APPLIES_TO_INTERNAL, APPLIES_TO_EXTERNAL_KNOWN, APPLIES_TO_EXTERNAL_UNKNOWN };
		}
	}

	/**
	 * Enums for body type.
	 */
	public static enum BodyType2 {
		/** Constant for HTML type. */
		BODY_TYPE_HTML, 
		
		/** Constant for Text type. */
		BODY_TYPE_TEXT;

		/**
		 * Converts the enum values into an array.
		 * 
		 * @return BodyType2 array of enum values.
		 */
		public static BodyType2[] toArray() {
			return new BodyType2[] { BODY_TYPE_HTML, BODY_TYPE_TEXT };
		}
	}

	/**
	 * Used to make this class Parcelable.
	 */
	public static final Parcelable.Creator<OofMessage> CREATOR = new Parcelable.Creator<OofMessage>() {
		@Override
		public OofMessage createFromParcel(Parcel in) {
			return new OofMessage(in);
		}

		@Override
		public OofMessage[] newArray(int size) {
			return new OofMessage[size];
		}
	};

	/** Body type */
	public BodyType2 bodyType = BodyType2.BODY_TYPE_HTML;

	/** Applies To */
	public AppliesTo appliesTo = AppliesTo.APPLIES_TO_INTERNAL;
	
	/** Flag to indicate if we have to upload changes to server. */
	public boolean shouldUploadChanges;
	
	public String replyMessage;
	
	public boolean enabled;

	/** Default Constructor */
	public OofMessage() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "OofMessage [mAppliesTo=" + appliesTo + ", mEnabled=" + enabled + ", mReplyMessage=" + replyMessage
				+ ", mBodyType=" + bodyType + ", mShouldUploadChanges=" + shouldUploadChanges + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor. Enums travel as
		// ordinals and booleans as 1 or 0. Reordering enum constants changes how existing parcels
		// are read.
		dest.writeInt(appliesTo.ordinal());
		dest.writeInt(enabled ? 1 : 0);
		// writeValue lets a null reply message pass through the parcel.
		dest.writeValue(replyMessage);
		dest.writeInt(bodyType.ordinal());
		dest.writeInt(shouldUploadChanges ? 1 : 0);
	}

	public OofMessage(Parcel in) {
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
		appliesTo = AppliesTo.values()[in.readInt()];
		enabled = in.readInt() == 1;
		replyMessage = (String) in.readValue(String.class.getClassLoader());
		bodyType = BodyType2.values()[in.readInt()];
		shouldUploadChanges = in.readInt() == 1;
	}
}
