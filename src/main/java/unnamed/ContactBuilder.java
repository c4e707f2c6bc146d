/*
 * Contact interface whose setters return the builder so calls can be chained, and whose getters
 * read back the name, display name and data.
 */
package unnamed;

public interface ContactBuilder extends Identifiable, Selectable {
    ContactBuilder setName(final AttributeType name);
    
    ContactBuilder withFlags(final int flags);
    
    ContactBuilder setDisplayName(final String displayName);
    
    ContactBuilder setNote(final String note);
    
    ContactBuilder setPhoto(final byte[] photo);
    
    AttributeType getName();
    
    String getDisplayName();
    
    ValueHolder2<?> getData();
}
