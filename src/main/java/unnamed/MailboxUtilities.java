/*
 * Maintains mailbox rows in the content provider. It loads folders into MailboxFolder objects,
 * links each one to its parent and children by server id within the same account, recomputes
 * parentKey and several flag bits, and writes back only the changed rows in batches. Bit 0x200 on
 * an account marks data that needs this pass: markInconsistent sets it, and repairMailbox runs
 * updateFolderHierarchy for that account and then clears it. syncFolderTypes walks every
 * descendant of the account's top-level type 6 folder and hands the server ids of four folder
 * types to separate managers.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MailboxUtilities {
	// Expecting a fully-built selection string. queries the mailbox table for all the fields
	// we need to compute folder hierarchy
	public static List<MailboxFolder> queryFolders(Context context, String selection, String... selectionArgs) {
		// The projection order fixes the column indexes read below and matches the MailboxFolder
		// constructor's argument order. A null cursor yields an empty list.
		Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI,
				new String[] { "accountKey", "_id", "parentKey", "flags",
						"serverId", "parentServerId", "displayName", "type",
						"flagVisible" }, selection, selectionArgs, null);
		List<MailboxFolder> result = new ArrayList<MailboxUtilities.MailboxFolder>();
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				// flagVisible is true only when the column holds exactly 1; any other value,
				// including 2, gives false.
				MailboxFolder folder = new MailboxFolder(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3),
						c.getString(4), c.getString(5), c.getString(6), c.getInt(7), c.getInt(8) == 1);
				result.add(folder);
			}
		} finally {
			c.close();
		}
		return result;
	}

	// flag 0x200 marks an account whose mailbox hierarchy needs repair
	public static void setInconsistentFlag(Context context, long accountKey, boolean value) {
		// Nothing is written when the account cannot be loaded. The bit is toggled on the loaded
		// copy, and the resulting full flags value is written to the account row, so the other
		// bits stay as they were read.
		EmailAccount account = EmailAccount.getAccountById(context, accountKey);
		if (account == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		if (value) {
			account.flags |= 0x200;
		} else {
			account.flags &= ~0x200;
		}
		cv.put("flags", account.flags);
		context.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, account.id), cv, null,
				null);
	}

	public static void clearInconsistentFlag(Context context, long accountId) {
		setInconsistentFlag(context, accountId, false);
	}

	/**
	 * Repairs the folder hierarchy of an account whose mailbox data is flagged as
	 * inconsistent, then clears the flag.
	 * @param accountId account we are checking
	 */
	public static void repairMailbox(Context context, long accountId) {
		// Does nothing for a missing account or when bit 0x200 is clear. Batch failures inside
		// updateFolderHierarchy are logged rather than thrown, so the flag is cleared whenever
		// that call returns.
		EmailAccount account = EmailAccount.getAccountById(context, accountId);
		if (account == null) return;
		if ((account.flags & 0x200) != 0) {
			FileLogger.logWarning("Email", "Account " + account.emailAddress + " has inconsistent mailbox data; fixing up...");
			updateFolderHierarchy(context, "accountKey=" + account.id);
			clearInconsistentFlag(context, accountId);
		}
	}

	/**
	 * Callers build the selection and it must be non-null. Only the folders it returns are linked,
	 * so a parent outside the selection counts as missing, and the child's parentKey becomes -1.
	 */
	public static void updateFolderHierarchy(Context context, String selection, String... selectionArgs) {
		if (selection == null) {
			throw new IllegalArgumentException();
		}
		List<MailboxFolder> folders = queryFolders(context, selection, selectionArgs);
		List<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
		MailboxFolder parent = null;
		FileLogger.logInfo("MailboxUtilities", "Computing children and parents");
		for (MailboxFolder f : folders) {
			// compute parents
			if (!TextUtils.isEmpty(f.parentServerId)) {
				for (MailboxFolder p : folders) {
					if (!TextUtils.isEmpty(p.serverId) && f.parentServerId.equals(p.serverId)
							&& f.accountKey == p.accountKey) {
						parent = p;
						break;
					}
				}
				if (parent != null) {
					f.parent = parent;
					// Without this reset, a later folder whose search finds nothing would inherit
					// this parent.
					parent = null;
				}
			}
			// find children
			for (MailboxFolder c : folders) {
				if (!TextUtils.isEmpty(c.parentServerId) && c.parentServerId.equals(f.serverId)
						&& c.accountKey == f.accountKey) {
					f.children.add(c);
				}
			}
			// make sure we set parent key correctly
			if (f.parent != null && f.parentKey != f.parent.id) {
				f.setParentKey(f.parent.id);
			} else if (f.parent == null && f.parentKey != -1) {
				f.setParentKey(-1);
			}
			// set the right flags
			updateFolderFlags(f);
			// Only folders changed through setParentKey or setFlags produce an update.
			if (f.dirty) {
				ops.add(MailboxFolder.getPendingOperation(f).build());
			}
		}
		FileLogger.logInfo("MailboxUtilities", "Computed children and parents");

		FileLogger.logInfo("MailboxUtilities", "Applying a total of " + ops.size() + " operations");
		// Operations go in chunks of 100, so 250 operations run as 100, 100 and 50. Each chunk is
		// a separate applyBatch: a failing chunk is logged and skipped, earlier chunks stay
		// applied, and later ones still run.
		final int BATCH_SIZE = 100;
		int i = 0;
		while (i < ops.size()) {
			ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
			for (int j = 0; j < BATCH_SIZE && i < ops.size(); j++, i++) {
				batchOperations.add(ops.get(i));
			}
			if(batchOperations.size() > 0) {
				try {
					FileLogger.logInfo("MailboxUtilities", "Applying " + batchOperations.size() + " operations");
					context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", batchOperations);
				} catch (Exception e) {
					FileLogger.logError("MailboxUtilities", e);
				}
			}
			
		}
	}

	/**
	 * Needs f.children to be filled first, as updateFolderHierarchy does just before calling it.
	 * Bits are added only when missing, and 0x01 and 0x02 change only when they disagree with the
	 * children, so dirty is set only on a real change. Example: flags 0x08, type 6 and one visible
	 * child go to 0x48, then 0x58, then 0x59, then 0x5B.
	 */
	public static void updateFolderFlags(MailboxFolder f) {
		if (f.type <= 64) {
			if ((f.flags & 0x08) == 0 || (f.flags & 0x40) == 0) {
				f.setFlags(f.flags | 0x48);
			}
		}
		if (f.type == 1 || f.type == 6 || f.type == 7
				|| f.type == 0) {
			if ((f.flags & 0x10) == 0) {
				f.setFlags(f.flags | 0x10);
			}
		}
		// flag 0x01 marks folders that have children
		if (f.children.size() > 0 && (f.flags & 0x01) == 0) {
			f.setFlags(f.flags | 0x01);
		} else if (f.children.size() == 0 && (f.flags & 0x01) != 0) {
			f.setFlags(f.flags & ~0x01);
		}
		boolean visibleChildren = false;
		// Only direct children are checked; deeper descendants do not count.
		for (MailboxFolder c : f.children) {
			if (c.flagVisible) {
				visibleChildren = true;
			}
		}
		// flag 0x02 marks folders with at least one visible child
		if (visibleChildren && (f.flags & 0x02) == 0) {
			f.setFlags(f.flags | 0x02);
		} else if (!visibleChildren && (f.flags & 0x02) != 0) {
			f.setFlags(f.flags & ~0x02);
		}
	}

	/**
	 * A snapshot of one mailbox row plus a pending update builder for that same row. The setters
	 * change the field, set dirty and add the column to the builder, so the builder collects only
	 * changed columns.
	 */
	public static class MailboxFolder {
		public long accountKey;
		public long id;
		public long parentKey;
		public String serverId;
		public String parentServerId;
		public String displayName;
		public int flags;
		public int type;
		public boolean flagVisible;
		public List<MailboxFolder> children = new ArrayList<MailboxFolder>();
		public MailboxFolder parent;
		public boolean dirty;
		public ContentProviderOperation.Builder pendingOperation;

		public MailboxFolder(long accountKey, long id, long parentKey, int flags, String serverId,
				String parentServerId, String displayName, int type, boolean flagVisible) {
			this.accountKey = accountKey;
			this.id = id;
			this.parentKey = parentKey;
			this.flags = flags;
			this.serverId = serverId;
			this.displayName = displayName;
			this.parentServerId = parentServerId;
			this.type = type;
			this.flagVisible = flagVisible;
			// Targets exactly this row by _id; every instance builds one, but it is used only when
			// the folder is dirty.
			this.pendingOperation = ContentProviderOperation.newUpdate(Mailbox2.CONTENT_URI).withSelection("_id=?",
					new String[] { String.valueOf(id) });
		}

		public static ContentProviderOperation.Builder getPendingOperation(MailboxFolder f) {
			return f.pendingOperation;
		}

		public void setFlags(int flags) {
			this.flags = flags;
			this.dirty = true;
			// The builder keeps one entry per column, so after repeated calls the last flags value
			// is the one written.
			this.pendingOperation = pendingOperation.withValue("flags", flags);
		}

		public void setParentKey(long parentKey) {
			this.parentKey = parentKey;
			this.dirty = true;
			this.pendingOperation = pendingOperation.withValue("parentKey", parentKey);
		}

	}

	public static void syncFolderTypes(Context context, EmailAccount account) {
		try {			
			
			// Takes the account's first top-level row of type 6. Column 1 of Mailbox2.PROJECTION
			// supplies its serverId.
			final Cursor cursor = context.getContentResolver().query(Mailbox2.CONTENT_URI, Mailbox2.PROJECTION, 
					"accountKey=? AND parentServerId IS NULL AND type=?", 
					new String[]{String.valueOf(account.id), String.valueOf(6)}, null);
			String inboxServerId = null;
			try {
				if (cursor != null && cursor.moveToNext()) {
					inboxServerId = cursor.getString(1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Without a top-level type 6 row for the account, no manager is called.
			if (null == inboxServerId) {
				return;
			}
			
			List<String> serverIdsOfCalenders = new ArrayList<String>();
			List<String> serverIdOfTasks = new ArrayList<String>();
			List<String> serverIdOfNotes = new ArrayList<String>();
			List<String> serverIdsOfContacts = new ArrayList<String>();
			// getChildFolders returns all descendants, not only direct children, so nested folders
			// of these types are included.
			for (MailboxFolder folder : getChildFolders(context, account.id, inboxServerId)) {
				switch (folder.type) {
				case 65:
					serverIdsOfCalenders.add(folder.serverId);
					break;
				case 67:
					serverIdOfTasks.add(folder.serverId);
					break;
				case 71:
					serverIdOfNotes.add(folder.serverId);
					break;
				case 72:
					serverIdsOfContacts.add(folder.serverId);
					break;
				default:
					break;
				}
			}
			// Each manager gets its list together with the account's email address, even when the
			// list is empty.
			CalendarEvents.updateCalendarFolders(context, account.emailAddress, serverIdsOfCalenders);
			TaskFolderUtils.updateIsDeleted(context, account.emailAddress, serverIdOfTasks);
			NoteFolderManager.markFoldersDeleted(context, account.emailAddress, serverIdOfNotes);
			ContactFolderManager.updateDeletedFolders(context, account.emailAddress, serverIdsOfContacts);
		} catch (Exception e) {
			FileLogger.logError("MailboxUtilities", e);
		}
	}

	public static List<MailboxFolder> getChildFolders(Context context, long accountKey, String folderServerId) {
		// The selection limits the query to one account, and children are linked for every folder
		// in it.
		List<MailboxFolder> allFolders = queryFolders(context, "accountKey=" + accountKey);
		List<MailboxFolder> childFolders = new ArrayList<MailboxUtilities.MailboxFolder>();
		// find folder for which we need to find children
		MailboxFolder folder = null;
		for (MailboxFolder candidate : allFolders) {
			for (MailboxFolder c : allFolders) {
				if (!TextUtils.isEmpty(c.parentServerId) && c.parentServerId.equals(candidate.serverId)
						&& c.accountKey == candidate.accountKey) {
					candidate.children.add(c);
				}
			}
			// If several folders share the serverId, the last one in query order is chosen.
			if (candidate.serverId != null && candidate.serverId.equals(folderServerId)) {
				folder = candidate;
			}
		}
		if (folder != null) {
			// A depth-first walk with an explicit stack collects every descendant. For A with
			// children B and C, where C has child D, the result is B, C, D.
			Stack<MailboxFolder> stack = new Stack<MailboxFolder>();
			stack.push(folder);
			while (stack.size() > 0) {
				folder = stack.pop();
				childFolders.addAll(folder.children);
				for (MailboxFolder fo : folder.children) {
					stack.push(fo);
				}
			}
		} else {
			// When the folder is not found, the warning is logged and an empty list is returned.
			FileLogger.logWarning("MailboxUtilities", "Warning, unable to find folder with serverId=" + folderServerId
					+ " to compute its children");
		}
		return childFolders;
	}
	
	 /**
	  * The value is used as the row id in the Mailbox2 URI, and filterFlags is set to 0 on that
	  * row.
	  */
	 public static void clearFilter(Context context, long accountKey){
			FileLogger.logInfo("MailboxUtilities", "Clearing filter for mailbox: " + accountKey);
			Uri filteruri  = ContentUris.withAppendedId(Mailbox2.CONTENT_URI, accountKey);
			ContentValues cv = new ContentValues();
			cv.put("filterFlags", 0);
			context.getContentResolver().update(filteruri, cv, null, null);
	    }
	
    /**
     * Sets bit 0x200 so that a later repairMailbox call rebuilds this account's hierarchy.
     */
    public static void markInconsistent(Context context, long accountId) {
        setInconsistentFlag(context, accountId, true);
    }
}
