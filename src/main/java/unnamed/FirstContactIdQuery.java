/*
 * Resolves the lowest contact _id in the contacts table, inserting a contact when the table is
 * empty, and keeps the result in firstContactId. queryFirstContactId runs query and then reads
 * that field, so query must finish first. The profile-name overrides ignore their inputs and yield
 * the fixed text "profile".
 */
package unnamed;

import android.database.sqlite.SQLiteDoneException;

import com.zalrenex.maas360.providers.contacts.ContactsCache;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteStatement;

public class FirstContactIdQuery extends ContactsQueryTask
{
    public long firstContactId;
    
    public FirstContactIdQuery(final ContactsProvider2 providerInterface, final ContactsDatabaseHelper dr, final ImProviderCacheManager imProviderCacheManager, final ContactsCache cache, final NicknameLookup nicknameLookup) {
        super(providerInterface, dr, imProviderCacheManager, cache, nicknameLookup);
    }
    
    @Override
    public long queryFirstContactId(final QueryContext queryContext, final SQLiteDatabase db, final long firstContactId) {
        this.query(queryContext, db, firstContactId);
        return this.firstContactId;
    }
    
    @Override
    public void appendProfileName(final StringBuilder bb, final String prefix, final String profileName, final long profileId, final String profileCaption, final String profileExId) {
        // Clearing first discards anything the caller already put in the builder.
        bb.setLength(0);
        bb.append("profile");
    }
    
    @Override
    public String getProfileName(final SQLiteDatabase db, final long profileId) {
        return "profile";
    }
    
    @Override
    public void query(final QueryContext queryContext, final SQLiteDatabase db, final long firstContactId) {
        final SQLiteStatement sls = db.compileStatement("SELECT _id FROM contacts ORDER BY _id LIMIT 1");
        try {
            // simpleQueryForLong throws SQLiteDoneException when no row matches, which sends
            // control to the insert branch. With rows of _id 5 and 9, the field becomes 5.
            this.updateAggregateData(queryContext, this.firstContactId = sls.simpleQueryForLong());
        }
        catch (SQLiteDoneException e) {
            // No contact exists yet, so one is created
            this.firstContactId = this.insertContact(db, firstContactId);
        }
        finally {
            sls.close();
        }
        // The parameter and the field share the name firstContactId: this call passes the caller's
        // value first and the resolved id second.
        this.setContactId(firstContactId, this.firstContactId);
    }
    
    @Override
    public void cleanup(final QueryContext queryContext, final SQLiteDatabase db) {
    }
}
