/*
 * Holds a mailbox's optional display name, local part and domain, and joins them into a bare
 * address or a named form.
 */
package unnamed;

/**
 * A mailbox: an optional display name and the address local-part@domain.
 */
public class MailboxAddress {

    public final String name;
    public final String localPart;
    public final String domain;

    public MailboxAddress(String name, String localPart, String domain) {
        this.name = name;
        this.localPart = localPart;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        // A null domain yields the local part alone: ("x", null) gives "x", ("x", "y") gives
        // "x@y".
        return domain == null ? localPart : localPart + "@" + domain;
    }

    @Override
    public String toString() {
        // With a name the address goes in angle brackets, as in "Ann <x@y>".
        return name == null ? getAddress() : name + " <" + getAddress() + ">";
    }
}
