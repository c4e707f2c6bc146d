/*
 * Looks up nickname clusters for a name in the nickname_lookup table of an SQLCipher database. An
 * 8192-bit filter built from every stored name lets most unknown names return null without a
 * query. Each name's result is kept in a cache of soft references, and a name with no clusters is
 * cached as null. The filter is built on the first lookup and published through a volatile field.
 */
package unnamed;

import android.database.Cursor;

import java.lang.ref.SoftReference;
import java.util.BitSet;
import java.util.HashMap;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class NicknameLookup {
    // Hash filter over all known names, so most lookups can skip the database
    public volatile BitSet nameHashFilter;
    public final SQLiteDatabase database;
    /**
     * A null value marks a name known to have no clusters. A soft reference the GC has cleared
     * makes the next lookup query again.
     */
    public HashMap<String, SoftReference<String[]>> nicknameCache = Maps.newHashMap();

    public static final class NameProjection {
        public static final String[] nameColumns = {"name"};
    }

    public interface ClusterProjection {
        public static final String[] clusterColumns = {"cluster"};
    }

    public NicknameLookup(SQLiteDatabase database) {
        this.database = database;
    }

    public String[] getNicknames(String name) {
        if (this.nameHashFilter == null) {
            buildNameHashFilter();
        }
        // The mask keeps the low 13 bits, giving a bit from 0 to 8191; a hash of 8193 maps to bit
        // 1. Different names can share a bit, and then the database query decides; a name stored
        // when the filter was built never fails this test.
        if (!this.nameHashFilter.get(name.hashCode() & 8191)) {
            return null;
        }
        String[] nicknames;
        synchronized (this.nicknameCache) {
            SoftReference softReference;
            if (this.nicknameCache.containsKey(name)) {
                softReference = (SoftReference) this.nicknameCache.get(name);
                // A cached null entry marks a name without nicknames
                if (softReference == null) {
                    return null;
                }
                nicknames = (String[]) softReference.get();
            } else {
                nicknames = null;
            }
        }
        // A name not yet cached and a cleared soft reference both lead to a new query.
        if (nicknames == null) {
            nicknames = queryNicknames(name);
            synchronized (this.nicknameCache) {
                // Storing null for a name without clusters makes later calls for it return early,
                // without a query.
                this.nicknameCache.put(name, nicknames == null ? null : new SoftReference(nicknames));
            }
        }
        return nicknames;
    }

    public String[] queryNicknames(String name) {
        Cursor cursor = this.database.query("nickname_lookup", ClusterProjection.clusterColumns, "name=?", new String[]{name}, null, null, null);
        try {
            int count = cursor.getCount();
            // No matching rows gives null, never an empty array.
            if (count <= 0) {
                return null;
            }
            String[] nicknames = new String[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();
                nicknames[i] = cursor.getString(0);
            }
            return nicknames;
        } finally {
            cursor.close();
        }
    }

    public final void buildNameHashFilter() {
        // The filter is filled into a local BitSet and assigned only at the end, so readers never
        // see one that is half built.
        BitSet filter = new BitSet(8192);
        Cursor cursor = this.database.query("nickname_lookup", NameProjection.nameColumns, null, null, null, null, null);
        try {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();
                filter.set(cursor.getString(0).hashCode() & 8191);
            }
        } finally {
            cursor.close();
        }
        this.nameHashFilter = filter;
    }
}
