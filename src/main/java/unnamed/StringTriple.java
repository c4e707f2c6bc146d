package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Getters map to fields by position: getFirst returns second, getSecond returns third, and
 * getThird returns first.
 */
public class StringTriple extends AbstractSafeParcelable2 {
  public final String second;
  public final String third;
  public final String first;

  public static final Parcelable.Creator<StringTriple> CREATOR = new ParcelableCreator();

  /**
   * second and third must be non-null; first may be null.
   */
  public StringTriple(String second, String third, String first) {
    this.second = Checks.checkNotNull(second);
    this.third = Checks.checkNotNull(third);
    this.first = first;
  }

  public String getThird() {
    return this.first;
  }

  public String getFirst() {
    return this.second;
  }

  public String getSecond() {
    return this.third;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof StringTriple)) {
      return false;
    }

    StringTriple eventInfo = (StringTriple) o;
    return
        ObjectsUtil.equal(second, eventInfo.second) &&
                ObjectsUtil.equal(third, eventInfo.third) &&
            ObjectsUtil.equal(first, eventInfo.first);
  }

  @Override
  public int hashCode() {
    return ObjectsUtil.hash(second, third, first);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Ids 2, 3 and 4 hold second, third and first; the creator must read the same ids.
    int position = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeString(dest, 2, getFirst(), false);
    ParcelWriter.writeString(dest, 3, getSecond(), false);
    ParcelWriter.writeString(dest, 4, getThird(), false);
    ParcelWriter.finishObjectHeader(dest, position);
  }
}
