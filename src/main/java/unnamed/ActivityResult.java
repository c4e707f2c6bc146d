package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of starting an activity.
 */
@SuppressLint("BanParcelableUsage")
public final class ActivityResult implements Parcelable {

  public final int resultCode;
  public final Intent data;

  /**
   * Construct an ActivityResult
   *
   * @param resultCode The ActivityResult's result code
   * @param data The ActivityResult's Intent data
   */
  public ActivityResult(int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.data = data;
  }

  /**
   * Returns the result code of the activity result
   *
   * @return The activity result's result code.
   */
  public int getResultCode() {
    return resultCode;
  }

  /**
   * Returns the {@link Intent} of the result or {@code null}.
   *
   * @return The optional Intent data associated with the ActivityResult.
   */
  public Intent getData() {
    return data;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  public static final Creator<ActivityResult> CREATOR =
      new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel in) {
          return new ActivityResult(in);
        }

        @Override
        public ActivityResult[] newArray(int size) {
          return new ActivityResult[size];
        }
      };

  @Override
  public String toString() {
    return "ActivityResult{"
        + "resultCode="
        + resultCodeToString(resultCode)
        + ", data="
        + data
        + '}';
  }

  public static String resultCodeToString(int resultCode) {
    // Only the two standard Activity codes get names; any other code is printed as its number.
    if (resultCode == Activity.RESULT_CANCELED) {
      return "RESULT_CANCELED";
    } else if (resultCode == Activity.RESULT_OK) {
      return "RESULT_OK";
    } else {
      return String.valueOf(resultCode);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.resultCode);
    // A presence flag precedes the intent so that null data survives the round trip. The order is
    // result code, flag, then intent, and the Parcel constructor reads in that same order, so both
    // must change together.
    dest.writeInt(this.data == null ? 0 : 1);
    if (this.data != null) {
      this.data.writeToParcel(dest, flags);
    }
  }

  public ActivityResult(Parcel in) {
    this.resultCode = in.readInt();
    // A flag of 0 means no intent was written, so nothing more is read.
    this.data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
  }
}
