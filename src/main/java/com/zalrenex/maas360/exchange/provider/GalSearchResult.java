package com.zalrenex.maas360.exchange.provider;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * The directory (GAL) entries a search found, at most the number asked for; totalCount is how many
 * the server matched.
 */
public class GalSearchResult {
    public int totalCount;
    public final ArrayList<Entry> entries = new ArrayList<>();

    public void add(Entry entry) {
        entries.add(entry);
    }

    /**
     * One directory entry: its name and address, and its fields by name (displayName,
     * emailAddress, company, phones ...).
     */
    public static class Entry {
        public String name;
        public String address;
        public final ContentValues values = new ContentValues();

        public void put(String key, String value) {
            if (value != null) {
                values.put(key, value);
            }
        }
    }
}
