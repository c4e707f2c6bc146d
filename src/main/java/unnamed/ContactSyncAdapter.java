/*
 * Copies corporate contacts from the app's own contacts provider into the Android contacts
 * provider when the system runs a sync. onPerformSync checks the email account, its policy and the
 * WRITE_CONTACTS permission, picks the target account (the first Google account or the sync
 * account itself), and makes sure a group exists there for the copies. It then compares corporate
 * contact ids with the source ids of the target raw contacts: ids to write go through
 * ContactUpdateBatch, which calls writeContactFields, and leftover native source ids go through a
 * delete batch. All changes collect in one BatchedOperationList that is applied once, after which
 * the native_dirty flags are reset.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Sync adapter that copies corporate contacts into the native contacts
 * provider, either under the sync account itself or under the first Google
 * account on the device.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Log tag used by the adapter and by GoogleDeleteBatch.
	 */
	public static final String TAG = "F20";

	/**
	 * Hands the items to {@link #processBatch(List)} in batches of at most
	 * {@code batchSize}, removing each item from its source and skipping
	 * nulls.
	 */
	public abstract class BatchRunner<T> {

		/**
		 * Must be positive: with 0 the inner loop of runBatches takes nothing, so the run never
		 * ends while items remain.
		 */
		public final int batchSize;
		/**
		 * Its iterator must support remove, because runBatches removes every item it reads; after
		 * a run the source collection is empty.
		 */
		public final Iterable<T> items;

		public BatchRunner(final Iterable<T> items, final int batchSize) {
			this.items = items;
			this.batchSize = batchSize;
		}

		/**
		 * The same list instance is passed on every call and cleared right after, so an
		 * implementation must not keep a reference to it.
		 */
		public abstract void processBatch(List<T> batch);

		/**
		 * Fills a batch up to batchSize non-null items, hands it over, then repeats; for example
		 * 120 ids with batchSize 50 give batches of 50, 50 and 20.
		 */
		public void runBatches() {
			final Iterator<T> i = items.iterator();
			final List<T> batch = new ArrayList<T>();
			while (i.hasNext() || !batch.isEmpty()) {
				while (i.hasNext() && batch.size() < batchSize) {
					final T t = i.next();
					// Removal comes before the null check, so nulls are dropped from the source
					// too and never count toward a batch.
					i.remove();
					if (t != null) {
						batch.add(t);
					}
				}
				if (!batch.isEmpty()) {
					processBatch(batch);
				}
				batch.clear();
			}
		}

	}

	/**
	 * Builds an ` IN (?,?,...)` clause with one placeholder per list item.
	 */
	public final String createInClause(final List<?> items) {
		// For a list of three items the result is " IN (?,?,?)"; the caller passes the items
		// themselves as the matching selection arguments.
		final StringBuffer sb = new StringBuffer();
		sb.append(" IN (");
		final Iterator<?> i = items.iterator();
		while (i.hasNext()) {
			i.next();
			sb.append("?,");
		}
		// Drops the trailing comma left by the last placeholder.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Queues the operations that copy the data rows of a corporate contact
	 * into its native raw contact, then queues the removal of every data row
	 * the native raw contact already had.
	 * 
	 * @param maasEntity
	 *            corporate contact
	 * @param nativeEntity
	 *            native raw contact, or null for a new one
	 * @param operations
	 *            pending raw contact operations
	 * @param groupId
	 *            group to add the contact to, or -1
	 */
	public final void writeContactFields(final Entity maasEntity, final Entity nativeEntity,
			final BatchedOperationList operations, final long groupId) {
		// A null corporate entity queues nothing at all, not even the removal of the native rows.
		if (maasEntity != null) {
			// The take methods remove each matched row from this list, so a corporate row is
			// copied at most once and every do-while loop below ends once no row of that kind
			// matches.
			final ArrayList<Entity.NamedContentValues> maasSubValues = maasEntity.getSubValues();
			// A type of -1 accepts any name row; when there are several, only the last one is
			// copied.
			Entity.NamedContentValues maasName = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.name", -1, null);
			if (maasName != null) {
				final String familyName = maasName.values.getAsString("data4");
				final String maasPrefix = maasName.values.getAsString("data2");
				final String middleName = maasName.values.getAsString("data3");
				final String phoneticFamilyName = maasName.values.getAsString("data5");
				final String suffix = maasName.values.getAsString("data6");
				final String primaryValue = maasName.values.getAsString("data1");

				operations.addName(nativeEntity, familyName, maasPrefix, middleName, phoneticFamilyName, suffix,
						primaryValue, null, null);
			}
			final Entity.NamedContentValues maasOrganization = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.organization", -1, null);
			
			if (maasOrganization != null) {
				// The organization type is fixed at 1, whatever type the corporate row carries.
				final Integer maasType = 1;

				final String title = maasOrganization.values.getAsString("data1");
				final String company = maasOrganization.values.getAsString("data4");
				final String maasLabel = maasOrganization.values.getAsString("data5");
				final String musicPhoneticName = maasOrganization.values.getAsString("data8");
				final String symbolName = maasOrganization.values.getAsString("data9");
				
				operations.addOrganization(nativeEntity, maasType, title, company, maasLabel, musicPhoneticName,
						symbolName);
			}
			// Rows with data2 missing or null match whatever type is tried first, so such a phone
			// row is taken in the TYPE_MMS pass and written as TYPE_MMS; rows whose data2 is none
			// of these values are never copied.
			final int[] phoneTypes = { Phone.TYPE_MMS, Phone.TYPE_ASSISTANT, Phone.TYPE_CALLBACK, Phone.TYPE_CAR,
					Phone.TYPE_COMPANY_MAIN, Phone.TYPE_FAX_HOME, Phone.TYPE_FAX_WORK, Phone.TYPE_HOME,
					Phone.TYPE_ISDN, Phone.TYPE_MAIN, Phone.TYPE_MOBILE, Phone.TYPE_OTHER, Phone.TYPE_OTHER_FAX,
					Phone.TYPE_PAGER, Phone.TYPE_RADIO, Phone.TYPE_TELEX, Phone.TYPE_TTY_TDD, Phone.TYPE_WORK,
					Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK_PAGER, Phone.TYPE_CUSTOM };

			for (int i = 0; i < phoneTypes.length; i++) {
				final int phoneType = phoneTypes[i];
				Entity.NamedContentValues maasPhone;
				do {
					maasPhone = takeByMimeAndData(maasSubValues, "vnd.android.cursor.item/vnd.maas360.phone_v2",
							phoneType, null);
					if (maasPhone != null) {
						operations.addPhone(nativeEntity, phoneType, maasPhone.values.getAsString("data1"));
					}
				} while (maasPhone != null);
			}
			// -1 is what getOrCreateSampleGroup returns on failure, and then no membership row is
			// queued.
			if (groupId != -1) {
				operations.addGroupMembership(nativeEntity, groupId);
			}
			// As with phones, an email row without data2 is taken in the first pass and written as
			// TYPE_CUSTOM; data4 is passed along with the address in data1.
			final int[] emailTypes = { Email.TYPE_CUSTOM, Email.TYPE_HOME, Email.TYPE_MOBILE, Email.TYPE_OTHER,
					Email.TYPE_WORK };
			for (int i = 0; i < emailTypes.length; i++) {
				final int emailType = emailTypes[i];
				Entity.NamedContentValues maasEmail;
				do {
					maasEmail = takeByMimeAndData(maasSubValues, "vnd.android.cursor.item/vnd.maas360.email_v2",
							emailType, null);
					if (maasEmail != null) {
						operations.addEmail(nativeEntity, emailType, maasEmail.values.getAsString("data1"),
								maasEmail.values.getAsString("data4"));
					}
				} while (maasEmail != null);
			}
			// IM rows are matched on data5 rather than data2, and the -1 pass takes rows whose
			// data5 is missing, null or -1, passing -1 to addIm as the protocol.
			final int[] imTypes = { -1, Im.PROTOCOL_AIM, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_ICQ, Im.PROTOCOL_JABBER,
					Im.PROTOCOL_MSN, Im.PROTOCOL_NETMEETING, Im.PROTOCOL_QQ, Im.PROTOCOL_SKYPE, Im.PROTOCOL_YAHOO };
			for (int i = 0; i < imTypes.length; i++) {
				final int imType = imTypes[i];
				Entity.NamedContentValues maasIm;
				do {
					maasIm = takeByMimeAndIndex(maasSubValues, "vnd.android.cursor.item/vnd.maas360.im", imType);
					if (maasIm != null) {
						operations.addIm(nativeEntity, maasIm.values.getAsString("data1"), imType);
					}
				} while (maasIm != null);
			}
			// An address row without data2 is taken in the TYPE_HOME pass; data4, data7, data8,
			// data10 and data9 are passed in that order.
			final int[] addressTypes = { StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_OTHER,
					StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_CUSTOM };
			for (int i = 0; i < addressTypes.length; i++) {
				final int addressType = addressTypes[i];
				Entity.NamedContentValues maasAddress;
				do {
					maasAddress = takeByMimeAndData(maasSubValues,
							"vnd.android.cursor.item/vnd.maas360.postal-address_v2", addressType, null);
					if (maasAddress != null) {
						operations.addPostalAddress(nativeEntity, addressType,
								maasAddress.values.getAsString("data4"),
								maasAddress.values.getAsString("data7"),
								maasAddress.values.getAsString("data8"),
								maasAddress.values.getAsString("data10"),
								maasAddress.values.getAsString("data9"));
					}
				} while (maasAddress != null);
			}
			// Note, nickname, website, event and photo copy a single row each, the last match; any
			// further rows of these kinds are left unused.
			final Entity.NamedContentValues maasNote = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.note", -1, null);
			if (maasNote != null) {
				operations.addNote(nativeEntity, maasNote.values.getAsString("data1"));
			}
			final Entity.NamedContentValues maasNickname = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.nickname", -1, null);
			if (maasNickname != null) {
				operations.addNickname(nativeEntity, maasNickname.values.getAsString("data1"));
			}
			final Entity.NamedContentValues maasWebsite = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.website", -1, null);
			if (maasWebsite != null) {
				operations.addWebsite(nativeEntity, maasWebsite.values.getAsString("data1"));
			}
			// Only event rows whose data2 is 3 or missing are copied.
			final Entity.NamedContentValues maasEvent = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.contact_event", 3, null);
			if (maasEvent != null) {
				operations.addContactEvent(nativeEntity, maasEvent.values.getAsString("data1"));
			}
			final Entity.NamedContentValues maasPhoto = takeByMimeAndData(maasSubValues,
					"vnd.android.cursor.item/vnd.maas360.photo", -1, null);
			if (maasPhoto != null) {
				operations.addPhoto(nativeEntity, maasPhoto.values.getAsByteArray("data15"));
			}
			// nativeEntity was loaded before any of the rows above were queued, so only the rows
			// the native contact had before this sync are deleted, and the native data is replaced
			// wholesale rather than compared field by field.
			if (nativeEntity != null) {
				for (final Entity.NamedContentValues data : nativeEntity.getSubValues()) {
					operations.deleteData(nativeEntity, data);
				}
			}
		}
	}

	/**
	 * Removes and returns the last data row with the given mimetype whose
	 * data5 is missing or equals index (any row when index is below -1), or
	 * null if there is none.
	 */
	public final Entity.NamedContentValues takeByMimeAndIndex(
			final ArrayList<Entity.NamedContentValues> maasSubValues, final String mimeType, final int index) {
		// Only the last match is kept because each later match overwrites result.
		Entity.NamedContentValues result = null;
		Entity.NamedContentValues current;
		final Iterator<Entity.NamedContentValues> scanner = maasSubValues.iterator();
		while (scanner.hasNext()) {
			current = scanner.next();
			final Uri uri = current.uri;
			final ContentValues values = current.values;
			// Rows stored under any other uri are ignored even if their mimetype matches.
			if (ContactsContract2.ContactDataContract.CONTENT_URI.equals(uri)) {
				final String mt = values.getAsString("mimetype");
				if (!TextUtils.isEmpty(mt) && mt.equals(mimeType)) {
					// The null check comes before the comparison because comparing a null Integer
					// with the int index would unbox it and throw; a data5 stored as the string
					// "2" still matches index 2, since getAsInteger converts it.
					if (index < -1 || !values.containsKey("data5")
							|| values.getAsInteger("data5") == null
							|| values.getAsInteger("data5") == index) {
						result = current;
					}
				}
			}
		}
		if (result != null) {
			// The match is removed after the scan ends, because removing from the list during the
			// iteration would break the iterator.
			maasSubValues.remove(result);
		}
		return result;
	}

	/**
	 * Removes and returns the last data row with the given mimetype, or null
	 * if there is none. With a label its data1 must equal the label, else its
	 * data2 must be missing or equal type (any row when type is negative).
	 */
	public final Entity.NamedContentValues takeByMimeAndData(
			final ArrayList<Entity.NamedContentValues> maasSubValues, final String mimeType, final int type,
			final String label) {
		// Like takeByMimeAndIndex, the last match wins and is removed once the scan ends.
		Entity.NamedContentValues result = null;
		Entity.NamedContentValues current;
		final Iterator<Entity.NamedContentValues> scanner = maasSubValues.iterator();
		while (scanner.hasNext()) {
			current = scanner.next();
			final Uri uri = current.uri;
			final ContentValues values = current.values;
			if (ContactsContract2.ContactDataContract.CONTENT_URI.equals(uri)) {
				final String mt = values.getAsString("mimetype");
				if (!TextUtils.isEmpty(mt) && mt.equals(mimeType)) {
					// With a label, data2 is not checked at all; every call in writeContactFields
					// passes a null label, so the type branch is the one used.
					if (label != null) {
						if (values.getAsString("data1").equals(label)) {
							result = current;
						}
					} else if (type < 0 || !values.containsKey("data2")
							|| values.getAsInteger("data2") == null
							|| values.getAsInteger("data2") == type) {
						result = current;
					}
				}
			}
		}
		if (result != null) {
			maasSubValues.remove(result);
		}
		return result;
	}

	/**
	 * Appends the account and sync adapter query parameters to the given uri.
	 */
	public final Uri buildAccountUri(final Uri uri, final String accountName, final String accountType) {
		// These parameters scope the provider call to one account and mark the caller as a sync
		// adapter.
		return uri.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
				.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	@Override
	public void onPerformSync(final Account account, final Bundle extras, final String authority,
			final ContentProviderClient client, final SyncResult syncResult) {
		// The flag is static, so the check covers every adapter instance in the process.
		if (syncInProgress) {
			FileLogger.logInfo(LogTag.of(this), "Sync is already in progress, skipping");
			return;
		}

		FileLogger.logInfo(LogTag.of(this), "Start native sync");
		final long startTime = System.currentTimeMillis();

		try {
			syncInProgress = true;

			boolean isPrimaryAcc = false;
			SyncOptions currentPolicy = null;

			// Look up the email account of the sync account and its policy
			Cursor eC = context.getContentResolver().query(EmailAccount.ACCOUNT_URI, new String[] { "_id", "delegateParentId" },
					"emailAddress=?", new String[] { account.name }, null);
			// The query looks for the email account whose address equals the sync account name;
			// only the first matching row is used.
			if (eC != null) {
				try {
					if (eC.moveToFirst()) {
						final long accountKey = eC.getLong(0);
						// Only the account row with _id 1 counts as primary, and only the primary
						// account can export to Google or have its exported Google contacts
						// removed.
						isPrimaryAcc = (accountKey == 1) ? true : false;
						currentPolicy = SyncOptions.forAccount(getContext(), accountKey);
					} else {
						FileLogger.logError(TAG, "Cannot find email account with address:" + account.name
								+ " skipping native export");
						// Returning inside the try still runs the outer finally, which clears
						// syncInProgress and logs the timing.
						return;
					}
				} finally {
					eC.close();
				}
			} else {
				FileLogger.logError(TAG, "Cannot find email account with address:" + account.name
						+ " skipping native export");
				return;
			}

			// Protect against no policy
			if (currentPolicy == null) {
				// Early exits such as this one leave both the native contacts and the dirty flags
				// untouched.
				FileLogger.logError(TAG, "Cannot find policy for account with address:" + account.name
						+ " skipping native export");
				return;
			}

			FileLogger.logInfo(LogTag.of(this), "Start native sync for account ", account.name, " isPrimary="
					+ isPrimaryAcc);

			// Without this permission the sync stops before touching any group, setting or
			// contact.
			if (!PermissionStore.hasPermission(AppContext.get(), "android.permission.WRITE_CONTACTS")) {
				FileLogger.logError(TAG, "WRITE_CONTACTS permission not available.");
				return;
			}

			// check policy to see if need to support export google contacts
			final boolean doExportToGoogle = isPrimaryAcc && currentPolicy.exportContactsToGoogle
					&& currentPolicy.exportContactsToGoogleUser;

			/**
			 * When the policy or the user restricts copying, the exported
			 * contacts of the primary account are cleaned out and the sync
			 * state is cleared.
			 */
			final int exportSubject = currentPolicy.restrictContactExport ? 1 : 0;
			final int gExportAttachment = currentPolicy.restrictContactExportUserValue ? 1 : 0;
			// Copying goes ahead only when restrictContactExport and restrictContactExportUserValue are both
			// false. Either one being set cleans up and stops the sync.
			if (!(exportSubject == 0 && gExportAttachment == 0)) {

				// The sync stops here after cleanup, so no contact is written while a restriction
				// is set.
				FileLogger.logInfo(TAG, "Native contact sync called but policy or user restrict copying");
				if (isPrimaryAcc) {
					GoogleContactsCleaner.deleteExportedGoogleContacts(context);
				}
				// Runs for every account, primary or not, while the Google cleanup above runs only
				// for the primary one.
				ContactsSyncHelper.INSTANCE.clear(context, account.name);
				return;
			}

			// A primary account that may not export to Google loses its earlier Google copies, and
			// its contacts are then written under the sync account.
			if (isPrimaryAcc && doExportToGoogle == false) {
				GoogleContactsCleaner.deleteExportedGoogleContacts(context);
			}

			// Export into the first Google account when allowed, else into
			// the sync account
			Account nativeAccount;
			int mProvider;
			// mProvider 1 means the copies go to the first Google account returned; with no Google
			// account it falls back to 0 and the sync account.
			if (isPrimaryAcc && doExportToGoogle) {

				AccountManager am = AccountManager.get(context);
				Account[] googleAccounts = am.getAccountsByType("com.google");
				if (googleAccounts != null && googleAccounts.length > 0) {
					mProvider = 1;
					nativeAccount = new Account(googleAccounts[0].name, "com.google");
				} else {
					mProvider = 0;
					nativeAccount = new Account(account.name, account.type);
				}
			} else {
				mProvider = 0;
				nativeAccount = new Account(account.name, account.type);
			}
			long groupId = -1;
			// With -1 from a failed lookup, no membership rows are queued, and in Google mode the
			// member query below matches no row, so nothing is deleted from Google.
			groupId = getOrCreateSampleGroup(context, nativeAccount,
					extras.getBoolean("MAKE_GROUP_VISIBLE", false));
			ContentProviderClient settingsProvider = context.getContentResolver().acquireContentProviderClient(
					ContactsContract.AUTHORITY_URI);
			final ContentValues contentValues = new ContentValues();
			contentValues.put(ContactsContract.Settings.ACCOUNT_NAME, nativeAccount.name);
			contentValues.put(ContactsContract.Settings.ACCOUNT_TYPE, nativeAccount.type);
			contentValues.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
			
			// make the ungrouped contacts of the target account visible
			try {
				// Makes ungrouped contacts of the target account visible; any failure here aborts
				// the sync before any contact is queued.
				settingsProvider.insert(ContactsContract.Settings.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), contentValues);
			} catch (Exception e) {
				FileLogger.logError(TAG, e, "Exception adding account to Android account manager. Aborting");
				return;
			} finally {
				if (settingsProvider != null) {
					// Released in finally so the client is freed whether the insert succeeds or
					// throws.
					settingsProvider.release();
					settingsProvider = null;
				}
			}

			/**
			 * Collect the ids of all corporate contacts in folders that may be
			 * synced to native, and separately the ones flagged native dirty.
			 */
			final HashSet<String> dirtyRawContactIds = new HashSet<String>();
			// dirtyRawContactIds collects every eligible corporate id, while this set starts with
			// the ids flagged native_dirty 2 and later gains the ids that have no native copy, so
			// it ends up as the set of ids to write.
			final HashSet<String> deletedContactMobileIds = new HashSet<String>();
			Cursor rawContactsCursor = context.getContentResolver().query(
					ContactsContract2.RawContacts.CONTENT_URI.buildUpon()
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
									"com.zalrenex.maas360.exchange")
							.build(),
					new String[] { "_id", "native_dirty" },
					"deleted=0 and folder_id in (select _id from folders where can_sync_to_native=1 AND is_deleted=0)",
					null, null);

			if (rawContactsCursor != null) {
				try {
					while (rawContactsCursor.moveToNext()) {
						final String id = rawContactsCursor.getString(0);
						final int nativeDirty = rawContactsCursor.getInt(1);
						dirtyRawContactIds.add(id);
						// A row flagged 2 is rewritten even when its native copy already exists.
						if (nativeDirty == 2) {
							deletedContactMobileIds.add(id);
						}
					}
				} finally {
					rawContactsCursor.close();
				}
			}

			// Loading source id -> native raw contact id mapping
			final HashSet<String> rawContactMobileIds = new HashSet<String>();
			// If two native raw contacts share a source id, the later row wins in this map.
			final HashMap<String, Long> contactIds = new HashMap<String, Long>();
			Cursor nativeRawContacts = null;
			nativeRawContacts = context.getContentResolver().query(
					buildAccountUri(ContactsContract.RawContacts.CONTENT_URI, nativeAccount.name, nativeAccount.type),
					new String[] { ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts._ID }, null, null, null);
			if (nativeRawContacts != null) {
				try {
					while (nativeRawContacts.moveToNext()) {
						final String mobileId = nativeRawContacts.getString(0);
						// Raw contacts without a source id add null here; runBatches skips nulls,
						// so such contacts are never deleted.
						rawContactMobileIds.add(mobileId);
						contactIds.put(mobileId, Long.valueOf(nativeRawContacts.getLong(1)));
					}
				} finally {
					nativeRawContacts.close();
				}
			}

			// If exporting to google, load the raw contact ids of the group members.
			final HashSet<Long> memberIds = new HashSet<Long>();
			// Restricting deletions to members of the exported group keeps the user's own Google
			// contacts from being removed.
			if (mProvider == 1) {

				Cursor groupCursor = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID },
						ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
						new String[] { Long.toString(groupId) }, null);

				if (groupCursor != null) {
					try {
						while (groupCursor.moveToNext()) {
							final long groupMemberId = groupCursor.getLong(0);
							memberIds.add(Long.valueOf(groupMemberId));
						}
					} finally {
						groupCursor.close();
					}
				}
			}

			FileLogger.logInfo(TAG, "Reconciling " + dirtyRawContactIds.size() + " MaaS contacts with "
					+ rawContactMobileIds.size() + (mProvider == 1 ? " Google" : " native ") + "contacts...");
			final long reconBegin = System.currentTimeMillis();
			final BatchedOperationList operations = new BatchedOperationList(nativeAccount.type, nativeAccount.name);
			int additions = 0;

			// Afterwards rawContactMobileIds holds only native source ids with no eligible
			// corporate contact; for corporate ids {a, b, c} with b flagged 2 and native ids {b,
			// c, x}, the write set becomes {a, b}, the delete set {x}, and additions is 1.
			for (final Iterator<String> localIdsIter = dirtyRawContactIds.iterator(); localIdsIter.hasNext();) {

				final String maasId = localIdsIter.next();

				if (maasId == null) {
					continue;
				}

				if (!rawContactMobileIds.contains(maasId)) {
					deletedContactMobileIds.add(maasId);
					additions++;
				} else {
					rawContactMobileIds.remove(maasId);
				}
			}
			FileLogger.logInfo(TAG, "Actual dirty contacts to reconcile " + deletedContactMobileIds.size());

			FileLogger.logInfo(TAG, "There are " + additions + " contacts to add and " + rawContactMobileIds.size()
					+ " contacts to delete in native");
			// Each batch fetches up to 50 contacts with one query on each side; the run empties
			// deletedContactMobileIds.
			new ContactUpdateBatch(this, deletedContactMobileIds, 50, nativeAccount, operations, groupId).runBatches();
			FileLogger.logInfo(TAG, "Computing reconciliations took " + (System.currentTimeMillis() - reconBegin)
					+ "ms");

			final long deletionBegin = System.currentTimeMillis();
			final BatchRunner<String> deleteBatch;
			@SuppressWarnings("unchecked")
			final HashMap<String, Long> contactIdsClone = (HashMap<String, Long>) contactIds.clone();
			if (mProvider == 1) {
				@SuppressWarnings("unchecked")
				final HashSet<Long> memberIdsClone = (HashSet<Long>) memberIds.clone();
				deleteBatch = new GoogleDeleteBatch(this, rawContactMobileIds, 50, contactIdsClone,
						memberIdsClone, operations);
			} else {
				deleteBatch = new NativeDeleteBatch(this, rawContactMobileIds, 50, contactIdsClone,
						operations);
			}
			// Deletions are queued after the updates, so the one operation list holds both before
			// anything is applied.
			deleteBatch.runBatches();
			FileLogger.logInfo(TAG, "Computing deletions took " + (System.currentTimeMillis() - deletionBegin) + "ms");

			{
				final long commitTime = System.currentTimeMillis();
				FileLogger.logInfo(TAG, "There are " + operations.size() + " operations to execute");
				// Both the update and delete batches have queued their operations by this point;
				// any exception thrown here skips the flag reset below.
				operations.apply(context);
				FileLogger.logInfo(TAG, "Committing changes took " + (System.currentTimeMillis() - commitTime) + "ms");
			}

			FileLogger.logInfo(TAG, "Clearing native dirty flags for committed contacts");
			final ContentValues clean = new ContentValues();
			clean.put("native_dirty", Integer.valueOf(0));
			// Only rows flagged 2 in the corporate account are reset, so they are not rewritten on
			// the next sync unless flagged again.
			final int clearedAll = context.getContentResolver().update(
					ContactsContract2.RawContacts.CONTENT_URI.buildUpon()
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
									"com.zalrenex.maas360.exchange")
							.build(), clean,
					"native_dirty=2", null);
			FileLogger.logInfo(TAG, "Cleared native dirty flags for " + clearedAll + " contacts");
		} catch (Exception e) {
			FileLogger.logError(TAG, e);
			// Any exception is reported to the sync framework as an I/O error for this sync.
			syncResult.stats.numIoExceptions++;
		} finally {
			// Cleared on every exit path, including the early returns, so the next sync is not
			// skipped.
			syncInProgress = false;
			final long timeTaken = System.currentTimeMillis() - startTime;
			FileLogger.logInfo(TAG, "Complete sync took " + timeTaken + "ms");
			FileLogger.logInfo(TAG, "End native sync");
		}
	}

	/**
	 * Returns the _id of the read-only group for the corporate copies in the given account,
	 * creating it visible when missing, or making an existing hidden one visible when forceVisible
	 * is set; any exception gives -1.
	 */
	@SuppressLint("InlinedApi")
	public static long getOrCreateSampleGroup(final Context context, final Account account,
			final boolean forceVisible) {

		long result = 0;
		try {
			final String corporateStr = context.getString(R.string.corporate_contacts);
			String groupTitle;
			// The Google account type gets a different group title than other accounts.
			if (account.type == "com.google") {
				groupTitle = context.getString(R.string.exported_corporate_contacts);
			} else {
				groupTitle = corporateStr;
			}
			final ContentResolver cr = context.getContentResolver();
			boolean visible = true;
			final Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] {
					ContactsContract.Groups._ID, ContactsContract.Groups.GROUP_VISIBLE },
					ContactsContract.Groups.ACCOUNT_NAME + "=? AND " + ContactsContract.Groups.ACCOUNT_TYPE + "=? AND "
							+ ContactsContract.Groups.TITLE + "=?", new String[] { account.name, account.type, groupTitle }, null);
			if (cursor != null) {
				try {
					// If several groups match, the first row returned is used.
					if (cursor.moveToFirst()) {
						result = cursor.getLong(0);
						visible = cursor.getInt(1) == 1;
					} else {
						// that's ok, we'll insert one
					}
				} finally {
					cursor.close();
				}
			}
			// result stays 0 when the query matched no group or returned no cursor.
			if (result == 0) {

				final ContentValues values = new ContentValues();
				values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
				values.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
				values.put(ContactsContract.Groups.TITLE, groupTitle);
				values.put(ContactsContract.Groups.GROUP_IS_READ_ONLY, 1);
				values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
				// The new group's id is parsed from the uri returned by the insert.
				result = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, values));

			} else if (visible != true && forceVisible) {
				final ContentValues values = new ContentValues();
				values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
				cr.update(ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, result), values, null, null);
			}

		} catch (Exception e) {
			FileLogger.logError(TAG, e, "Could not create sample group");
			// onPerformSync treats -1 as having no group.
			result = -1;
		}

		return result;
	}

	/**
	 * Volatile so that a change made on one sync thread is seen by another.
	 */
	public static volatile boolean syncInProgress = false;
	/**
	 * Used by onPerformSync and by the batch classes through their owner reference.
	 */
	public Context context;

	public ContactSyncAdapter(final Context context, final boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;
	}

}
