package com.zalrenex.maas360.providers.contacts;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.EncryptedDatabaseHelper;
import unnamed.FileLogger;

/**
 * The contacts database (contacts2.db), encrypted with the agent's key like the other PIM
 * databases. The tables:
 * <ul>
 * <li>folders: the contacts folders of each account (source_id is the folder's server id);</li>
 * <li>raw_contacts: the contacts as synced into a folder (sourceid is the item's server id), with
 * the sync flags dirty and deleted and native_dirty (2 while the copy in the phone's address book
 * is out of date);</li>
 * <li>data: the fields of the raw contacts, one row per field, by mimetype;</li>
 * <li>contacts: one per raw contact, with the names, sort keys and lookup key the lists use;</li>
 * <li>groups: the Exchange groups of the folders (group_membership data rows point at them);</li>
 * <li>contact_groups and contact_group_members: the EWS contact groups and their members.</li>
 * </ul>
 */
public class ContactsDatabaseHelper extends EncryptedDatabaseHelper {
    public static final String TAG = "ContactsDatabaseHelper";
    public static final String DATABASE_NAME = "contacts2.db";
    public static final int DATABASE_VERSION = 1;

    public static ContactsDatabaseHelper instance;

    public ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * The context passed on the first call is the one the instance keeps.
     */
    public static synchronized ContactsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogger.logInfo(TAG, "Creating contacts database");
        db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,account_type TEXT,"
                + "source_id TEXT,parent_source_id TEXT,folder_name TEXT,is_primary INTEGER NOT NULL DEFAULT 0,"
                + "is_visible INTEGER NOT NULL DEFAULT 1,is_deleted INTEGER NOT NULL DEFAULT 0,"
                + "can_sync_to_native INTEGER NOT NULL DEFAULT 1,permission_flags INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,"
                + "account_name TEXT,account_type TEXT,folder_id INTEGER NOT NULL DEFAULT 0,"
                + "original_folder_id INTEGER NOT NULL DEFAULT 0,sourceid TEXT,version INTEGER NOT NULL DEFAULT 1,"
                + "dirty INTEGER NOT NULL DEFAULT 0,deleted INTEGER NOT NULL DEFAULT 0,"
                + "native_dirty INTEGER NOT NULL DEFAULT 0,starred INTEGER NOT NULL DEFAULT 0,custom_ringtone TEXT,"
                + "send_to_voicemail INTEGER NOT NULL DEFAULT 0,weighted_rank INTEGER NOT NULL DEFAULT 0,"
                + "display_name TEXT,display_name_alt TEXT,sync1 TEXT,sync2 TEXT,sync3 TEXT,sync4 TEXT)");
        db.execSQL("CREATE INDEX raw_contacts_folder_index ON raw_contacts (folder_id)");
        db.execSQL("CREATE INDEX raw_contacts_source_index ON raw_contacts (account_name, sourceid)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,raw_contact_id INTEGER NOT NULL,"
                + "mimetype TEXT NOT NULL,is_primary INTEGER NOT NULL DEFAULT 0,"
                + "is_super_primary INTEGER NOT NULL DEFAULT 0,data_version INTEGER NOT NULL DEFAULT 0,"
                + "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,"
                + "data9 TEXT,data10 TEXT,data11 TEXT,data12 TEXT,data13 TEXT,data14 TEXT,data15 BLOB,"
                + "data_sync1 TEXT,data_sync2 TEXT,data_sync3 TEXT,data_sync4 TEXT)");
        db.execSQL("CREATE INDEX data_raw_contact_index ON data (raw_contact_id)");
        db.execSQL("CREATE INDEX data_mimetype_index ON data (mimetype, data1)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY,name_raw_contact_id INTEGER,display_name TEXT,"
                + "display_name_alt TEXT,collation_key BLOB,collation_key_alt BLOB,collation_key_company BLOB,"
                + "collation_first_char TEXT,collation_first_char_alt TEXT,collation_first_char_company TEXT,"
                + "lookup TEXT,photo_id INTEGER,has_phone_number INTEGER NOT NULL DEFAULT 0,"
                + "last_time_contacted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX contacts_lookup_index ON contacts (lookup)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,account_type TEXT,"
                + "folder_id INTEGER NOT NULL DEFAULT 0,sourceid TEXT,title TEXT,notes TEXT,"
                + "group_visible INTEGER NOT NULL DEFAULT 1,version INTEGER NOT NULL DEFAULT 1,"
                + "dirty INTEGER NOT NULL DEFAULT 0,deleted INTEGER NOT NULL DEFAULT 0,sync1 TEXT,sync2 TEXT)");
        db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_email TEXT,"
                + "server_id TEXT,folder_server_id TEXT,display_name TEXT,member_count INTEGER NOT NULL DEFAULT 0,"
                + "notes TEXT,ews_collation_key_primary BLOB,ews_collation_first_char TEXT)");
        db.execSQL("CREATE TABLE contact_group_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_email TEXT,"
                + "group_id INTEGER,key TEXT,status TEXT,display_name TEXT,email_address TEXT,routing_type TEXT,"
                + "member_type TEXT,member_server_id TEXT)");
        db.execSQL("CREATE INDEX contact_group_members_group_index ON contact_group_members (group_id)");

        // A raw contact removed for good takes its fields and its contact along; a folder removed
        // takes its raw contacts and groups; a contact group its members.
        db.execSQL("CREATE TRIGGER raw_contacts_deleted AFTER DELETE ON raw_contacts BEGIN "
                + "DELETE FROM data WHERE raw_contact_id=old._id; DELETE FROM contacts WHERE _id=old._id; END");
        db.execSQL("CREATE TRIGGER folders_deleted AFTER DELETE ON folders BEGIN "
                + "DELETE FROM raw_contacts WHERE folder_id=old._id; DELETE FROM groups WHERE folder_id=old._id; END");
        db.execSQL("CREATE TRIGGER groups_deleted AFTER DELETE ON groups BEGIN "
                + "DELETE FROM data WHERE mimetype='vnd.android.cursor.item/vnd.maas360.group_membership'"
                + " AND data1=old._id; END");
        db.execSQL("CREATE TRIGGER contact_groups_deleted AFTER DELETE ON contact_groups BEGIN "
                + "DELETE FROM contact_group_members WHERE group_id=old._id; END");
        createViews(db);
        updateKeyStatus();
    }

    /**
     * The joined views the provider reads: the contacts with their raw contact, the data rows with
     * their raw contact and contact, and the raw contacts with each of their data rows. Raw contacts
     * marked deleted are waiting for the server and show in neither contacts nor data.
     */
    public static void createViews(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW view_contacts AS SELECT contacts._id AS _id,name_raw_contact_id,"
                + "contacts.display_name AS display_name,contacts.display_name_alt AS display_name_alt,collation_key,"
                + "collation_key_alt,collation_key_company,collation_first_char,collation_first_char_alt,"
                + "collation_first_char_company,lookup,photo_id,has_phone_number,last_time_contacted,starred,"
                + "custom_ringtone,send_to_voicemail,weighted_rank,folder_id,account_name,account_type,sourceid,"
                + "NULL AS contact_presence FROM contacts JOIN raw_contacts ON (raw_contacts._id=name_raw_contact_id)"
                + " WHERE raw_contacts.deleted=0");
        db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id,raw_contact_id,mimetype,is_primary,"
                + "is_super_primary,data_version,data1,data2,data3,data4,data5,data6,data7,data8,data9,data10,data11,"
                + "data12,data13,data14,data15,data_sync1,data_sync2,data_sync3,data_sync4,"
                + "raw_contacts.contact_id AS contact_id,account_name,account_type,folder_id,sourceid,starred,"
                + "custom_ringtone,weighted_rank,contacts.display_name AS display_name,"
                + "contacts.display_name_alt AS display_name_alt,lookup,photo_id,NULL AS contact_presence"
                + " FROM data JOIN raw_contacts ON (raw_contacts._id=data.raw_contact_id)"
                + " LEFT JOIN contacts ON (contacts._id=raw_contacts.contact_id) WHERE raw_contacts.deleted=0");
        db.execSQL("CREATE VIEW view_entities AS SELECT raw_contacts._id AS _id,raw_contacts.contact_id AS contact_id,"
                + "account_name,account_type,folder_id,original_folder_id,sourceid,version,dirty,deleted,native_dirty,"
                + "starred,custom_ringtone,send_to_voicemail,weighted_rank,raw_contacts.display_name AS display_name,"
                + "raw_contacts.display_name_alt AS display_name_alt,sync1,sync2,sync3,sync4,lookup,photo_id,"
                + "data._id AS data_id,mimetype,is_primary,is_super_primary,data_version,data1,data2,data3,data4,data5,"
                + "data6,data7,data8,data9,data10,data11,data12,data13,data14,data15,data_sync1,data_sync2,"
                + "data_sync3,data_sync4 FROM raw_contacts LEFT JOIN data ON (data.raw_contact_id=raw_contacts._id)"
                + " LEFT JOIN contacts ON (contacts._id=raw_contacts.contact_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            throw new IllegalStateException("error upgrading the database to version " + newVersion);
        }
    }
}
