/*
 * Holds a UTCTime as its text, taken as given or formatted from a Date in UTC, and turns it back
 * into a Date by first rewriting the text into a form whose zone SimpleDateFormat can parse.
 * Encoding writes the text's bytes under the UTCTime tag, and equality and hashing compare the
 * text alone.
 */
package unnamed;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * A UTCTime, YYMMDDhhmmssZ; two-digit years from 50 on are read as 19xx, below as 20xx.
 */
public class UtcTime extends Asn1Object {

    public final String time;

    public UtcTime(String time) {
        this.time = time;
    }

    public UtcTime(Date date) {
        // Always writes seconds and a trailing Z, in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "Z"));
        this.time = format.format(date);
    }

    /**
     * The time as written, completed to seconds and a "GMT+hh:mm" zone.
     */
    public String getTimeString() {
        String stime = time;
        // No sign means a Z suffix; an 11-character text lacks seconds, so 0001011200Z becomes
        // 000101120000GMT+00:00.
        if (stime.indexOf('-') < 0 && stime.indexOf('+') < 0) {
            if (stime.length() == 11) {
                return stime.substring(0, 10) + "00GMT+00:00";
            }
            return stime.substring(0, 12) + "GMT+00:00";
        }
        int index = stime.indexOf('-');
        if (index < 0) {
            index = stime.indexOf('+');
        }
        String d = stime;
        // A sign three characters from the end carries hours only, so 00 minutes are appended.
        if (index == stime.length() - 3) {
            d += "00";
        }
        // A sign at index 10 means no seconds: 0001011200+0530 becomes 000101120000GMT+05:30.
        if (index == 10) {
            return d.substring(0, 10) + "00GMT" + d.substring(10, 13) + ":" + d.substring(13, 15);
        }
        return d.substring(0, 12) + "GMT" + d.substring(12, 15) + ":" + d.substring(15, 17);
    }

    public Date getDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssz", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "Z"));
        // The pivot makes 50..99 the 1900s and 00..49 the 2000s.
        format.set2DigitYearStart(new SimpleDateFormat("yyyy", Locale.US).parse("1950"));
        return format.parse(getTimeString());
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 23 is the universal tag of UTCTime
        out.writeEncoded(23, TextCodec.toBytes(time));
    }

    @Override
    public int encodedLength() {
        // One octet for the tag, then the length octets, then one octet per character of the text.
        return 1 + LengthUtils.calculateBodyLength(time.length()) + time.length();
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        // Compares text, not instants, so 0001011200Z and 000101120000Z are not equal though they
        // name the same time.
        return o instanceof UtcTime && time.equals(((UtcTime) o).time);
    }

    @Override
    public int hashCode() {
        return time.hashCode();
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return time;
    }
}
