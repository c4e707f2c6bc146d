package unnamed;

/**
 * An object containing the response to a Search Result Reference.
 * 
 */
public class SearchResultReference extends BaseResponse implements SessionHolder {

	/** The references of this response */
	public AttributeSet2 references = new AttributeSet2Impl();

	/**
	 * Constructor for Search Result Reference response.
	 * 
	 * @param id the message id
	 */
	public SearchResultReference(final int id) {
		super(id, ChronologyType.SEARCH_RESULT_REFERENCE);
	}

	/**
	 * check if the two Search Result Reference responses are the same.
	 * 
	 * @param o Object to compare
	 * @return true if the objects represent the same data otherwise return false.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		SessionHolder other = (SessionHolder) o;
		if ((this.references != null) && (other.getSession() == null)) {
			return false;
		}
		if ((this.references == null) && (other.getSession() != null)) {
			return false;
		}
		if ((this.references != null) && (other.getSession() != null) && (!this.references.equals(other.getSession()))) {
			return false;
		}
		return true;
	}

	/**
	 * Return a hash code for this Search Result Reference.
	 * 
	 * @return hash value for this instance.
	 */
	@Override
	public int hashCode() {
		int hash = 37;
		if (this.references != null) {
			hash = hash * 17 + this.references.hashCode();
		}
		hash = hash * 17 + super.hashCode();
		return hash;
	}

	/**
	 * get the references.
	 * 
	 * @return the references
	 * @see AttributeSet2
	 */
	@Override
	public AttributeSet2 getSession() {
		return this.references;
	}

	/**
	 * set the references.
	 * 
	 * @param referencesNew the references
	 * @see AttributeSet2
	 */
	@Override
	public void setSession(AttributeSet2 referencesNew) {
		this.references = referencesNew;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("    Search Result Reference\n");
		if ((null != this.references) && (null != this.references.getValues()) && (0 != this.references.getValues().size())) {
			sb.append("        ").append("References\n");
			for (String referencesStr : this.references.getValues()) {
				sb.append("            '").append(referencesStr).append("'\n");
			}
		} else {
			sb.append("        No Reference\n");
		}
		return super.appendControls(sb.toString());
	}

}
