package unnamed;

import android.content.res.Resources;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Provides the ability to get a user friendly label for an IM protocol.
 */
public final class ImProtocolLabels implements BaseColumns {
  /**
   * Get the protocol label for the given protocol id; -1 with a non-empty
   * custom protocol returns the custom protocol itself.
   */
  public static final CharSequence getProtocolLabel(Resources res,
      int protocol, CharSequence customProtocol) {
    // -1 marks a custom protocol. With a null or empty custom name, it falls back to the generic
    // custom label below.
    if (protocol == -1
        && !TextUtils.isEmpty(customProtocol)) {
      return customProtocol;
    }
    return res.getText(getProtocolStringId(protocol));
  }

  /**
   * Get the string id of the label for the given protocol.
   *
   * @param protocol the protocol
   * @return the label string id
   */
  public static final int getProtocolStringId(int protocol) {
    // Ids 0 to 8 map to fixed labels. Any other value, including -1, gets the custom label.
    switch (protocol) {
      case 0:
        return R.string.imProtocolAim;
      case 1:
        return R.string.imProtocolMsn;
      case 2:
        return R.string.imProtocolYahoo;
      case 3:
        return R.string.imProtocolSkype;
      case 4:
        return R.string.imProtocolQq;
      case 5:
        return R.string.imProtocolGoogleTalk;
      case 6:
        return R.string.imProtocolIcq;
      case 7:
        return R.string.imProtocolJabber;
      case 8:
        return R.string.imProtocolNetMeeting;
      default:
        return R.string.imProtocolCustom;
    }
  }
}
