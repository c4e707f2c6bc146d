package unnamed;

/**
 *<p> Class BaseTextRecord includes functionality for a record type that is having a text field. </p>
 */
public abstract class BaseTextRecord extends ConnectionSettings {

	private static final long serialVersionUID = 2L;
	
	public String text = "";
	public String label = null;
	
	public BaseTextRecord(RequestSource source, String rcid) {
		super(source, rcid);
	}
	
	public String getText() {
		return text;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof BaseTextRecord)) {
            return false;
        }

        BaseTextRecord other = (BaseTextRecord) o;
        if (text == null) {
            return other.text == null;
        }
        return text.equals(other.text);
    }
}
