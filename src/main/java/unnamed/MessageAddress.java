/*
 * Base for message-like objects: it stores an account folder, a name, a date and a set of tags,
 * and leaves labels, ids, body, headers and recipient lists to subclasses. hasTag, getTagArray,
 * setTag and updateTag all go through getTags, so they share one HashSet that is created on first
 * use.
 */
package unnamed;

import java.util.Date;
import java.util.HashSet;

public abstract class MessageAddress implements MessagePart, Container {

    public static final MessageAddress[] EMPTY = new MessageAddress[0];

    public MailFolder account;
    public HashSet<Tag> tags = null;
    public Date date;
    public String name;

    public enum RecipientKind {
        TO,
        CC,
        BCC;

        public static RecipientKind[] getAll() {
            // Returns a new array on each call, so callers may change it freely.
            return new RecipientKind[] { TO, CC, BCC };
        }
    }

    public void setName(String str) {
        name = str;
    }

    public abstract String getLabel();

    public abstract void setLabel(String label);

    public abstract String getId();

    public abstract ContactPair[] getChildren();

    @Override
    public abstract void setBody(Container body);

    @Override
    public abstract Container getBody();

    public abstract Date getTimestamp();

    @Override
    public abstract void setHeader(final String name, final String value);

    public abstract ContactPair[] getRecipients();

    public abstract ContactPair[] getRecipientsOf(final RecipientKind kind) throws MessagingException;

    public final HashSet<Tag> getTags() {
        // Creating the set on demand means getTags never returns null, even though the field
        // starts null.
        if (tags == null) {
            tags = new HashSet<Tag>();
        }
        return tags;
    }

    public Tag[] getTagArray() {
        // Copies into a new array, so later tag changes do not show in it; element order follows
        // the HashSet.
        return getTags().toArray(new Tag[0]);
    }

    public Date getDate() {
        return date;
    }

    public boolean hasTag(Tag tag) {
        return getTags().contains(tag);
    }

    /**
     * Declares MessagingException for overriding classes; this base version never throws it.
     */
    public void setTag(Tag tag, boolean value) throws MessagingException {
        updateTag(tag, value);
    }

    public final void updateTag(Tag tag, boolean value) {
        // Adding a tag already present, or removing one that is absent, leaves the set unchanged.
        if (value) {
            getTags().add(tag);
        } else {
            getTags().remove(tag);
        }
    }

    @Override
    public String toString() {
        // Gives the simple class name, a colon and the name, with "null" when no name has been
        // set.
        return this.getClass().getSimpleName() + ":" + name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }
}
