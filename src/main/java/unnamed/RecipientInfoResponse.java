/*
 * Holds one recipient lookup result: a status code, the queried address, a count and the matched
 * entries. Helpers pick a name to show or match an address, and Parcelable support writes and
 * reads the fields in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The result from GAL lookup. */
public class RecipientInfoResponse implements Parcelable {

  public static final int STATUS_SUCCESS = 1;
  public static final int STATUS_AMBIGUOUS = 2;
  public static final int STATUS_AMBIGUOUS_PARTIAL = 3;
  public static final int STATUS_NOT_FOUND = 4;

  /** Lookup status, one of the STATUS_ constants. */
  public int status;
  /** The recipient address. */
  public String to;
  /**
   * Number of recipient infos.
   *
   * @see #recipientInfos
   */
  public int recipientCount;
  /** Display name and email list. */
  public List<GalEntry> recipientInfos = new ArrayList<>();

  public String getFirstDisplayName() {
    // Falls back from the first entry's display name to its email address, then to the queried
    // address. For example, an entry with an empty name yields its email, and an empty list yields
    // to.
    String displayName =
        this.recipientInfos.size() == 0
            ? null
            : TextUtils.isEmpty(this.recipientInfos.get(0).displayName)
                ? this.recipientInfos.get(0).emailAddress
                : this.recipientInfos.get(0).displayName;
    return TextUtils.isEmpty(displayName) ? this.to : displayName;
  }

  public boolean matchesAddress(String address) {
    // address must be non-null, and only the first entry's email address is compared, not any
    // later ones.
    return (address.equals(this.to))
        || (this.recipientInfos.size() > 0
            && (address.equals(this.recipientInfos.get(0).emailAddress)));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "RecipientInfoResponse [mStatus="
        + this.status
        + ", mTo="
        + this.to
        + ", mRecipientCount="
        + this.recipientCount
        + ", mRecipientInfos="
        + this.recipientInfos
        + "]";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written in the same order that the Parcel constructor reads them, so reordering
    // either side breaks unparcelling.
    dest.writeInt(this.status);
    // writeValue pairs with readValue in the constructor and also carries a null address.
    dest.writeValue(this.to);
    dest.writeInt(this.recipientCount);
    dest.writeList(this.recipientInfos);
  }

  public RecipientInfoResponse() {}

  public RecipientInfoResponse(Parcel in) {
    this.status = in.readInt();
    this.to = (String) in.readValue(String.class.getClassLoader());
    this.recipientCount = in.readInt();
    // readList appends into the list created by the field initialiser.
    in.readList(this.recipientInfos, GalEntry.class.getClassLoader());
  }

  public static final Creator<RecipientInfoResponse> CREATOR =
      new Creator<RecipientInfoResponse>() {
        @Override
        public RecipientInfoResponse createFromParcel(Parcel source) {
          return new RecipientInfoResponse(source);
        }

        @Override
        public RecipientInfoResponse[] newArray(int size) {
          return new RecipientInfoResponse[size];
        }
      };
}
