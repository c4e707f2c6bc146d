/*
 * Event record that pairs a message id passed to the superclass with a flagged state.
 */
package unnamed;

public class FlaggedItemId extends TimestampedEvent {

	public boolean flagged;

	public FlaggedItemId(final long flaggedMessageId, boolean flagged) {
		super(flaggedMessageId);
		this.flagged = flagged;
	}
	
	public boolean isFlagged() {
		return this.flagged;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FlaggedItemId)) {
			return false;
		}

		// Equality and hashCode use only timeMillis, so the flagged state plays no part in either.
		return ((FlaggedItemId)o).timeMillis == this.timeMillis;
	}

	@Override
	public int hashCode() {
		return (int) timeMillis;
	}
}
