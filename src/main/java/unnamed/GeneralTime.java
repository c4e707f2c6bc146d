/*
 * Holds a GeneralizedTime as its text and encodes it as a primitive value under universal tag 24.
 * Both constructors yield text that getDate can parse: the String one checks it by parsing at
 * once, and the Date one formats in UTC with a trailing Z. getDate splits the text into base
 * digits, fraction and zone and combines them. Equality and hash go by the text alone, so the same
 * instant written two ways is not equal.
 */
package unnamed;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A GeneralizedTime, YYYYMMDDhhmmss with optional fraction, and a "Z" or an offset (local time
 * without either).
 */
public class GeneralTime extends Asn1Object {

    public final String time;

    public GeneralTime(String time) {
        this.time = time;
        // The parse only validates here. A ParseException becomes an IllegalArgumentException.
        try {
            getDate();
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid date string: " + e.getMessage());
        }
    }

    public GeneralTime(Date date) {
        // Whole seconds only: the milliseconds of the Date are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "Z"));
        this.time = format.format(date);
    }

    public static GeneralTime getInstance(Object obj) {
        // Null passes through as null.
        if (obj == null || obj instanceof GeneralTime) {
            return (GeneralTime) obj;
        }
        if (obj instanceof Payload && ((Payload) obj).getPrimitive() instanceof GeneralTime) {
            return (GeneralTime) ((Payload) obj).getPrimitive();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public String getTimeString() {
        return time;
    }

    public Date getDate() throws ParseException {
        String stime = time;
        String pattern = "yyyyMMddHHmmss";
        // The last of 'Z', '+' or '-' starts the zone, since the digits hold none of them. For
        // text ending ".5+0130", the base keeps the digits and ".5", and the zone is "+0130".
        int zoneAt = Math.max(Math.max(stime.indexOf('Z'), stime.indexOf('+')), stime.indexOf('-'));
        String base = zoneAt < 0 ? stime : stime.substring(0, zoneAt);
        String zone = zoneAt < 0 ? null : stime.substring(zoneAt);
        String fraction = "";
        int dot = base.indexOf('.');
        if (dot < 0) {
            dot = base.indexOf(',');
        }
        if (dot >= 0) {
            fraction = base.substring(dot + 1);
            base = base.substring(0, dot);
        }
        // The pattern is cut to the length of the base, so ten digits (to the hour) parse with
        // "yyyyMMddHH".
        pattern = pattern.substring(0, Math.min(pattern.length(), base.length()));
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (zone == null) {
            format.setTimeZone(TimeZone.getDefault());
        } else if (zone.equals("Z")) {
            format.setTimeZone(new SimpleTimeZone(0, "Z"));
        } else {
            String digits = zone.substring(1);
            int hours = Integer.parseInt(digits.substring(0, 2));
            // For "+0130": hours 1, minutes 30, offset (60+30)*60000 = 5,400,000 ms. "-05" has no
            // minutes and gives -18,000,000 ms.
            int minutes = digits.length() > 2 ? Integer.parseInt(digits.substring(digits.length() - 2)) : 0;
            int offset = (hours * 60 + minutes) * 60000;
            format.setTimeZone(new SimpleTimeZone(zone.charAt(0) == '-' ? -offset : offset, zone));
        }
        Date date = format.parse(base);
        if (fraction.length() > 0) {
            // The fraction is decimal seconds: ".5" adds 500 ms, and ".1234" rounds to 123 ms.
            long millis = Math.round(Double.parseDouble("0." + fraction) * 1000);
            date = new Date(date.getTime() + millis);
        }
        return date;
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 24 is the universal tag of GeneralizedTime
        out.writeEncoded(24, TextCodec.toBytes(time));
    }

    @Override
    public int encodedLength() {
        // One tag byte, the length octets, and the text length taken as one byte per character, as
        // for ASCII text.
        return 1 + LengthUtils.calculateBodyLength(time.length()) + time.length();
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        return o instanceof GeneralTime && time.equals(((GeneralTime) o).time);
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
