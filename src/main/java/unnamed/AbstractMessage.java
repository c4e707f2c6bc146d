/*
 * Holds what every LDAP message shares: a message id that can change, a fixed operation type and
 * its controls. The controls are keyed by each control's text and kept in insertion order.
 * Equality and hashing cover all three, and appendControls frames a subclass's description with
 * the id and the controls.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The message id, the operation type and the controls of an LDAP message.
 */
public abstract class AbstractMessage implements Settings
{
    public int messageId;
    public final ChronologyType type;
    public final Map<String, CriticalMessage> controls = new LinkedHashMap<String, CriticalMessage>();

    protected AbstractMessage( int messageId, ChronologyType type )
    {
        this.messageId = messageId;
        this.type = type;
    }

    @Override
    public Settings withFlags( int messageId )
    {
        this.messageId = messageId;
        return this;
    }

    @Override
    public int getFlags()
    {
        return messageId;
    }

    @Override
    public Settings withProperty( CriticalMessage control )
    {
        // A control whose text is already present replaces the old one but keeps its first
        // position in the map.
        controls.put( control.getText(), control );
        return this;
    }

    @Override
    public Map<String, CriticalMessage> getProperties()
    {
        return controls;
    }

    @Override
    public ChronologyType getType()
    {
        return type;
    }

    /**
     * @return true for a request the server answers: every one but an abandon or an unbind
     */
    public boolean isSelected()
    {
        return ( type != ChronologyType.ABANDON_REQUEST ) && ( type != ChronologyType.UNBIND_REQUEST );
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
        {
            return true;
        }

        if ( !( o instanceof Settings ) )
        {
            return false;
        }

        Settings other = ( Settings ) o;

        // The other side may be any Settings, and map equality ignores order, so the same controls
        // added in another order still compare equal.
        return ( messageId == other.getFlags() ) && ( type == other.getType() ) && controls.equals( other.getProperties() );
    }

    @Override
    public int hashCode()
    {
        // For example, id 1, a null type and no controls give ((37*17+1)*17+0)*17+0 = 182070.
        int h = 37;
        h = h * 17 + messageId;
        h = h * 17 + ( type == null ? 0 : type.hashCode() );
        h = h * 17 + controls.hashCode();
        return h;
    }

    /**
     * @return the given description of the message followed by its controls
     */
    public String appendControls( String description )
    {
        StringBuilder sb = new StringBuilder();
        // The id line comes first, then the description unchanged, then each control's string form
        // in insertion order with no separator added.
        sb.append( "MessageId : " ).append( messageId ).append( '\n' ).append( description );

        for ( CriticalMessage control : controls.values() )
        {
            sb.append( control );
        }

        return sb.toString();
    }
}
