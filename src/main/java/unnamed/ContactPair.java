package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;

/**
 * A mail address with its optional personal name. Address lists are stored and exchanged in the
 * RFC 822 form: {@code "Personal Name" <user@host>, other@host}.
 */
public class ContactPair {
    public static final ContactPair[] EMPTY = new ContactPair[0];

    public String address;
    public String personal;

    public ContactPair(String address) {
        this(address, null);
    }

    public ContactPair(String address, String personal) {
        this.address = address == null ? null : address.trim();
        this.personal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    public ContactPair(EmailAddress emailAddress) {
        this(emailAddress.getAddress(), emailAddress.getName());
    }

    /**
     * Whether two EWS addresses name the same mailbox (the case of the address does not count).
     */
    public static boolean isSameAddress(EmailAddress a, EmailAddress b) {
        return a != null && b != null && a.getAddress() != null && a.getAddress().equalsIgnoreCase(b.getAddress());
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /**
     * The personal name when there is one, else the address.
     */
    public String toFriendly() {
        return personal != null ? personal : address;
    }

    /**
     * The RFC 822 form of this one address.
     */
    @Override
    public String toString() {
        if (personal == null) {
            return address;
        }
        return "\"" + personal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + address + ">";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactPair && TextUtils.equals(address, ((ContactPair) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    /**
     * Whether every address of the list is well formed; the compose screen checks a whole
     * recipient field with it, so an empty list is valid.
     */
    public static boolean isValidAddress(String address) {
        for (ContactPair pair : parseList(address)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(pair.getAddress()).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses an address list; entries are separated by commas (or semicolons) outside quotes and
     * angle brackets. Entries without an address are dropped. Never null.
     */
    public static ContactPair[] parseList(String list) {
        if (TextUtils.isEmpty(list)) {
            return EMPTY;
        }
        List<ContactPair> result = new ArrayList<ContactPair>();
        StringBuilder entry = new StringBuilder();
        boolean inQuotes = false;
        boolean inBrackets = false;
        for (int i = 0; i < list.length(); i++) {
            char ch = list.charAt(i);
            if (ch == '\\' && inQuotes && i + 1 < list.length()) {
                entry.append(ch).append(list.charAt(++i));
                continue;
            }
            if (ch == '"' && !inBrackets) {
                inQuotes = !inQuotes;
            } else if (ch == '<' && !inQuotes) {
                inBrackets = true;
            } else if (ch == '>' && !inQuotes) {
                inBrackets = false;
            } else if ((ch == ',' || ch == ';') && !inQuotes && !inBrackets) {
                addEntry(result, entry.toString());
                entry.setLength(0);
                continue;
            }
            entry.append(ch);
        }
        addEntry(result, entry.toString());
        return result.toArray(new ContactPair[result.size()]);
    }

    private static void addEntry(List<ContactPair> result, String entry) {
        entry = entry.trim();
        if (entry.isEmpty()) {
            return;
        }
        int open = entry.lastIndexOf('<');
        int close = entry.lastIndexOf('>');
        String address;
        String personal = null;
        if (open >= 0 && close > open) {
            address = entry.substring(open + 1, close).trim();
            personal = entry.substring(0, open).trim();
            if (personal.length() >= 2 && personal.startsWith("\"") && personal.endsWith("\"")) {
                personal = personal.substring(1, personal.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
        } else {
            address = entry;
        }
        if (!address.isEmpty()) {
            result.add(new ContactPair(address, personal));
        }
    }

    /**
     * The first address of the list, or null when it holds none.
     */
    public static ContactPair parseFirst(String list) {
        ContactPair[] pairs = parseList(list);
        return pairs.length > 0 ? pairs[0] : null;
    }

    /**
     * The RFC 822 form of the list; null for an empty one.
     */
    public static String pack(ContactPair[] pairs) {
        if (pairs == null || pairs.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ContactPair pair : pairs) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(pair.toString());
        }
        return sb.toString();
    }

    /**
     * Rewrites an address list in the stored form.
     */
    public static String normalize(String list) {
        return pack(parseList(list));
    }

    /**
     * The friendly forms (personal name, else address) joined with ", ".
     */
    public static String toFriendly(ContactPair[] pairs) {
        return toFriendlyList(pairs, ", ");
    }

    public static String toFriendlyList(ContactPair[] pairs, String separator) {
        if (pairs == null || pairs.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ContactPair pair : pairs) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(pair.toFriendly());
        }
        return sb.toString();
    }

    /**
     * How a stored address list is shown: the friendly forms of its addresses.
     */
    public static String displayName(String list) {
        return toFriendly(parseList(list));
    }

    public static ContactPair[] toPairs(EmailAddressCollection addresses) {
        if (addresses == null) {
            return EMPTY;
        }
        List<ContactPair> result = new ArrayList<ContactPair>();
        for (EmailAddress emailAddress : addresses) {
            if (!TextUtils.isEmpty(emailAddress.getAddress())) {
                result.add(new ContactPair(emailAddress.getAddress(), emailAddress.getName()));
            }
        }
        return result.toArray(new ContactPair[result.size()]);
    }

    /**
     * The EWS address of a list that holds exactly one address, else null.
     */
    public static EmailAddress parseSingle(String list) {
        EmailAddress[] addresses = toEmailAddresses(list);
        return addresses.length == 1 ? addresses[0] : null;
    }

    /**
     * The addresses of a list as EWS addresses.
     */
    public static EmailAddress[] toEmailAddresses(String list) {
        ContactPair[] pairs = parseList(list);
        EmailAddress[] addresses = new EmailAddress[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            addresses[i] = new EmailAddress(pairs[i].personal, pairs[i].address);
        }
        return addresses;
    }
}
