/*
 * Checked exception carrying a message and a retryable flag fixed at construction, readable
 * through isRetryable.
 */
package unnamed;

public class FlaggedException extends Exception {
	static final long serialVersionUID = 1L;
    public final boolean retryable;
    
	public FlaggedException(String message, boolean retryable) {
		super(message);
		this.retryable = retryable;
	}
	
	public boolean isRetryable() {
		return retryable;
	}

}
