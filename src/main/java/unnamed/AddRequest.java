/*
 * Add-request message holding an entry header collection that starts empty. Equality and hashing
 * combine the entry with the superclass state, and toString prints the entry followed by the
 * superclass controls. The with and apply methods return AddRequestMessage, so calls can be
 * chained.
 */
package unnamed;

public class AddRequest extends AbstractMessage
implements AddRequestMessage
{
	public Subscriber extra;
    public HeaderCollection entry;

    public AddRequest()
    {
        super(-1, ChronologyType.ADD_REQUEST);
        entry = new DefaultHeaderCollection();
    }

    @Override
	public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        // Any AddRequestMessage implementation can compare equal, not only AddRequest, since the
        // other entry is read through getEntry.
        if(!(obj instanceof AddRequestMessage))
        {
            return false;
        }

        if(!super.equals(obj))
        {
            return false;
        }

        AddRequestMessage request = (AddRequestMessage)obj;
        if(entry == null)
        {
            if(request.getEntry() != null)
            {
                return false;
            }
        } else
        if(!entry.equals(request.getEntry()))
        {
            return false;
        }

        return true;
    }

	@Override
    public HeaderCollection getEntry()
    {
        return entry;
    }

	@Override
    public int hashCode()
    {
        // Example: with a null entry the first step gives 17*37 = 629, and the result is 17*629 +
        // super.hashCode() = 10693 + super.hashCode().
        int result = 37;
        result = 17 * result + (entry == null ? 0 : entry.hashCode());
        result = 17 * result + super.hashCode();
        return result;
    }

	@Override
    public AddRequestMessage applyOption(AttributeType type)
    {
        // Changes entry in place rather than copying it.
        entry.addHeader(type);
        return this;
    }

    @Override
	public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("    Add Request :\n");
        if(entry == null)
        {
            buf.append("            No entry\n");
        } else
        {
            buf.append(entry.toString());
        }
        return super.appendControls(buf.toString());
    }

	@Override
    public AddRequestMessage withProperty(CriticalMessage filter)
    {
        return (AddRequestMessage)super.withProperty(filter);
    }

	@Override
    public AddRequestMessage withFlags(int messageId)
    {
        super.withFlags(messageId);
        return this;
    }
}
