package unnamed;

import android.accounts.Account;
import android.content.Entity;
import android.content.EntityIterator;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * This class compares the contacts in a batch between the corporate and the
 * native contacts by matching source id.
 * 
 */
public class ContactUpdateBatch extends ContactSyncAdapter.BatchRunner<String>
{

	/**
	 * Native account the contacts are written to
	 */
	public final Account account;
	
	/**
	 * Pending raw contact operations.
	 */
	public final BatchedOperationList operations;
	
	/**
	 * Group the contacts are added to, or -1
	 */
	public final long groupId;

	/** Outer Class Reference **/
	public final ContactSyncAdapter owner;
	

	public ContactUpdateBatch(ContactSyncAdapter owner, final Iterable<String> items, final int batchSize, final Account account,
			final BatchedOperationList operations, final long groupId)
	{
		owner.super(items, batchSize);
		this.owner = owner;
		this.account = account;
		this.operations = operations;
		this.groupId = groupId;

	}

	/**
	 * Compares corporate and native contacts by source id
	 */
	@Override
	public void processBatch(final List<String> batch)
	{

		/**
		 * Convert List of source ids to array.
		 */
		final String[] batchIds = batch.toArray(new String[batch.size()]);
		
		
		// The batch is never empty here, so the clause has at least one placeholder. The same
		// clause and arguments select both the native and the corporate rows.
		final String inClause = owner.createInClause(batch);

		final HashMap<String, Entity> nativeEntities = new HashMap<String, Entity>();

		EntityIterator data = null;
		try
		{
			/**
			 * Looking for Native rawcontacts with matching sourceID in
			 * selected batch.
			 */
			data = ContactsContract.RawContacts.newEntityIterator(owner.context.getContentResolver().query(
					owner.buildAccountUri(ContactsContract.RawContactsEntity.CONTENT_URI, account.name, account.type), null,
					ContactsContract.RawContacts.SOURCE_ID + inClause, batchIds, null));
			
			while (data.hasNext())
			{
				final Entity entity = data.next();
				
				final String mobileId = entity.getEntityValues().getAsString(ContactsContract.RawContacts.SOURCE_ID);
				// Native raw contacts are keyed by source id, which this adapter matches against
				// the corporate _id.
				nativeEntities.put(mobileId, entity);
			}
			
			// The first iterator is closed before data is reassigned. The finally only closes the
			// second one.
			data.close();

			/**
			 * Iterator to write corporate contacts to Native rawcontacts.
			 */
			data = ContactsContract2.RawContacts.newEntityIterator(owner.context.getContentResolver().query(
					ContactsContract2.ContactEntitiesContract.CONTENT_URI, null, "_id" + inClause,
					batchIds, null));
			
			
			while (data.hasNext())
			{
				final Entity maasEntity = data.next();
				
				final String maasId = maasEntity.getEntityValues().getAsString("_id");
				final Entity nativeEntity = nativeEntities.get(maasId);

				/**
				 * Contacts without a native rawcontact are new contacts to be
				 * added.
				 */
				if (nativeEntity == null)
				{
					// The new raw contact is queued before its fields are written.
					operations.addRawContact(maasId);
				}

				owner.writeContactFields(maasEntity, nativeEntity, operations, groupId);
			}
		}
		finally
		{
			if (data != null)
			{
				data.close();
			}
		}

	}

}
