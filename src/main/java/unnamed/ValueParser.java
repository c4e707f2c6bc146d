/*
 * Reads the text once, character by character. The current address builds up in a buffer, and the
 * text seen before '<' becomes the display name. A ',' or ';' outside angle brackets closes an
 * entry, which add splits at the last '@' into a MailboxAddress. Quoted strings join the buffer
 * without their quotes and parenthesised comments are dropped. A group name before ':' is
 * discarded, so group members come out in the same flat list. Malformed text throws
 * LocatedParseException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses an address list (RFC 5322) into its mailboxes, groups flattened: "Name <a@b>",
 * "a@b (comment)", "Group: a@b, c@d;".
 */
public class ValueParser {

    public final String text;
    /**
     * Index of the character parse is reading; each call to parse resets it to 0.
     */
    public int pos;

    public ValueParser(String text) {
        this.text = text;
    }

    public static ValueParser create(String text) {
        return new ValueParser(text);
    }

    public SnapshotList parse() throws LocatedParseException {
        List<MailboxAddress> mailboxes = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        String displayName = null;
        boolean inAngle = false;
        for (pos = 0; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '"') {
                int end = pos + 1;
                StringBuilder quoted = new StringBuilder();
                // A backslash makes the next character literal. The loop stops on the closing
                // quote, and pos is set to that quote so the loop increment steps past it.
                while (end < text.length() && text.charAt(end) != '"') {
                    if (text.charAt(end) == '\\' && end + 1 < text.length()) {
                        end++;
                    }
                    quoted.append(text.charAt(end++));
                }
                if (end >= text.length()) {
                    throw new LocatedParseException("Unterminated quoted string at position " + pos);
                }
                current.append(quoted);
                pos = end;
            } else if (c == '(') {
                int depth = 1;
                // Nested comments are tracked by depth, so "(a (b) c)" reaches 0 only at its last
                // ')'. A backslash skips the next character, and all comment text is discarded.
                while (depth > 0 && ++pos < text.length()) {
                    char d = text.charAt(pos);
                    if (d == '\\') {
                        pos++;
                    } else if (d == '(') {
                        depth++;
                    } else if (d == ')') {
                        depth--;
                    }
                }
                if (depth > 0) {
                    throw new LocatedParseException("Unterminated comment");
                }
            } else if (c == '<') {
                // The text gathered so far becomes the display name, so "Name <a@b>" gives Name.
                // The buffer then collects only the address.
                displayName = current.toString().trim();
                current.setLength(0);
                inAngle = true;
            } else if (c == '>') {
                if (!inAngle) {
                    throw new LocatedParseException("Unexpected '>' at position " + pos);
                }
                inAngle = false;
            } else if (c == ':' && !inAngle) {
                // group name: its members follow
                current.setLength(0);
                // The group name is thrown away; the ';' that closes the group then ends its last
                // member like a ','.
                displayName = null;
            } else if ((c == ',' || c == ';') && !inAngle) {
                // Inside angle brackets these separators fall through to the else branch and are
                // kept as address text.
                add(mailboxes, displayName, current.toString());
                current.setLength(0);
                displayName = null;
            } else {
                current.append(c);
            }
        }
        if (inAngle) {
            throw new LocatedParseException("Unterminated angle address");
        }
        // Adds the last entry, which has no separator after it; add ignores an empty buffer, so a
        // trailing ',' or ';' adds nothing.
        add(mailboxes, displayName, current.toString());
        return new SnapshotList(mailboxes);
    }

    private static void add(List<MailboxAddress> mailboxes, String displayName, String address) throws LocatedParseException {
        String addr = address.trim();
        if (addr.isEmpty()) {
            return;
        }
        // Inner spaces after trimming are rejected, so "John a@b" without angle brackets fails.
        if (addr.indexOf(' ') >= 0) {
            throw new LocatedParseException("Invalid address: " + addr);
        }
        // The split is at the last '@', so text taken from a quoted local part may keep its own
        // '@'. For example, "\"a@b\"@c" gives local part a@b and domain c. Without any '@' the
        // domain is null.
        int at = addr.lastIndexOf('@');
        String name = displayName == null || displayName.isEmpty() ? null : displayName;
        if (at < 0) {
            mailboxes.add(new MailboxAddress(name, addr, null));
        } else {
            mailboxes.add(new MailboxAddress(name, addr.substring(0, at), addr.substring(at + 1)));
        }
    }
}
