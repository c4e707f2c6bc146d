/*
 * Queues deletion of the Google raw contacts whose source ids are left over after reconciliation,
 * limited to members of the exported group. Each source id maps through rawContactIds to a raw
 * contact _id, and only ids in memberRawIds are deleted, so other Google contacts stay untouched.
 * Deletions take effect only when the adapter applies the shared list.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Deletes the Google raw contacts whose source id no longer has a corporate
 * contact, as long as they belong to the exported group.
 * 
 */
public class GoogleDeleteBatch extends ContactSyncAdapter.BatchRunner<String>
{
	public final HashMap<String, Long> rawContactIds;
	public final HashSet<Long> memberRawIds;
	public final BatchedOperationList operations;
	public final ContactSyncAdapter owner;

	public GoogleDeleteBatch(ContactSyncAdapter owner, final Iterable<String> items, final int batchSize,
			final HashMap<String, Long> rawContactIds, final HashSet<Long> memberRawIds,
			final BatchedOperationList operations)
	{
		owner.super(items, batchSize);
		this.owner = owner;
		this.rawContactIds = rawContactIds;
		this.memberRawIds = memberRawIds;
		this.operations = operations;

	}

	@Override
	public void processBatch(final List<String> batch)
	{
		int deleteCount = 0;
		
		for (final String sourceId : batch)
		{
		
			final Long rawContactId = rawContactIds.get(sourceId);
			
			// A source id with no entry in rawContactIds yields null, which is deleted only if
			// memberRawIds holds null.
			if (memberRawIds.contains(rawContactId))
			{
				this.operations.deleteRawContact(rawContactId);
				deleteCount++;
			}
		}
		FileLogger.logInfo(ContactSyncAdapter.TAG, "Number of Google contacts deleted in current batch: " + deleteCount);
	}

}
