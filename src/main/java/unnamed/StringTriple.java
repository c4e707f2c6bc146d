/*
 * Parcelable value holding three strings; second and third must be non-null, first may be null.
 * equals and hashCode use all three fields. The getter names do not match the fields: getFirst
 * returns second, getSecond returns third, and getThird returns first. writeToParcel writes
 * second, third and first under field ids 2, 3 and 4, and CREATOR reads them back.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class StringTriple extends AbstractSafeParcelable {
  public final String second;
  public final String third;
  public final String first;

  public static final Parcelable.Creator<StringTriple> CREATOR = new ParcelableCreator();

  /**
   * Parameter order is second, third, first. A null second or third fails here through
   * checkNotNull.
   */
  public StringTriple(String second, String third, String first) {
    this.second = Preconditions.checkNotNull(second);
    this.third = Preconditions.checkNotNull(third);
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
        Objects.equal(second, eventInfo.second) &&
                Objects.equal(third, eventInfo.third) &&
            Objects.equal(first, eventInfo.first);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(second, third, first);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int position = SafeParcelWriter.beginObjectHeader(dest);
    // Because writeNull is false, a null first is left out of the parcel rather than written as id
    // 4 with a null value.
    SafeParcelWriter.writeString(dest, 2, getFirst(), false);
    SafeParcelWriter.writeString(dest, 3, getSecond(), false);
    SafeParcelWriter.writeString(dest, 4, getThird(), false);
    SafeParcelWriter.finishObjectHeader(dest, position);
  }
}
