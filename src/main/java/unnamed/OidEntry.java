/*
 * An extended response whose name is fixed to one OID string and cannot be changed. It carries an
 * attribute store plus plain index and count values, set and read through the OidEntryAccess
 * methods.
 */
package unnamed;

public class OidEntry extends ExtendedResponseBase implements OidEntryAccess
{
    public AttributeSet2 store;
    public int index;
    public int count;
    
    public OidEntry() {
        super(0, "1.3.6.1.4.1.18060.0.1.5");
        // Every instance starts with its own empty attribute store.
        store = new AttributeSet2Impl();
    }
    
    @Override
    public AttributeSet2 getStore() {
        return store;
    }
    
    @Override
    public String getResponseName() {
        return "1.3.6.1.4.1.18060.0.1.5";
    }
    
    @Override
    public void setIndex(final int index) {
        this.index = index;
    }
    
    @Override
    public int getIndex() {
        return index;
    }
    
    @Override
    public void setResponseName(final String responseName) {
        // Always throws, so the name passed to the superclass can't be replaced.
        throw new UnsupportedOperationException(ErrorMessages.getMessage(ErrorMessages.ERR_04168, "1.3.6.1.4.1.18060.0.1.5"));
    }
    

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }
}
