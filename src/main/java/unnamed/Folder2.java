/*
 * Parcelable folder record holding account, name, count, type and flag fields. The static helpers
 * each test one bit of flags, and the type predicates and toErrorResult branch on mType.
 * writeToParcel and the Parcel constructor write and read the fields in the same order, so a field
 * added to one must be added to the other at the same position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class Folder2 implements Parcelable{
	public String mName;
	public long mCount;
	public long mId;
	public String mAccountName;
	public String mSourceId;
	public boolean mIsPrimary;
	public String mAccountType;
	/**
	 * Defaults to 1, which hasType treats as having no type.
	 */
	public int mType = 1;
	public int flags;
	
	/**
	 * Each flag helper returns true when its bit is clear. For example isReadOnlyFlag(0x4) is
	 * false and isReadOnlyFlag(0) is true.
	 */
	public static boolean isReadOnlyFlag(int i) {
        return (i & 0x4) == 0x0;
	}
	public static boolean canSyncFlag(int i) {
        return (i & 0x10) == 0x0;
	}
	public static boolean canHideFlag(int i) {
        return (i & 0x20) == 0x0;
	}
	public static boolean isSelectableFlag(int i) {
        return (i & 0x1) == 0x0;
	}
	public static boolean canUploadFlag(int i) {
        return (i & 0x40) == 0x0;
	}
	public boolean isReadOnly() {
		return isReadOnlyFlag(this.flags);
	}
	public int describeContents() {
		return 0;
	}
	public boolean isSelectable() {
		return isSelectableFlag(this.flags);
	}
	
	/**
	 * Maps mType 3 to -2, 2 to -4, 4 and 5 to -9, 6 to -8, and any other value to -7. Only the -7
	 * result also carries mId.
	 */
	public AccountState toErrorResult()  {
		int error;

		switch(mType) {
		case 3:
			error = -2;
			break;
		case 2:
			error = -4;
			break;
		case 4:
		case 5:
			error = -9;
			break;
		case 6:
			error = -8;
			break;
		default:
			// only the generic failure carries the folder id
			return new AccountState(-7, mAccountType, mAccountName, null, null, mId);
		}
		return new AccountState(error, mAccountType, mAccountName, null, null);
	}
	public boolean isDrafts() {
		return mType == 3;
	}

	public boolean isSent()
	{
		return mType == 5;
	}

	public boolean isInbox() {
		return mType == 2;
	}
	public boolean isTrash() {
		return mType == 6;
	}
	public boolean hasType() {
		return mType > 1;
	}
	public String toString() {
		return "Folder [mName=" + mName + ", mCount=" + mCount + ", mId=" + mId + ", mIsPrimary=" + mIsPrimary + ", mAccountName=" + mAccountName + ", mAccountType=" + mAccountType + ", mSourceId=" + mSourceId + ", mType=" + mType + "]";
	}
	
	/**
	 * The flags argument is not used. mIsPrimary is written as 1 or 0.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mAccountName);
		parcel.writeString(mAccountType);
		parcel.writeString(mName);
		parcel.writeLong(mCount);
		parcel.writeLong(mId);
		parcel.writeString(mSourceId);
		parcel.writeInt(mIsPrimary ? 1 : 0);
		parcel.writeInt(mType);
		parcel.writeInt(this.flags);
	}
	public Folder2() {
	}
	public Folder2(Parcel parcel) {
		mAccountName = parcel.readString();
		mAccountType = parcel.readString();
		mName = parcel.readString();
		mCount = parcel.readLong();
		mId = parcel.readLong();
		mSourceId = parcel.readString();
		// Any stored value other than 1 reads back as false.
		mIsPrimary = (parcel.readInt() == 1);
		mType = parcel.readInt();
		flags = parcel.readInt();
	}
	
	public static final Creator<Folder2> CREATOR = new Creator<Folder2>() {
		@Override
		public Folder2 createFromParcel(Parcel parcel) {
			return new Folder2(parcel);
		}
		@Override
		public Folder2[] newArray(int size) {
			return new Folder2[size];
		}
	};
}
