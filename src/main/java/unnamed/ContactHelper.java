/*
 * Turns parsed assistant commands into actions on the app's own contacts provider and into encoded
 * assistant responses. executeCreateCommand and executeSearchCommand read params from the first
 * intent of a Command, keeping only those scoring at or above that intent's threshold. The create
 * command only replies with a confirmation whose Create and Discard buttons carry the fields as
 * extras; createContact and discardContact handle that follow-up. Search runs a count query, a
 * name query limited to 10 rows and an entity query that fills email and phone. markFavorite
 * chains findContactInfo, createContact and markAsFavorite, and the open* methods start activities
 * from the application context; the create, search, lookup and results paths stop early without a
 * default email account.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactEditorActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactResultsActivity;
import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.ListActionInfo;
import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.params.Param;
import com.zalrenex.maas360.assistantsdk.models.server.params.PersonParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.StringParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Contains utility methods for handling Contacts Assistant actions
 */
public class ContactHelper {

    /**
     * Lets code outside this class log under the same tag.
     */
    public static String getLogTag() {
        return logTag;
    }

    /**
     * Every log call in this class uses this tag, either directly or through getLogTag.
     */
    public static final String logTag = "ek";

    /**
     * Mutable holder filled by the queries below: rawContactId and lookupUri come from name rows,
     * displayName only from executeSearchCommand, and email and phone only from its entity pass,
     * so findContactInfo leaves the last three null.
     */
    public static class ContactInfo {
        public long rawContactId;
        public Uri lookupUri;
        public String displayName;
        public String email;
        public String phone;
    }

    /**
     * Mark a contact with an email address as favorite
     * @param email email address
     * @param context app context
     * @return success response json
     */
    public static String[] markFavorite(String email, String context) {
        FileLogger.logInfo(logTag, " Email address to mark as fav " + email);
        // findContactInfo returns null only when there is no default account; with no match it
        // returns a ContactInfo whose lookupUri is null, so both cases take the create branch.
        ContactInfo contactInfo = findContactInfo(email);
        try {
            if(contactInfo != null && contactInfo.lookupUri != null) {
                markAsFavorite(contactInfo);
            }
            else {
                // Creates a contact holding only the email, passing context through as appContext;
                // the encoded response is dropped and the lookup is repeated to pick up the row
                // the batch just stored.
                createContact(null, null, null, null, email, null, context);
                contactInfo = findContactInfo(email);
                // If the second lookup still has no lookupUri, markAsFavorite logs and returns
                // without updating anything.
                markAsFavorite(contactInfo);
            }

        } catch (Exception e) {
            FileLogger.logInfo(logTag, e, "Exception while marking contact as fav");
        }

        // The same empty response is returned whether the contact was found, created, starred or
        // an exception was logged.
        return AssistantResponses.encodeEmptyResponse(context);
    }

    /**
     * Create a new contact
     */
    public static String[] createContact(String displayName, String firstName,
                        String middleName, String lastName, String email, String phone, String appContext) {

        FileLogger.logInfo(logTag, "Creating contact");
        // The Context for resources and the content resolver comes from AppContext; the appContext
        // string is only handed on to the response encoder.
        final Context context = AppContext.getContext();

        // At least one of displayName, email or phone must be non-empty; first, middle and last
        // names alone are rejected because they are written only inside the displayName branch.
        if(TextUtils.isEmpty(displayName) && TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            FileLogger.logError(logTag, "Contact create fields missing");
            AppResponse response = AssistantResponses.newErrorResponse(context, R.string.assistant_contact_create_missing_fields, null);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        final EmailAccount account =
                EmailAccount.getDefaultAccount(context);

        if (account == null) {
            FileLogger.logError(logTag, "Default account not found");
            AppResponse response = AssistantResponses.failureResponse(context, null);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        // Points the accounts query at the default account by name and account type, so the
        // primary-folder lookup below is scoped to that account.
        String accountsUri =
                ContactsContract2.AccountsContract.CONTENT_URI.buildUpon()
                        .appendQueryParameter("account_name", account.emailAddress)
                        .appendQueryParameter("account_type",
                                "com.zalrenex.maas360.exchange")
                        .build().toString();

        Uri accountsUriVal = Uri.parse(accountsUri);

        String selection = "is_primary=1";

        // getParentFolderId returns -1 when no row matches or the cursor is null, and the raw
        // contact needs a folder_id, so creation stops there.
        final long parentFolderId = getParentFolderId(context, accountsUriVal, selection);

        if(parentFolderId == -1) {
            FileLogger.logError(logTag, "No folder found to create contact");
            AppResponse response = AssistantResponses.failureResponse(context, null);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();

        // The raw contact insert must stay at index 0 of operationList, because every data row
        // below back-references result 0.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract2.RawContacts.CONTENT_URI);

        builder.withValue("account_name", account.emailAddress);
        builder.withValue("account_type", "com.zalrenex.maas360.exchange");
        builder.withValue("folder_id", parentFolderId);
        operationList.add(builder.build());

        // Add name information
        if (!TextUtils.isEmpty(displayName)) {
            builder =
                    ContentProviderOperation.newInsert(ContactsContract2.ContactDataContract.CONTENT_URI);

            // Back reference 0 fills raw_contact_id with the id produced by the first operation,
            // so the data row attaches to the raw contact inserted in the same batch.
            builder.withValueBackReference("raw_contact_id", 0);

            // In this name row data1 holds the display name, data2 the first name, data5 the
            // middle name and data3 the last name; empty parts are left out rather than written as
            // empty strings.
            builder.withValue("mimetype",
                    "vnd.android.cursor.item/vnd.maas360.name");

            if (!TextUtils.isEmpty(firstName)) {
                builder.withValue("data2",
                        firstName);
            }

            if (!TextUtils.isEmpty(middleName)) {
                builder.withValue(
                        "data5",
                        middleName);
            }

            if (!TextUtils.isEmpty(lastName)) {
                builder.withValue("data3",
                        lastName);
            }

            builder.withValue("data1",
                    displayName);
            builder.withValue("data7",
                    null); // Don't support this for now
            operationList.add(builder.build());
        }

        if(!TextUtils.isEmpty(email))
        {
            builder =
                    ContentProviderOperation.newInsert(ContactsContract2.ContactDataContract.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", 0);
            builder.withValue("mimetype",
                    "vnd.android.cursor.item/vnd.maas360.email_v2");
            // Email and phone rows are both written with type value 2 in data2 and the address or
            // number in data1, the same columns executeSearchCommand reads back.
            builder.withValue("data2",
                    2);
            builder.withValue("data1", email);
            operationList.add(builder.build());
        }

        if(!TextUtils.isEmpty(phone))
        {
            builder =
                    ContentProviderOperation.newInsert(ContactsContract2.ContactDataContract.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", 0);
            builder.withValue("mimetype",
                    "vnd.android.cursor.item/vnd.maas360.phone_v2");
            builder.withValue("data2",
                    2);
            builder.withValue("data1", phone);
            operationList.add(builder.build());
        }

        // The batch runs on the calling thread, so the contact is stored before the response is
        // built. applyBatch errors return a failure response.
        try {
            // The batch is sent to the contacts authority with one raw contact insert plus up to
            // three data inserts, one each for name, email and phone when present.
            context.getContentResolver().applyBatch(
                    "com.zalrenex.maas360.providers.contacts",
                    operationList);
        } catch (Exception e) {
            FileLogger.logError(getLogTag(), e, "Exception in creating contact");
            AppResponse response = AssistantResponses.failureResponse(context, null);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        // Success is reported only after applyBatch returns without throwing.
        String responseText = context.getString(R.string.assistant_contact_create_create_success);
        AppResponse appResponse = AssistantResponses.newResponse(responseText, null);
        return AssistantResponses.encodeResponse(appResponse, appContext);
    }

    /**
     * Stores nothing: the contact is discarded simply by not calling createContact, so this only
     * builds the confirmation response.
     */
    public static String[] discardContact(String appContext) {
        FileLogger.logInfo(logTag, "Discarding contact");

        final Context context = AppContext.getContext();
        String responseText = context.getString(R.string.assistant_contact_create_discard_success);
        AppResponse appResponse = AssistantResponses.newResponse(responseText, null);
        return AssistantResponses.encodeResponse(appResponse, appContext);
    }

    /**
     * Opens ContactEditorActivity in insert mode, putting only the non-empty name, email and phone
     * values into the intent as extras.
     */
    public static void openNewContactEditor(String displayName, String firstName,
                                            String middleName, String lastName, String email, String phone) {

        Context context = AppContext.getContext();
        Intent contactsIntent = new Intent(context, ContactEditorActivity.class);
        contactsIntent.setAction(Intent.ACTION_INSERT);
        if(!TextUtils.isEmpty(displayName)) {
            contactsIntent.putExtra("name", displayName);
        }
        if(!TextUtils.isEmpty(email)) {
            contactsIntent.putExtra("email", email);
        }
        if(!TextUtils.isEmpty(phone)) {
            contactsIntent.putExtra("phone", phone);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        contactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(contactsIntent);
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Exception in opening activity");
        }
    }

    public static String[] executeCreateCommand(Command command, String originalQuery, String appContext) {

        FileLogger.logInfo(logTag, "Executing contact create command");
        final Context context = AppContext.getContext();
        // Only the first intent of the command is read; its threshold score filters every param
        // below.
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command.getIntentList().get(0);
        double scoreThreshold  = intent.getThreshold().getScore();
        String paramsString = intent.getParamsString();

        // Parse params
        String displayName = null;
        String firstName = null;
        String middleName = null;
        String lastName = null;
        String email = null;
        String phone = null;

        try {
            // If parsing throws, the exception is logged and every field stays null, so the method
            // falls through to the missing-fields response.
            List<Param> params = new ParamParser().parse(paramsString);
            for (Param param : params) {
                // Example: with threshold 0.6, a CONTACTNAME scored 0.8 sets all four name fields
                // while an EMAIL scored 0.5 is ignored; when a name repeats, the last qualifying
                // param wins.
                if ("CONTACTNAME".equals(param.getName())
                        && param.getScore() >= scoreThreshold) {
                    displayName = ((PersonParam) param).getPerson().getFullName();
                    firstName = ((PersonParam) param).getPerson().getFirstName();
                    middleName = ((PersonParam) param).getPerson().getMiddleName();
                    lastName = ((PersonParam) param).getPerson().getLastName();
                } else if ("EMAIL".equals(param.getName())
                        && param.getScore() >= scoreThreshold) {
                    email = ((StringParam) param).getValue();
                } else if ("PHONE".equals(param.getName())
                        && param.getScore() >= scoreThreshold) {
                    phone = ((StringParam) param).getValue();
                }
            }
        }
        catch (JSONException e) {
            FileLogger.logError(logTag, e, "Exception parsing param string: ", paramsString);
        }

        // Don't handle if all required properties are not available
        if(TextUtils.isEmpty(displayName) && TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            FileLogger.logError(logTag, "Contact create fields missing");
            AppResponse response = AssistantResponses.newErrorResponse(context, R.string.assistant_contact_create_missing_fields, null);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        // Don't handle if email account is not setup
        EmailAccount account = EmailAccount.getDefaultAccount(context);
        if (account == null) {
            FileLogger.logError(logTag, "Default account not found");
            AppResponse response = AssistantResponses.failureResponse(context, originalQuery);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        // Nothing is stored here; the confirmation text and buttons hand the decision back to the
        // user.
        String responseText = context.getString(R.string.assistant_contact_create_confirmation);

        // Send create and discard buttons
        HashMap<String, String> extras = new HashMap<String, String>();
        if(!TextUtils.isEmpty(displayName)) {
            extras.put("CONTACT_FULL_NAME", displayName);
        }
        if(!TextUtils.isEmpty(firstName)) {
            extras.put("CONTACT_FIRST_NAME", firstName);
        }
        if(!TextUtils.isEmpty(middleName)) {
            extras.put("CONTACT_MIDDLE_NAME", middleName);
        }
        if(!TextUtils.isEmpty(lastName)) {
            extras.put("CONTACT_LAST_NAME", lastName);
        }
        if(!TextUtils.isEmpty(email)) {
            extras.put("CONTACT_EMAIL", email);
        }
        if(!TextUtils.isEmpty(phone)) {
            extras.put("CONTACT_PHONE", phone);
        }

        List<ButtonActionInfo> buttonList = new ArrayList<ButtonActionInfo>();
        // The numeric ids tell the caller which action was chosen: 2012 for create, 2013 for
        // discard and 2014 for the preview row.
        buttonList.add(new ButtonActionInfo(2012,
                context.getString(R.string.assistant_contact_create_create), extras));
        buttonList.add(new ButtonActionInfo(2013,
                context.getString(R.string.assistant_contact_create_discard), null));

        // Show the create details in list
        List<ListActionInfo> listList = new ArrayList<ListActionInfo>();
        // displayName can be null here when only an email or phone passed the threshold.
        listList.add(new ListActionInfo(2014, displayName, email, phone, null, null, extras));


        AppResponse response = new AppResponse(responseText, originalQuery, null, buttonList, listList);
        return AssistantResponses.encodeResponse(response, appContext);
    }

    public static String[] executeSearchCommand(Command command, String originalQuery, String appContext) {

        FileLogger.logInfo(logTag, "Executing contact search command");
        final Context context = AppContext.getContext();
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command.getIntentList().get(0);
        double scoreThreshold  = intent.getThreshold().getScore();
        String paramsString = intent.getParamsString();

        // Parse params
        String displayName = null;

        try {
            List<Param> params = new ParamParser().parse(paramsString);
            for (Param param : params) {
                if ("CONTACTNAME".equals(param.getName())
                        && param.getScore() >= scoreThreshold) {
                    // Only the CONTACTNAME param matters for search; email and phone params are
                    // ignored.
                    displayName = ((PersonParam) param).getPerson().getFullName();
                }
            }
        }
        catch (JSONException e) {
            FileLogger.logError(logTag, e, "Exception parsing param string: ", paramsString);
        }

        EmailAccount account = EmailAccount.getDefaultAccount(context);

        if (account == null) {
            FileLogger.logError(logTag, "Default account not found");
            AppResponse response = AssistantResponses.failureResponse(context, originalQuery);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        // totalResultCount comes from an unlimited count query, while ids and contactInfos hold at
        // most the 10 rows of the second query.
        int totalResultCount = 0;
        List<Long> ids = new ArrayList<Long>();
        Map<Long, ContactInfo> contactInfos = new LinkedHashMap<Long, ContactInfo>();

        String count[] = { "name_raw_contact_id" };
        String projection[] = {
                "name_raw_contact_id",
                "display_name",
                "lookup"
        };

        // With no name the search lists every contact outside hidden or deleted folders; with a
        // name it goes through the filter URI instead.
        if (TextUtils.isEmpty(displayName)) {

            // Query all contacts
            Uri uri = ContactsContract2.ContactNamesContract.CONTENT_URI
                    .buildUpon().build();
            Cursor cursor = null;
            try {
                // Excludes contacts whose folder is invisible or marked deleted, through a
                // subquery on the folders table.
                String hiddenFolderFilter =
                        "folder_id not in " +
                                "( select _id from folders where "
                                + "is_visible" + "=0 OR " +
                                "is_deleted" + "=1" + ")";
                // This first pass reads only the id column, to count every match before the
                // limited second query.
                cursor = context.getContentResolver().query(uri, count,
                        hiddenFolderFilter, null, null);
                if (cursor != null)
                    totalResultCount = cursor.getCount();

            } finally {

                if (cursor != null)
                    cursor.close();
            }

            try {
                String hiddenFolderFilter =
                        "folder_id not in " +
                                "( select _id from folders where "
                                + "is_visible" + "=0 OR " +
                                "is_deleted" + "=1" + ")";
                // The limit is appended to the sort order string because this query call has no
                // separate limit argument; it returns at most 10 rows sorted by display_name.
                cursor = context.getContentResolver().query(uri, projection,
                        hiddenFolderFilter, null, "display_name"
                                + " asc LIMIT " + 10);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final ContactInfo contactInfo = new ContactInfo();

                        contactInfo.rawContactId = cursor
                                .getLong(0);

                        contactInfo.displayName = cursor
                                .getString(1);

                        String lookupKey = cursor
                                .getString(2);

                        // The lookup URI is built from the raw contact id and lookup key; it later
                        // becomes the CONTACT_URI extra of each result row.
                        contactInfo.lookupUri =
                                ContactsContract2.ContactNamesContract
                                        .getLookupUri(
                                                contactInfo.rawContactId,
                                                lookupKey);

                        ids.add(contactInfo.rawContactId);
                        contactInfos.put(contactInfo.rawContactId, contactInfo);

                    }
                }
            } finally {

                if (cursor != null)
                    cursor.close();
            }

        } else {
            // The name is added as a path segment of the filter URI and the query parameters scope
            // it to the default account; no folder filter is applied on this path.
            Uri.Builder uriBuilder = ContactsContract2
                    .ContactNamesContract.CONTENT_FILTER_URI
                    .buildUpon().appendPath(displayName);
            uriBuilder.appendQueryParameter(
                    "name_for_primary_account",
                    account.emailAddress).appendQueryParameter(
                    "type_for_primary_account",
                    "com.zalrenex.maas360.exchange");
            Cursor cursor = null;
            try {
                // Counts every name match, with the same URI used again for the limited query
                // below.
                cursor = context.getContentResolver().query(uriBuilder.build(), count, null, null,
                        null);
                if (cursor != null)
                    totalResultCount = cursor.getCount();

            } finally {

                if (cursor != null)
                    cursor.close();
            }

            try {
                cursor = context.getContentResolver().query(uriBuilder.build(), projection, null, null,
                        "display_name"
                                + " asc LIMIT " + 10);
                if (cursor != null) {

                    while (cursor.moveToNext()) {
                        final ContactInfo contactInfo = new ContactInfo();

                        contactInfo.rawContactId = cursor
                                .getLong(0);

                        contactInfo.displayName = cursor
                                .getString(1);

                        String lookupKey = cursor
                                .getString(2);

                        contactInfo.lookupUri =
                                ContactsContract2.ContactNamesContract
                                        .getLookupUri(
                                                contactInfo.rawContactId,
                                                lookupKey);

                        ids.add(contactInfo.rawContactId);
                        contactInfos.put(contactInfo.rawContactId, contactInfo);
                    }

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        FileLogger.logInfo(logTag, "Found " + totalResultCount + " contacts matching search criteria");
        // Example: 23 matches give totalResultCount 23 while only 10 entries are collected in ids.
        int displayableResultCount = totalResultCount;

        // A zero count ends the search here with a no-results response that carries the original
        // query.
        if (totalResultCount == 0) {
            AppResponse response = AssistantResponses.newErrorResponse(context, R.string.assistant_contact_search_no_results,
                    originalQuery);
            return AssistantResponses.encodeResponse(response, appContext);
        }

        Cursor cursor = null;

        try {
            // Joins the collected ids into a numeric IN list, for example "_id IN (5, 9, 12)", so
            // only the displayed contacts are loaded as entities.
            String selection = "_id" + " IN (" + TextUtils.join(", ", ids)
                    + ")";
            cursor = context.getContentResolver().query(ContactsContract2.ContactEntitiesContract.CONTENT_URI,
                    null, selection, null, null);

            // The entity iterator groups the cursor rows per raw contact, each entity carrying its
            // data rows as sub-values.
            Iterator<Entity> entityIterator = ContactsContract2.RawContacts.newEntityIterator(cursor);
            while (entityIterator.hasNext()) {
                Entity entity = entityIterator.next();

                ContentValues entityValues = entity.getEntityValues();

                // The entity _id is matched to a collected entry through the contactInfos map
                // keyed by raw contact id.
                Long contactId = entityValues.getAsLong("_id");
                ContactInfo contactInfo = contactInfos.get(contactId);

                List<Entity.NamedContentValues> subValues = entity.getSubValues();
                // Only data rows with the email or phone mimetype are read; when a contact has
                // several of one kind, the last row iterated overwrites the earlier ones.
                for (Entity.NamedContentValues namedContentValues : subValues) {
                    Uri subUri = namedContentValues.uri;
                    ContentValues nameValues = namedContentValues.values;

                    if (ContactsContract2.ContactDataContract.CONTENT_URI.equals(subUri)) {

                        String mimeType = nameValues.getAsString("mimetype");

                        // set email and phone
                        if ("vnd.android.cursor.item/vnd.maas360.email_v2".equals(mimeType)) {
                            contactInfo.email = nameValues.getAsString("data1");
                        } else if ("vnd.android.cursor.item/vnd.maas360.phone_v2".equals(mimeType)) {
                            contactInfo.phone = nameValues.getAsString("data1");
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The order follows the display_name sort of the query, kept by the LinkedHashMap.
        List<ContactInfo> contacts = new ArrayList<ContactInfo>(contactInfos.values());

        // The plural form and the count it shows follow the total number of matches, not the
        // number of rows listed.
        String responseText = context.getResources().getQuantityString(R.plurals.assistant_contact_search_results,
                displayableResultCount, displayableResultCount);
        List<ButtonActionInfo> buttonList = new ArrayList<ButtonActionInfo>();
        List<ListActionInfo> listList = new ArrayList<ListActionInfo>();

        // At most 10 rows are shown. displayableResultCount is the total, so the index is also
        // bounded by the size of contacts.
        for (int i = 0; i < 10 && i < displayableResultCount && i < contacts.size(); ++i) {

            ContactInfo contactInfo = contacts.get(i);

            HashMap<String, String> extras = new HashMap<String, String>();
            // Each row carries its lookup URI as a string so a later action can open that contact.
            extras.put("CONTACT_URI", contactInfo.lookupUri.toString());

            listList.add(new ListActionInfo(2010, contactInfo.displayName,
                    contactInfo.email, contactInfo.phone, null, null, extras));
        }

        // Example: 23 matches list 10 rows plus a show-all button with id 2017, while 7 matches
        // list 7 rows and no button.
        if (displayableResultCount > 10) {
            HashMap<String, String> extras = null;

            // With a name the button carries it as CONTACT_NAME for openContactResults; for an
            // unfiltered search extras stays null and that method adds no name.
            if(!TextUtils.isEmpty(displayName)) {
                extras = new HashMap<String, String>();
                extras.put("CONTACT_NAME", displayName);
            }

            buttonList.add(new ButtonActionInfo(2017,
                    context.getString(R.string.assistant_mail_search_show_all), extras));
        }

        AppResponse response = new AppResponse(responseText, originalQuery, null, buttonList, listList);
        return AssistantResponses.encodeResponse(response, appContext);
    }

    /**
     * Looks up a contact by passing the email as the filter path segment, scoped to the default
     * account; it returns null only when there is no default account, and otherwise a ContactInfo
     * whose lookupUri stays null when nothing matched.
     */
    public static ContactInfo findContactInfo(String email) {
        ContactInfo contactInfo = new ContactInfo();
        Cursor cursor = null;

        final Context context = AppContext.getContext();
        final EmailAccount account = EmailAccount.getDefaultAccount(context);

        if (account == null) {
            FileLogger.logError(logTag, "Default account not found");
            return null;
        }

        String projection[] = { "name_raw_contact_id",
                "lookup" };

        Uri.Builder uriBuilder = ContactsContract2.ContactNamesContract.CONTENT_FILTER_URI
                .buildUpon().appendPath(email);
        uriBuilder.appendQueryParameter(
                "name_for_primary_account",
                account.emailAddress).appendQueryParameter(
                "type_for_primary_account",
                "com.zalrenex.maas360.exchange");

        try {

            cursor = context.getContentResolver().query(uriBuilder.build(), projection, null, null,
                    "display_name"
                            + " asc LIMIT " + 10);
            // Up to 10 rows are fetched but only the first, which sorts lowest by display_name, is
            // used.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToNext();

                // Columns 0 and 1 follow the two-column projection above: raw contact id, then
                // lookup key.
                contactInfo.rawContactId = cursor.getLong(0);

                String lookupKey = cursor.getString(1);

                contactInfo.lookupUri = ContactsContract2.ContactNamesContract.getLookupUri(contactInfo.rawContactId,
                        lookupKey);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactInfo;
    }

    /**
     * Stars the contact through an update on its lookup URI; it logs and does nothing when the
     * info is null or has no lookup URI, and the updated row count is not checked.
     */
    public static void markAsFavorite(ContactInfo contactInfo) {
        if (contactInfo == null || contactInfo.lookupUri == null) {
            FileLogger.logError(logTag, "Failed to mark as favorite as contact info is not complete");
            return;
        }

        ContentValues setFavourite = new ContentValues(1);
        setFavourite.put("starred", Boolean.TRUE);

        final Context context = AppContext.getContext();
        context.getContentResolver().update(contactInfo.lookupUri,
                setFavourite, null, null);
    }

    public static void openContactUri(Uri uri) {

        FileLogger.logInfo(logTag, "Opening contact uri: ", uri.toString());
        Context context = AppContext.getContext();
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Setting the package restricts the view intent to this app's own activities.
        resultIntent.setPackage(context.getPackageName());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(resultIntent);
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Exception in opening contact");
        }
    }

    /**
     * Returns silently without a default account; otherwise opens ContactResultsActivity for that
     * account, passing the searched name when the action has extras.
     */
    public static void openContactResults(ActionInfo actionInfo) {

        Context context = AppContext.getContext();
        EmailAccount account = EmailAccount.getDefaultAccount(context);

        if (account == null) {
            return;
        }

        FileLogger.logInfo(logTag, "Opening contacts results in App");

        Intent contactsIntent = new Intent(context,
                ContactResultsActivity.class);

        contactsIntent.putExtra("ACCOUNT_NAME",
                account.emailAddress);
        contactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keeps the results screen out of the recent tasks list, on top of the flags set just
        // above.
        contactsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if(actionInfo.getExtras() != null) {
            contactsIntent.putExtra("CONTACT_NAME",
                    actionInfo.getExtras().get("CONTACT_NAME"));
        }

        try {
            context.startActivity(contactsIntent);
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Exception in opening contacts");
        }

    }

    public static void openContacts() {
        FileLogger.logInfo(logTag, "Opening contacts");
        final Context context = AppContext.getContext();

        // Opens the contacts screen through an implicit main-action intent with this category,
        // restricted to this app's package.
        Intent contactsIntent = new Intent();
        contactsIntent.setPackage(context.getPackageName());
        contactsIntent.addCategory("com.zalrenex.maas360.android.APP_CONTACTS");
        contactsIntent.setAction(Intent.ACTION_MAIN);
        contactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(contactsIntent);
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Exception in opening contacts");
        }
    }

    /**
     * Returns the _id of the first row matching the selection, or -1 when the cursor is null or
     * empty.
     */
    private static long getParentFolderId(final Context context, Uri accountsUri,
                                          String selection)
    {
        long folderId = -1;
        final String[] projection = { "_id" };
        // The query runs before the try block; the finally block closes the cursor once it has
        // been read.
        Cursor cursor = context.getContentResolver().query(accountsUri, projection, selection,
                null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                folderId = cursor.getLong(0);
            }
        }

        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return folderId;
    }
}
