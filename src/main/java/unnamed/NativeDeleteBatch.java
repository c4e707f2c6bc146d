package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * Deletes the native raw contacts whose source id no longer has a corporate
 * contact.
 * 
 */
public class NativeDeleteBatch extends ContactSyncAdapter.BatchRunner<String>
{
	public final HashMap<String, Long> rawContactIds;
	public final BatchedOperationList operations;
	public final ContactSyncAdapter owner;

	public NativeDeleteBatch(ContactSyncAdapter owner, final Iterable<String> items, final int batchSize,
			final HashMap<String, Long> rawContactIds, final BatchedOperationList operations)
	{
		owner.super(items, batchSize);
		this.owner = owner;
		this.rawContactIds = rawContactIds;
		this.operations = operations;
	}

	/**
	 * Deletes native contacts not found by source id
	 */
	@Override
	public void processBatch(final List<String> batch)
	{
		for (final String sourceId : batch)
		{
			// Every non-null source id here was put into the map by the same cursor loop that
			// built the set, so the lookup finds it.
			final long rawContactId = rawContactIds.get(sourceId);
			this.operations.deleteRawContact(rawContactId);
		}
	}

}
