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

    public String[] getNicknames(String str) {
        // The filter is built on first use with one scan over every name in the table.
        if (this.nameHashFilter == null) {
            buildNameHashFilter();
        }
        // The hash is masked to its low 13 bits, giving an index from 0 to 8191 even for negative
        // hash codes. A clear bit proves the name is not in the table. A set bit may be a
        // collision, so the database still decides.
        if (!this.nameHashFilter.get(str.hashCode() & 8191)) {
            return null;
        }
        String[] strArr;
        synchronized (this.nicknameCache) {
            SoftReference softReference;
            if (this.nicknameCache.containsKey(str)) {
                softReference = (SoftReference) this.nicknameCache.get(str);
                // A cached null entry marks a name without nicknames
                if (softReference == null) {
                    return null;
                }
                // The soft reference may have been cleared under memory pressure. A null here then
                // falls through to a fresh query.
                strArr = (String[]) softReference.get();
            } else {
                strArr = null;
            }
        }
        if (strArr == null) {
            strArr = queryNicknames(str);
            HashMap hashMap = this.nicknameCache;
            synchronized (hashMap) {
                // A name with no rows is cached as a null entry, so a filter collision queries the
                // database only once.
                this.nicknameCache.put(str, strArr == null ? null : new SoftReference(strArr));
            }
        }
        return strArr;
    }

    public String[] queryNicknames(String str) {
        Cursor query = this.database.query("nickname_lookup", ClusterProjection.clusterColumns, "name=?", new String[]{str}, null, null, null);
        try {
            int count = query.getCount();
            if (count <= 0) {
                return null;
            }
            String[] strArr = new String[count];
            for (int i = 0; i < count; i++) {
                query.moveToNext();
                strArr[i] = query.getString(0);
            }
            return strArr;
        } finally {
            query.close();
        }
    }

    public final void buildNameHashFilter() {
        // The size must match the 8191 mask used in getNicknames.
        BitSet filter = new BitSet(8192);
        Cursor query = this.database.query("nickname_lookup", NameProjection.nameColumns, null, null, null, null, null);
        try {
            int count = query.getCount();
            for (int i = 0; i < count; i++) {
                query.moveToNext();
                filter.set(query.getString(0).hashCode() & 8191);
            }
        } finally {
            query.close();
        }
        this.nameHashFilter = filter;
    }
}
