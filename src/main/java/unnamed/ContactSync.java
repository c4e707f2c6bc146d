/*
 * Keeps contacts in an Exchange Web Services folder and the local raw-contact store in step, in
 * both directions. On download, applyChange sends each server change to applyRemoteContact or
 * deleteLocalContact, which only queue provider operations in contactBatch; needsResync applies
 * that batch, clears the dirty flag on inserted rows and only then stores the new sync key. On
 * upload, sync reads locally dirty rows, copies their data rows onto a bound or new server Contact
 * through the set* helpers, and saves it. It records the row ids it handled, and cleanup later
 * marks those rows clean or deletes them.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.EmailAddressKey;
import microsoft.exchange.webservices.data.core.enumeration.property.ImAddressKey;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.PhoneNumberKey;
import microsoft.exchange.webservices.data.core.enumeration.property.PhysicalAddressKey;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceObjectPropertyException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.schema.ContactSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressDictionary;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ImAddressDictionary;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.PhoneNumberDictionary;
import microsoft.exchange.webservices.data.property.complex.PhysicalAddressDictionary;
import microsoft.exchange.webservices.data.property.complex.PhysicalAddressEntry;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ItemChange;

import unnamed.ExchangeContactSync.OperationBatch;
import unnamed.ExchangeContactSync.OperationBatches;

/**
 * Relies on ExchangeSyncSource for contentResolver, account, emailAccount, mailbox and context,
 * all read through super. The per-sync state lives in the three id lists and contactBatch below.
 */
public class ContactSync extends ExchangeSyncSource {
    public static final String TAG = "Ry";
    /**
     * Server fields with no typed getter on Contact are carried as string extended properties.
     * Each definition appears in getPropertySet, in the initial removal list built in sync, in one
     * upload setter and in a getExtendedString call on download. A new field needs all four
     * places, or it is not fetched, is wrongly cleared, or is never written.
     */
    public static final ExtendedPropertyDefinition extraFieldA;
    public static final ExtendedPropertyDefinition extraFieldB;
    public static final ExtendedPropertyDefinition extraFieldC;
    public static final ExtendedPropertyDefinition extraNameField;
    public static final ExtendedPropertyDefinition extraDetailField;
    public static final ExtendedPropertyDefinition nameGeneration;
    public static final ExtendedPropertyDefinition nameSuffix;
    public static final ExtendedPropertyDefinition nameTitle;
    public static final ExtendedPropertyDefinition websiteUrl;
    /**
     * Local row ids that sync has settled: deletedRowIds for rows to remove, updatedRowIds for
     * rows to mark clean. They grow across sync calls and are drained only by cleanup.
     */
    public ArrayList<Long> deletedRowIds;
    /**
     * Non-empty email addresses taken from downloaded contacts in applyRemoteContact. They are
     * cleared in needsResync, but only after the sync key has been stored.
     */
    public ArrayList<String> sourceIds;
    public ArrayList<Long> updatedRowIds;
    /**
     * Download operations queued by applyChange. needsResync applies the batch and then replaces
     * it with a fresh one.
     */
    public OperationBatches contactBatch;
    /**
     * Raw-contacts URI scoped to this account and folder, so findLocalContact only matches rows of
     * this mailbox folder.
     */
    public final Uri contactsUri;

    static {
        // Six definitions are addressed by property tag alone and three by id within the Address
        // property set. All are typed String, and getExtendedString relies on that when it casts
        // their values.
        extraFieldA = new ExtendedPropertyDefinition(14848, MapiPropertyType.String);
        extraFieldB = new ExtendedPropertyDefinition(14855, MapiPropertyType.String);
        extraFieldC = new ExtendedPropertyDefinition(14922, MapiPropertyType.String);
        websiteUrl = new ExtendedPropertyDefinition(14928, MapiPropertyType.String);
        nameSuffix = new ExtendedPropertyDefinition(14853, MapiPropertyType.String);
        extraNameField = new ExtendedPropertyDefinition(14917, MapiPropertyType.String);
        nameTitle = new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Address, 32812, MapiPropertyType.String);
        nameGeneration = new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Address, 32813, MapiPropertyType.String);
        extraDetailField = new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Address, 32814, MapiPropertyType.String);
    }

    public ContactSync(final EwsSyncService syncService) {
        super(syncService);
        sourceIds = new ArrayList<>();
        this.deletedRowIds = new ArrayList<>();
        this.updatedRowIds = new ArrayList<>();
        // Both the URI and the batch are bound to this account's email address and this folder's
        // server id, so one instance serves exactly one folder.
        contactsUri = ExchangeContactSync.withAccountAndFolder(ContactsContract2.RawContacts.CONTENT_URI, super.emailAccount.emailAddress, super.mailbox.serverId);
        this.contactBatch = new OperationBatches(this.getMaxItems(), super.emailAccount.emailAddress, super.mailbox.serverId, super.account);
    }

    private Cursor findLocalContact(final String serverId) {
        // Matches local rows whose sourceid equals the server item id. The caller owns the cursor
        // and must close it, and column 0 of ID_PROJECTION is read as the local row id.
        return super.contentResolver.query(this.contactsUri, ExchangeContactSync.ID_PROJECTION, "sourceid=?", new String[]{serverId}, null);
    }

    /**
     * Entry point for each downloaded change. Nothing is written here: both paths only add
     * operations to contactBatch, and those operations reach the provider when needsResync runs.
     */
    @Override
    public void applyChange(final Change change) throws Exception {
        if (change == null) {
            FileLogger.logWarning(ContactSync.TAG, "Null change received");
            return;
        }
        final String uniqueId = change.getId().getUniqueId();
        if (!(change instanceof ItemChange)) {
            FileLogger.logWarning(ContactSync.TAG, "Change received is not an item change");
            return;
        }
        // A Delete is let through without a Contact object, since only its id is needed to find
        // the local row.
        if (change.getChangeType() != ChangeType.Delete && change.getServiceObject() != null && !(change.getServiceObject() instanceof Contact)) {
            FileLogger.logWarning(ContactSync.TAG, "Change received is not a contact change");
            return;
        }
        switch (change.getChangeType()) {
            case Create:
            case Update:
                this.applyRemoteContact(this.contactBatch, (Contact) change.getServiceObject());
                break;
            case Delete:
                this.deleteLocalContact(this.contactBatch, uniqueId);
                break;
            default:
                FileLogger.logWarning(ContactSync.TAG, "The change with type=" + change.getChangeType() + " cannot be processed by ContactSync");
                break;
        }
    }

    @Override
    public boolean sync(final ExchangeService exchangeService) throws Exception {
        // Two resolvers are in use: this one for the entity query and row updates,
        // super.contentResolver for group cleanup and folder lookups.
        final ContentResolver contentResolver = super.account.contentResolver;
        ExchangeContactSync.cleanDirtyGroups(super.contentResolver, super.emailAccount.emailAddress, super.mailbox.serverId);
        // Dirty groups are cleaned before any contact is read. The query asks for entities of this
        // account and folder with dirty=1, each entity carrying its data rows, and passes a limit
        // of 250.
        final EntityIterator entityIterator = ContactsContract2.RawContacts.newEntityIterator(contentResolver.query(ExchangeContactSync.withAccountAndFolder(ContactsContract2.ContactEntitiesContract.CONTENT_URI, super.emailAccount.emailAddress, super.mailbox.serverId).buildUpon().appendQueryParameter("limit", String.valueOf(250)).build(), null, "dirty=1", null, null));
        final ContentValues sourceIdValues = new ContentValues();
        try {
            final Uri rawContactsUri = ExchangeContactSync.withAccountAndFolder(ContactsContract2.RawContacts.CONTENT_URI, super.emailAccount.emailAddress, super.mailbox.serverId);
            // Counts only contacts actually saved or updated on the server. Skipped, deleted and
            // moved rows do not raise it. Example: after five saves the count is 5, so the next
            // pass computes 6, returns true and leaves the remaining rows dirty for a later call.
            int uploadedCount = 0;
            while (entityIterator.hasNext()) {
                final int nextCount = uploadedCount + 1;
                // Only a few contacts go up per pass; true tells the caller that more are pending
                if (nextCount > 5) {
                    FileLogger.logInfo(ContactSync.TAG, "Reached maximum of 5 contact updates per upload");
                    return true;
                }
                final Entity next = entityIterator.next();
                final ContentValues entityValues = next.getEntityValues();
                final String serverId = entityValues.getAsString("sourceid");
                final ArrayList<Integer> groupIds = new ArrayList<>();
                FileLogger.logInfo(ContactSync.TAG, "Sending Contacts changes to the server");
                final Contact contact;
                if (serverId == null) {
                    // A row deleted before its first upload never reached the server, so it is
                    // only removed locally.
                    if (entityValues.getAsInteger("deleted") == 1) {
                        this.deletedRowIds.add(entityValues.getAsLong("_id"));
                        continue;
                    }
                    FileLogger.logInfo(ContactSync.TAG, "Creating new contact");
                    contact = new Contact(exchangeService);
                } else {
                    // Binding fetches the current server copy with the same property set used for
                    // download. On failure, the row goes into neither id list, so it stays dirty
                    // and is tried again on the next sync.
                    try {
                        contact = Contact.bind(exchangeService, new ItemId(serverId), this.getPropertySet());
                        if (contact == null) {
                            FileLogger.logError(ContactSync.TAG, "Cannot bind to existing contact for serverId ", serverId);
                            continue;
                        }
                    } catch (Exception ex) {
                        FileLogger.logError(ContactSync.TAG, ex, "Cannot bind to existing contact for serverId ", serverId);
                        continue;
                    }
                    if (entityValues.getAsInteger("deleted") == 1) {
                        FileLogger.logInfo(ContactSync.TAG, "Deleting contact with serverId: " + serverId);
                        // The server item is removed at once, but the local row is only recorded.
                        // cleanup deletes it later, together with the other finished rows.
                        contact.delete(DeleteMode.HardDelete);
                        this.deletedRowIds.add(entityValues.getAsLong("_id"));
                        continue;
                    }
                    // A positive original_folder_id marks a move between local folders. Both local
                    // folder ids are turned into server folder ids, and the move is handed to the
                    // account as a separate request. This pass uploads no field changes for the
                    // row and records it in neither list.
                    if (entityValues.getAsInteger("original_folder_id") > 0) {
                        final int originalFolderId = entityValues.getAsInteger("original_folder_id");
                        final int folderId = entityValues.getAsInteger("folder_id");
                        FileLogger.logInfo(ContactSync.TAG, "Detected contact move from local sourceFolderId:" + originalFolderId + " to " + folderId);
                        final String sourceFolderId = ExchangeContactSync.getSourceId(super.contentResolver, super.emailAccount.emailAddress, originalFolderId);
                        final String targetFolderId = ExchangeContactSync.getSourceId(super.contentResolver, super.emailAccount.emailAddress, folderId);
                        if (sourceFolderId == null) {
                            FileLogger.logWarning(ContactSync.TAG, "Skipping contact move as folder id retrieved is null");
                        } else if (targetFolderId == null) {
                            FileLogger.logWarning(ContactSync.TAG, "Skipping contact move as folder id retrieved is null");
                        } else {
                            FileLogger.logInfo(ContactSync.TAG, "Detected contact move from server sourceFolderId:" + sourceFolderId + " to " + targetFolderId + " will queue it to sync service");
                            super.account.enqueueRequest(new ContactMoveRequest(entityValues.getAsLong("_id"), entityValues.getAsLong("original_folder_id"), entityValues.getAsLong("folder_id"), serverId, sourceFolderId, targetFolderId, entityValues.getAsString("account_name"), entityValues.getAsString("account_type")));
                        }
                        continue;
                    }
                    FileLogger.logInfo(ContactSync.TAG, "Upsync change to contact with serverId: " + serverId);
                }
                // Email rows are held back and applied after the loop, so each one gets its
                // position among email rows as the index that setEmailAddress2 needs.
                final ArrayList<ContentValues> emailValues = new ArrayList<>();
                List<ExtendedPropertyDefinition> unsetProperties = new ArrayList<>();
                if (!contact.isNew()) {
                    // Wiping the server fields first makes the local rows a full replacement. Any
                    // field with no matching local row is left empty when the update is sent.
                    // Extended properties are not touched here; they are handled by the removal
                    // list below.
                    this.clearContactFields(contact);
                    // Extended properties that end up without a local value are removed on the server
                    unsetProperties = ListUtils.newArrayList(new ExtendedPropertyDefinition[]{ContactSync.extraFieldA, ContactSync.extraFieldB, ContactSync.extraFieldC, ContactSync.websiteUrl, ContactSync.extraNameField, ContactSync.nameSuffix, ContactSync.nameTitle, ContactSync.nameGeneration, ContactSync.extraDetailField});
                }
                final Iterator<Entity.NamedContentValues> iterator = next.getSubValues().iterator();
                int imCount = 0;
                int workPhoneCount = 0;
                int homePhoneCount = 0;
                // Each data row is routed by its mimetype to one setter, and unknown types are
                // logged and skipped. The three counters carry positions between rows, because the
                // server keeps fixed numbered slots for IM and home or work phones.
                while (iterator.hasNext()) {
                    final ContentValues values = iterator.next().values;
                    final String mimeType = values.getAsString("mimetype");
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.email_v2")) {
                        emailValues.add(values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.nickname")) {
                        this.setNickName(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.eas_children")) {
                        this.setChildren(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.eas_business")) {
                        this.readBusinessExtended(contact, values, unsetProperties);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.website")) {
                        this.setWebsite(contact, values, unsetProperties);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.eas_personal")) {
                        this.setPersonalDetails(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.phone_v2")) {
                        // The counts are passed before they are raised. Example: rows home, work,
                        // home arrive with homePhoneCount 0, then workPhoneCount 0, then
                        // homePhoneCount 1. They become HomePhone, BusinessPhone and HomePhone2,
                        // and a third home row would be dropped.
                        this.setPhoneNumber2(contact, values, workPhoneCount, homePhoneCount);
                        final int phoneType = values.getAsInteger("data2");
                        if (phoneType == 1) {
                            ++homePhoneCount;
                        }
                        if (phoneType == 3) {
                            ++workPhoneCount;
                        }
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.relation")) {
                        this.setRelation(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.name")) {
                        this.setNameFields(contact, values, unsetProperties);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.postal-address_v2")) {
                        this.setPostalAddress(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.organization")) {
                        this.setOrganization(contact, values, unsetProperties);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.im")) {
                        // The post-increment gives the first IM row index 0. Rows with an empty
                        // address still use up an index.
                        this.setImAddress(contact, values, imCount++);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.contact_event")) {
                        // Only events of type 3 are sent, as the birthday. Events of any other
                        // type, or with no type, are skipped.
                        final Integer eventType = values.getAsInteger("data2");
                        if (eventType == null || !eventType.equals(3)) {
                            continue;
                        }
                        this.setBirthday(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.group_membership")) {
                        groupIds.add(values.getAsInteger("data1"));
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.note")) {
                        this.setNote(contact, values);
                        continue;
                    }
                    if (mimeType.equals("vnd.android.cursor.item/vnd.maas360.photo")) {
                        this.setContactPicture(contact, values);
                        continue;
                    }
                    FileLogger.logWarning(ContactSync.TAG, "Contacts upsync, unknown data: " + mimeType);
                }
                int emailIndex = 0;
                final Iterator<ContentValues> emailIterator = emailValues.iterator();
                // Example: three email rows get indexes 0, 1 and 2. A fourth row is passed index
                // 3, which setEmailAddress2 ignores.
                while (emailIterator.hasNext()) {
                    this.setEmailAddress2(contact, emailIterator.next(), emailIndex);
                    ++emailIndex;
                }
                if (!groupIds.isEmpty()) {
                    // Group memberships are sent as categories named after the group titles
                    final HashSet<String> set = new HashSet<>();
                    for (final int groupId : groupIds) {
                        final Cursor query = contentResolver.query(ContentUris.withAppendedId(ContactsContract2.DataRows.CONTENT_URI, groupId), ExchangeContactSync.TITLE_PROJECTION, null, null, null);
                        try {
                            if (query.moveToFirst()) {
                                set.add(query.getString(0));
                            }
                        } finally {
                            query.close();
                        }
                    }
                    this.setCategories(contact, set);
                }
                // Only definitions that no setter filled remain in the list. For a new contact the
                // list starts empty, so nothing is removed.
                final Iterator<ExtendedPropertyDefinition> propertyIterator = unsetProperties.iterator();
                while (propertyIterator.hasNext()) {
                    contact.removeExtendedProperty(propertyIterator.next());
                }
                // A new contact is created in this mailbox folder. An existing one is overwritten
                // regardless of server-side changes since it was bound.
                if (contact.isNew()) {
                    contact.save(new FolderId(super.mailbox.serverId));
                } else {
                    contact.update(ConflictResolutionMode.AlwaysOverwrite);
                }
                // The server id is written to the local row straight away rather than batched. A
                // row that fails later in this pass therefore binds the existing item on the next
                // sync instead of creating it again. The values object is reused, and its single
                // key is overwritten on each pass.
                sourceIdValues.put("sourceid", contact.getId().getUniqueId());
                contentResolver.update(ContentUris.withAppendedId(rawContactsUri, entityValues.getAsLong("_id")), sourceIdValues, null, null);
                this.updatedRowIds.add(entityValues.getAsLong("_id"));
                uploadedCount = nextCount;
            }
            // Reached only when every row in the query result was handled without hitting the
            // five-contact cap, so the caller sees no pending uploads.
            return false;
        } finally {
            entityIterator.close();
        }
    }

    /**
     * Turns one server contact into queued operations. If no local row has its id, an insert is
     * queued; otherwise the existing raw contact and its data rows are loaded as an Entity and
     * passed to every add call. Private contacts are never stored locally, and one that turns
     * private is deleted.
     */
    public final void applyRemoteContact(final OperationBatches operationBatches, final Contact contact) throws Exception {
        final String uniqueId = contact.getId().getUniqueId();
        final Cursor localContact = this.findLocalContact(uniqueId);
        EntityIterator iterator = null;
        Entity entity = null;
        try {
            if (localContact.moveToFirst()) {
                FileLogger.logInfo(ContactSync.TAG, "[Sync / Receive] Changing contact " + uniqueId);
                if (this.isPrivate(contact)) {
                    FileLogger.logInfo(ContactSync.TAG, "[Sync / Receive] Contact " + uniqueId + " already exists but is now private, deleting it.");
                    this.deleteLocalContact(operationBatches, uniqueId);
                    return;
                }
                // Appending the entity path to the raw-contact row URI returns that contact
                // together with its data rows. Only the first entity is used.
                final Uri entityUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, localContact.getLong(0)), "entity");
                iterator = ContactsContract2.RawContacts.newEntityIterator(super.contentResolver.query(entityUri, null, null, null, null));
                entity = (iterator.hasNext() ? iterator.next() : null);
            } else {
                if (!this.isPrivate(contact)) {
                    FileLogger.logInfo(ContactSync.TAG, "[Sync / Receive] Adding new contact " + uniqueId);
                }
                else {
                    FileLogger.logInfo(ContactSync.TAG, "[Sync / Receive] Contact " + uniqueId + " is private, not adding it.");
                    return;
                }
            }

        } finally {
            // The Entity already holds its values, so both cursors can close here, before the
            // operations are built from it.
            if (iterator != null) {
                iterator.close();
            }
            localContact.close();
        }
        final ExchangeContactSync.PostalAddressData businessAddress = new ExchangeContactSync.PostalAddressData();
        final ExchangeContactSync.PostalAddressData homeAddress = new ExchangeContactSync.PostalAddressData();
        final ExchangeContactSync.PostalAddressData otherAddress = new ExchangeContactSync.PostalAddressData();
        final ExchangeContactSync.BusinessData businessData = new ExchangeContactSync.BusinessData();
        final ExchangeContactSync.PersonalData personalData = new ExchangeContactSync.PersonalData();
        final ArrayList<String> childNames = new ArrayList<String>();
        final ArrayList<ExchangeContactSync.EntryMatcher> emails = new ArrayList<ExchangeContactSync.EntryMatcher>();
        final ArrayList<ExchangeContactSync.EmailEntry> email1 = new ArrayList<ExchangeContactSync.EmailEntry>();
        final ArrayList<ExchangeContactSync.EmailEntry> email2 = new ArrayList<ExchangeContactSync.EmailEntry>();
        final ArrayList<ExchangeContactSync.EmailEntry> email3 = new ArrayList<ExchangeContactSync.EmailEntry>();
        final ArrayList<ExchangeContactSync.EntryMatcher> ims = new ArrayList<ExchangeContactSync.EntryMatcher>();
        final ArrayList<ExchangeContactSync.EntryMatcher> homePhones = new ArrayList<ExchangeContactSync.EntryMatcher>();
        final ArrayList<ExchangeContactSync.EntryMatcher> workPhones = new ArrayList<ExchangeContactSync.EntryMatcher>();
        String givenName;
        String surname;
        String middleName;
        String suffixValue;
        String companyName;
        String jobTitle;
        // Example: the given name, surname and other fields are read here in one step. If any of
        // these reads throws, the method returns before addInsert or any other operation, so
        // nothing partial is queued for the contact.
        try {
            givenName = contact.getGivenName();
            surname = contact.getSurname();
            middleName = contact.getMiddleName();
            suffixValue = this.getExtendedString(contact, ContactSync.nameSuffix);
            companyName = contact.getCompanyName();
            jobTitle = contact.getJobTitle();
        }
        catch (Exception ex3) {
            FileLogger.logError(ContactSync.TAG, ex3, "Could not add/update contact " + uniqueId);
            return;
        }
        if (entity == null) {
            operationBatches.addInsert(uniqueId);
        }
        final EmailAddressDictionary emailAddresses = contact.getEmailAddresses();
        if (emailAddresses != null) {
            this.addEmailAddress(emailAddresses, EmailAddressKey.EmailAddress1, email1);
            this.addEmailAddress(emailAddresses, EmailAddressKey.EmailAddress2, email2);
            this.addEmailAddress(emailAddresses, EmailAddressKey.EmailAddress3, email3);
        }
        final PhoneNumberDictionary phoneNumbers = contact.getPhoneNumbers();
        if (phoneNumbers != null) {
            // Work and home numbers go through lists so that up to two of each can be matched
            // against existing rows by syncEntries. Every other key maps to one phone type code
            // and is added on its own.
            this.addPhoneNumbers(phoneNumbers, workPhones, 3, PhoneNumberKey.BusinessPhone, PhoneNumberKey.BusinessPhone2);
            this.addPhoneNumbers(phoneNumbers, homePhones, 1, PhoneNumberKey.HomePhone, PhoneNumberKey.HomePhone2);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 4, PhoneNumberKey.BusinessFax);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 10, PhoneNumberKey.CompanyMainPhone);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 5, PhoneNumberKey.HomeFax);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 2, PhoneNumberKey.MobilePhone);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 9, PhoneNumberKey.CarPhone);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 14, PhoneNumberKey.RadioPhone);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 6, PhoneNumberKey.Pager);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 19, PhoneNumberKey.AssistantPhone);
            this.addPhoneNumber(entity, phoneNumbers, operationBatches, 20, PhoneNumberKey.Isdn);
        }
        final ImAddressDictionary imAddresses = contact.getImAddresses();
        if (imAddresses != null) {
            this.addImAddresses(imAddresses, ims, ImAddressKey.ImAddress1, ImAddressKey.ImAddress2, ImAddressKey.ImAddress3);
        }
        final PhysicalAddressDictionary physicalAddresses = contact.getPhysicalAddresses();
        if (physicalAddresses != null) {
            this.readPhysicalAddress(physicalAddresses, businessAddress, PhysicalAddressKey.Business);
            this.readPhysicalAddress(physicalAddresses, homeAddress, PhysicalAddressKey.Home);
            this.readPhysicalAddress(physicalAddresses, otherAddress, PhysicalAddressKey.Other);
        }
        final StringList children = contact.getChildren();
        if (children != null) {
            // At most eight children are kept, matching the eight columns setChildren reads on
            // upload. Example: ten server entries give the first eight.
            for (int i = 0; i < children.getSize(); ++i) {
                if (childNames.size() < 8) {
                    childNames.add(children.getString(i));
                }
            }
        }
        final String titleValue = this.getExtendedString(contact, ContactSync.nameTitle);
        final String generationValue = this.getExtendedString(contact, ContactSync.nameGeneration);
        final String extraDetailValue = this.getExtendedString(contact, ContactSync.extraDetailField);
        final String nickName = contact.getNickName();
        if (nickName != null) {
            operationBatches.addNickname(entity, nickName);
        }
        // Relation codes 1, 7 and 14 are the same ones setRelation maps back to assistant, manager
        // and spouse on upload.
        this.addOptionalField(entity, operationBatches, 1, contact.getAssistantName());
        this.addOptionalField(entity, operationBatches, 7, contact.getManager());
        this.addOptionalField(entity, operationBatches, 14, contact.getSpouseName());
        final String department = contact.getDepartment();
        final String extraNameValue = this.getExtendedString(contact, ContactSync.extraNameField);
        final String officeLocation = contact.getOfficeLocation();
        businessData.customerId = this.getExtendedString(contact, ContactSync.extraFieldC);
        businessData.governmentId = this.getExtendedString(contact, ContactSync.extraFieldB);
        businessData.accountName = this.getExtendedString(contact, ContactSync.extraFieldA);
        // A failure reading either date is ignored, so the rest of the contact still syncs without
        // it.
        try {
            final Date weddingAnniversary = contact.getWeddingAnniversary();
            if (weddingAnniversary != null) {
                personalData.anniversary = CollectionUtils.formatDate(weddingAnniversary);
            }
        }
        catch (Exception ex) {}
        try {
            final Date birthday = contact.getBirthday();
            if (birthday != null) {
                operationBatches.addEvent(entity, CollectionUtils.formatDate(birthday));
            }
        }
        catch (Exception ex2) {}
        final String websiteValue = this.getExtendedString(contact, ContactSync.websiteUrl);
        if (websiteValue != null) {
            operationBatches.addWebsite(entity, websiteValue);
        }
        // The whole picture is loaded into memory and Base64-encoded with flag 2, Base64.NO_WRAP,
        // so the stored string has no line breaks.
        final FileAttachment contactPictureAttachment = contact.getContactPictureAttachment();
        if (contactPictureAttachment != null) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            contactPictureAttachment.load(byteArrayOutputStream);
            byteArrayOutputStream.close();
            operationBatches.addPhoto(entity, new String(Base64.encode(byteArrayOutputStream.toByteArray(), 2)));
        }
        // If there are no notes, the item body is used, but only when it is plain text.
        // getPropertySet asks for text bodies, and setNote writes notes back the same way.
        String notes = contact.getNotes();
        if (notes == null) {
            final MessageBody body = contact.getBody();
            if (body.getBodyType() == BodyType.Text) {
                notes = MessageBody.getStringFromMessageBody(body);
            }
        }
        if (notes != null) {
            operationBatches.addNote(entity, notes);
        }
        // Each of email1 to email3 holds at most one entry. Their contents are gathered into
        // emails, and the non-empty addresses in the result are recorded in sourceIds.
        ExchangeContactSync.dedupeEmails(emails, email1);
        ExchangeContactSync.dedupeEmails(emails, email2);
        ExchangeContactSync.dedupeEmails(emails, email3);
        for (final ExchangeContactSync.EntryMatcher tag : emails) {
            if (!TextUtils.isEmpty(((ExchangeContactSync.EmailEntry) tag).address)) {
                this.sourceIds.add(((ExchangeContactSync.EmailEntry) tag).address);
            }
        }
        final String displayName;
        // Example: given "Ana" with no surname gives "Ana", and given "Ana" with surname "Ruiz"
        // gives "Ana Ruiz". With neither, the company name is used, which may itself be null.
        if (givenName == null && surname == null) {
            displayName = companyName;
        } else if (givenName == null) {
            displayName = surname;
        } else if (surname == null) {
            displayName = givenName;
        } else {
            displayName = givenName + " " + surname;
        }
        FileLogger.logInfo(ContactSync.TAG, "Contact serverId " + uniqueId);
        FileLogger.logDebug(ContactSync.TAG, "Contact: [firstName=" + givenName + " lastName=" + surname + " middleName=" + middleName + " name=" + displayName + " companyName=" + companyName + " emails.size=" + emails.size() + " ims.size=" + ims.size() + " homePhones.size=" + homePhones.size() + " workPhones.size=" + workPhones.size() + " hasWorkAddress=" + businessAddress.hasAnyField() + " hasHomeAddress=" + homeAddress.hasAnyField() + "]");
        operationBatches.addName(entity, extraNameValue, givenName, surname, middleName, suffixValue, displayName, titleValue, generationValue);
        operationBatches.addBusiness(entity, businessData);
        operationBatches.addPersonal(entity, personalData);
        // Emails, IMs and the two phone groups go through syncEntries. Both phone calls use the
        // same row type and are told apart by codes 1 and 3, the codes setPhoneNumber2 reads as
        // home and work.
        operationBatches.syncEntries(entity, emails, "vnd.android.cursor.item/vnd.maas360.email_v2", -1, 3);
        operationBatches.syncEntries(entity, ims, "vnd.android.cursor.item/vnd.maas360.im", -1, 3);
        operationBatches.syncEntries(entity, homePhones, "vnd.android.cursor.item/vnd.maas360.phone_v2", 1, 2);
        operationBatches.syncEntries(entity, workPhones, "vnd.android.cursor.item/vnd.maas360.phone_v2", 3, 2);
        if (!childNames.isEmpty()) {
            operationBatches.addChildren(entity, childNames);
        }
        // Address types 2, 1 and 3 are the codes setPostalAddress maps back to Business, Home and
        // Other. An address with every field empty writes no row.
        if (businessAddress.hasAnyField()) {
            operationBatches.addPostalAddress(entity, 2, businessAddress.street, businessAddress.locality, businessAddress.state, businessAddress.country, businessAddress.postalCode);
        }
        if (homeAddress.hasAnyField()) {
            operationBatches.addPostalAddress(entity, 1, homeAddress.street, homeAddress.locality, homeAddress.state, homeAddress.country, homeAddress.postalCode);
        }
        if (otherAddress.hasAnyField()) {
            operationBatches.addPostalAddress(entity, 3, otherAddress.street, otherAddress.locality, otherAddress.state, otherAddress.country, otherAddress.postalCode);
        }
        // The organization row is written only when there is a company name. A job title,
        // department or office location without one is not stored locally.
        if (companyName != null) {
            operationBatches.addOrganization(entity, 1, companyName, jobTitle, department, extraDetailValue, officeLocation);
        }
        // Data rows of the existing contact that were not matched above are removed
        if (entity != null) {
            for (final Entity.NamedContentValues namedContentValues : entity.getSubValues()) {
                operationBatches.add2(ContentProviderOperation.newDelete(ExchangeContactSync.withSyncAdapterFlag(ExchangeContactSync.getRowUri(namedContentValues))).build());
            }
        }
    }

    /**
     * Blanks every key of the IM, address, email and phone dictionaries and the plain fields that
     * upload writes. Categories become an empty list rather than null. Children, picture and
     * extended properties are not cleared here; sync handles extended properties through its
     * removal list.
     */
    public final void clearContactFields(final Contact contact) throws Exception {
        for (final ImAddressKey imAddressKey : ImAddressKey.values()) {
            contact.getImAddresses().setImAddressKey(imAddressKey, null);
        }
        for (final PhysicalAddressKey physicalAddressKey : PhysicalAddressKey.values()) {
            contact.getPhysicalAddresses().setPhysicalAddress(physicalAddressKey, null);
        }
        for (final EmailAddressKey emailAddressKey : EmailAddressKey.values()) {
            contact.getEmailAddresses().setEmailAddress(emailAddressKey, null);
        }
        for (final PhoneNumberKey phoneNumberKey : PhoneNumberKey.values()) {
            contact.getPhoneNumbers().setPhoneNumber(phoneNumberKey, null);
        }
        contact.setAssistantName(null);
        contact.setManager(null);
        contact.setSpouseName(null);
        contact.setBirthday(null);
        contact.setWeddingAnniversary(null);
        contact.setCategories(new StringList());
        contact.setBody(null);
        contact.setJobTitle(null);
        contact.setCompanyName(null);
        contact.setDepartment(null);
        contact.setOfficeLocation(null);
        contact.setSurname(null);
        contact.setGivenName(null);
        contact.setMiddleName(null);
        contact.setFileAs((String) null);
        contact.setNickName(null);
    }

    /**
     * Queues deletion of the first local row with this server id. A missing row is only logged, so
     * a repeated server delete does no harm.
     */
    public final void deleteLocalContact(final OperationBatches operationBatches, final String serverId) {
        final Cursor localContact = this.findLocalContact(serverId);
        try {
            if (localContact.moveToFirst()) {
                FileLogger.logInfo(ContactSync.TAG, "[Sync / Receive] Deleting contact " + serverId);
                operationBatches.addDelete(localContact.getLong(0));
            }
            else {
                FileLogger.logWarning(ContactSync.TAG, "[Sync / Receive] Contact " + serverId + " deleted by server but does not exist locally");
            }
        }
        finally {
            localContact.close();
        }
    }

    /**
     * The contains check comes before the read, so an absent key is treated as null. Entries with
     * a null or empty address are skipped, which leaves the list empty.
     */
    public final void addEmailAddress(final EmailAddressDictionary emailAddressDictionary, final EmailAddressKey emailAddressKey, final ArrayList<ExchangeContactSync.EmailEntry> list) {
        final EmailAddress emailAddress = emailAddressDictionary.contains(emailAddressKey) ? emailAddressDictionary.getEmailAddress(emailAddressKey) : null;
        if (emailAddress != null && !TextUtils.isEmpty(emailAddress.getAddress())) {
            list.add(new ExchangeContactSync.EmailEntry(emailAddress.getAddress()));
        }
    }

    /**
     * Scans the contact's loaded extended properties and returns the first whose definition equals
     * the one given. It returns null when the property is absent or was not requested in the
     * property set.
     */
    public final String getExtendedString(final Contact contact, final ExtendedPropertyDefinition extendedPropertyDefinition) throws Exception {
        for (final ExtendedProperty extendedProperty : contact.getExtendedProperties()) {
            if (extendedPropertyDefinition.equals(extendedProperty.getPropertyDefinition())) {
                return (String) extendedProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Checks each key in the order given and adds non-empty addresses only. Example: with
     * ImAddress2 empty, the list holds the first and third addresses, in that order.
     */
    public final void addImAddresses(final ImAddressDictionary imAddressDictionary, final ArrayList<ExchangeContactSync.EntryMatcher> list, final ImAddressKey... array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final String imAddressKey = imAddressDictionary.contains(array[i]) ? imAddressDictionary.getImAddressKey(array[i]) : null;
            if (!TextUtils.isEmpty(imAddressKey)) {
                list.add(new ExchangeContactSync.SimpleEntry(imAddressKey));
            }
        }
    }

    /**
     * type is the local phone type written for this key. setPhoneNumber2 maps the same codes back to
     * the same keys.
     */
    public final void addPhoneNumber(final Entity entity, final PhoneNumberDictionary phoneNumberDictionary, final OperationBatches operationBatches, final int type, final PhoneNumberKey phoneNumberKey) {
        final String phoneNumber = phoneNumberDictionary.getPhoneNumber(phoneNumberKey);
        if (!TextUtils.isEmpty(phoneNumber)) {
            operationBatches.addPhone(entity, type, phoneNumber);
        }
    }

    /**
     * Every number found gets the same type code. Example: BusinessPhone and BusinessPhone2 both
     * set gives two entries of type 3.
     */
    public final void addPhoneNumbers(final PhoneNumberDictionary phoneNumberDictionary, final ArrayList<ExchangeContactSync.EntryMatcher> list, final int type, final PhoneNumberKey... array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final String phoneNumber = phoneNumberDictionary.getPhoneNumber(array[i]);
            if (!TextUtils.isEmpty(phoneNumber)) {
                list.add(new ExchangeContactSync.TypedEntry(phoneNumber, type));
            }
        }
    }

    /**
     * Copies the five address parts only when the key has an entry. Otherwise the data stays
     * empty, and hasAnyField then keeps it from being written.
     */
    public final void readPhysicalAddress(final PhysicalAddressDictionary physicalAddressDictionary, final ExchangeContactSync.PostalAddressData postalAddressData, final PhysicalAddressKey physicalAddressKey) throws Exception {
        final PhysicalAddressEntry physicalAddress = physicalAddressDictionary.getPhysicalAddress(physicalAddressKey);
        if (physicalAddress != null) {
            postalAddressData.locality = physicalAddress.getCity();
            postalAddressData.postalCode = physicalAddress.getPostalCode();
            postalAddressData.country = physicalAddress.getCountryOrRegion();
            postalAddressData.state = physicalAddress.getState();
            postalAddressData.street = physicalAddress.getStreet();
        }
    }

    /**
     * Only null is skipped; an empty name still queues a relation row.
     */
    public final void addOptionalField(final Entity entity, final OperationBatches operationBatches, final int type, final String name) {
        if (name != null) {
            operationBatches.addRelation(entity, type, name);
        }
    }

    /**
     * Colons and hyphens are stripped before parsing. Example: "1990-05-17T08:30:00" becomes
     * "19900517T083000". An absent or empty value leaves the birthday as it was, which for an
     * existing contact is null after clearContactFields.
     */
    public final void setBirthday(final Contact contact, final ContentValues contentValues) throws Exception {
        if (contentValues.containsKey("data1")) {
            final String asString = contentValues.getAsString("data1");
            if (!TextUtils.isEmpty(asString)) {
                contact.setBirthday(new Date(CollectionUtils.parseDateTime(asString.replaceAll(":", "").replaceAll("-", ""))));
            }
        }
    }

    /**
     * Columns data8, data6 and data7 feed three extended properties. Each one filled is taken off
     * the removal list, so it is not removed from the server.
     */
    public final void readBusinessExtended(final Contact contact, final ContentValues contentValues, final List<ExtendedPropertyDefinition> list) throws Exception {
        this.setExtendedValue(contact, contentValues, "data8", ContactSync.extraFieldA, list);
        this.setExtendedValue(contact, contentValues, "data6", ContactSync.extraFieldC, list);
        this.setExtendedValue(contact, contentValues, "data7", ContactSync.extraFieldB, list);
    }

    /**
     * The order of categories follows the set's iteration order, which a HashSet does not fix.
     */
    public final void setCategories(final Contact contact, final Set<String> set) throws Exception {
        final StringList list = new StringList();
        final Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        contact.setCategories(list);
    }

    /**
     * Reads up to eight child columns, skipping any that are absent. The list is set even when
     * empty, which clears the server children.
     */
    public final void setChildren(final Contact contact, final ContentValues contentValues) throws Exception {
        final StringList list = new StringList();
        for (int i = 0; i < 8; ++i) {
            final String column = ExchangeContactSync.ChildColumns.COLUMNS[i];
            if (contentValues.containsKey(column)) {
                list.add(contentValues.getAsString(column));
            }
        }
        contact.setChildren(list);
    }

    /**
     * index is the row's position among email rows. Only 0 to 2 are used, and
     * EmailAddressKey.values()[index] relies on the enum's declaration order. The display name falls
     * back to the address itself.
     */
    public final void setEmailAddress2(final Contact contact, final ContentValues contentValues, int index) throws Exception {
        final String asString = contentValues.getAsString("data1");
        String displayName = contentValues.getAsString("data4");
        if (displayName == null) {
            displayName = asString;
        }
        if (!TextUtils.isEmpty(asString) && index < 3) {
            contact.getEmailAddresses().setEmailAddress(EmailAddressKey.values()[index], new EmailAddress(displayName, asString));
        }
    }

    /**
     * An index of 3 or more is dropped. As with email, the key is picked by enum declaration order.
     */
    public final void setImAddress(final Contact contact, final ContentValues contentValues, int index) throws Exception {
        final String asString = contentValues.getAsString("data1");
        if (TextUtils.isEmpty(asString)) {
            return;
        }
        if (index < 3) {
            contact.getImAddresses().setImAddressKey(ImAddressKey.values()[index], asString);
        }
    }

    /**
     * Copies data1 as is, so a null value clears the nickname.
     */
    public final void setNickName(final Contact contact, final ContentValues contentValues) throws Exception {
        contact.setNickName(contentValues.getAsString("data1"));
    }

    /**
     * Line breaks are turned into CRLF before upload. An empty or absent note leaves the body
     * unset, which for an existing contact stays null after clearContactFields.
     */
    public final void setNote(final Contact contact, final ContentValues contentValues) throws Exception {
        String replaceAll = "";
        if (contentValues.containsKey("data1")) {
            replaceAll = contentValues.getAsString("data1").replaceAll("\n", "\r\n");
        }
        if (!TextUtils.isEmpty(replaceAll)) {
            contact.setBody(new MessageBody(BodyType.Text, replaceAll));
        }
    }

    /**
     * Column mapping: data4 street, data7 city, data8 state, data9 postal code, data10 country.
     * The entry replaces any address already under the key.
     */
    public final void setPhysicalAddress2(final Contact contact, final ContentValues contentValues, final PhysicalAddressKey physicalAddressKey) throws Exception {
        final PhysicalAddressEntry physicalAddressEntry = new PhysicalAddressEntry();
        physicalAddressEntry.setCity(contentValues.getAsString("data7"));
        physicalAddressEntry.setCountryOrRegion(contentValues.getAsString("data10"));
        physicalAddressEntry.setPostalCode(contentValues.getAsString("data9"));
        physicalAddressEntry.setState(contentValues.getAsString("data8"));
        physicalAddressEntry.setStreet(contentValues.getAsString("data4"));
        contact.getPhysicalAddresses().setPhysicalAddress(physicalAddressKey, physicalAddressEntry);
    }

    /**
     * Company is read from data1, job title from data4, department from data5 and office location
     * from data9. data8 feeds an extended property and only counts as set when non-empty.
     */
    public final void setOrganization(final Contact contact, final ContentValues contentValues, final List<ExtendedPropertyDefinition> list) throws Exception {
        contact.setJobTitle(contentValues.getAsString("data4"));
        contact.setCompanyName(contentValues.getAsString("data1"));
        contact.setDepartment(contentValues.getAsString("data5"));
        contact.setOfficeLocation(contentValues.getAsString("data9"));
        this.setExtendedValue(contact, contentValues, "data8", ContactSync.extraDetailField, list);
    }

    /**
     * The anniversary date is cleaned like the birthday before parsing. File-as is copied from
     * data4 even when null.
     */
    public final void setPersonalDetails(final Contact contact, final ContentValues contentValues) throws Exception {
        if (contentValues.containsKey("data2")) {
            final String asString = contentValues.getAsString("data2");
            if (!TextUtils.isEmpty(asString)) {
                contact.setWeddingAnniversary(new Date(CollectionUtils.parseDateTime(asString.replaceAll(":", "").replaceAll("-", ""))));
            }
        }
        contact.setFileAs(contentValues.getAsString("data4"));
    }

    public final void setPhoneNumber2(final Contact contact, final ContentValues contentValues, final int workIndex, final int homeIndex) throws Exception {
        final String asString = contentValues.getAsString("data1");
        if (TextUtils.isEmpty(asString)) {
            return;
        }
        // The type codes match those written by applyRemoteContact. Types not listed are dropped,
        // as is any number with an empty value.
        switch (contentValues.getAsInteger("data2")) {
            case 10: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.CompanyMainPhone, asString);
                break;
            }
            case 9: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.CarPhone, asString);
                break;
            }
            case 20: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.Isdn, asString);
                break;
            }
            case 19: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.AssistantPhone, asString);
                break;
            }
            case 14: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.RadioPhone, asString);
                break;
            }
            case 6: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.Pager, asString);
                break;
            }
            case 5: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.HomeFax, asString);
                break;
            }
            case 4: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.BusinessFax, asString);
                break;
            }
            // Only the first two work numbers are kept: index 0 goes to BusinessPhone, 1 to
            // BusinessPhone2, and higher indexes are ignored. Home numbers follow the same rule
            // below.
            case 3: {
                if (workIndex < 2) {
                    if (workIndex == 0) {
                        contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.BusinessPhone, asString);
                    }
                    else {
                        contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.BusinessPhone2, asString);
                    }
                }
                break;
            }
            case 2: {
                contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.MobilePhone, asString);
                break;
            }
            case 1: {
                if (homeIndex < 2) {
                    if (homeIndex == 0) {
                        contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.HomePhone, asString);
                    }
                    else {
                        contact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.HomePhone2, asString);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The photo bytes come from data15, and an empty array is skipped. Nothing here removes an
     * existing server picture.
     */
    public final void setContactPicture(final Contact contact, final ContentValues contentValues) throws Exception {
        if (contentValues.containsKey("data15")) {
            final byte[] asByteArray = contentValues.getAsByteArray("data15");
            if (asByteArray != null && asByteArray.length > 0) {
                contact.setContactPicture(asByteArray);
            }
        }
    }

    /**
     * Only relation types 1, 7 and 14 are sent. Other types and empty names are ignored.
     */
    public final void setRelation(final Contact contact, final ContentValues contentValues) throws Exception {
        final String asString = contentValues.getAsString("data1");
        if (TextUtils.isEmpty(asString)) {
            return;
        }
        switch (contentValues.getAsInteger("data2")) {
            case 1: {
                contact.setAssistantName(asString);
                break;
            }
            case 7: {
                contact.setManager(asString);
                break;
            }
            case 14: {
                contact.setSpouseName(asString);
                break;
            }
        }
    }

    /**
     * data2 and data3 hold the given name and surname, and data5 the middle name. Suffix, title,
     * generation and the extra name field go through setExtendedValue, so each one left empty is
     * later removed from the server.
     */
    public final void setNameFields(final Contact contact, final ContentValues contentValues, final List<ExtendedPropertyDefinition> list) throws Exception {
        contact.setSurname(contentValues.getAsString("data3"));
        contact.setGivenName(contentValues.getAsString("data2"));
        contact.setMiddleName(contentValues.getAsString("data5"));
        this.setExtendedValue(contact, contentValues, "data6", ContactSync.nameSuffix, list);
        this.setExtendedValue(contact, contentValues, "data7", ContactSync.nameTitle, list);
        this.setExtendedValue(contact, contentValues, "data9", ContactSync.nameGeneration, list);
        this.setExtendedValue(contact, contentValues, "data4", ContactSync.extraNameField, list);
    }

    /**
     * Settles the rows recorded by sync in one batch: updated rows get dirty set to 0, and deleted
     * rows are removed. Both are sent with caller_is_syncadapter=true. The lists are cleared only
     * after applyAll returns, so if it throws, the ids are kept for the next call.
     */
    @Override
    public void cleanup() {
        final OperationBatches operationBatches = new OperationBatches(this.getMaxItems(), super.emailAccount.emailAddress, super.mailbox.serverId, super.account);
        for (final Long rowId : this.updatedRowIds) {
            operationBatches.add2(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, rowId).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).withValue("dirty", 0).build());
        }
        for (final Long rowId : this.deletedRowIds) {
            operationBatches.add2(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, rowId).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).build());
        }
        operationBatches.applyAll();
        this.deletedRowIds.clear();
        this.updatedRowIds.clear();
    }

    /**
     * Only address types 1, 2 and 3 are sent, as Home, Business and Other; other types are
     * ignored.
     */
    public final void setPostalAddress(final Contact contact, final ContentValues contentValues) throws Exception {
        switch (contentValues.getAsInteger("data2")) {
            case 1: {
                this.setPhysicalAddress2(contact, contentValues, PhysicalAddressKey.Home);
                break;
            }
            case 3: {
                this.setPhysicalAddress2(contact, contentValues, PhysicalAddressKey.Other);
                break;
            }
            case 2: {
                this.setPhysicalAddress2(contact, contentValues, PhysicalAddressKey.Business);
                break;
            }
        }
    }

    /**
     * The web address comes from data1 and is sent as an extended property.
     */
    public final void setWebsite(final Contact contact, final ContentValues contentValues, final List<ExtendedPropertyDefinition> list) throws Exception {
        this.setExtendedValue(contact, contentValues, "data1", ContactSync.websiteUrl, list);
    }

    /**
     * Sets the property only for a non-empty value, and then takes its definition off the removal
     * list. Example: data6 "Jr." sets nameSuffix and keeps it, while a null data7 leaves nameTitle
     * on the list to be removed.
     */
    public final void setExtendedValue(final Contact contact, final ContentValues contentValues, final String s, final ExtendedPropertyDefinition extendedPropertyDefinition, final List<ExtendedPropertyDefinition> list) throws Exception {
        final String asString = contentValues.getAsString(s);
        if (!TextUtils.isEmpty(asString)) {
            contact.setExtendedProperty(extendedPropertyDefinition, asString);
            list.remove(extendedPropertyDefinition);
        }
    }

    /**
     * This and the two intents below carry setPackage, so only receivers in this app get them.
     */
    @Override
    public Intent getSyncDoneIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CONTACT_SYNC_DONE");
        intent.setPackage(super.context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncInProgressIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CONTACT_SYNC_IN_PROGRESS");
        intent.setPackage(super.context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncStartedIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CONTACT_SYNC_STARTED");
        intent.setPackage(super.context.getPackageName());
        return intent;
    }

    /**
     * Runs before each sync: the account and folder are prepared and contact groups are synced if
     * they are due, passing false.
     */
    @Override
    public void adjustLookbackBeforeSync() {
        ExchangeContactSync.prepareAccount(super.context, super.emailAccount, super.mailbox);
        EwsSyncService.syncContactGroupsIfDue(super.context, super.emailAccount.emailAddress, false);
    }

    /**
     * The sync key is saved only after applyAll returns, so an exception there leaves the key
     * where it was. A stopped session writes no batch (OperationBatch.execute), so the key then
     * stays too and the next sync fetches those changes again. Always returns false.
     */
    @Override
    public boolean needsResync(final String syncKey) {
        this.contactBatch.applyAll();
        // Rows inserted from the server are marked clean so they are not uploaded again
        for (final OperationBatch operationBatch : this.contactBatch.getBatches()) {
            if (operationBatch.results != null) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("dirty", Integer.valueOf(0));
                // backReferences lists positions in results. The last path segment of each
                // returned URI is taken as the new row id, and a null URI is skipped.
                for (int i = 0; i < operationBatch.backReferenceCount; ++i) {
                    final Uri uri = operationBatch.results[operationBatch.backReferences[i]].uri;
                    if (uri != null) {
                        super.contentResolver.update(ExchangeContactSync.withSyncAdapterFlag(ContactsContract2.RawContacts.CONTENT_URI), contentValues, "_id=" + uri.getLastPathSegment(), null);
                    }
                }
            }
        }
        if (super.account.isStopped()) {
            return false;
        }
        // Replacing the batch keeps operations already applied from running again in the next
        // round. sourceIds is emptied at the same point.
        this.setSyncKey(syncKey);
        this.contactBatch = new OperationBatches(this.getMaxItems(), super.emailAccount.emailAddress, super.mailbox.serverId, super.account);
        this.sourceIds.clear();
        return false;
    }

    /**
     * Defines the fields both bind and download see, on top of the item id. Any field that is
     * missing here reads as absent in applyRemoteContact and is then wiped by upload. Bodies are
     * asked for as text, which the notes fallback relies on.
     */
    @Override
    public PropertySet getPropertySet() {
        final PropertySet set = new PropertySet(BasePropertySet.IdOnly, ContactSchema.GivenName, ContactSchema.Surname, ContactSchema.MiddleName, ContactSchema.NickName, ContactSync.nameSuffix, ContactSync.nameTitle, ContactSync.nameGeneration, ContactSync.extraDetailField, ContactSync.extraNameField, ContactSync.websiteUrl, ContactSchema.CompanyName, ContactSchema.JobTitle, ContactSchema.Children, ContactSchema.AssistantName, ContactSchema.Manager, ContactSchema.SpouseName, ContactSchema.Department, ContactSchema.OfficeLocation, ContactSchema.WeddingAnniversary, ContactSchema.Birthday, ContactSchema.EmailAddress1, ContactSchema.EmailAddress2, ContactSchema.EmailAddress3, ContactSchema.BusinessPhone, ContactSchema.BusinessPhone2, ContactSchema.HomePhone, ContactSchema.HomePhone2, ContactSchema.BusinessFax, ContactSchema.CompanyMainPhone, ContactSchema.HomeFax, ContactSchema.MobilePhone, ContactSchema.CarPhone, ContactSchema.RadioPhone, ContactSchema.Pager, ContactSchema.AssistantPhone, ContactSchema.Isdn, ContactSchema.ImAddress1, ContactSchema.ImAddress2, ContactSchema.ImAddress3, ContactSchema.BusinessAddressCity, ContactSchema.BusinessAddressCountryOrRegion, ContactSchema.BusinessAddressPostalCode, ContactSchema.BusinessAddressState, ContactSchema.BusinessAddressStreet, ContactSchema.HomeAddressCity, ContactSchema.HomeAddressCountryOrRegion, ContactSchema.HomeAddressPostalCode, ContactSchema.HomeAddressState, ContactSchema.HomeAddressStreet, ContactSchema.OtherAddressCity, ContactSchema.OtherAddressCountryOrRegion, ContactSchema.OtherAddressPostalCode, ContactSchema.OtherAddressState, ContactSchema.OtherAddressStreet, ItemSchema.Attachments, ContactSchema.Notes, ItemSchema.Body, ContactSync.extraFieldA, ContactSync.extraFieldC, ContactSync.extraFieldB, ItemSchema.Sensitivity);
        set.setRequestedBodyType(BodyType.Text);
        return set;
    }

    /**
     * Passed as the first argument to every OperationBatches built here; the string parses to 50.
     */
    @Override
    public int getMaxItems() {
        return Integer.parseInt("50");
    }
}
