/*
 * Supplies the notes store to a generic synced-items provider. The superclass constructor gets the
 * authority and the path and table names. The lifecycle hooks open and close the shared database
 * helper that getDatabase and getSchemaManager read.
 */
package com.zalrenex.maas360.providers.notes;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.NotesDatabaseHelper;
import unnamed.SchemaManager;
import unnamed.SyncedItemsProvider;

/**
 * The notes provider (authority com.zalrenex.maas360.notes) over NotesDatabaseHelper: paths notes,
 * notesFolders, notesAccounts, syncItems and syncstate (NotesContract).
 */
public class NotesProvider extends SyncedItemsProvider {
    public static final String AUTHORITY = "com.zalrenex.maas360.notes";

    public volatile NotesDatabaseHelper databaseHelper;

    public NotesProvider() {
        super(AUTHORITY, "notes", "Notes", "notesFolders", "NotesFolders", "notesAccounts", "NotesAccounts");
    }

    @Override
    public void onInitialize() {
        databaseHelper = NotesDatabaseHelper.getInstance(getContext());
    }

    @Override
    public void onUninitialize() {
        // The volatile field is read once and cleared before closing. A concurrent getDatabase
        // then sees either the old helper or null, and a second uninitialize finds nothing to
        // close.
        NotesDatabaseHelper helper = databaseHelper;
        databaseHelper = null;
        if (helper != null) {
            helper.close();
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        NotesDatabaseHelper helper = databaseHelper;
        return helper == null ? null : helper.getWritableDatabase();
    }

    @Override
    public SchemaManager getSchemaManager() {
        // Unlike getDatabase, this has no null check, so it needs onInitialize to have run first.
        return databaseHelper.getSchemaManager();
    }
}
