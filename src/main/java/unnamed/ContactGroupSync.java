package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.Html;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.MailboxType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.ComparisonMode;
import microsoft.exchange.webservices.data.core.enumeration.search.ContainmentMode;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ContactGroupSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.GroupMember;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

/**
 * Utility class for keeping the local contact group and group member tables in sync with the Exchange server's
 * contact groups.
 */
public class ContactGroupSync
{
	//========================================================================
	// Static fields
	//========================================================================
	
	public static final String LOG_TAG = "uk";
	
	/**
	 * Order matters here, because hasGroupColumns compares against these names position by
	 * position.
	 */
	public static final String[] GROUP_COLUMNS = {
		"_id", 
		"account_email", 
		"server_id", 
		"folder_server_id", 
		"display_name", 
		"member_count", 
		"notes", 
		"ews_collation_key_primary", 
		"ews_collation_first_char"};
	
	//========================================================================
	// Synchronous local database load/sync methods
	//========================================================================
	
	/**
	 * Insert a group with more members than a single batch operation can accommodate. The group is inserted first and
	 * each member insert then uses the returned group id instead of a value back reference to the group insert.
	 */
	public static void insertLargeGroup(Context context, ContactGroupRecord group) throws OperationApplicationException, 
		RemoteException
	{
		// Write the group field data
		Uri groupUri = context.getContentResolver().insert(ContactsContract2.Data.CONTENT_URI, group.toContentValues());
		// Members take the real row id because their inserts may be split across several batches,
		// where a back reference to this insert would not resolve.
		long groupId = ContentUris.parseId(groupUri);
		FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB add large group with groupId: " + groupId);

		// Write the members in their own operation batches
		List<ContentProviderOperation> memberOps = new ArrayList<ContentProviderOperation>();
		for ( ContactGroupMember member : group.members )
		{
			// This sets the group id on the caller's member objects themselves.
			member.groupId = groupId;
			memberOps.add(ContentProviderOperation.newInsert(ContactsContract2.GroupMembership.CONTENT_URI).withValues(
				member.toContentValues()).build());
			FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB add member to large group: " + member);
		}
		// The group row is already committed here. If a later member batch throws, the group stays
		// with only the members from earlier batches.
		applyInBatches(context, memberOps);
	}
	
	/**
	 * Apply the operations in batches of at most 450 operations.
	 */
	public static void applyInBatches(Context context, List<ContentProviderOperation> ops) throws OperationApplicationException, 
		RemoteException
	{
		// No operations? Done!
		if ( ops.size() == 0 )
		{
			return;
		}
		
		// Loop through all ops and send up batches of at most 450 operations each
		int i = 0;
		while ( i < ops.size() )
		{
			// Figure out how many we can write in this batch
			int currentBatchCount = 0;
			int currentOffset = i;
			// Ops are cut into consecutive slices of at most 450. For example, 1000 ops go out as
			// 450, 450 and 100.
			while ( i < ops.size() && currentBatchCount < 450 )
			{
				i++;
				currentBatchCount++;
			}
			
			// We might have run out of ops!
			if ( currentBatchCount == 0 )
			{
				break;
			}
			
			// Build the batch and apply
			ArrayList<ContentProviderOperation> batchOps = new ArrayList<ContentProviderOperation>();
			for ( int b = currentOffset; b < currentOffset + currentBatchCount; b++ )
			{
				batchOps.add(ops.get(b));
			}
			context.getContentResolver().applyBatch("com.zalrenex.maas360.providers.contacts", batchOps);
		}
	}
	
	/**
	 * Write the given list of groups and their members.
	 */
	public static void insertGroups(Context context, List<ContactGroupRecord> newGroups) throws OperationApplicationException, 
		RemoteException
	{
		List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for ( ContactGroupRecord group : newGroups )
		{
			// Too many members for a single batch? Write this group on its own
			if ( group.members.size() > 449 )
			{
				// A group needs one insert plus one per member, so 449 members is the most that
				// fits in 450 ops. At 450 members (451 ops) the back reference could cross a batch
				// boundary, so the group takes the id-based path.
				insertLargeGroup(context, group);
				continue;
			}
			
			// Will these members put us over the 450 operation count? If so, write the current batch first
			if ( group.members.size() + ops.size() + 1 > 450 )
			{
				applyInBatches(context, ops);
				ops.clear();
			}
			
			// Add the top level group insert op
			ops.add(ContentProviderOperation.newInsert(ContactsContract2.Data.CONTENT_URI).withValues(group.toContentValues()).build());
			FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB add group: " + group);
			
			// Add insert operations for members
			int currentGroupOp = ops.size() - 1;
			for ( ContactGroupMember member : group.members )
			{
				ops.add(ContentProviderOperation.newInsert(ContactsContract2.GroupMembership.CONTENT_URI).withValues(
					member.toContentValues()).withValueBackReference("group_id", 
					currentGroupOp).build());
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB add member to group with backref: " + member);
			}
		}
		
		// Apply operations; if empty the method does nothing
		applyInBatches(context, ops);
	}
	
	/**
	 * Delete all contact groups for the given account email. Synchronized with other public static local database modification 
	 * methods.
	 */
	public synchronized static void deleteForAccount(Context context, String accountEmail)
	{
		context.getContentResolver().delete(ContactsContract2.Data.CONTENT_URI, "account_email=?", 
			new String[] { accountEmail });
	}
	
	//========================================================================
	// Server sync methods
	//========================================================================
	
	/**
	 * Find all contact folders appropriate for the given user type and email address.
	 */
	public static Set<FolderId> findContactFolderIds(ExchangeService service, boolean isImpersonationRefresh, 
		String accountEmail) throws Exception
	{
		// Return a list of folder ids; for delegates this will be the default folder and all child contact folders as well;
		// for normal users this is all contact folders rooted at the message root
		Set<FolderId> folderIds = new HashSet<FolderId>();
		FolderView foldersView = new FolderView(250);
		foldersView.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
		foldersView.setTraversal(FolderTraversal.Deep);
		// Impersonation searches under the Contacts folder; otherwise the search runs deep from
		// the message root. Only folders whose class equals "IPF.Contact" match, and a single page
		// of up to 250 folders is read.
		FindFoldersResults contactFolders = service.findFolders(new FolderId(isImpersonationRefresh ? WellKnownFolderName.Contacts 
			: WellKnownFolderName.MsgFolderRoot, new Mailbox(accountEmail)), 
			new SearchFilter.IsEqualTo(FolderSchema.FolderClass, "IPF.Contact"), foldersView);
		
		// Delegate contact refresh? 
		if ( isImpersonationRefresh )
		{
			// The Contacts folder is added by id because a deep search under it only returns its
			// descendants. The set absorbs any duplicate.
			folderIds.add(service.bindToFolder(new FolderId(WellKnownFolderName.Contacts, new Mailbox(
				accountEmail)), PropertySet.IdOnly).getId());
		}
		
		// Capture filtered folder ids
		FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] found " + contactFolders.getTotalCount() + " total matching contact folders");
		for ( Folder folder : contactFolders )
		{
			folderIds.add(folder.getId());
		}
		return folderIds;
	}

	/**
	 * Assign each member to the member list of the group with the matching row id, and fill in each group's nested groups
	 * from its members of type ContactGroup. This is used by both "sync from server" methods and "read from DB" methods.
	 */
	public static void linkGroupMembers(List<ContactGroupRecord> recordsToSync, List<ContactGroupMember> membersToSync)
	{
		// Create a map for fast lookups of records by account email and server id
		Map<String, ContactGroupRecord> recordRowIdMap = new HashMap<String, ContactGroupRecord>();
		for ( ContactGroupRecord groupRecord : recordsToSync )
		{
			// Both lookup maps key on account email concatenated with the server id's string form,
			// and member lookups must build the key the same way.
			recordRowIdMap.put(groupRecord.accountEmail + groupRecord.serverId, groupRecord);
		}
		
		// Now link each member to its proper group
		for ( ContactGroupRecord groupRecord : recordsToSync )
		{
			// Add all members with a matching group id
			groupRecord.members.clear();
			for ( ContactGroupMember member : membersToSync )
			{
				// Matching uses the local row id, so this linking only fits records and members
				// read from the database.
				if ( member.groupId == groupRecord.id )
				{
					groupRecord.members.add(member);
				}
			}
			
			// Add all nested group references by looking up the group record by account email and server id; have to do
			// this after we mark the members above
			groupRecord.nestedGroups.clear();
			for ( ContactGroupMember member : groupRecord.members )
			{
				if ( member.memberType == MailboxType.ContactGroup )
				{
					ContactGroupRecord nestedGroup = recordRowIdMap.get(member.accountEmail + member.memberServerId);
					// Members pointing at a group that is not in this list are left out of
					// nestedGroups.
					if ( nestedGroup != null )
					{
						groupRecord.nestedGroups.add(nestedGroup);
					}
				}
			}
		}
	}
	
	/**
	 * Given a display name filter and maybe a maximum result count, return the matching ContactGroupRecord's with their
	 * members loaded. A null groupFilter matches all groups; a count of 0 or less returns all matches, otherwise the
	 * results are sorted by row id and limited to that count.
	 */
	public synchronized static List<ContactGroupRecord> searchGroups(Context context, String groupFilter, int groupCount)
	{
		List<ContactGroupRecord> groups = new ArrayList<ContactGroupRecord>();
		if ( groupFilter != null )
		{
			// Backslash is escaped first, otherwise the backslashes added for % and _ would be
			// doubled. For example, "a_b" becomes "%a\_b%", matched literally through ESCAPE '\'.
			groupFilter = "%" + groupFilter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		}
		try
		{
			String groupSelection = groupFilter != null ? "(display_name LIKE ? ESCAPE '\\' COLLATE NOCASE)" : null;
			String[] groupSelectionArgs = groupFilter != null ? new String[] { groupFilter } : null;
			// LIMIT rides on the sort order string. Sorting by _id makes the first N rows stable
			// between calls.
			String groupSortOrder = groupCount > 0 ? "_id ASC LIMIT " + groupCount : null;
			groups = queryGroups(context, groupSelection, groupSelectionArgs, groupSortOrder);
			
			// Read members and nested groups from the local database
			loadMembers(context, groups);
		}
		catch ( Exception error )
		{
			// Errors are logged, not thrown. The caller gets an empty list, or groups whose
			// members were not loaded if loadMembers failed.
			FileLogger.logError(LOG_TAG, error);
		}
		FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups filter results: " + groups);
		return groups;
	}

	/**
	 * Use a HashMap to find members of type Contact that are actually contact groups and change their type to
	 * ContactGroup.
	 */
	public static void markContactGroups(List<ContactGroupRecord> serverGroups, List<ContactGroupMember> serverMembers)
	{
		// Create a map for fast lookups of serverGroups content by account email and server id
		Map<String, ContactGroupRecord> recordRowIdMap = new HashMap<String, ContactGroupRecord>();
		for ( ContactGroupRecord groupRecord : serverGroups )
		{
			recordRowIdMap.put(groupRecord.accountEmail + groupRecord.serverId, groupRecord);
		}
		
		// Reassign members whose account email and server id match a group
		for ( ContactGroupMember serverMember : serverMembers )
		{
			// Only Contact members whose id matches a fetched group are retyped. Members of other
			// types are never changed.
			if ( serverMember.memberType == MailboxType.Contact )
			{
				if ( recordRowIdMap.containsKey(serverMember.accountEmail + serverMember.memberServerId) )
				{
					FileLogger.logDebug(LOG_TAG, "Contact is actually a contact group: " + serverMember);
					serverMember.memberType = MailboxType.ContactGroup;
				}
			}
		}
	}
	
	/**
	 * Return the ContactGroupRecord matching a single groupId, or null if there is not exactly one result or the query
	 * fails. If members is true the group members are read and nested contact groups are resolved as well.
	 */
	public synchronized static ContactGroupRecord getGroupById(Context context, long groupId, boolean members)
	{
		try
		{
			List<ContactGroupRecord> groups = queryGroups(context, "_id=?", 
				new String[] { String.valueOf(groupId) }, null);
			// Zero rows or several rows both give null.
			if ( groups.size() == 1 )
			{
				if ( members )
				{
					loadMembers(context, groups);
				}
				return groups.get(0);
			}
			else
			{
				FileLogger.logWarning(LOG_TAG, "Incorrect number of results for groupId " + groupId);
			}
		}
		catch ( Exception error )
		{
			FileLogger.logError(LOG_TAG, error);
		}
		return null;
	}
	
	/**
	 * Return the total number of rows in this table for the given account. Synchronized with other public static local database
	 * modification methods.
	 */
	public synchronized static int countGroups(Context context, String accountEmail)
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(ContactsContract2.Data.CONTENT_URI, 
				new String[] { "_id" }, accountEmail != null ? "account_email=?" : null, 
				accountEmail != null ? new String[] { accountEmail } : null, null);
			// A null accountEmail counts group rows across all accounts.
			return cursor.getCount();
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Return true if the cursor has exactly the group columns, in order, that a normal local query for a contact group
	 * returns. 
	 */
	public static boolean hasGroupColumns(Cursor cursor)
	{
		// Arrays.equals requires the same count and order, so GROUP_COLUMNS must keep the column
		// order of a plain group query. A null cursor gives false.
		return cursor != null ? Arrays.equals(GROUP_COLUMNS, cursor.getColumnNames()) : false;
	}
	
	// ============================================================================
	// Local database CRUD methods
	// ============================================================================
	
	/**
	 * Query and return the group members matching the given selection. Throws on database error.
	 */
	public static List<ContactGroupMember> queryMembers(Context context, String selection, String[] selectionArgs, 
		String sortOrder) throws Exception
	{
		List<ContactGroupMember> members = new ArrayList<ContactGroupMember>();
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(ContactsContract2.GroupMembership.CONTENT_URI, null, selection, 
				selectionArgs, sortOrder);
			while ( cursor.moveToNext() )
			{
				members.add(ContactGroupMember.fromCursor(cursor));
			}
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
		return members;
	}
	
	/**
	 * Query and return the contact groups matching the given selection. Throws on database error.
	 */
	public static List<ContactGroupRecord> queryGroups(Context context, String selection, String[] selectionArgs, 
		String sortOrder) throws Exception
	{
		List<ContactGroupRecord> groups = new ArrayList<ContactGroupRecord>();
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(ContactsContract2.Data.CONTENT_URI, null, selection, 
				selectionArgs, sortOrder);
			while ( cursor.moveToNext() )
			{
				groups.add(ContactGroupRecord.fromCursor(cursor));
			}
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
		return groups;
	}
	
	/**
	 * Fetch all groups in a single folder, adding them to the given lists of records and members. Items are fetched in
	 * pages of 100, recursing until the server reports no more items.
	 */
	public static void fetchServerGroups(ExchangeService service, FolderId folderId, List<ContactGroupRecord> groupRecords, 
		List<ContactGroupMember> groupMembers, int pageOffset, String accountEmail) throws Exception
	{
		// Find contact group items by their item class prefix
		ItemView filterView = new ItemView(100, pageOffset);
		// Only ids come back here. Display name, members and body are loaded per item by
		// bindToItem below, at one server round trip per group.
		filterView.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
		// Matching is by case-insensitive prefix, so item classes that begin with "IPM.DistList"
		// are included.
		FindItemsResults contactGroups = service.findItems(folderId, new SearchFilter.ContainsSubstring(ItemSchema.ItemClass, 
			"IPM.DistList", ContainmentMode.Prefixed, ComparisonMode.IgnoreCaseAndNonSpacingCharacters), 
			filterView);
		ArrayList<Item> contactItems = contactGroups.getItems();
		FileLogger.logDebug(LOG_TAG, "[EWS-EAS-ContactGroups] results total=" + contactGroups.getTotalCount() + 
			" nextPageOffset=" + contactGroups.getNextPageOffset() + " moreAvailable=" + contactGroups.isMoreAvailable() + 
			" items.size=" + contactItems.size());
		
		// Bind each group with its display name, members, id and body
		PropertySet contactGroupProperties = new PropertySet(ContactGroupSchema.DisplayName, ContactGroupSchema.Members, 
			ItemSchema.Id, ItemSchema.Body);
		for ( Item contactItem : contactItems )
		{
			ContactGroup contactGroup = (ContactGroup) service.bindToItem(contactItem.getId(), contactGroupProperties);
			ComplexPropertyCollection<GroupMember> serverMembers = contactGroup.getMembers();
			
			// Build our group object from the server group
			ContactGroupRecord currentGroup = new ContactGroupRecord();
			currentGroup.accountEmail = accountEmail;
			currentGroup.folderId = folderId;
			currentGroup.serverId = contactItem.getId();
			currentGroup.displayName = contactGroup.getDisplayName();
			currentGroup.memberCount = serverMembers.getCount();
			currentGroup.notes = getGroupBodyText(contactGroup);
			FileLogger.logDebug(LOG_TAG, "[EWS-EAS-ContactGroups] group=" + currentGroup);
			for ( GroupMember serverMember : serverMembers )
			{
				// Copy the member key, status and email address details
				EmailAddress serverMemberAddress = serverMember.getAddressInformation();
				ContactGroupMember currentMember = new ContactGroupMember();
				currentMember.accountEmail = accountEmail;
				currentMember.key = serverMember.getKey();
				currentMember.status = serverMember.getStatus();
				currentMember.displayName = serverMemberAddress.getName();
				currentMember.emailAddress = serverMemberAddress.getAddress();
				currentMember.routingType = serverMemberAddress.getRoutingType();
				currentMember.memberType = serverMemberAddress.getMailboxType();
				currentMember.memberServerId = serverMemberAddress.getId();
				
				// Add the records to the local lists
				currentGroup.members.add(currentMember);
				// The same member object sits in the group's list and in the flat list, so later
				// changes to its type or group id show through both.
				groupMembers.add(currentMember);
				FileLogger.logDebug(LOG_TAG, "[EWS-EAS-ContactGroups] member=" + currentMember);
			}
			groupRecords.add(currentGroup);
		}
		
		// Do we need to make another batch call?
		if ( contactGroups.isMoreAvailable() )
		{
			// Each further page recurses with the server's next offset. For example, 1000 groups
			// take 10 calls.
			fetchServerGroups(service, folderId, groupRecords, groupMembers, contactGroups.getNextPageOffset(), accountEmail);
		}
	}
	
	/**
	 * Find any nested children for the given group and add them to the given lists. We use this method to build a complete list 
	 * of all database members associated with the original set of top level groupRecords.
	 */
	public static void collectNestedGroups(Context context, ContactGroupRecord group, List<ContactGroupMember> outputMembers,
		List<ContactGroupRecord> outputGroups) throws Exception
	{
		// For each direct child
		List<ContactGroupMember> children = queryMembers(context, "group_id=?", 
			new String[] { String.valueOf(group.id) }, null);
		
		// Read all members and add them to the list
		for ( ContactGroupMember child : children )
		{
			// A member reached through more than one parent group is added only once.
			if ( !outputMembers.contains(child) )
			{
				outputMembers.add(child);
			}
			
			// Found a real group?
			if ( child.memberType == MailboxType.ContactGroup && child.memberServerId != null )
			{
				// Have we already read the record?
				ContactGroupRecord parentCheck = new ContactGroupRecord();
				parentCheck.accountEmail = child.accountEmail;
				parentCheck.serverId = child.memberServerId;
				// The check against outputGroups ends the recursion when groups contain each
				// other. The probe carries only account email and server id.
				if ( !outputGroups.contains(parentCheck) )
				{
					// Extract the group nested within this group and add it
					List<ContactGroupRecord> subgroups = queryGroups(context, "account_email=? AND server_id=?", 
						new String[] { child.accountEmail, 
						child.memberServerId.toString() }, null);
					// Zero or several matching rows mean the nested group is skipped and its
					// members are not collected.
					if ( subgroups.size() == 1 )
					{
						outputGroups.add(subgroups.get(0));
						collectNestedGroups(context, subgroups.get(0), outputMembers, outputGroups);
					}
				}
			}
		}
	}
	
	/**
	 * Read the members and nested groups of the given groups from the local database and link them to their groups.
	 */
	public static void loadMembers(Context context, List<ContactGroupRecord> groups) throws Exception
	{
		// Collect all groups, including nested ones, and their members before linking them
		List<ContactGroupMember> allMembers = new ArrayList<ContactGroupMember>();
		// This is a copy, so the caller's list is not grown. Seeding it with the top-level groups
		// keeps them from being re-added when they are nested in one another.
		List<ContactGroupRecord> allGroups = new ArrayList<ContactGroupRecord>(groups);
		for ( ContactGroupRecord group : groups )
		{
			collectNestedGroups(context, group, allMembers, allGroups);
		}
		// Linking runs over nested groups as well, so they get their own members and nested
		// groups.
		linkGroupMembers(allGroups, allMembers);
	}
	
	/**
	 * Return the body text of the given contact group as plain text, or "" if there is no text or HTML body.
	 */
	public static String getGroupBodyText(ContactGroup partialGroup) throws Exception
	{
		String bodyString = "";
		MessageBody body = partialGroup.getBody();
		if ( body != null )
		{
			if ( body.getBodyType() == BodyType.Text )
			{
				bodyString = MessageBody.getStringFromMessageBody(body);
			}
			else if ( body.getBodyType() == BodyType.HTML )
			{
				// HTML bodies are flattened to plain text; any body type other than Text or HTML
				// leaves "".
				bodyString = Html.fromHtml(MessageBody.getStringFromMessageBody(body)).toString();
			}
		}
		return bodyString;
	}
	
	/**
	 * Reconcile all group records and their member records (don't save any insertions since we need a db write to get Ids).
	 */
	public static void reconcileGroups(List<ContentProviderOperation> moddedRecords, List<ContactGroupRecord> newRecords, 
		List<ContactGroupRecord> serverRecords, List<ContactGroupMember> serverMembers, List<ContactGroupRecord> existingRecords, 
		List<ContactGroupMember> existingMembers)
	{
		// Delete all existing records that are not in the server record set
		Iterator<ContactGroupRecord> existingRecordIterator = existingRecords.iterator();
		while ( existingRecordIterator.hasNext() )
		{
			ContactGroupRecord existingRecord = existingRecordIterator.next();
			// Matching goes by ContactGroupRecord.equals. Deleted records leave existingRecords,
			// so later passes only see survivors.
			if ( !serverRecords.contains(existingRecord) )
			{
				moddedRecords.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(
					ContactsContract2.Data.CONTENT_URI, existingRecord.id)).build());
				existingRecordIterator.remove();
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB delete group: " + existingRecord);
			}
		}
		
		// Find all new records not accounted for in the existing record set and add them to a list of new groups that caller
		// will be responsible for writing
		Iterator<ContactGroupRecord> newRecordIterator = serverRecords.iterator();
		while ( newRecordIterator.hasNext() )
		{
			ContactGroupRecord newRecord = newRecordIterator.next();
			if ( !existingRecords.contains(newRecord) )
			{
				newRecords.add(newRecord);
				// Removing new records from the caller's serverRecords list leaves serverRecords
				// and existingRecords holding the same matched set for the update pass below.
				newRecordIterator.remove();
			}
		}
		
		// For all matching existing records, compare and apply any changes to the group
		for ( ContactGroupRecord existingRecord : existingRecords )
		{
			// Find the corresponding matching record; if we can't find it just continue
			ContactGroupRecord matchingServerRecord = null;
			for ( ContactGroupRecord serverRecord : serverRecords )
			{
				if ( serverRecord.equals(existingRecord) )
				{
					matchingServerRecord = serverRecord;
				}
			}
			// After the two passes above, every remaining existing record has a match, so this
			// skip is not reached in that flow.
			if ( matchingServerRecord == null )
			{
				continue;
			}
			
			// Has the object changed?
			if ( existingRecord.differsFrom(matchingServerRecord) )
			{
				moddedRecords.add(ContentProviderOperation.newUpdate(
					ContentUris.withAppendedId(ContactsContract2.Data.CONTENT_URI, existingRecord.id)).withValues(
					matchingServerRecord.toContentValues()).build());
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB update group: " + existingRecord + 
					" with server values: " + matchingServerRecord);
			}
			
			// Reconcile the member content as well
			reconcileMembers(moddedRecords, matchingServerRecord.members, existingRecord.members, existingRecord.id);
		}
	}
	
	/**
	 * Reconcile the new member records from the server and the existing member records in the database, and write
	 * an array of the needed inserts, updates and deletes.
	 */
	public static void reconcileMembers(List<ContentProviderOperation> moddedMembers, List<ContactGroupMember> serverMembers, 
		List<ContactGroupMember> existingMembers, long groupId)
	{
		// Prep the member rows for comparison
		for ( ContactGroupMember serverMember : serverMembers )
		{
			// Server members take the local group id before any contains, equals or differsFrom
			// check, and before toContentValues. This way inserts carry group_id and comparisons
			// see the same group.
			serverMember.groupId = groupId;
		}
		FileLogger.logDebug(LOG_TAG, "[EWS-EAS-ContactGroups] Reconcile serverMembers: " + serverMembers + 
			" with existingMembers: " + existingMembers);
		
		// Delete local members that are removed from the server
		Iterator<ContactGroupMember> existingMemberIterator = existingMembers.iterator();
		while ( existingMemberIterator.hasNext() )
		{
			ContactGroupMember existingMember = existingMemberIterator.next();
			if ( !serverMembers.contains(existingMember) )
			{
				moddedMembers.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(
					ContactsContract2.GroupMembership.CONTENT_URI, existingMember.id)).build());
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB delete member: " + existingMember);
				existingMemberIterator.remove();
			}
		}
		
		// Insert server members that are not yet stored locally
		Iterator<ContactGroupMember> newMemberIterator = serverMembers.iterator();
		while ( newMemberIterator.hasNext() )
		{
			ContactGroupMember newMember = newMemberIterator.next();
			if ( !existingMembers.contains(newMember) )
			{
				// Write this member and then remove it from the server member list as it has already been written
				moddedMembers.add(ContentProviderOperation.newInsert(ContactsContract2.GroupMembership.CONTENT_URI).withValues(
					newMember.toContentValues()).build());
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB insert member: " + newMember);
				// This also shrinks the server group's member list, so the update loop below only
				// scans members that exist on both sides.
				newMemberIterator.remove();
			}
		}
		
		// Now write updates for any changed members
		for ( ContactGroupMember existingMember : existingMembers )
		{
			// Find matching member
			ContactGroupMember matchingMember = null;
			for ( ContactGroupMember possibleMember : serverMembers )
			{
				if ( possibleMember.equals(existingMember) )
				{
					matchingMember = possibleMember;
				}
			}
			
			// Add a value update operation for the member
			if ( matchingMember != null && existingMember.differsFrom(matchingMember) )
			{
				moddedMembers.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
					ContactsContract2.GroupMembership.CONTENT_URI, existingMember.id)).withValues(
					matchingMember.toContentValues()).build());
				FileLogger.logInfo(LOG_TAG, "[EWS-EAS-ContactGroups] DB update member: " + existingMember + 
					" with server values: " + matchingMember);
			}
		}
	}
	
	/**
	 * Sync the given server groups and members with the local groups of the given account: local records and their members
	 * are read, reconciled against the server representation, and the resulting inserts, updates and deletes are written in
	 * batches.
	 */
	public static synchronized void syncGroups(Context context, List<ContactGroupRecord> serverGroups, 
		List<ContactGroupMember> serverMembers, String accountEmail) throws Exception
	{
		// Query for local group records and local membership information
		List<ContactGroupRecord> existingRecords = queryGroups(context, "account_email=?", 
			new String[] { accountEmail }, null);
		List<ContactGroupMember> existingMembers = queryMembers(context, "account_email=?", 
			new String[] { accountEmail }, null);
		linkGroupMembers(existingRecords, existingMembers);
		
		// Reconcile group differences and generate a list of updates and deletes plus a list of new groups to insert
		List<ContentProviderOperation> rebuildOps = new ArrayList<ContentProviderOperation>();
		List<ContactGroupRecord> newRecords = new ArrayList<ContactGroupRecord>();
		// serverGroups, existingRecords and existingMembers are all modified in place by this
		// call.
		reconcileGroups(rebuildOps, newRecords, serverGroups, serverMembers, existingRecords, existingMembers);
		
		// Apply changes, and make sure to do all writes in batches
		insertGroups(context, newRecords);
		// rebuildOps holds no back references, so splitting it into 450-op batches cannot break
		// any of them.
		applyInBatches(context, rebuildOps);
	}
	
	/**
	 * Refresh the complete list of exchange contact groups from the server and sync with the local data store.
	 */
	public static void refreshContactGroups(Context context, ExchangeService service, boolean isImpersonationRefresh, 
		String accountEmail) throws Exception
	{
		// Build an in-memory list of all groups and members from every contact folder
		FileLogger.logInfo(LOG_TAG, "Refreshing contact groups for " + accountEmail + " isDelegate=" + isImpersonationRefresh);
		List<ContactGroupRecord> serverGroups = new ArrayList<ContactGroupRecord>();
		List<ContactGroupMember> serverMembers = new ArrayList<ContactGroupMember>();
		// Every folder is fetched before any local write, so a server failure in any folder throws
		// before the database is touched.
		for ( FolderId folderId : findContactFolderIds(service, isImpersonationRefresh, accountEmail) )
		{
			fetchServerGroups(service, folderId, serverGroups, serverMembers, 0, accountEmail);
		}
		
		// Sort out which members are actually inter-group references and then insert them in the local data store
		markContactGroups(serverGroups, serverMembers);
		syncGroups(context, serverGroups, serverMembers, accountEmail);
	}
}
